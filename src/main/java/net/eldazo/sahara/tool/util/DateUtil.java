/*
 * Formats and parses times with SimpleDateFormat under the China locale, and computes millisecond
 * ranges for an hour, day, week or month. The parse and format helpers create a new formatter on
 * each call, catch their exceptions, print them and return null or an empty string. The range
 * methods first drop sub-second precision and then clear Calendar fields to reach the start of the
 * range. The end is found either by adding a fixed span or by advancing the Calendar one unit and
 * subtracting a millisecond. The TYPE_ constants select the span in getTimeByADate.
 */
package net.eldazo.sahara.tool.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    /**一小时*/
    public static final int TYPE_HOUR = 1;
    /**一天*/
    public static final int TYPE_DAY = 2;
    /**一周*/
    public static final int TYPE_WEEK = 3;
    /**
     * One whole calendar month, the fourth span code accepted by getTimeByADate.
     */
    public static final int TYPE_MONTH = 4;

    public static final Locale LOCALE_CN = Locale.CHINA;

    public static final String HH_MM_SS = "HH:mm:ss";


    public static final String MM_SS = "mm:ss";

    /**
     * 获取当前时间（毫秒数）
     * @return
     */
    public static long currentTimeInMillis(){
        // 获取系统当前时间（万国标准时间UST GMT）
        Date date = new Date();
        return date.getTime();
    }

    public static final String HH_MM = "HH:mm";

    /**
     * 按指定格式获取当前时间字符串
     *
     * @return
     */
    public static String currentDate(String format) {
        // Stays null if formatting fails, for example on an invalid pattern.
        String currentDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format,
                    LOCALE_CN);
            Calendar calendar = Calendar.getInstance();
            currentDate = sdf.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentDate;
    }
    /**
     * 按指定格式截取当前时间后返回其毫秒数
     * @param format
     * @return
     */
    public static long currentTime(String format) {
        String currentDate = currentDate(format);
        // The time makes a round trip through text, so fields absent from the pattern are lost:
        // with "HH:mm" the result is that hour and minute on 1 January 1970 in the default time
        // zone.
        return dateFormat(currentDate, format).getTime();
    }
    /**
     * 解析时间字符串(format为空时默认"HH:mm")
     * @param dateStr
     * @return
     */
    public static Date dateFormat(String dateStr, String format) {
        Date date = null;
        String s = format == null ? HH_MM : format;
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(s,LOCALE_CN);
        try {
            // Text that cannot be parsed leaves the result null.
            date = mSimpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 毫秒数转化为时间（GMT+8）
     * @param milliseconds
     * @return
     */
    public static String dateFormat(long milliseconds,String format) {
        String s = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format,LOCALE_CN);
            // Always renders in GMT+8 regardless of the device zone; the overload below takes the
            // zone as a parameter.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date date = new Date(milliseconds);
            s = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 毫秒数转化为时间（指定时区）
     */
    public static String dateFormat(long milliseconds,String format,TimeZone timeZone) {
        String s = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format,LOCALE_CN);
            sdf.setTimeZone(timeZone);
            Date date = new Date(milliseconds);
            s = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String dateFormat2(long milliseconds,String format) {
        String s = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, LOCALE_CN);
            // Renders in GMT+0, so with "HH:mm:ss" a duration of 3,725,000 ms prints as 01:02:05;
            // on failure this returns null, unlike the empty string from dateFormat.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            Date date = new Date(milliseconds);
            s = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 获取当天00:00:00毫秒
     * @return
     */
    public static long getTimeForDayStart() {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        // Integer division drops the milliseconds, so 12:34:56.789 becomes 12:34:56.000 before the
        // other fields are zeroed.
        c.setTimeInMillis((c.getTimeInMillis() / 1000) * 1000);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MINUTE, 00);
        c.set(Calendar.HOUR_OF_DAY, 00);
        return c.getTimeInMillis();
    }

    /**
     * 获取这一周的开始时间和结束时间（00:00:00）
     *
     * @return
     */
    public static long[] getTimeForWeek() {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.setTimeInMillis((c.getTimeInMillis() / 1000) * 1000);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MINUTE, 00);
        c.set(Calendar.HOUR_OF_DAY, 00);
        long curTime = c.getTimeInMillis();
        // Maps Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7.
        int week = c.get(Calendar.DAY_OF_WEEK)-1;
        if(week == 0) {
            week = 7;
        }
        // For Wednesday, week is 3: the start goes back 2 days to Monday 00:00 and the end goes
        // forward 4 days to Sunday 00:00. These spans count fixed 24-hour days.
        long futTime = (7-week)*24*60*60*1000;
        long alrTime = (week-1)*24*60*60*1000;
        return new long[] {curTime-alrTime,curTime+futTime};
    }

    /**
     * 获取特定的一天（00:00:00 ～ 23:59:59.999）
     *
     * @return
     */
    public static long[] getTimeForDay(int year,int month,int day) {
        Calendar c = Calendar.getInstance(LOCALE_CN);
        // Month is zero-based as in Calendar, so 0 means January; the current time of day carries
        // over until it is zeroed below.
        c.set(year,month,day);
        c.setTimeInMillis((c.getTimeInMillis() / 1000) * 1000);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MINUTE, 00);
        c.set(Calendar.HOUR_OF_DAY, 00);
        long curTime = c.getTimeInMillis();
        // 86,399,999 ms, so the end is 23:59:59.999 of the same day when that day has 24 hours.
        long daySec = 23*3600*1000+59*60*1000+59*1000+999;
        return new long[] {curTime,curTime+daySec};
    }

    /**
     *
     * @param time  time 需要获取区间的时间
     * @param type  1:一小时，2:一天，3:一星期内，4:一个月
     * @return
     */
    public static long[] getTimeByADate(long time,int type){
        long[] ls = new long[2];

        Calendar c = Calendar.getInstance(LOCALE_CN);
        // After truncating to whole seconds, only seconds and minutes are cleared. The hour
        // therefore survives for TYPE_HOUR, and each later case clears it itself.
        c.setTimeInMillis((time / 1000) * 1000);
        c.set(Calendar.SECOND,  0);
        c.set(Calendar.MINUTE, 00);

        // An unknown type matches no case and leaves both bounds at 0.
        switch (type) {
            case TYPE_HOUR:
                //设置当前为开始
                ls[0] = c.getTimeInMillis();
                //开始上加一小时，然后再减毫秒数，即可得到结束时间
                c.add(Calendar.HOUR_OF_DAY,1);
                // Ending one millisecond before the next start, e.g. 14:00:00.000 to 14:59:59.999,
                // keeps adjacent ranges from overlapping.
                ls[1] = c.getTimeInMillis()-1;
                break;
            case TYPE_DAY:
                c.set(Calendar.HOUR_OF_DAY, 00);
                ls[0] = c.getTimeInMillis();
                c.add(Calendar.DAY_OF_YEAR,1);
                ls[1] = c.getTimeInMillis()-1;
                break;
            case TYPE_WEEK:
                c.set(Calendar.HOUR_OF_DAY, 00);
                //设置起始时间为星期一
                c.setFirstDayOfWeek(Calendar.MONDAY);
                // With Monday as the first day, setting DAY_OF_WEEK moves to the Monday of the
                // same week, so a Sunday goes back six days.
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                ls[0] = c.getTimeInMillis();
                c.add(Calendar.WEEK_OF_YEAR, 1);
                ls[1] = c.getTimeInMillis()-1;
                break;
            case TYPE_MONTH:
                c.set(Calendar.HOUR_OF_DAY, 00);
                // The range starts on the 1st at 00:00; adding a month and subtracting 1 ms gives
                // the month's last millisecond whatever its length.
                c.set(Calendar.DAY_OF_MONTH,1);
                ls[0] = c.getTimeInMillis();
                c.add(Calendar.MONTH,1);
                ls[1] = c.getTimeInMillis()-1;
                break;
        }
        return ls;
    }
}
