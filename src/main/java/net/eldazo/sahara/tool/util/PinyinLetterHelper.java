/*
 * Returns a one-character uppercase index letter for a name. ASCII letters, digits and underscore
 * are kept as they are, and a Chinese first character is mapped through pinyin4j. A null or empty
 * name, or any other character, gives "#".
 */
package net.eldazo.sahara.tool.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Description: 拼音首字母
 */
public class PinyinLetterHelper {

    public static String getPinyinFirstLetter(String name) {
        String[] temp;
        String firstletter = "#";
        if(name != null && name.length() > 0) {
            char initial = name.charAt(0);
            if ((initial >= 'A' && initial <= 'Z') || (initial >= 'a' && initial <= 'z')
                    || (initial >= '0' && initial <= '9') || initial == '_') {
                firstletter = initial + "";
            } else {
                // The first of the readings is used, so a reading "zhong1" ends up as "Z" after
                // the uppercase and truncation steps.
                temp = PinyinHelper.toHanyuPinyinStringArray(initial);
                // 非汉字时没有拼音，保留"#"
                if (temp != null && temp.length > 0) {
                    firstletter = temp[0];
                }
            }
            firstletter = firstletter.toUpperCase();
            System.out.print("  -- " + firstletter);
            // Keeps only the first character of the uppercased reading.
            char[] firstChar = new char[]{firstletter.charAt(0)};
            firstletter = new String(firstChar);
            System.out.println("    --" + firstletter);
        }
        return firstletter;
    }

}
