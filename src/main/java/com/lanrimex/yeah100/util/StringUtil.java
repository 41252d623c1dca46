/*
 * Validates and parses strings entered by the user. The pattern checks call Pattern.matches, which
 * must match the whole input and throws on a null argument. The parse helpers return the caller's
 * fallback when the input does not parse.
 */
package com.lanrimex.yeah100.util;

import java.util.regex.Pattern;

public class StringUtil {

    public static boolean stringIsNull(String str) {
        // Whitespace-only input counts as empty, so "  " returns true.
        return str == null || str.trim().equals("");
    }

    /**
     * 验证非负数
     *
     * @param point
     * @return
     */
    public static boolean isNonNegativeNumber(String point) {
        // Digits only: "0" and "007" pass, while "-1", "1.5" and "" fail.
        String regex = "^\\d+$";
        return Pattern.matches(regex, point);
    }

    public static boolean isCharacter(String str) {
        // One or more characters from the CJK Unified Ideographs range U+4E00 to U+9FFF.
        String regex = "^[\u4e00-\u9fff]+$";
        return Pattern.matches(regex, str);
    }

    public static boolean isUserName(String userName) {
        // 6 to 20 characters in all: a leading ASCII letter, then letters, digits or underscores.
        // "a12345" passes and "1abcde" fails.
        String regex = "^[a-zA-Z][a-zA-Z0-9_]{5,19}$";
        return Pattern.matches(regex, userName);
    }

    public static boolean isPut(String name) {
        // 2 to 16 characters, each a letter, digit, CJK ideograph, underscore, hyphen, or one of
        // the ASCII or full-width brackets listed in the class.
        String regex = "^[A-Za-z0-9\\u4e00-\\u9fa5\\\uff08\\\uff09\\\u3010\\\u3011\\(\\)\\[\\]\\{\\}\\_-]{2,16}";
        return Pattern.matches(regex, name);
    }

    public static boolean isEmail(String emailStr) {
        String regex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        return Pattern.matches(regex, emailStr);
    }

    public static boolean isPhoneNo(String phoneStr) {
        // Exactly 11 characters: a leading 1, one character from the bracketed class, then nine
        // digits.
        String regex = "1[3|4|5|7|8|][0-9]{9}";
        return Pattern.matches(regex, phoneStr);
    }

    public static boolean isPassword(String password)
    {
        // 5 to 19 ASCII letters or digits; symbols and spaces fail.
        String regex = "^[A-Za-z0-9]{5,19}$";
        return Pattern.matches(regex, password);
    }

    public static boolean is20Char(String examName)
    {
        // 0 to 20 characters, none of them a line terminator, so the empty string passes.
        String regex = "^.{0,20}";
        return Pattern.matches(regex, examName);
    }

    /**
     * 验证电话号码
     *
     * @param phoneStr
     * @return
     */
    public static boolean isPhone(String phoneStr) {
        // Checks length only: any 11 characters return true, digits or not.
        if (phoneStr.length() == 11)
            return true;
        else
            return false;
    }

    /**
     * Null or blank input returns errorValue without parsing. "1e3" gives 1000.0, because
     * Double.parseDouble accepts exponent notation.
     */
    public static double parseDouble(String strDouble, double errorValue) {
        double dValue = errorValue;
        if (!StringUtil.stringIsNull(strDouble)) {
            try {
                dValue = Double.parseDouble(strDouble);
            } catch (NumberFormatException e) {
                dValue = errorValue;
                e.printStackTrace();
            }
        }

        return dValue;
    }

    public static Integer parseInt(String strInteger, int errorValue)
    {
        Integer dValue = errorValue;
        // Blank input skips parsing and returns errorValue. Null enters the block, where
        // Integer.parseInt throws NumberFormatException and the catch also returns errorValue.
        if(strInteger == null ||!strInteger.trim().equals("")){
            dValue = errorValue;
            try
            {
                dValue = Integer.parseInt(strInteger);
            } catch (NumberFormatException e)
            {
                dValue = errorValue;
                e.printStackTrace();
            }

        }
        return dValue;
    }

    public static Float parseFloat(String strInteger, Float errorValue)
    {
        Float dValue = errorValue;
        try
        {
            // There is no blank check here. "" throws NumberFormatException and yields errorValue,
            // but null makes Float.parseFloat throw NullPointerException, which is not caught.
            dValue = Float.parseFloat(strInteger);
        } catch (NumberFormatException e)
        {
            dValue = errorValue;
            e.printStackTrace();
        }
        return dValue;
    }
}
