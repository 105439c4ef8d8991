/*
 * Converts strings to and from Base64 text through the package's Base64 class, using the platform
 * default charset for the bytes.
 */
package net.eldazo.sahara.tool.util;

/**
 * Description: 加密字符串工具类
 */
public class EncryptUtil {

    public static EncryptUtil me;

    private EncryptUtil() {}

    public String encrypt(String strIn) {
        return Base64.encode(strIn.getBytes());
    }

    public String decrypt(String strIn) {
        return new String(Base64.decode(strIn));
    }

}
