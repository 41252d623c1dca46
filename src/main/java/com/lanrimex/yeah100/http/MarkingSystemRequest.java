/*
 * Builds Volley JSON requests for the marking service: exam basic info, topics, standard answers,
 * student answers, subject switching, share records and proofreading lookups. One shared instance
 * from getInstance exposes the builder methods. Each builder makes a JsonObjectRequest whose
 * getHeaders override returns BaseRequest's addRequestHeader, so every call carries the same
 * headers. Upload methods serialize entities with Gson, re-parse the text into org.json objects
 * and mostly wrap them in an envelope with examinationId and lastModifiedTime. The methods only
 * build requests; callers add them to a Volley queue, and results or errors arrive through the
 * listeners passed in.
 */
package com.lanrimex.yeah100.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.entity.marking.ExaminationBase;
import com.lanrimex.yeah100.entity.marking.Standard;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.util.http.BaseRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkingSystemRequest extends BaseRequest{
	/**
	 * Created on the first getInstance call and returned on every later call; the class holds no
	 * other fields, so all callers share one stateless builder.
	 */
	private static MarkingSystemRequest mRequest;
	
	private MarkingSystemRequest (){
		
	}
	
	public static MarkingSystemRequest getInstance(){
		if(mRequest==null){
			mRequest = new MarkingSystemRequest();
		}
		return mRequest;
	}
	
	/****************************************************************/
	/**
	 *	考试
	 */
	/****************************************************************/
	/**
	 * 创建考试请求
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest createBasicInfoRequest(
			Listener<JSONObject> listener, 
			ErrorListener errorListener) {
		
		   // Method 0 is Volley's GET, and no body is sent, so this create call carries only the
		   // URL and the headers.
		   JsonObjectRequest jir = new JsonObjectRequest(0, URL_E_BASICINFO_CREATE,null, listener, errorListener){
			   @Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return addRequestHeader();
				}
		   };
		   // Timeout of 20000 ms, 3 retries and a backoff multiplier of 0, so the timeout never
		   // grows: a failing request makes up to 4 attempts of 20 s each before the error
		   // listener is called.
		   jir.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0)); 
		   return jir;
	}
	
	/**
	 * 更新考试基础信息
	 * @param examinationBase
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest updateBasicInfoRequest(ExaminationBase examinationBase,Listener<JSONObject> listener, ErrorListener errorListener){
		JSONObject json = null;
		JsonObjectRequest jir = null;
		Gson gson = new Gson();  
		// Gson turns the entity into JSON text, which is parsed back into a JSONObject because
		// JsonObjectRequest takes its body as org.json. With Gson's default settings, null fields
		// of examinationBase are left out.
		String jsonStr =  gson.toJson(examinationBase);
		try {
			json = new JSONObject(jsonStr);
			// Method 1 is POST. The whole serialized entity is the body with no envelope, unlike
			// the topic and answer uploads.
			jir = new JsonObjectRequest(1, URL_E_BASICINFO_UPDATE, json, listener, errorListener){
				   @Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return addRequestHeader();
					}
			   };
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		jir.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0)); 
		return jir;
	}
	
	/**
	 *	上传考试基础信息 
	 * @param examinationBase
	 * @return
	 */
	public JsonObjectRequest uploadBasicInfoRequest(ExaminationBase examinationBase,Listener<JSONObject> listener, ErrorListener errorListener){
		JSONObject json = null;
		JsonObjectRequest jir = null;
		Gson gson = new Gson();  
		String jsonStr =  gson.toJson(examinationBase);
		try {
			json = new JSONObject(jsonStr);
			// Same body as updateBasicInfoRequest; only the target URL differs.
			jir = new JsonObjectRequest(1, URL_E_BASICINFO_UPLOAD, json, listener, errorListener){
				   @Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return addRequestHeader();
					}
			   };
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		jir.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0)); 
		return jir;
	}
	
	/**
	 * 获取基础信息
	 * @param examinationId
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest getBasicInfoRequest(String examinationId,Listener<JSONObject> listener, ErrorListener errorListener){
	   // The id is concatenated with no encoding or separator, so the base URL must already end
	   // where the id goes; a null id becomes the text "null".
	   String request_url = URL_E_BASICINFO_GET + examinationId;
	   JsonObjectRequest jir = new JsonObjectRequest(0, request_url,null, listener, errorListener){
		   @Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return addRequestHeader();
			}
	   };
	   jir.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0)); 
	   return jir;
	}
	
	
	/****************************************************************/
	/**
	 *	题目
	 */
	/****************************************************************/
	/**
	 * 上传题目
	 * @param examinationId
	 * @param lastModifiedTime
	 * @param topics
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest uploadTopicsRequest(String examinationId,
			String lastModifiedTime,
			List<Topic> topics,
			Listener<JSONObject> listener, 
			ErrorListener errorListener){
			JSONObject json = null;
			JsonObjectRequest jir = null;
			Gson gson = new Gson();  
			String topicsJsonStr = gson.toJson(topics);
			try {
				// The topic list serializes to a JSON array string, which becomes the topics field
				// of a three-key envelope.
				JSONArray jarray = new JSONArray(topicsJsonStr);
				json = new JSONObject();
				json.put("examinationId", examinationId);
				json.put("topics", jarray);
				// Android's JSONObject.put removes the key when the value is null, so a null
				// examinationId or lastModifiedTime is simply absent from the body.
				json.put("lastModifiedTime", lastModifiedTime);
				
				jir = new JsonObjectRequest(1, URL_E_TOPICS_UPLOAD, json, listener, errorListener){
					   @Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							return addRequestHeader();
						}
				   };
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jir.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0)); 
			return jir;
	}
	
	/**
	 * 获取题目
	 * @param examinationId
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest getTopicsRequest(String examinationId,Listener<JSONObject> listener, ErrorListener errorListener){
		   String method_url = URL_E_TOPICS_GET + examinationId;
		   JsonObjectRequest jir = new JsonObjectRequest(0, method_url,null, listener, errorListener){
			   @Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return addRequestHeader();
				}
		   };
		   // No retry policy is set, so this fetch keeps Volley's default timeout and retry count
		   // rather than the 20 s policy used by most builders here.
		   return jir;
	}
	
	
	/****************************************************************/
	/**
	 *	标准答案
	 */
	/****************************************************************/
	/**
	 * 上传标准答案
	 * @param examinationId
	 * @param lastModifiedTime
	 * @param standards
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest uploadStandardRequest(String examinationId,
			String lastModifiedTime,
			List<Standard> standards,
			Listener<JSONObject> listener, 
			ErrorListener errorListener){
		JSONObject json = null;
		JsonObjectRequest jir = null;
		Gson gson = new Gson();  
		String standardsJsonStr = gson.toJson(standards);
		try {
			JSONArray jarray = new JSONArray(standardsJsonStr);
			json = new JSONObject();
			json.put("examinationId", examinationId);
			// Same envelope as uploadTopicsRequest, with the array under standardAnswers instead
			// of topics.
			json.put("standardAnswers", jarray);
			json.put("lastModifiedTime", lastModifiedTime);
			
			jir = new JsonObjectRequest(1, URL_E_STANDARDANSWERS_UPLOAD, json, listener, errorListener){
				   @Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return addRequestHeader();
					}
			   };
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jir.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0)); 
		return jir;
}
	
	/**
	 * 获取标准答案
	 * @param examinationId
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest getStandardRequest(String examinationId,Listener<JSONObject> listener, ErrorListener errorListener){
		   String method_url = URL_E_STANDARDANSWERS_GET + examinationId;
		   JsonObjectRequest jir = new JsonObjectRequest(0, method_url,null, listener, errorListener){
			   @Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return addRequestHeader();
				}
		   };
		   return jir;
	}
	
	
	/****************************************************************/
	/**
	 *	学生答案
	 */
	/****************************************************************/
	
	/**
	 * 获取学生答案
	 * @param examinationId
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest getStudentAnswersRequest(String examinationId,Listener<JSONObject> listener, ErrorListener errorListener){
		   String method_url = URL_E_STUDENTANSWERS_GET + examinationId;
		   JsonObjectRequest jir = new JsonObjectRequest(0, method_url,null, listener, errorListener){
			   @Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return addRequestHeader();
				}
		   };
		   return jir;
	}
	
	/**
	 * 获取综合数据
	 * @param examinationId
	 * @param isGetTopics
	 * @param isGetAnswers
	 * @param isGetStudentAnswers
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest getAggregateRequest(String examinationId,
			boolean isGetTopics,
			boolean isGetAnswers,
			boolean isGetStudentAnswers,
			Listener<JSONObject> listener,
			ErrorListener errorListener){
		  // Flags are added only when true, so a false flag is absent rather than "0". For
		  // example, (id, true, false, true) sends examinationId, isGetTopics "1" and
		  // isGetStudentAnswers "1".
		  Map<String,String> map = new HashMap<String,String>();
		  map.put("examinationId", examinationId);
		  if(isGetTopics){
			  map.put("isGetTopics", "1");
		  }
		  if(isGetAnswers){
			  map.put("isGetAnswers", "1");
		  }
		  if(isGetStudentAnswers){
			  map.put("isGetStudentAnswers", "1");
		  }
		  JSONObject json = new JSONObject(map);
		  // Unlike the other fetches, this one is a POST with a JSON body, and it keeps Volley's
		  // default retry policy.
		  JsonObjectRequest jir = new JsonObjectRequest(1, URL_E_AGGREGATE_GET,json, listener, errorListener){
			   @Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return addRequestHeader();
				}
		   };
		   return jir;
	}
	
	/**
	 * 上传单个学生的答案
	 * @param examinationId
	 * @param lastModifiedTime
	 * @param classManages
	 * @param student
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest uploadSingleStudentAnswersRequest(String examinationId,
			String lastModifiedTime,
			List<ClassManage> classManages,
			Student student,
			Listener<JSONObject> listener,
			ErrorListener errorListener){
		// Builds a trimmed copy of the class list that holds only the given student, matched by
		// id. The caller's class objects are only read.
		List<ClassManage> tempClassManages = new ArrayList<ClassManage>();
		
		boolean flag = false;
		// Classes are walked in order, and the loop stops after the class that holds the student,
		// so earlier classes go out with empty student lists and later ones are left out. For
		// example, A[s1,s2], B[s3], C[s4] with s3 sends A[] and B[s3]. If no id matches, every
		// class is sent with an empty list.
		for(ClassManage c : classManages){
			ClassManage tempC = new ClassManage();
			ArrayList<Student> tepmSList = new ArrayList<Student>();
			for(Student s : c.getStudents()){
				if(s.getId().equals(student.getId())){
					// TextUtils.isEmpty covers both null and "", so either case on the matched
					// entry's answer is replaced with PaperType.NONE's text before upload.
					if( TextUtils.isEmpty(s.getAnswer().getPaperType())){
						s.getAnswer().setPaperType(PaperType.NONE.text);
					}
					// The student passed in, not the matched list entry, is what gets serialized.
					tepmSList.add(student);
					flag = true;
					break;
				}
			}
			tempC.setId(c.getId());
			tempC.setStudents(tepmSList);
			
			// Gson skips null fields by default, so setting these to null keeps createTime, size
			// and imagePath out of the payload.
			tempC.setCreateTime(null);
			tempC.setSize(null);
			tempC.setImagePath(null);
			tempClassManages.add(tempC);
			if(flag) break;
		}
		
		
		JSONObject json = null;
		JsonObjectRequest jir = null;
		Gson gson = new Gson();  
		String studentsJsonStr = gson.toJson(tempClassManages);
		try {
			// The classes array is nested one level down: studentAnswers is an object whose
			// classes key holds it, unlike the flat arrays in the topic and standard uploads.
			JSONArray jarray = new JSONArray(studentsJsonStr);
			JSONObject json_class = new JSONObject();
			json_class.put("classes", jarray);
			
			json = new JSONObject();
			json.put("examinationId", examinationId);
			json.put("studentAnswers", json_class);
			json.put("lastModifiedTime", lastModifiedTime);
			
			jir = new JsonObjectRequest(1, URL_E_STUDENTANSWERS_UPLOAD, json, listener, errorListener){
				   @Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return addRequestHeader();
					}
			   };
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A 9000 ms timeout, shorter than the other builders use, with the same 3 retries and no
		// backoff, gives up to 4 attempts of 9 s each.
		jir.setRetryPolicy(new DefaultRetryPolicy(9000, 3, 0)); 
		return jir;
	}
	
	/**
	 * 上传学生答案
	 * @param examinationId
	 * @param lastModifiedTime
	 * @param classManages
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest uploadStudentAnswersRequest(String examinationId,
			String lastModifiedTime,
			List<ClassManage> classManages,
			Listener<JSONObject> listener,
			ErrorListener errorListener){
		//上传上传数据清楚无效的属性字段
		List<ClassManage> tempClassManages = new ArrayList<ClassManage>();
		// Every class is sent, even one left with no students, carrying its id and only the
		// students that pass the status filter.
		for(ClassManage c : classManages){
			ClassManage tempC = new ClassManage();
			ArrayList<Student> students = new ArrayList<Student>();
			for(Student s : c.getStudents()){
				// Only upload status 1 or 2 is sent; a null status or any other value skips the
				// student. For example, statuses [null, 0, 1, 2, 3] keep just the 1 and 2 entries.
				if(  s.getUploadStatus()==null 
						|| (s.getUploadStatus().intValue()!=2 
						&& s.getUploadStatus().intValue()!=1 ) ) continue;
				students.add(s);
			}
			tempC.setId(c.getId());
			tempC.setStudents(students);
			
			tempC.setCreateTime(null);
			tempC.setSize(null);
			tempC.setImagePath(null);
			tempClassManages.add(tempC);
		}
		
		
		JSONObject json = null;
		JsonObjectRequest jir = null;
		Gson gson = new Gson();  
		String studentsJsonStr = gson.toJson(tempClassManages);
		try {
			JSONArray jarray = new JSONArray(studentsJsonStr);
			JSONObject json_class = new JSONObject();
			json_class.put("classes", jarray);
			
			json = new JSONObject();
			json.put("examinationId", examinationId);
			json.put("studentAnswers", json_class);
			json.put("lastModifiedTime", lastModifiedTime);
			
			// Same endpoint and envelope as the single-student upload, but this one uses the 20 s
			// timeout.
			jir = new JsonObjectRequest(1, URL_E_STUDENTANSWERS_UPLOAD, json, listener, errorListener){
				   @Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return addRequestHeader();
					}
			   };
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		jir.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0)); 
		return jir;
	}
	
	
	/**
	 * 上传切换科目信息
	 * @param examination
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest uploadStudentSubAnswerSwitchRequest(Examination examination,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		Map<String , String> params = new HashMap<String, String>();
		params.put("examinationId", examination.getId());
		
		if(examination.getSubjectFlag() != null){
			// The flag is toggled: "1" sends "2", any other non-null value sends "1", and null is
			// treated like "1" and also sends "2". For example, a current flag of "2" sends "1".
			params.put("subjectFlag", examination.getSubjectFlag().equals("1")?"2":"1");
		} else {
			params.put("subjectFlag","2");
		}
		
		
		// Both values are strings, so the body is a flat object; no retry policy is set, so
		// Volley's defaults apply.
		JSONObject json = new JSONObject(params);
		JsonObjectRequest jir = new JsonObjectRequest(1, URL_E_SUBJECT_SWITCH, json, listener,
				errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return addRequestHeader();
			}
		};
		return jir;
	}
	
	/****************************************************************/
	/**
	 *	共享列表
	 */
	/****************************************************************/
	
	
	public JsonObjectRequest getShareTeacherRecordsRequest(
		Listener<JSONObject> listener, ErrorListener errorListener) {
		// GET with no parameters, so the response depends only on this URL and the headers from
		// addRequestHeader.
		JsonObjectRequest jir = new JsonObjectRequest(0, URL_E_TEACHER_SHARE_GET ,null, listener, errorListener){
			   @Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return addRequestHeader();
				}
		   };
		return jir;
	}
	
	public JsonObjectRequest deteleShareTeacherRequest(List<String> ids,Listener<JSONObject> listener, ErrorListener errorListener){
		Gson gson = new Gson(); 
		String idsJsonStr = gson.toJson(ids);
		
		JSONObject json = null;
		JsonObjectRequest jir = null;
		try {
			// The id list is serialized by Gson and re-parsed into a JSONArray under ids. If
			// parsing throws, the exception is only printed and the method returns null, so the
			// result can be null.
			JSONArray jarray = new JSONArray(idsJsonStr);
			json = new JSONObject();
			json.put("ids", jarray);
			
			jir = new JsonObjectRequest(1,  URL_E_TEACHER_SHARE_DELETE, json, listener, errorListener){
				   @Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return addRequestHeader();
					}
			   };
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jir;
	}
	/****************************************************************/
	/**
	 * 获取教师上次创建的考试
	 */
	/****************************************************************/
	public JsonObjectRequest getLastBasicInfoExaminationRequest(Listener<JSONObject> listener, ErrorListener errorListener){
		   // GET with no parameters, using the same 20 s, 3-retry policy as the basic-info calls.
		   JsonObjectRequest jir = new JsonObjectRequest(0, URL_E_TEACHER_GET_LAST_EXAMIANTION, null, listener, errorListener){
			   @Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return addRequestHeader();
				}
		   };
		   jir.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0)); 
		   return jir;
	}
	

	/*****************************************************************/
	/**
	 * 错误校对
	 */
	/*****************************************************************/
	public JsonObjectRequest getErrorInfoExaminationRequest(String id, Listener<JSONObject> listener, ErrorListener errorListener){
		// The {examId} placeholder in the URL template is replaced with the id. The id must be
		// non-null because String.replace throws on a null replacement, and a template without the
		// placeholder is left unchanged.
		String url = URL_PROOFEADING_LIST.replace("{examId}", id);
		   JsonObjectRequest jir = new JsonObjectRequest(0, url, null, listener, errorListener){
			   @Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return addRequestHeader();
				}
		   };
		   jir.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0)); 
		   return jir;
	}
	
	
	public JsonObjectRequest getStudentAnswerRequest(String examId
		, String studentNo
		, Listener<JSONObject> listener
		, ErrorListener errorListener){
		String url = URL_PROOFREAD_STUDENT_CORRECT.replace("{examId}", examId);
		// Placeholders are filled one at a time, {examId} first and then {studentNo}. No encoding
		// is applied, so values with URL-reserved characters go in as they are.
		url = url.replace("{studentNo}", studentNo);
		JsonObjectRequest jir = new JsonObjectRequest(0, url, null, listener, errorListener){
			   @Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return addRequestHeader();
				}
		   };
		   jir.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0)); 
		   return jir;
	}
	
	/*
	 * 查询试题和切分后的切分图
	 */
	public JsonObjectRequest getAllSubTopics(String examinationId, Listener<JSONObject> listener, ErrorListener errorListener){
		// Fills {examinationId}, which is a different placeholder name from the {examId} used by
		// the proofreading URLs.
		String request_url = URL_getAllSubTopics.replace("{examinationId}", examinationId);
		JsonObjectRequest jir = new JsonObjectRequest(0, request_url, 
				null, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return addRequestHeader();
			}
		};
		jir.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0));
		return jir;
	}
	
	/**
	 * 创建新考试
	 * @param examInfo
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest createExamtation(ExaminationBase examInfo 
		, Listener<JSONObject> listener
		, ErrorListener errorListener){
			Map<String , Object > mapParams = new HashMap<String , Object> ();
			mapParams.put("examName", examInfo.getName());
			mapParams.put("examTime", examInfo.getDate());
			mapParams.put("examSubject", examInfo.getSubject());
			List<String> classIds = new ArrayList<String>();
			List<ClassManage> classes = examInfo.getClasses();
			// Classes are mapped to their roster class ids in order; an empty class list sends an
			// empty classeIdList.
			for(int i = 0; i < classes.size(); i++) {
				classIds.add(classes.get(i).getRosterClassId());
			}
			mapParams.put("classeIdList", classIds);
			mapParams.put("teacherIdList", examInfo.getUserIds());
			mapParams.put("isAuto", "N");
			// Android's JSONObject(Map) wraps the list values, so classeIdList and teacherIdList
			// go out as JSON arrays, while isAuto is the fixed string "N".
			JSONObject json = new JSONObject(mapParams);
			String url = URL_creation_new;
			JsonObjectRequest jir = new JsonObjectRequest(1, url,json, listener, errorListener){
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return addRequestHeader();
				}
			};
			jir.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0)); 
			return jir;
	}
	
	/**
	 * 查询上次考试的考试名称，考试时间，考试科目
	 * @param examID
	 * @param listener
	 * @param errorListener
	 * @return
	 */
	public JsonObjectRequest getPreExamInfo(String examID
		,Listener<JSONObject> listener
		,ErrorListener errorListener){
		// Fills {examId} with the given id; a null id throws from String.replace before any
		// request is built.
		String request_url = URL_GetLastExamInfo.replace("{examId}", examID); 
		JsonObjectRequest jir = new JsonObjectRequest(0,request_url
			, null, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return addRequestHeader();
			}
		};
		jir.setRetryPolicy(new DefaultRetryPolicy(20000, 3, 0)); 
		return jir;
	}
	
}
