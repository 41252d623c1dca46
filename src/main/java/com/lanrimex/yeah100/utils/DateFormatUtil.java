package com.lanrimex.yeah100.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 格式化日期对象
 */
public class DateFormatUtil {

    /**
     * 日期转换成字符串
     * @param date 日期
     * @param pattern SimpleDateFormat格式
     * @return 日期字符串
     */
    public static String convertDateToStr(Date date, String pattern){
        // A new SimpleDateFormat is made on every call, so these static methods share no mutable
        // formatter between threads.
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return dateFormat.format(date);
    }

    /**
     * 毫秒数转换为字符串
     * @param milliseconds 毫秒数
     * @param pattern SimpleDateFormat格式
     * @return 日期字符串
     */
    public static String convertMillisecondsToStr(long milliseconds, String pattern){
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return dateFormat.format(new Date(milliseconds));
    }

    /**
     * 日期字符串转换为另一格式的日期字符串
     * @param srcStr 日期字符串
     * @param srcPattern 源日期字符串格式
     * @param desPattern 目标日期字符串格式
     * @return 日期字符串
     * @throws ParseException
     */
    public static String convertStrToStr(String srcStr, String srcPattern, String desPattern) throws ParseException {
        // Goes through epoch milliseconds in the default time zone, so both patterns are read in
        // the same zone.
        long milliseconds = convertStrToMilliseconds(srcStr, srcPattern);
        return convertMillisecondsToStr(milliseconds, desPattern);
    }

    /**
     * 日期字符串转换为日期
     * @param dateStr 日期字符串
     * @param pattern SimpleDateFormat格式
     * @return 日期
     * @throws ParseException
     */
    public static Date convertStrToDate(String dateStr, String pattern) throws ParseException {
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return dateFormat.parse(dateStr);
    }

    /**
     * 日期字符串转换为长整型
     * @param dateStr 日期字符串
     * @param pattern SimpleDateFormat格式
     * @return 长整型
     * @throws ParseException
     */
    public static long convertStrToMilliseconds(String dateStr, String pattern) throws ParseException {
        DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        return dateFormat.parse(dateStr).getTime();
    }
    
    /**
     * monthOfYear is zero-based (0 is January), as the +1 below shows. Returns local midnight of
     * that day.
     */
    public static long getTime(int year, int monthOfYear, int dayOfMonth) throws ParseException {

		StringBuffer sb = new StringBuffer();
		String s1 = "", s2 = "";
		// Pads month and day to two digits. Year 2020, month 2, day 5 gives "2020-03-05 0:0", and
		// the "HH:mm" parse accepts the single-digit "0:0".
		if (monthOfYear + 1 <= 9){
			s1 = "0";
		}
		if (dayOfMonth <= 9){
			s2 = "0";
		}
		sb.append(year).append("-").append(s1 + (monthOfYear + 1)).append("-")
				.append(s2 + dayOfMonth).append(" ").append(0).append(":")
				.append(0);

		Date dateTemp = convertStrToDate(sb.toString(), "yyyy-MM-dd HH:mm");
		return dateTemp.getTime();
	}
}
