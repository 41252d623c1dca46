/*
 * Holds stateless helpers used across the app: dp-to-px conversion, parsing the province/city XML
 * into Province objects, MD5 hex digests, record-type and device-name checks, number formatting,
 * deep copying a list by serialization, and decoding an image from a content Uri. None of the
 * methods share state, so they can be called in any order.
 */
package com.lanrimex.yeah100.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lanrimex.yeah100.entity.Province;
import com.lanrimex.yeah100.utils.constant.RecordType;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @包名 com.lanrimex.yeah100.utils
 * @类名 CommonUtil.java
 * @用途 通用工具方法
 */
public class CommonUtil {

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 解析省市列表（assets/province.xml）
     * 格式：&lt;root&gt;&lt;province name="浙江省"&gt;&lt;city name="杭州市"/&gt;...&lt;/province&gt;...&lt;/root&gt;
     *
     * @param xml 省市XML输入流
     * @return 省份列表（含各省城市）
     */
    public static List<Province> getProvinces(InputStream xml) {
        // Parsing builds a Gson tree first and then maps it onto Province with Gson, which matches
        // by the keys "name" and "cites".
        JsonArray provinces = new JsonArray();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(xml, "UTF-8");
            JsonArray cites = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("province".equals(parser.getName())) {
                        JsonObject province = new JsonObject();
                        province.addProperty("name", parser.getAttributeValue(null, "name"));
                        cites = new JsonArray();
                        province.add("cites", cites);
                        provinces.add(province);
                    } else if ("city".equals(parser.getName()) && cites != null) {
                        JsonObject city = new JsonObject();
                        city.addProperty("name", parser.getAttributeValue(null, "name"));
                        cites.add(city);
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // On a parse error, the provinces read so far are still returned, so the result can be
            // partial or empty.
            LogUtil.e("解析省市列表失败", e);
        }
        return new Gson().fromJson(provinces, new TypeToken<List<Province>>() {
        }.getType());
    }

    /**
     * 字符串MD5加密（密码以此形式发送和保存）
     *
     * @return 32位小写十六进制MD5
     */
    public static String string2MD5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into 0 to 255.
                int v = b & 0xff;
                // Padding keeps every byte to two characters. For example, 0x0a becomes "0a", so
                // the digest is always 32 characters long.
                if (v < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e("MD5加密失败", e);
            // Any failure, including a null input string, gives "" rather than an exception.
            return "";
        }
    }

    /**
     * 是否是帮助类型的读卡记录
     */
    public static boolean isHelpType(RecordType recordType) {
        return recordType == RecordType.read_failure_help
                || recordType == RecordType.read_studen_id_failure_help
                || recordType == RecordType.not_found_student_id_help;
    }

    /**
     * 获取阅卷机蓝牙设备的图标（已设置边界，可直接用于setCompoundDrawables）
     *
     * @param bluetoothName 蓝牙设备名称
     */
    public static Drawable getBluetoothDrawable(Context context, String bluetoothName) {
        Drawable drawable = ContextCompat.getDrawable(context, android.R.drawable.stat_sys_data_bluetooth);
        if (drawable != null) {
            // setCompoundDrawables draws nothing for a drawable without bounds, so its intrinsic
            // size is set here.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * 去掉小数末尾多余的0和小数点，如12.0 -> 12，12.50 -> 12.5
     */
    public static String subZeroAndDot(float value) {
        String s = String.valueOf(value);
        // Only strings with a dot are trimmed. For example, 12.50f becomes "12.5", and 12.0f
        // becomes "12." and then "12".
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");
            s = s.replaceAll("[.]$", "");
        }
        return s;
    }

    /**
     * 是否是阅卷机（蓝牙名称以CR开头）
     */
    public static boolean isCRMachine(String bluetoothName) {
        // Upper-casing with Locale.US makes "cr…" match too, whatever the device language.
        return bluetoothName != null && bluetoothName.toUpperCase(Locale.US).startsWith("CR");
    }

    /**
     * 深拷贝列表（序列化方式，元素须可序列化）
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> deepCopy(List<T> src) {
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(byteOut);
            // Wrapping in a new ArrayList makes the serialized object an ArrayList for any List
            // type, which is what the cast on read expects.
            out.writeObject(new ArrayList<T>(src));
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
            return (ArrayList<T>) in.readObject();
        } catch (Exception e) {
            // Any failure, such as an element that cannot be serialized, is rethrown as an
            // unchecked exception.
            throw new IllegalArgumentException("深拷贝失败", e);
        }
    }

    /**
     * 按格式格式化数字，如formatDouble(85.66, "#0.0") -> "85.7"
     */
    public static String formatDouble(double value, String pattern) {
        // US symbols keep '.' as the decimal separator on every device. DecimalFormat rounds
        // half-even by default, so 0.25 with "#0.0" gives "0.2".
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * Decodes the picture at uri and closes its stream.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            // decodeStream returns null for data it cannot decode. The stream is still closed in
            // that case and when decoding throws.
            return BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
