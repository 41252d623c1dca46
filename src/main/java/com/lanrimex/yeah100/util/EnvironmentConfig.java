/*
 * Loads the bundled raw config properties and picks the server settings for the environment named
 * by the "environment" key, which may be prd, dit or sit. init must run first, because it keeps
 * the loaded Properties in a static field that reset reads later. For the chosen environment,
 * setParameters reads the host, web name and consumer values and copies them into HttpURL's static
 * fields only when all three exist.
 */
package com.lanrimex.yeah100.util;

import android.content.Context;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.http.HttpURL;

import java.io.InputStream;
import java.util.Properties;

public class EnvironmentConfig
{
    private static final String ENVIRONMENT_KEY = "environment";
    private static final String URL_HOST_PRD_KEY  = "url_host_prd";
    private static final String WEB_NAME_PRD_KEY  = "web_name_prd";
    private static final String URL_HOST_DIT_KEY  = "url_host_dit";
    private static final String WEB_NAME_DIT_KEY  = "web_name_dit";
    private static final String URL_HOST_SIT_KEY  = "url_host_sit";
    private static final String WEB_NAME_SIT_KEY  = "web_name_sit";
    private static final String CONSUMER_KEY      = "consumer";
    
    private static Properties   mPro;
    
    public static String        URL_HOST          = null;

    public static String        WEB_NAME          = null;

    public static String        CONSUMER = null;

    public static String        ENVIRONMENT       = null;
    
    public static boolean       isUpdate = true;

    public static boolean init(Context context)
    {
        boolean flag = false;
        try
        {
            mPro = new Properties();
            // Closing in finally releases the raw resource stream even when load throws; that
            // exception then reaches the outer catch.
            InputStream in = context.getResources().openRawResource(R.raw.config);
            try
            {
                mPro.load(in);
            }
            finally
            {
                in.close();
            }
            
            ENVIRONMENT = mPro.getProperty(ENVIRONMENT_KEY, null);
            if (ENVIRONMENT == null)
            {
                flag = false;
            }
            else
            {
                
                // Matching ignores case, so "PRD" also selects the production keys; any other
                // value leaves flag false and HttpURL untouched.
                if (ENVIRONMENT.equalsIgnoreCase("prd"))
                {
                    flag = setParameters(URL_HOST_PRD_KEY, WEB_NAME_PRD_KEY, CONSUMER_KEY);
                } 
                else if (ENVIRONMENT.equalsIgnoreCase("dit"))
                {
                    flag = setParameters(URL_HOST_DIT_KEY, WEB_NAME_DIT_KEY, CONSUMER_KEY);
                }
                else if (ENVIRONMENT.equalsIgnoreCase("sit"))
                {
                    flag = setParameters(URL_HOST_SIT_KEY, WEB_NAME_SIT_KEY, CONSUMER_KEY);
                }
            }
        }
        catch (Exception e)
        {
            // Any resource or parsing failure is printed, and init returns false.
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 读取指定环境的参数，全部存在时写入HttpURL并返回true
     */
    private static boolean setParameters(String URL_HOST_KEY, String WEB_NAME_KEY, String CONSUMER_KEY)
    {
        boolean flag = false;
        // The public static fields are set as each key is read, so a missing later key leaves the
        // earlier ones set, the later ones null and HttpURL with its previous values. All
        // environments share the single "consumer" key.
        URL_HOST = mPro.getProperty(URL_HOST_KEY, null);
        if (URL_HOST != null)
        {
            WEB_NAME = mPro.getProperty(WEB_NAME_KEY, null);
            if (WEB_NAME != null)
            {
                CONSUMER = mPro.getProperty(CONSUMER_KEY, null);
                if (CONSUMER != null)
                {
                    HttpURL.URL_HOST = URL_HOST;
                    HttpURL.WEB_NAME = WEB_NAME;
                    HttpURL.CONSUMER = CONSUMER;
                    flag = true;
                }
            }
        }
        return flag;
    }
    
    public static void reset(String environment)
    {
        // Ignores the result of setParameters and reads mPro, so init must already have loaded it;
        // an unknown name changes nothing.
        if ("prd".equalsIgnoreCase(environment))
        {
            setParameters(URL_HOST_PRD_KEY, WEB_NAME_PRD_KEY, CONSUMER_KEY);
        }
        else if ("dit".equalsIgnoreCase(environment))
        {
            setParameters(URL_HOST_DIT_KEY, WEB_NAME_DIT_KEY, CONSUMER_KEY);
        }
        else if ("sit".equalsIgnoreCase(environment))
        {
            setParameters(URL_HOST_SIT_KEY, WEB_NAME_SIT_KEY, CONSUMER_KEY);
        }
    }
    
}
