/*
 * Builds Volley JsonObjectRequests for class management without sending them: listing, viewing,
 * creating, renaming, following, unfollowing and removing classes, plus listing, name-checking,
 * adding, updating, deleting and joining students. GET builders put the id, number or URL-encoded
 * name on the path after a slash, while POST builders send a JSONObject body. Every request
 * overrides getHeaders to return the inherited addRequestHeader result, and the caller must queue
 * the returned request itself. Builders that wrap body building in try return null when it throws,
 * and the create builder and both join builders replace Volley's default retry policy.
 */
package com.lanrimex.yeah100.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.http.BaseRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassManageRequest extends BaseRequest{

	/**
	 * Shared instance, created by the first getInstance call; the private constructor leaves
	 * getInstance as the only way to get one.
	 */
	private static ClassManageRequest mRequest;

	private ClassManageRequest(){}

	public static ClassManageRequest getInstance(){
		if (mRequest == null) {
			mRequest = new ClassManageRequest();
		}
		return mRequest;
	}

	/**
	 * 班级列表
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest classListRequest(Listener<JSONObject> listener, ErrorListener errorListener){
		String url;
		// TEACHER gets the teacher class list; every other role, and a null mRoleEnum, gets the
		// student list.
		if(Yeah100.mRoleEnum==RoleEnum.TEACHER){
			url = URL_TEACHER_CLASS_LIST;
		}else{
			url = URL_STUDENT_CLASS_LIST;
		}
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, url,
				null, listener, errorListener) {
			// Volley calls getHeaders when it performs the request, so the token is read at send
			// time, not when this builder runs.
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				return addRequestHeader();
			}
		};
		return request;
	}


	/**
	 * 班级详情
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest classInfoRequest(String id,Listener<JSONObject> listener, ErrorListener errorListener){
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, URL_CLASS_GET+"/"+id,
				null, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				return addRequestHeader();
			}
		};
		return request;
	}


	/**
	 * 取消关注班级
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest unfollowClassRequest(String classId,Listener<JSONObject> listener, ErrorListener errorListener){
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, URL_CLASS_UNFOLLOW+"/"+classId,
				null, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				return addRequestHeader();
			}
		};
		return request;
	}
	
	/**
	 * 移除班级
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest moveClassRequest(String classId,Listener<JSONObject> listener, ErrorListener errorListener){
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, URL_CLASS_STUDENT_REMOVE+"/"+classId,
				null, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				return addRequestHeader();
			}
		};
		return request;
	}

	/**
	 * 创建班级
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest createClassRequest(String className,Listener<JSONObject> listener, ErrorListener errorListener){
		// Starts empty so that if encoding ever failed the path would end in a bare slash; UTF-8
		// is supported on every Java platform, so in practice the catch does not run.
		String value = "";
		try {
			// URLEncoder applies form encoding, so the name Class 1 becomes Class+1, and a null
			// name throws NullPointerException, which is not caught here.
			value =  URLEncoder.encode(className, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, URL_CLASS_CREATE+"/"+value,
				null, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				return addRequestHeader();
			}
		};
		// Replaces Volley's default retry policy with the inherited timeout, retry count and
		// backoff; a retry after a timeout resends the same GET, so the server can receive the
		// create more than once.
		request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
				DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
		return request;
	}



	/**
	 * 修改班级名称
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest updateClassRequest(ClassManage classManage,Listener<JSONObject> listener, ErrorListener errorListener){
		// The body carries only id and name from classManage; no other field of it is sent.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", classManage.getId());
		params.put("name", classManage.getName());
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST, URL_CLASS_UPDATE,
				jsonObject, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				return addRequestHeader();
			}
		};
		return request;
	}


	/**
	 * 班级学生列表
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest studentListRequest(String classId,Listener<JSONObject> listener, ErrorListener errorListener){
		// No retry policy is set, so Volley's default applies, as for every GET here except
		// createClassRequest.
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, URL_CLASS_STUDENT_LIST+"/"+classId,
				null, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				return addRequestHeader();
			}
		};
		return request;
	}
	
	/**
	 * 验证添加名称
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest verifyUserRequest(String name,Listener<JSONObject> listener, ErrorListener errorListener){
		// Falls back to the raw name if encoding fails, unlike createClassRequest, which falls
		// back to an empty string.
		String value = name;
		try {
			value =  URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, URL_CLASS_STUDENT_NAME+"/"+value,
				null, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				return addRequestHeader();
			}
		};
		return request;
		
	}
	/**
	 * 添加班级学生
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest addStudentRequest(String classId,List<Student> studentInfos,Listener<JSONObject> listener, ErrorListener errorListener){
		// Stays null if building throws, so the caller must check for null before queueing.
		JsonObjectRequest request = null;
		try {
			// Gson turns the Student list into JSON text, which is reparsed into an org.json
			// JSONArray because JsonObjectRequest takes a JSONObject body; an empty list gives [].
			Gson gson = new Gson();
			String bookJson = gson.toJson(studentInfos);
			JSONArray sJsonArray = new JSONArray(bookJson);
			JSONObject jsonObject = new JSONObject();
			// Body shape: {"classId": ..., "studentInfos": [...]}, one element per Student as Gson
			// serializes its fields.
			jsonObject.put("classId",classId);
			jsonObject.put("studentInfos", sJsonArray);
			request = new JsonObjectRequest(
					Request.Method.POST, URL_CLASS_STUDENT_ADD,
					jsonObject, listener, errorListener) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return addRequestHeader();
				}
			};
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}



	/**
	 * 删除班级学生
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest deleteStudentRequest(String classId,List<String> studentIds,Listener<JSONObject> listener, ErrorListener errorListener){
		JsonObjectRequest request = null;
		try {
			Gson gson = new Gson();
			// The id list serializes as a string array, so ids a and b give {"classId": ...,
			// "studentIds": ["a","b"]}.
			String bookJson = gson.toJson(studentIds);
			JSONArray sJsonArray = new JSONArray(bookJson);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("classId",classId);
			jsonObject.put("studentIds", sJsonArray);
			request = new JsonObjectRequest(
					Request.Method.POST, URL_CLASS_STUDENT_DELETE,
					jsonObject, listener, errorListener) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return addRequestHeader();
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 修改班级学生
	 * @param studentInfos
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest updateStudentRequest(String classId,List<Student> studentInfos,Listener<JSONObject> listener, ErrorListener errorListener){
		JsonObjectRequest request = null;
		try {
			Gson gson = new Gson();
			String bookJson = gson.toJson(studentInfos);
			JSONArray sJsonArray = new JSONArray(bookJson);
			JSONObject jsonObject = new JSONObject();
			// Same body as addStudentRequest, with studentInfos and classId, but posted to
			// URL_CLASS_STUDENT_UPDATE.
			jsonObject.put("studentInfos", sJsonArray);
			jsonObject.put("classId",classId);
			request = new JsonObjectRequest(
					Request.Method.POST, URL_CLASS_STUDENT_UPDATE,
					jsonObject, listener, errorListener) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return addRequestHeader();
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 加入班级
	 * @param classId
	 * @param studentNo
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest joinClassRequest(String classId,String studentNo,Listener<JSONObject> listener, ErrorListener errorListener){
		JsonObjectRequest request = null;
		try {
			// Without a student name this overload posts classId and studentNo to
			// URL_CLASS_STUDENT_JOIN2; the overload below adds studentName and posts to
			// URL_CLASS_STUDENT_JOIN.
			Map<String, String> params = new HashMap<String, String>();
			params.put("classId", classId);
			params.put("studentNo", studentNo);
			JSONObject jsonObject = new JSONObject(params);
			request = new JsonObjectRequest(
					Request.Method.POST, URL_CLASS_STUDENT_JOIN2,
					jsonObject, listener, errorListener) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return addRequestHeader();
				}
			};
			// Both join builders use the same inherited retry constants as createClassRequest, and
			// a timed-out join is resent unchanged.
			request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
					DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * 加入班级（带学生姓名）
	 * @param studentName
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest joinClassRequest(String classId,String studentNo,String studentName,Listener<JSONObject> listener, ErrorListener errorListener){
		JsonObjectRequest request = null;
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("classId", classId);
			params.put("studentNo", studentNo);
			params.put("studentName", studentName);
			JSONObject jsonObject = new JSONObject(params);
			request = new JsonObjectRequest(
					Request.Method.POST, URL_CLASS_STUDENT_JOIN,
					jsonObject, listener, errorListener) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return addRequestHeader();
				}
			};
			request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,
					DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return request;
	}
	
	/**
	 * 关注班级
	 * @param shareNo
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest followClassRequest(String shareNo,Listener<JSONObject> listener, ErrorListener errorListener){
		// shareNo is appended to the path without encoding, like the id-based GETs.
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, URL_CLASS_FOLLOW+"/"+shareNo,
				null, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				return addRequestHeader();
			}
		};
		return request;
	}
}
