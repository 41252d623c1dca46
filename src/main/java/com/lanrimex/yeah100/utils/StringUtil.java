package com.lanrimex.yeah100.utils;

import java.util.regex.Pattern;

/**
 * 有关字符串处理的操作类
 * 
 */
public class StringUtil {

    /**
     * 字符串是否为空
     * @return 字符串为null或只含空白字符返回true，否则返回false
     */
    public static boolean stringIsNull(String str){
        boolean flag=true;
        if(str==null||str.trim().equals("")){
            flag=true;
        }else{
            flag=false;
        }
        return flag;
    }

    /**
     * 判断是否是非负数
     */
    public static boolean isNonNegativeNumber(String value){
        // Only ASCII digits pass, so "0" and "007" match while "-1", "1.5" and "" do not; a null
        // value throws.
        String regex = "^\\d+$";
        return Pattern.matches(regex, value);
    }

    /**
     * 判断是否是汉字
     */
    public static boolean isCharacter(String char1){
        // The + needs at least one character, so "" fails; every character must fall in the range
        // 4E00 to 9FFF.
        String regex = "^[\u4e00-\u9fff]+$";
        return Pattern.matches(regex, char1);
    }

    /**
     * 判断是不是用户号 只能以字母开头的6~20位字母 数字_组成
     * @param userName
     * @return
     */
    public static boolean isUserName(String userName) {
        // One leading letter plus 5 to 19 more gives 6 to 20 in total, so "a12345" passes and
        // "1abcde" fails.
        String regex = "^[a-zA-Z][a-zA-Z0-9_]{5,19}$";
        return Pattern.matches(regex, userName);
    }

    /**
     * 判断是不是普通用户
     * @param userName
     * @return
     */
    public static boolean isPut(String userName) {
        // Pattern.matches tests the whole string, so the missing $ still caps the length at 16;
        // the trailing hyphen is a literal.
        String regex = "^[A-Za-z0-9\\u4e00-\\u9fa5\\（\\）\\【\\】\\(\\)\\[\\]\\{\\}\\_-]{2,16}";
        return Pattern.matches(regex, userName);
    }

    /**
     * 判断是不是电子邮箱
     * @param emailStr
     * @return
     */
    public static boolean isEmail(String emailStr) {
        // Leading and trailing whitespace still match, so a passing value may carry spaces.
        String regex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        return Pattern.matches(regex, emailStr);
    }

    /**
     * 判断是不是手机号码
     * @param phoneStr
     * @return
     */
    public static boolean isPhoneNo(String phoneStr) {
        String regex = "1[34578][0-9]{9}";
        return Pattern.matches(regex, phoneStr);
    }

    /**
     * 判断是不是合法密码
     * @param password
     * @return
     */
    public static boolean isPassword(String password) {
        String regex = "^[A-Za-z0-9]{6,20}$";
        return Pattern.matches(regex, password);
    }

    /**
     * 判断试卷名，2-16位字符串
     * @param name 试卷名
     * @return true for 符合 false for 不符合
     */
    public static boolean isExamName(String name) {
        String regex = "[^\\s]{2,16}";
        return Pattern.matches(regex, name);
    }

    /**
     * 判断昵称，0~32位字符串
     * @param name 昵称
     * @return
     */
    public static boolean isNickname(String name) {
        String regex = "[^\\s]{0,32}";
        return Pattern.matches(regex, name);
    }

    /**
     * 判断個性簽名：0-100位字符串；
     * @param name 个性签名
     * @return true for 符合 false for 不符合
     */
    public static boolean isMotto(String name) {
        String regex = "[^\\s]{0,100}";
        return Pattern.matches(regex, name);
    }

    /**
     * 判断試題名：0-16位字符串，不限制汉字、字母、数字
     * @param name 试题名
     * @return
     */
    public static boolean isTopicName(String name) {
        // Without DOTALL, "." skips line breaks, so any name holding a newline fails; the length
        // counts UTF-16 chars.
        String regex = "^.{0,16}";
        return Pattern.matches(regex, name);
    }

    /**
     * 限制20位字符串，不限制汉字、字母、数字
     * @param examName
     * @return
     */
    public static boolean is20Char(String examName) {
        String regex = "^.{0,20}";
        return Pattern.matches(regex, examName);
    }

    /**
     * 判断是不是电话号码
     * @param phoneStr
     * @return
     */
    public static boolean isPhone(String phoneStr) {
        // Only the length is checked, so any 11-character string passes; a null value throws.
        if(phoneStr.length()==11){
            return true;
        }
        return false;
    }
    
    /**
     * 将字符串转换为double类型
     * @param strDouble
     * @param defaultDouble
     * @return
     */
    public static double parseDouble(String strDouble,double defaultDouble){
        double d = defaultDouble;
        // Null or blank input keeps the default. Unparsable text also keeps it after printing the
        // stack trace.
        if (!StringUtil.stringIsNull(strDouble)){
              try{
            	  d = Double.parseDouble(strDouble);
              }catch(NumberFormatException e){
                  e.printStackTrace();
              }
        }
        return d;
    }

    /**
     * 字符串转Integer,转换失败时返回errorValue
     * @param strInteger
     * @param errorValue
     * @return
     */
    public static Integer parseInt(String strInteger,int errorValue){
        // Blank input returns errorValue at once. Integer.parseInt(null) throws
        // NumberFormatException, so null also ends at errorValue, as do " 12" and out-of-range
        // text like "3000000000".
        if (strInteger!=null&&strInteger.trim().equals("")){
            return errorValue;
        }
        Integer i=errorValue;
        try{
            i=Integer.parseInt(strInteger);
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 字符串转float
     * @param strInteger
     * @param errorValue
     * @return
     */
    public static Float parseFloat(String strInteger,Float errorValue) {
        Float i=errorValue;
        try{
            // Only NumberFormatException is caught, and Float.parseFloat(null) throws
            // NullPointerException, so null propagates to the caller.
            i=Float.parseFloat(strInteger); // 字符串转float
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 限制9位字符串
     * @param examName 要判断的字符串
     * @return true -- 符合 ； false -- 不符合
     */
    public static boolean is9Str(String examName) {
        String regex = "[0-9A-z\\u4E00-\\u9FA5]{0,9}";
        return Pattern.matches(regex, examName);
    }

}
