/*
 * Builds, but does not send, the Volley requests for sign-in, sign-up, verification codes,
 * password reset and role change. Each method copies its arguments into a map, wraps it as a
 * JSONObject body and pairs it with a POST to a URL field reached through the superclass, so the
 * caller must add the returned request to a queue and handle both listeners. One lazily created
 * instance is shared through getInstance. The registration and reset methods hash the password
 * with CommonUtil.string2MD5 before sending, while the login methods send it as given.
 */
package com.lanrimex.yeah100.util.http;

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
     * Created on the first getInstance call; nothing resets it, so the same object serves every
     * later caller.
     */
    private static LoginAndRegisterRequest mRequest;

    private LoginAndRegisterRequest() {
    }

    public static LoginAndRegisterRequest getInstance() {
        if (mRequest == null) {
            mRequest = new LoginAndRegisterRequest();
        }
        return mRequest;
    }

    /**
     * Sends the class number under the key classId beside the student number; with no retry policy
     * set, Volley's default policy applies.
     */
    public JsonObjectRequest studentVerification(String classNo,
                                                 String studentNo, Response.Listener<JSONObject> responseListener,
                                                 Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("classId", classNo);
        map.put("studentNo", studentNo);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                URL_STUDENT_VERIFICATION, jsonObject, responseListener,
                errorListener);
        return request;
    }

    /**
     * Uses the j_username and j_password keys the login endpoint reads; the password goes out
     * exactly as passed in, so callers must supply it in the form the server expects.
     */
    public JsonObjectRequest userLogin(String userName, String password,
                                       Response.Listener<JSONObject> responseListener,
                                       Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("j_username", userName);
        map.put("j_password", password);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                URL_SECURITY_LOGIN, jsonObject, responseListener, errorListener);
        // Timeout 60000 ms, zero retries, backoff multiplier 0: a single attempt that waits up to
        // one minute, so a slow server never receives the login POST twice.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0,
                0));
        return request;
    }

    /**
     * Same login as above with classId and studentNo added, so the class and student number travel
     * with the credentials in one body; it uses the same single-attempt policy.
     */
    public JsonObjectRequest userLogin(String userName, String password,
                                       String classNo, String studentNo,
                                       Response.Listener<JSONObject> responseListener,
                                       Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("j_username", userName);
        map.put("j_password", password);
        map.put("classId", classNo);
        map.put("studentNo", studentNo);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                URL_SECURITY_LOGIN, jsonObject, responseListener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0,
                0));
        return request;
    }

    /**
     * Hashes the password before sending, so callers pass the plain text and must not hash it
     * themselves.
     */
    public JsonObjectRequest userEmailRegister(String userName,
                                               String password, String email,
                                               Response.Listener<JSONObject> responseListener,
                                               Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", userName);
        map.put("password", CommonUtil.string2MD5(password));

        map.put("email", email);

        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                URL_REGISTER_EMAIL, jsonObject, responseListener, errorListener) {
            // Per-request counter that increases each time Volley asks this request for headers
            // and is printed to standard output.
            private int count = 1;

            // Returns an empty map, so this request carries none of the headers that
            // addRequestHeader would add.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                System.out.println("个数：" + count++);
                return new HashMap<String, String>();
            }

        };
        // Single attempt with a 60-second timeout, so a slow reply never causes a second
        // registration POST.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0,
                0));
        return request;
    }

    /**
     * The body carries the zone and number separately, plus the code obtained through
     * getVerificationCodeRequest; the password is hashed here as in email registration.
     */
    public JsonObjectRequest userPhoneRegister(String username,
                                               String password, String phoneZone, String phoneNo,
                                               String verificationCode,
                                               Response.Listener<JSONObject> responseListener,
                                               Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("password", CommonUtil.string2MD5(password));
        map.put("phoneZone", phoneZone);
        map.put("phoneNo", phoneNo);
        map.put("verificationCode", verificationCode);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                URL_REGISTER_PHONE, jsonObject, responseListener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0,
                0));
        return request;
    }

    /**
     * 重新发送邮件
     */
    public JsonObjectRequest resendEmailRegister(String userName, String password,
                                                 Response.Listener<JSONObject> responseListener,
                                                 Response.ErrorListener errorListener) {
        // Sends the same hashed password form as registration; with no retry policy set, the
        // default one applies.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", userName);
        map.put("password", CommonUtil.string2MD5(password));
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                URL_RESEND_MAIL, jsonObject, responseListener, errorListener);
        return request;
    }

    /**
     * Requests the sign-up code that userPhoneRegister later sends back as verificationCode.
     */
    public JsonObjectRequest getVerificationCodeRequest(String phoneZone,
                                                        String phoneNo, Response.Listener<JSONObject> responseListener,
                                                        Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phoneZone", phoneZone);
        map.put("phoneNo", phoneNo);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                URL_PHONE_VERIFICATION_CODE, jsonObject, responseListener,
                errorListener);
        return request;
    }

    /**
     * Posts only the email, to the URL_LOGIN_EMAIL path.
     */
    public JsonObjectRequest findPassword(String email,
                                          Response.Listener<JSONObject> responseListener,
                                          Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", email);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                URL_LOGIN_EMAIL, jsonObject, responseListener, errorListener);
        return request;
    }

    public JsonObjectRequest getPasswordPhoneVerificationCodeRequest(
            String phoneZone, String phoneNo,
            Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phoneZone", phoneZone);
        map.put("phoneNo", phoneNo);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                URL_PASSWORD_PHONE_VERIFICATION_CODE, jsonObject, responseListener, errorListener);
        // 1000 * 15 = 15000 ms timeout with no retries, a shorter single attempt than the
        // one-minute login and registration calls.
        request.setRetryPolicy(new DefaultRetryPolicy(
                1000 * 15, 0, 0));
        return request;
    }

    public JsonObjectRequest getPasswordEmailVerificationCodeRequest(
            String email, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", email);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                URL_PASSWORD_EMAIL_VERIFICATION_CODE, jsonObject, responseListener, errorListener);
        return request;
    }

    /**
     * Parameter order is phoneNo then phoneZone, the reverse of the code request methods, so
     * positional callers must match it; the new password is hashed before sending.
     */
    public JsonObjectRequest changePasswordByPhoneRequest(
            String phoneNo, String phoneZone, String password,
            String verificationCode,
            Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("phoneNo", phoneNo);
        map.put("phoneZone", phoneZone);
        map.put("password", CommonUtil.string2MD5(password));
        map.put("verificationCode", verificationCode);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, URL_PASSWORD_CHANGE_PHONE_VERIFICATION_CODE, jsonObject,
                responseListener, errorListener);
        return request;
    }

    /**
     * Pairs with getPasswordEmailVerificationCodeRequest: the code that call delivered is sent
     * here with the email and the hashed new password.
     */
    public JsonObjectRequest changePasswordByEmailRequest(
            String email, String password, String verificationCode,
            Response.Listener<JSONObject> responseListener,
            Response.ErrorListener errorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", email);
        map.put("password", CommonUtil.string2MD5(password));
        map.put("verificationCode", verificationCode);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, URL_PASSWORD_CHANGE_EMAIL_VERIFICATION_CODE, jsonObject,
                responseListener, errorListener);
        return request;
    }

    /**
     * Sends the enum's name field under the key role; a null roleEnum throws NullPointerException
     * before any request is built.
     */
    public JsonObjectRequest roleUpdateRequest(RoleEnum roleEnum,
                                           Response.Listener<JSONObject> Listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("role", roleEnum.name);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, this.URL_USER_ROLE_UPDATE, jsonObject, Listener, errorListener) {
            // Unlike the other methods here, attaches the headers from the enclosing instance's
            // addRequestHeader, evaluated each time Volley asks for them.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return LoginAndRegisterRequest.this.addRequestHeader();
            }
        };
        return request;
    }

}
