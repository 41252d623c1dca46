/*
 * Builds Volley JSON POST requests for the account flows: student verification, login, email and
 * phone registration, SMS verification codes, password recovery and change, and role update.
 * Callers reach one shared instance through getInstance. Each method packs its arguments into a
 * map, wraps it in a JSONObject body and returns an unsent JsonObjectRequest aimed at a URL field
 * inherited from BaseRequest, so the caller must add it to a queue. Passwords in the registration
 * and change-password bodies pass through CommonUtil.string2MD5 first, while both login methods
 * send j_password as given.
 */
package com.lanrimex.yeah100.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.constant.RoleEnum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginAndRegisterRequest extends BaseRequest {

    /**
     * Holds the single instance handed out by getInstance; it stays null until the first call.
     */
    private static LoginAndRegisterRequest mRequest;

    /**
     * Private, so instances come only from getInstance.
     */
    private LoginAndRegisterRequest() {
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static LoginAndRegisterRequest getInstance() {
        if (mRequest == null) {
            mRequest = new LoginAndRegisterRequest();
        }

        return mRequest;
    }

    public JsonObjectRequest studentVerification(String classNo, String studentNo, Response.Listener<JSONObject> Listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        // The class number argument is sent under the key classId, not classNo.
        map.put("classId", classNo);
        map.put("studentNo", studentNo);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.URL_STUDENT_VERIFICATION, jsonObject, Listener, errorListener);
        return request;
    }

    /**
     * Credentials go under the fixed keys j_username and j_password, which the login URL receives
     * unchanged.
     */
    public JsonObjectRequest userLogin(String userName, String password, Response.Listener<JSONObject> Listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("j_username", userName);
        map.put("j_password", password);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.URL_SECURITY_LOGIN, jsonObject, Listener, errorListener);
        // Volley policy of 10000 ms timeout, 1 retry and backoff 0, so the timeout does not grow:
        // at most two attempts, about 20 seconds before the error listener fires.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 0.0F));
        return request;
    }

    /**
     * Same login URL and keys as the two-argument login, plus classId and studentNo in one body.
     */
    public JsonObjectRequest userLogin(String userName, String password, String classNo, String studentNo, Response.Listener<JSONObject> Listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("j_username", userName);
        map.put("j_password", password);
        map.put("classId", classNo);
        map.put("studentNo", studentNo);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.URL_SECURITY_LOGIN, jsonObject, Listener, errorListener);
        // 20000 ms per attempt, 3 retries and no growth: up to four attempts, roughly 80 seconds
        // in the worst case.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0.0F));
        return request;
    }

    public JsonObjectRequest userEmailRegister(final String userName, String password, String email, Response.Listener<JSONObject> Listener, Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        // The raw password is not put in the body; only the string2MD5 result is sent.
        map.put("password", CommonUtil.string2MD5(password));
        map.put("email", email);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.URL_REGISTER_EMAIL, jsonObject, Listener, errorListener) {

            // Counter owned by this one request, starting at 1 and used only by the print below.
            private int count = 1;

            // Each time Volley asks this request for headers, the current count is printed and
            // then incremented. The empty map means no headers from addRequestHeader are attached,
            // unlike roleUpdateRequest.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                System.out.println("个数：" + count++);
                return new HashMap<String, String>();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0.0F));
        return request;
    }

    public JsonObjectRequest userPhoneRegister(String username, String password, String phoneZone, String phoneNo, String verificationCode, Response.Listener<JSONObject> Listener, Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        // Same string2MD5 step as email registration, applied before the body is built.
        map.put("password", CommonUtil.string2MD5(password));
        map.put("phoneZone", phoneZone);
        map.put("phoneNo", phoneNo);
        map.put("verificationCode", verificationCode);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.URL_REGISTER_PHONE, jsonObject, Listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 0.0F));
        return request;
    }

    public JsonObjectRequest getVerificationCodeRequest(String phoneZone, String phoneNo, Response.Listener<JSONObject> Listener, Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<>();
        map.put("phoneZone", phoneZone);
        map.put("phoneNo", phoneNo);
        JSONObject jsonObject = new JSONObject(map);
        // The body matches getPasswordPhoneVerificationCodeRequest; only the target URL differs.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.URL_PHONE_VERIFICATION_CODE, jsonObject, Listener, errorListener);
        return request;
    }

    public JsonObjectRequest findPassword(final String email,
                                          Response.Listener<JSONObject> Listener, Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        JSONObject jsonObject = new JSONObject(map);
        // Only the email goes in the body, posted to URL_LOGIN_EMAIL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.URL_LOGIN_EMAIL, jsonObject, Listener, errorListener);
        return request;
    }

    /**
     * 修改密码，获取手机验证码
     */
    public JsonObjectRequest getPasswordPhoneVerificationCodeRequest(String phoneZone, String phoneNo, Response.Listener<JSONObject> Listener, Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<>();
        map.put("phoneZone", phoneZone);
        map.put("phoneNo", phoneNo);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.URL_PASSWORD_PHONE_VERIFICATION_CODE, jsonObject, Listener, errorListener);
        return request;
    }

    /**
     * Takes phoneNo before phoneZone, the reverse of the other phone methods, so callers must pass
     * arguments in this order.
     */
    public JsonObjectRequest changePasswordByPhoneRequest(String phoneNo, String phoneZone, String password, String verificationCode, Response.Listener<JSONObject> Listener, Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<>();
        map.put("phoneNo", phoneNo);
        map.put("phoneZone", phoneZone);
        map.put("password", CommonUtil.string2MD5(password));
        map.put("verificationCode", verificationCode);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.URL_PASSWORD_CHANGE_PHONE_VERIFICATION_CODE, jsonObject, Listener, errorListener);
        return request;
    }

    public JsonObjectRequest roleUpdateRequest(RoleEnum roleEnum,
                                           Response.Listener<JSONObject> Listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        // Sends the enum's name field, not Enum.name(); a null roleEnum throws
        // NullPointerException here before any request is built.
        map.put("role", roleEnum.name);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.URL_USER_ROLE_UPDATE, jsonObject, Listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Inside the anonymous subclass, plain this is the request, so the qualified this
                // reaches the enclosing instance for its inherited addRequestHeader.
                return LoginAndRegisterRequest.this.addRequestHeader();
            }
        };
        return request;
    }
}
