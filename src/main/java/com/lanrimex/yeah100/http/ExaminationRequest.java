/*
 * Builds Volley JSON requests for examination history, deletion, publishing, status checks, export
 * and the score-statistics endpoints. Each method collects its arguments into a body, picks an
 * endpoint constant inherited from BaseRequest, and wraps both in a JsonObjectRequest whose
 * headers come from addRequestHeader. Nothing is sent here: the caller must add the returned
 * request to a Volley queue. One lazily created instance serves all callers. Some methods choose
 * their endpoint from the global Yeah100.mRoleEnum rather than from an argument.
 */
package com.lanrimex.yeah100.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.entity.statistics.ClassSimple;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.RoleEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExaminationRequest extends BaseRequest {
	/**
	 * Lazily created single instance returned by getInstance; the class holds no other state of
	 * its own.
	 */
	private static ExaminationRequest mRequest;

	private ExaminationRequest() {

	}

	public static ExaminationRequest getInstance() {
		// The first call creates the instance, and every later call returns that same object.
		if (mRequest == null) {
			mRequest = new ExaminationRequest();
		}
		return mRequest;
	}

	/**
	 * 1、历史考试列表
	 */
	public JsonObjectRequest examinationListRequest(RoleEnum roleEnum,
			Integer startIndex, Integer selectedCount,
			String examinationName, String subject, String dateFrom,
			String dateTo, Boolean includeDeletedRecord, String friendId,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		String url = null;
		Map<String, Object> map = new HashMap<String, Object>();

		// Every filter is optional: a null argument leaves its key out of the body entirely rather
		// than sending a JSON null.
		if (startIndex != null) {
			map.put("startIndex", startIndex);
		}
		if (selectedCount != null) {
			map.put("selectedCount", selectedCount);
		}
		if (examinationName != null) {
			map.put("examinationName", examinationName);
		}
		if (subject != null) {
			map.put("subject", subject);
		}
		if (dateFrom != null) {
			map.put("dateFrom", dateFrom);
		}
		if (dateTo != null) {
			map.put("dateTo", dateTo);
		}
		// The deleted-record flag is sent only when no friend is given, the flag is non-null and
		// the global role in Yeah100 is teacher; this reads Yeah100.mRoleEnum, not the roleEnum
		// argument. TRUE is sent as 1 and FALSE as 0.
		if (friendId == null && includeDeletedRecord != null
				&& Yeah100.mRoleEnum == RoleEnum.TEACHER) {
			map.put("includeDeletedRecord", includeDeletedRecord ? 1 : 0);
		}
		if (friendId != null) {
			map.put("friendId", friendId);
		}
		JSONObject j = new JSONObject(map);
		// A friend id selects the friend history URL whatever the role. Otherwise TEACHER selects
		// the teacher URL, and any other role, including null, selects the student URL.
		if (friendId != null) {
			url = URL_EXAMINATION_HISTORY_FRIEND;
		} else {
			if (roleEnum == RoleEnum.TEACHER) {
				url = URL_EXAMINATION_HISTORY_TEACHER;
			} else {
				url = URL_EXAMINATION_HISTORY_STUDENT;
			}
		}

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, j,
				listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Volley asks for headers when it performs the request, so they are read from
				// BaseRequest at send time, not at construction.
				return addRequestHeader();
			}
		};
		// 20-second timeout, 3 retries and a backoff multiplier of 0, so each attempt keeps the
		// same 20-second timeout: at most 4 attempts.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 3, 0));
		return request;
	}

	/**
	 * 通知服务器开始重计算分数
	 */
	public JsonObjectRequest executeStatisticJob(String examinationId,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("examinationId", examinationId);
		JSONObject j = new JSONObject(map);
		JsonObjectRequest request = new JsonObjectRequest(Method.POST,
				URL_STATISTIC_JOB, j, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return addRequestHeader();
			}
		};
		// Same retry shape but with 100 seconds per attempt, so a slow recomputation can take up
		// to 400 seconds before the error listener is called.
		request.setRetryPolicy(new DefaultRetryPolicy(100 * 1000, 3, 0));
		return request;
	}

	/**
	 * 2.2、班级历史考试分数:成绩T值(Score Statistics)
	 */
	public JsonObjectRequest tScoreListRequest(String examinationId,
			List<ClassSimple> classSimples,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		JsonObjectRequest request = null;
		// A JSONException from put is caught below, and the method then returns null, so callers
		// must check the result before queueing it.
		try {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("examinationId", examinationId);
			JSONObject j = new JSONObject(map);
			// A null list omits classIds, while an empty list sends an empty array. Each entry
			// adds its getId value in list order, so two classes give ["id1","id2"].
			if (classSimples != null) {
				List<String> listMap = new ArrayList<String>();
				for (ClassSimple c : classSimples) {
					listMap.add(c.getId());
				}
				JSONArray idsJsonArray = new JSONArray(listMap);
				j.put("classIds", idsJsonArray);
			}
			System.out.println(j.toString());
			request = new JsonObjectRequest(Method.POST, URL_EXAMINATION_SCORE_STATISTIC, j,
					listener, errorListener) {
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
	 * 2.3、班级历史考试知识点:得分率(Object Statistics)
	 */
	public JsonObjectRequest tFailureRateObjectRequest(String examinationId,
			List<ClassSimple> classSimples, PaperType paperType,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		JsonObjectRequest request = null;
		try {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("examinationId", examinationId);
			// paperType must be non-null because its text field is read straight into the body.
			map.put("paperType", paperType.text);
			JSONObject j = new JSONObject(map);
			// classIds is built exactly as in tScoreListRequest.
			if (classSimples != null) {
				List<String> listMap = new ArrayList<String>();
				for (ClassSimple c : classSimples) {
					listMap.add(c.getId());
				}
				JSONArray idsJsonArray = new JSONArray(listMap);
				j.put("classIds", idsJsonArray);
			}
			System.out.println(j.toString());
			request = new JsonObjectRequest(Method.POST,
					URL_EXAMINATION_FAILURERATE_OBJECT, j, listener,
					errorListener) {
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
	 * 2.4、班级历史考试分数:班级统计(Class Statistics)
	 */
	public JsonObjectRequest tClassStatisticsRequest(String examinationId,
			List<ClassSimple> classSimples,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		JsonObjectRequest request = null;
		try {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("examinationId", examinationId);
			JSONObject j = new JSONObject(map);
			if (classSimples != null) {
				List<String> listMap = new ArrayList<String>();
				for (ClassSimple c : classSimples) {
					listMap.add(c.getId());
				}
				JSONArray idsJsonArray = new JSONArray(listMap);
				j.put("classIds", idsJsonArray);
			}

			// Built like tScoreListRequest but posted to the class statistics endpoint, with
			// Volley's default retry policy.
			request = new JsonObjectRequest(Method.POST,
					URL_EXAMINATION_CLASS_STATISTIC, j, listener, errorListener) {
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
	 * 1.3 删除历史记录
	 */
	public JsonObjectRequest deleteExaminationRequest(String examinationId,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		String url = null;
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("examinationId", examinationId);
		

		JSONObject j = new JSONObject(map);

		// The endpoint follows the global role in Yeah100, not an argument: a teacher uses the
		// teacher delete URL, and every other role uses the student URL.
		if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
			url = URL_EXAMINATION_TEACHER_DELETE;
		} else {
			url = URL_EXAMINATION_STUDENT_DELETE;
		}

		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, j,
				listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return addRequestHeader();
			}
		};
		return request;
	}

	/**
	 * 1.4 发布
	 */
	public JsonObjectRequest publishExaminationRequest(String examinationId,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		String url = null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("examinationId", examinationId);
		JSONObject j = new JSONObject(map);
		// The id is sent twice, as the last path segment and in the body; for id "abc" the URL
		// becomes the publish constant followed by "/abc".
		url = URL_EXAMINATION_TEACHER_PUBLISH + "/" + examinationId;
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, j,
				listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return addRequestHeader();
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 3, 0));
		return request;
	}
	
	/**
	 * 检测试卷的状态
	 */
	public JsonObjectRequest checkExaminationStatus(String examinationId,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {

		// GET with no body; the examination id travels only as the last path segment.
		JsonObjectRequest request = new JsonObjectRequest(Method.GET,
				URL_EXAMINATION_CHECK_STATUS+"/"+examinationId, null, listener,
				errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return addRequestHeader();
			}
		};
		return request;
	}
	
	/**
	 * 1.5 导出试卷
	 */
	public JsonObjectRequest exportExaminationRequest(String examinationId,
			String email, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		String url = null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("examinationId", examinationId);
		map.put("email", email);
		JSONObject j = new JSONObject(map);
		url = URL_EXAMINATION_TEACHER_EXPORT;
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, j,
				listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return addRequestHeader();
			}
		};
		// Zero retries: the export runs as a single 20-second attempt, and a timeout goes straight
		// to the error listener without resending.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 0));
		return request;
	}
}
