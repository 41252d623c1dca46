package com.lanrimex.yeah100.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式工具类
 */
public class DateFormatUtil
{

    /**
     * 把日期类型转换为字符串
     * 
     * @param date
     *            源日期
     * @param pattern
     *            日期格式模板
     * @return 指定模板的字符串
     */
    public static String convertDateToStr(Date date, String pattern)
    {
        // A new formatter on each call means callers never share a SimpleDateFormat, which is not
        // thread-safe. Locale.CHINA fixes month and weekday names whatever the device locale is.
        // The device's default time zone applies.
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return dateFormat.format(date);
    }

    /**
     * 把毫秒数转换为字符串
     * 
     * @param milliseconds
     *            毫秒数
     * @param pattern
     *            日期格式模板
     * @return 指定模板的字符串
     */
    public static String convertMillisecondsToStr(long milliseconds, String pattern)
    {
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return dateFormat.format(new Date(milliseconds));
    }

    /**
     * 把字符串类型转换为字符串
     * 
     * @param srcStr
     *            源日期字符串
     * @param srcPattern
     *            源日期格式模板
     * @param desPattern
     *            指定目标日期格式模板
     * @return 指定模板的字符串
     */
    public static String convertStrToStr(String srcStr,String srcPattern,String desPattern) throws ParseException
    {
        // Goes through milliseconds. Parsing and formatting use the same default time zone, so a
        // pattern without a zone keeps the same wall-clock time.
        long milliseconds = convertStrToMilliseconds(srcStr, srcPattern);
        return convertMillisecondsToStr(milliseconds, desPattern);
    }
    
    /**
     * 把字符串类型转换为日期类型
     * 
     * @param dateStr
     *            日期字符串
     * @param pattern
     *            日期格式模板
     * @return 指定模板的日期类型
     * @throws ParseException
     */
    public static Date convertStrToDate(String dateStr, String pattern) throws ParseException
    {
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return dateFormat.parse(dateStr);
    }

    /**
     * 把字符串转换为毫秒数
     * 
     * @param dateStr
     *            日期字符串
     * @param pattern
     *            日期格式模板
     * @return 毫秒数
     */
    public static long convertStrToMilliseconds(String dateStr, String pattern) throws ParseException
    {
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        // ParseException is thrown only if the start of the string does not match. Text after a
        // matched prefix is ignored.
        Date date = dateFormat.parse(dateStr);

        return date.getTime();
    }

}
