/*
 * Static date helpers built on SimpleDateFormat in the default locale, creating a new formatter on
 * each call so none is shared between threads. The three relative-time methods take a Unix time in
 * seconds and choose a label by elapsed seconds: under a minute, under an hour, since local
 * midnight today, within yesterday, or else a date with or without the year. getDateType turns a
 * digits-only pattern into an int and supplies the hour, minute and second those methods use to
 * find midnight. The parsing helpers each fall back differently on bad input.
 */
package com.syrovio.framework.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Single-field patterns for getDateType; each formats to digits only, which Integer.parseInt
     * needs.
     */
    public static final String TYPE_DATE_YEAR = "yyyy";
    public static final String TYPE_DATE_MONTH = "MM";
    public static final String TYPE_DATE_DAY = "dd";
    public static final String TYPE_DATE_HOUR = "HH";
    public static final String TYPE_DATE_MINITE = "mm";
    public static final String TYPE_DATE_SECOND = "ss";

    static final String FORMAT_CHINESE_YEAR = "yyyy年MM月dd日 HH:mm";
    static final String FORMAT_CHINESE_MONTH = "MM月dd日 HH:mm";
    static final String FORMAT_CHINESE_DAY = "昨天HH:mm";
    static final String FORMAT_CHINESE_HOUR = "HH小时前";
    static final String FORMAT_CHINESE_MINITE = "mm分钟前";
    static final String FORMAT_CHINESE_SECOND = "刚刚";

    static final String FORMAT_ENGLISH_YEAR = "yyyy-MM-dd HH:mm";
    static final String FORMAT_ENGLISH_YEAR_SHORT = "yyyy-MM-dd";
    static final String FORMAT_ENGLISH_MONTH = "MM-dd HH:mm";
    static final String FORMAT_ENGLISH_MONTH_SHORT = "MM-dd";

    //获取下拉刷新的时间
    public static String getRefreshDate() {
        Date date = new Date();
        SimpleDateFormat sd = new SimpleDateFormat(FORMAT_ENGLISH_MONTH, Locale.getDefault());
        return sd.format(date);
    }

    //传入隔開的时间戳转化
    public static String getStamp2Date(long stamp, String type) {
        // stamp is in milliseconds, as Date(long) takes; an invalid or null pattern throws in the
        // SimpleDateFormat constructor and comes back as an empty string.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(type, Locale.getDefault());

            Date date = new Date(stamp);
            return sdf.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getFormatDate(String format) {
        Date date = new Date();
        // Unlike getStamp2Date, an invalid pattern here throws to the caller.
        SimpleDateFormat sd = new SimpleDateFormat(format, Locale.getDefault());
        return sd.format(date);
    }

    //获取当前日期
    public static String getCurrentDate() {
        // Uses the same yyyy-MM-dd HH:mm pattern that getAcrossDate parses, so its output can be
        // fed back there.
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_ENGLISH_YEAR, Locale.getDefault());
        return format.format(new Date());
    }

    /**
     * getCurrentDateType:获取当天的日期中 年月日时分秒毫秒。
     */
    public static int getCurrentDateType(String type) {
        Date curDate = new Date();
        return getDateType(curDate, type);
    }

    /**
     * getDateType:按type格式取出指定日期中的对应数值
     */
    public static int getDateType(Date date, String type) {
        // At 14:05, type "HH" formats "14" and returns 14, and "MM" formats the month as two
        // digits, e.g. "05" to 5; a pattern with separators such as "yyyy-MM" throws
        // NumberFormatException.
        SimpleDateFormat format = new SimpleDateFormat(type, Locale.getDefault());
        String value = format.format(date);
        return Integer.parseInt(value);

    }

    //显示时间模板
    public static String getTimeTemplate(long todayUnix) {
        // todayUnix is in seconds, to match the clock divided by 1000; the date branches multiply
        // it back by 1000 because getStamp2Date takes milliseconds.
        long currentUnix = System.currentTimeMillis() / 1000;
        Date date_CurrentUnix = new Date();
        Date date_todayUnix = new Date(todayUnix * 1000);

        // A future stamp gives a negative difference and also lands in this first branch.
        if (currentUnix - todayUnix < 60) {//当前时间戳减去输入时间戳小于一分钟当前时间为刚刚
            // The pattern has no ASCII letters, so SimpleDateFormat copies it literally and the
            // stamp value does not affect the text.
            return getStamp2Date(todayUnix, FORMAT_CHINESE_SECOND);
        } else if (currentUnix - todayUnix < 3600) {//当前时间戳减去输入时间戳大于一分钟小于一小时显示x分钟
            // Whole minutes, truncated: 119 seconds back gives 1.
            return (currentUnix - todayUnix) / 60 + "分钟前";
        } else if (currentUnix - todayUnix < getDateType(date_CurrentUnix, TYPE_DATE_HOUR) * 60 * 60 +
                getDateType(date_CurrentUnix, TYPE_DATE_MINITE) * 60 +
                getDateType(date_CurrentUnix, TYPE_DATE_SECOND)) {//当前时间戳减去输入时间戳大于一小时并小于今日
            // The bound is the seconds since local midnight, H*3600+M*60+S: at 10:30:00 it is
            // 37800, so a stamp 3 hours back (10800) gives 3. Before 01:00 the bound is under
            // 3600, so this branch cannot be reached then.
            return (currentUnix - todayUnix) / 3600 + "小时前";

        } else if (currentUnix - todayUnix <
                getDateType(date_CurrentUnix, TYPE_DATE_HOUR) * 60 * 60 +
                        getDateType(date_CurrentUnix, TYPE_DATE_MINITE) * 60 +
                        getDateType(date_CurrentUnix, TYPE_DATE_SECOND) + 60 * 60 * 24) {//当前时间戳减去输入时间戳大于今日并小于昨日 =昨日几点几分
            // The yesterday bound adds 86400 to the midnight bound: at 10:30:00 a stamp 43200
            // seconds back (22:30 the day before) is under 124200 and shows as yesterday at 22:30.
            return getStamp2Date(todayUnix * 1000, FORMAT_CHINESE_DAY);
        } else if (getDateType(date_CurrentUnix, TYPE_DATE_YEAR) > getDateType(date_todayUnix, TYPE_DATE_YEAR)) {
            // Beyond yesterday, the year is shown only when the stamp's calendar year is before
            // the current one.
            return getStamp2Date(todayUnix * 1000, FORMAT_ENGLISH_YEAR);
        } else {
            return getStamp2Date(todayUnix * 1000, FORMAT_ENGLISH_MONTH);
        }
    }

    /**
     * Same branch ladder and thresholds as getTimeTemplate; only the minute and hour suffixes
     * differ.
     */
    public static String getMessageTime(long todayUnix) {
        long currentUnix = System.currentTimeMillis() / 1000;
        Date date_CurrentUnix = new Date();
        Date date_todayUnix = new Date(todayUnix * 1000);

        if (currentUnix - todayUnix < 60) {//当前时间戳减去输入时间戳小于一分钟当前时间为刚刚
            return getStamp2Date(todayUnix, FORMAT_CHINESE_SECOND);
        } else if (currentUnix - todayUnix < 3600) {//当前时间戳减去输入时间戳大于一分钟小于一小时显示x分钟
            long minuteDiff = (currentUnix - todayUnix) / 60;
            return minuteDiff + "分钟以前";
        } else if (currentUnix - todayUnix < getDateType(date_CurrentUnix, TYPE_DATE_HOUR) * 60 * 60 +
                getDateType(date_CurrentUnix, TYPE_DATE_MINITE) * 60 +
                getDateType(date_CurrentUnix, TYPE_DATE_SECOND)) {//当前时间戳减去输入时间戳大于一小时并小于今日
            long hourDiff = (currentUnix - todayUnix) / 3600;
            return hourDiff + "小时以前";

        } else if (currentUnix - todayUnix <
                getDateType(date_CurrentUnix, TYPE_DATE_HOUR) * 60 * 60 +
                        getDateType(date_CurrentUnix, TYPE_DATE_MINITE) * 60 +
                        getDateType(date_CurrentUnix, TYPE_DATE_SECOND) + 60 * 60 * 24) {//当前时间戳减去输入时间戳大于今日并小于昨日 =昨日几点几分
            return getStamp2Date(todayUnix * 1000, FORMAT_CHINESE_DAY);
        } else if (getDateType(date_CurrentUnix, TYPE_DATE_YEAR) > getDateType(date_todayUnix, TYPE_DATE_YEAR)) {
            return getStamp2Date(todayUnix * 1000, FORMAT_ENGLISH_YEAR);
        } else {
            return getStamp2Date(todayUnix * 1000, FORMAT_ENGLISH_MONTH);
        }
    }

    /**
     * Same ladder as getMessageTime, but stamps older than yesterday show only the date, with no
     * hour or minute.
     */
    public static String getNoticeMessageTime(long todayUnix) {
        long currentUnix = System.currentTimeMillis() / 1000;
        Date date_CurrentUnix = new Date();
        Date date_todayUnix = new Date(todayUnix * 1000);

        if (currentUnix - todayUnix < 60) {//当前时间戳减去输入时间戳小于一分钟当前时间为刚刚
            return getStamp2Date(todayUnix, FORMAT_CHINESE_SECOND);
        } else if (currentUnix - todayUnix < 3600) {//当前时间戳减去输入时间戳大于一分钟小于一小时显示x分钟
            long minuteDiff = (currentUnix - todayUnix) / 60;
            return minuteDiff + "分钟以前";
        } else if (currentUnix - todayUnix < getDateType(date_CurrentUnix, TYPE_DATE_HOUR) * 60 * 60 +
                getDateType(date_CurrentUnix, TYPE_DATE_MINITE) * 60 +
                getDateType(date_CurrentUnix, TYPE_DATE_SECOND)) {//当前时间戳减去输入时间戳大于一小时并小于今日
            long hourDiff = (currentUnix - todayUnix) / 3600;
            return hourDiff + "小时以前";

        } else if (currentUnix - todayUnix <
                getDateType(date_CurrentUnix, TYPE_DATE_HOUR) * 60 * 60 +
                        getDateType(date_CurrentUnix, TYPE_DATE_MINITE) * 60 +
                        getDateType(date_CurrentUnix, TYPE_DATE_SECOND) + 60 * 60 * 24) {//当前时间戳减去输入时间戳大于今日并小于昨日 =昨日几点几分
            return getStamp2Date(todayUnix * 1000, FORMAT_CHINESE_DAY);
        } else if (getDateType(date_CurrentUnix, TYPE_DATE_YEAR) > getDateType(date_todayUnix, TYPE_DATE_YEAR)) {
            return getStamp2Date(todayUnix * 1000, FORMAT_ENGLISH_YEAR_SHORT);
        } else {
            return getStamp2Date(todayUnix * 1000, FORMAT_ENGLISH_MONTH_SHORT);
        }
    }


    /**
     * 获取两个日期的相对位置
     * -1 dt1<dt2
     * 0 dt1=dt2
     * 1 dt1>dt2
     */
    public static int getCompareDate(String date1, String date2) {

        // Only the yyyy-MM-dd prefix is parsed; DateFormat.parse ignores trailing text, so a
        // string with a time after the date compares equal to the bare date.
        DateFormat df = new SimpleDateFormat(FORMAT_ENGLISH_YEAR_SHORT, Locale.getDefault());

        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else if (dt1.getTime() == dt2.getTime()) {
                return 0;
            }
        } catch (Exception exception) {
            // Null or unparseable input prints a stack trace and returns 0, the same value as for
            // equal dates, so callers cannot tell the two apart.
            exception.printStackTrace();
        }
        return 0;

    }

    /**
     * getDateType:获取指定日期中的某年，某月，或某天。
     */
    public static int getDateType(String date, String type) {
        // Only the day is parsed, so time-of-day types such as "HH" read 0 for a parsed date.
        DateFormat df = new SimpleDateFormat(FORMAT_ENGLISH_YEAR_SHORT, Locale.getDefault());
        Date datetime = null;
        if (!StringUtils.isNullString(date)) {
            try {
                datetime = df.parse(date);
            } catch (ParseException e) {

                e.printStackTrace();
            }
        }
        // A skipped or failed parse leaves datetime null, so the value comes from the current date
        // and time instead of an error.
        if (datetime == null)
            datetime = new Date();
        SimpleDateFormat format = new SimpleDateFormat(type, Locale.getDefault());
        String value = format.format(datetime);
        return Integer.parseInt(value);
    }


    /**
     * 将指定日期向前或向后偏移dateNum个单位
     * dateType: 0-天 1-月 2-年
     */
    public static Calendar getAcrossDate(String today, int dateNum, int dateType, boolean isBefore) {
        // Empty or null input becomes now, formatted in the yyyy-MM-dd HH:mm pattern that the
        // parse below requires.
        if (TextUtils.isEmpty(today)) {
            today = getCurrentDate();
        }
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_ENGLISH_YEAR, Locale.getDefault());
        Calendar cl = Calendar.getInstance();
        try {
            // A string without the HH:mm part fails to parse; the stack trace is printed and the
            // Calendar comes back unshifted at the current time.
            Date date = sdf.parse(today);
            cl.setTime(date);
            if (dateType == 0) {
                int day = cl.get(Calendar.DATE);
                // Sets the day out of range rather than adding; the lenient Calendar normalises it
                // on the next read, so day 3 minus 5 after a 31-day month gives the 29th of that
                // month.
                cl.set(Calendar.DATE, isBefore ? day - dateNum : day + dateNum);
            } else if (dateType == 1) {
                // Calendar.add keeps the day within range: the 31st plus one month lands on the
                // last day of a shorter month.
                cl.add(Calendar.MONTH, isBefore ? -dateNum : dateNum);
            } else if (dateType == 2) {
                // Year shifts clamp the same way, so a leap day plus one year becomes the 28th; a
                // dateType other than 0, 1 or 2 leaves the parsed date unchanged.
                cl.add(Calendar.YEAR, isBefore ? -dateNum : dateNum);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cl;
    }


    /**
     * 获取指定年月的天数
     */
    public static int getDaysCount(String date) {
        // Expects at least a year and a month separated by a dash; fewer parts throw
        // ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException.
        String[] dateArray = date.split("-");
        Calendar cl = Calendar.getInstance();
        // From the first day, so today's day of month cannot roll a short month into the next.
        cl.set(Calendar.DATE, 1);
        cl.set(Calendar.YEAR, Integer.valueOf(dateArray[0]));
        // The input month is one-based and Calendar's is zero-based, so "02" sets February; the
        // result for a leap-year February is 29.
        cl.set(Calendar.MONTH, Integer.valueOf(dateArray[1]) - 1);
        return cl.getActualMaximum(Calendar.DATE);
    }
}
