/*
 * Builds Volley JsonObjectRequest objects for account, friend, feedback, guideline and
 * software-version calls, handing each one back to the caller unsent. Each method packs its
 * arguments into either a JSON body or the URL path and picks an endpoint from the URL constants
 * inherited from BaseRequest. It then wraps the result in an anonymous subclass whose getHeaders
 * returns addRequestHeader(). The only shared state is the lazily created singleton, so every
 * caller uses the same builder. Four methods (search, friend list, guideline list and user-info
 * update) can return null when building their JSON body throws JSONException.
 */
package com.lanrimex.yeah100.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.entity.userinfo.UserInfo;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.http.BaseRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingRequest extends BaseRequest {
    /**
     * The single shared instance, created on the first getInstance call; the class holds no other
     * fields, so reusing it carries no per-request state.
     */
    private static SettingRequest mRequest;

    /**
     * Private so that instances come only through getInstance.
     */
    private SettingRequest() {
    }

    public static SettingRequest getInstance() {
        // The first call creates the instance; every later call returns that same object.
        if (mRequest == null) {
            mRequest = new SettingRequest();
        }
        return mRequest;
    }

    /**
     * 切换角色
     */
    public JsonObjectRequest roleUpdateRequest(RoleEnum roleEnum, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body is {"role": roleEnum.name}, using the enum's name field. A null roleEnum throws
        // NullPointerException here, before any request exists.
        Map<String, Object> map = new HashMap<>();
        map.put("role", roleEnum.name);
        JSONObject jsonObject = new JSONObject(map);

        // Every method repeats this pattern. Volley calls getHeaders when it sends the request,
        // not when this method runs, so the headers are whatever addRequestHeader returns at send
        // time.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_USER_ROLE_UPDATE, jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        // The request is only built here. Nothing goes out until the caller adds it to a Volley
        // RequestQueue; the parsed reply then reaches listener, and network or parse failures
        // reach errorListener.
        return request;
    }

    /**
     * 用户注销
     */
    public JsonObjectRequest logoutRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // An empty object, so the POST body is just {}.
        JSONObject jsonObject = new JSONObject();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_SECURITY_LOGOUT, jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 绑定序列号
     */
    public JsonObjectRequest activateRequest(String serialNumber, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        // The serial number is sent under the key "seriesNo" without any checking or trimming.
        map.put("seriesNo", serialNumber);
        JSONObject jsoObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_SERIES_NO_BIND, jsoObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 激活使用条款
     */
    public JsonObjectRequest activateUseTermsRequest(Map<String, Object> map, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The caller's map becomes the body as it is; its keys and values are neither checked nor
        // copied into fixed fields.
        JSONObject jsoObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_USE_TERMS_ACTIVATE, jsoObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 获得软件最新版本
     */
    public JsonObjectRequest getLatestSoftwareVersionRequest(String versionClientName, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        try {
            // URLEncoder applies form encoding, so the name stays a single path segment: "My
            // App/2" becomes "My+App%2F2".
            versionClientName = URLEncoder.encode(versionClientName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For a client name "app", the URL becomes URL_PREFIX + "/software/version/latest/app".
        String url = URL_PREFIX + "/software/version/latest/" + versionClientName;
        // A GET with a null body, so the request carries no JSON payload.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 检测软件版本
     */
    public JsonObjectRequest softwareVersionRequest(String versionClientName, String versionCode, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        try {
            // This uses the same encoding as getLatestSoftwareVersionRequest; only the client name
            // is encoded.
            versionClientName = URLEncoder.encode(versionClientName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // versionCode is inserted unencoded: name "app" with code "12" gives URL_PREFIX +
        // "/software/app/version/12/detect".
        String url = URL_PREFIX + "/software/" + versionClientName + "/version/" + versionCode + "/detect";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 搜索用户
     */
    public JsonObjectRequest searchRequest(String condition, Integer startIndex, Integer selectedCount, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // This stays null if building the body throws JSONException, so callers must check for
        // null before queueing.
        JsonObjectRequest request = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("condition", condition);
            // A null paging argument leaves its key out of the body; non-null values are sent as
            // JSON numbers, for example "startIndex": 0.
            if (startIndex != null) {
                jsonObject.put("startIndex", startIndex);
            }
            if (selectedCount != null) {
                jsonObject.put("selectedCount", selectedCount);
            }
            request = new JsonObjectRequest(Request.Method.POST, URL_USER_SEARCH, jsonObject, listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * 修改账号密码
     */
    public JsonObjectRequest updatePwdRequest(String oldPwd, String newPwd, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        // Both passwords pass through CommonUtil.string2MD5 first, so the body carries the values
        // that method returns rather than the strings the caller passed in.
        map.put("oldPassword", CommonUtil.string2MD5(oldPwd));
        map.put("newPassword", CommonUtil.string2MD5(newPwd));
        JSONObject jsonObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_USER_PASSWORD, jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 修改绑定手机号
     */
    public JsonObjectRequest userSettingUpdatePhoneRequest(String phoneNo, String phoneZone, String verificationCode, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // All three keys are always present, even when a value is null or empty; this method
        // checks nothing.
        Map<String, String> map = new HashMap<>();
        map.put("phoneNo", phoneNo);
        map.put("phoneZone", phoneZone);
        map.put("verificationCode", verificationCode);
        JSONObject jsonObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_USER_PHONE, jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 修改绑定邮箱
     */
    public JsonObjectRequest userSettingUpdateEmailRequest(String phoneNo, String phoneZone, String verificationCode, String email, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // An email change sends the phone number, zone and verification code alongside the new
        // email, all four keys unconditionally.
        Map<String, String> map = new HashMap<>();
        map.put("phoneNo", phoneNo);
        map.put("phoneZone", phoneZone);
        map.put("verificationCode", verificationCode);
        map.put("email", email);
        JSONObject jsonObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_USER_EMAIL, jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 删除好友
     */
    public JsonObjectRequest deleteFriendRequest(String friendId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        // The body is {"friendId": friendId}; the accept and invite methods below build the same
        // shape for different endpoints.
        map.put("friendId", friendId);
        JSONObject jsoObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_USER_FRIEND_DELETE, jsoObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 修改好友昵称
     */
    public JsonObjectRequest FriendNickNameUpdateRequest(String friendId, String nickName, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("friendId", friendId);
        // A null nickName drops the key, so the body holds only friendId; an empty string is still
        // sent as "nickName": "".
        if (nickName != null) {
            map.put("nickName", nickName);
        }
        JSONObject jsoObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_USER_FRIEND_NICKNAME, jsoObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 确认添加为好友
     */
    public JsonObjectRequest acceptFriendRequest(String friendId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("friendId", friendId);
        JSONObject jsoObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_USER_FRIEND_ACCEPT, jsoObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 添加好友
     */
    public JsonObjectRequest addFriendRequest(String friendId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("friendId", friendId);
        JSONObject jsoObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_USER_FRIEND_INVITE, jsoObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 获得好友列表
     */
    public JsonObjectRequest friendListRequest(Integer startIndex, Integer selectedCount, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Returns null on JSONException, just as searchRequest does.
        JsonObjectRequest request = null;
        try {
            JSONObject object = new JSONObject();
            if (startIndex != null) {
                // Unlike searchRequest and guidelineListRequest, the paging values here are sent
                // as JSON strings: startIndex 20 becomes "startIndex": "20".
                object.put("startIndex", "" + startIndex);
            }
            if (selectedCount != null) {
                object.put("selectedCount", "" + selectedCount);
            }
            request = new JsonObjectRequest(Request.Method.POST, URL_USER_FRIEND, object, listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * 意见反馈
     */
    public JsonObjectRequest feedbackRequest(String userFeedback, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("text", userFeedback);
        JSONObject jsoObject = new JSONObject(map);
        // The feedback text goes under the key "text", whether it is null or empty.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_USER_feedback, jsoObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 获得指南列表
     */
    public JsonObjectRequest guidelineListRequest(Integer startIndex, Integer selectedCount, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonObjectRequest request = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // Paging keys are added only when non-null and are sent as numbers; with both null,
            // the body is {}.
            if (startIndex != null) {
                jsonObject.put("startIndex", startIndex);
            }
            if (selectedCount != null) {
                jsonObject.put("selectedCount", selectedCount);
            }
            request = new JsonObjectRequest(Request.Method.POST, URL_GUIDELINE_LIST, jsonObject, listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * 修改用户信息
     */
    public JsonObjectRequest userInfoUpdateRequest(UserInfo userInfo, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // This stays null on JSONException. userInfo itself must not be null: reading its fields
        // would throw a NullPointerException, which the catch below does not handle.
        JsonObjectRequest request = null;
        try {
            JSONObject userInfoJson = new JSONObject();
            // TextUtils.isEmpty is true for both null and "", so each such field is left out. As a
            // result, this request cannot set a field to an empty value.
            if (!TextUtils.isEmpty(userInfo.id)) {
                userInfoJson.put("id", userInfo.id);
            }
            if (!TextUtils.isEmpty(userInfo.name)) {
                userInfoJson.put("name", userInfo.name);
            }
            if (!TextUtils.isEmpty(userInfo.nickName)) {
                userInfoJson.put("nickName", userInfo.nickName);
            }
            if (!TextUtils.isEmpty(userInfo.motto)) {
                userInfoJson.put("motto", userInfo.motto);
            }
            if (!TextUtils.isEmpty(userInfo.photoId)) {
                // The photo id is sent under the key "imageId", not "photoId".
                userInfoJson.put("imageId", userInfo.photoId);
            }
            if (!TextUtils.isEmpty(userInfo.email)) {
                userInfoJson.put("email", userInfo.email);
            }
            if (!TextUtils.isEmpty(userInfo.phoneNo)) {
                userInfoJson.put("phoneNo", userInfo.phoneNo);
                // Whenever a phone number is sent, phoneZone is the fixed string "86"; no zone is
                // taken from userInfo.
                userInfoJson.put("phoneZone", "86");
            }
            JSONObject jsonObject = new JSONObject();
            // The fields are nested one level down: {"userInfo": {"id": ..., "name": ...}}. A
            // UserInfo with every field empty yields {"userInfo": {}}.
            jsonObject.put("userInfo", userInfoJson);
            request = new JsonObjectRequest(Request.Method.POST, URL_USER_UPDATE, jsonObject, listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }
}
