/*
 * Holds three public mutable static strings that any code can read or reassign.
 */
package com.lanrimex.yeah100.util.http;

public class HttpBase {

    public static String URL_HOST = "";
    public static String WEB_NAME = "";
    public static String CONSUMER = "";
}
