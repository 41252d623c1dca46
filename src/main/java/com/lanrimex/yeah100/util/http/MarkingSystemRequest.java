/*
 * Builds Volley JsonObjectRequest objects for the marking-system exam endpoints and hands them
 * back to the caller, who adds them to a request queue. Callers take the shared instance from
 * getInstance and call one builder with their own success and error listeners. Upload builders
 * serialize entity objects with Gson, reparse the JSON text into org.json objects, and usually
 * wrap them in a body that also carries examinationId and lastModifiedTime. Every request
 * overrides getHeaders to return addRequestHeader() from BaseRequest, and the URL constants used
 * here are inherited rather than declared in this class.
 */
package com.lanrimex.yeah100.util.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.entity.ClassManage;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.Student;
import com.lanrimex.yeah100.entity.exam.ExaminationBase;
import com.lanrimex.yeah100.entity.exam.Standard;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 阅卷系统请求类
 */
public class MarkingSystemRequest extends BaseRequest {

    private MarkingSystemRequest() {
        super();
    }

    /**
     * Lazily created by getInstance and then returned to every later caller, so all callers share
     * one builder.
     */
    private static MarkingSystemRequest mRequest;

    public static MarkingSystemRequest getInstance() {
        if (mRequest == null) {
            mRequest = new MarkingSystemRequest();
        }
        return mRequest;
    }

    /**
     * 基本信息上传接口
     *
     * @return 请求对象
     */
    public JsonObjectRequest uploadBasicInfoRequest(ExaminationBase examinationBase, Response.Listener<JSONObject> mListener,
                                                    Response.ErrorListener mErrorListener) {
        JsonObjectRequest request = null;

        Gson gson = new Gson();
        // Gson turns the entity into JSON text, which is parsed again into a JSONObject because
        // JsonObjectRequest takes an org.json body.
        String jsonStr = gson.toJson(examinationBase);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            request = new JsonObjectRequest(Request.Method.POST, URL_E_BASICINFO_UPLOAD, jsonObject, mListener, mErrorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // DefaultRetryPolicy(60000, 0, 0) means a 60-second socket timeout, zero retries and a
        // backoff multiplier of 0, so a slow upload fails once instead of being sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        return request;
    }

    /**
     * 获取基本信息
     */
    public JsonObjectRequest getBasicInfoRequest(String examinationId, Response.Listener<JSONObject>
            mListener, Response.ErrorListener mErrorListener) {

        // examinationId is appended to the URL constant by plain string concatenation with no
        // encoding, so the id text becomes part of the path or query as given.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL_E_BASICINFO_GET + examinationId, null,
                mListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        return request;
    }

    /**
     * 题目信息上传接口
     *
     * @return 请求对象
     */
    public JsonObjectRequest uploadTopicsRequest(String examinationId, String lastModifiedTime,
                                                 List<Topic> topics, Response.Listener<JSONObject>
                                                         mListener, Response.ErrorListener mErrorListener) {
        JsonObjectRequest request = null;

        Gson gson = new Gson();
        // The topic list becomes a JSON array that is placed under "topics" in the body object
        // built below.
        String topicsJsonStr = gson.toJson(topics);

        try {
            JSONArray jsonArray = new JSONArray(topicsJsonStr);

            JSONObject jsonObject = new JSONObject();
            // Body shape is {"examinationId": id, "topics": [...], "lastModifiedTime": time}, and
            // the standard-answer and student-answer uploads follow the same envelope.
            jsonObject.put("examinationId", examinationId);
            jsonObject.put("topics", jsonArray);
            jsonObject.put("lastModifiedTime", lastModifiedTime);

            request = new JsonObjectRequest(Request.Method.POST, URL_E_TOPICS_UPLOAD, jsonObject, mListener, mErrorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        return request;
    }

    /**
     * 获取题目信息
     */
    public JsonObjectRequest getTopicsRequest(String examinationId, Response.Listener<JSONObject>
            mListener, Response.ErrorListener mErrorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL_E_TOPICS_GET + examinationId, null,
                mListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        // No retry policy is set here, so Volley's default timeout and retry settings apply,
        // unlike the 60-second, no-retry policy used for the basic-info fetch.
        return request;
    }

    /**
     * 标准答案上传接口
     *
     * @return 请求对象
     */
    public JsonObjectRequest uploadStandardRequest(String examinationId, String lastModifiedTime,
                                                   List<Standard> standards, Response.Listener<JSONObject>
                                                           mListener, Response.ErrorListener mErrorListener) {
        JsonObjectRequest request = null;

        Gson gson = new Gson();
        String standardsJsonStr = gson.toJson(standards);

        try {
            JSONArray jsonArray = new JSONArray(standardsJsonStr);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("examinationId", examinationId);
            // The key is "standardAnswers" here, not "topics", although the envelope is otherwise
            // the same as in uploadTopicsRequest.
            jsonObject.put("standardAnswers", jsonArray);
            jsonObject.put("lastModifiedTime", lastModifiedTime);

            request = new JsonObjectRequest(Request.Method.POST, URL_E_STANDARDANSWERS_UPLOAD, jsonObject, mListener, mErrorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        return request;
    }

    /**
     * 获取学生答案信息
     */
    public JsonObjectRequest getStudentAnswersRequest(String examinationId, Response.Listener<JSONObject>
            mListener, Response.ErrorListener mErrorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL_E_STUDENTANSWERS_GET + examinationId, null,
                mListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * 获取试卷信息
     */
    public JsonObjectRequest getAggregateRequest(String examinationId, boolean isGetTopics, boolean isGetAnswers,
                                                 boolean isGetStudentAnswers, Response.Listener<JSONObject>
                                                         mListener, Response.ErrorListener mErrorListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("examinationId", examinationId);
        // A flag is added only when it is true, with the string value "1", and a false flag leaves
        // the key absent. For example, (id, true, false, true) gives {"examinationId": id,
        // "isGetTopics": "1", "isGetStudentAnswers": "1"}.
        if (isGetTopics) map.put("isGetTopics", "1");
        if (isGetAnswers) map.put("isGetAnswers", "1");
        if (isGetStudentAnswers) map.put("isGetStudentAnswers", "1");

        JSONObject jsonObject = new JSONObject(map);

        // Unlike the other fetches, this one is a POST with its options in the JSON body rather
        // than in the URL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_E_AGGREGATE_GET, jsonObject,
                mListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 学生答案上传接口(增量)
     * 只上传指定学生的答案
     *
     * @return 请求对象
     */
    public JsonObjectRequest uploadSingleStudentAnswersRequest(String examinationId, String lastModifiedTime,
                                                               List<ClassManage> classManages, Student student, Response.Listener<JSONObject>
                                                                       mListener, Response.ErrorListener mErrorListener) {
        // Builds a trimmed copy of the class list for a single student. Each visited class is
        // copied with only its id and any matching student, and the loop stops after the class
        // where the student is found. For classes A, B and C with the student in B, the result is
        // [A with no students, B with the student], and C is left out. If no class holds the
        // student, every class is sent with an empty list.
        List<ClassManage> tempClassManages = new ArrayList<ClassManage>();
        boolean flag = false;

        for (ClassManage c : classManages) {
            ClassManage tempC = new ClassManage();
            ArrayList<Student> tempSList = new ArrayList<Student>();
            // The inner loop stops at the first student in this class whose id matches the given
            // student's id.
            for (Student s : c.getStudents()) {
                if (s.getId() == student.getId()) {
                    // A blank paper type is replaced with PaperType.NONE.text on the caller's own
                    // Student object, so the change remains after this call returns.
                    if (StringUtil.stringIsNull(s.getAnswer().getPaperType())) {
                        s.getAnswer().setPaperType(PaperType.NONE.text);
                    }
                    tempSList.add(s);

                    // The flag ends the outer loop after the current class is added, so classes
                    // after the match are not sent.
                    flag = true;

                    break;
                }
            }

            tempC.setId(c.getId());
            tempC.setStudents(tempSList);

            // Clearing these fields on the copy keeps them out of the upload, because Gson omits
            // null fields by default.
            tempC.setCreateTime(null);
            tempC.setSize(null);
            tempC.setImagePath(null);

            tempClassManages.add(tempC);

            if (flag) {
                break;
            }
        }

        JsonObjectRequest request = null;

        Gson gson = new Gson();
        // The trimmed classes are nested as {"studentAnswers": {"classes": [...]}} inside the
        // usual examinationId / lastModifiedTime envelope.
        String studentsJsonStr = gson.toJson(tempClassManages);

        try {
            JSONArray jsonArray = new JSONArray(studentsJsonStr);

            JSONObject classJsonObj = new JSONObject();
            classJsonObj.put("classes", jsonArray);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("examinationId", examinationId);
            jsonObject.put("studentAnswers", classJsonObj);
            jsonObject.put("lastModifiedTime", lastModifiedTime);

            request = new JsonObjectRequest(Request.Method.POST, URL_E_STUDENTANSWERS_UPLOAD, jsonObject, mListener, mErrorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This single-student upload uses a 9-second timeout with no retries, shorter than the 60
        // seconds used by the full upload below.
        request.setRetryPolicy(new DefaultRetryPolicy(9000, 0, 0));
        return request;
    }

    /**
     * 学生答案上传接口
     * 只上传上传状态为 1 或 2 的学生
     *
     * @return 请求对象
     */
    public JsonObjectRequest uploadStudentAnswersRequest(String examinationId, String lastModifiedTime,
                                                         List<ClassManage> classManages, Response.Listener<JSONObject>
                                                                 mListener, Response.ErrorListener mErrorListener) {

        // Every class is copied, including classes where no student qualifies, which are sent with
        // an empty student list.
        List<ClassManage> tempClassManages = new ArrayList<ClassManage>();

        for (ClassManage c : classManages) {

            ClassManage tempC = new ClassManage();
            ArrayList<Student> students = new ArrayList<Student>();
            for (Student s : c.getStudents()) {
                // The upload status is a boxed value, so it is checked for null first to avoid an
                // unboxing exception. Only students with status 1 or 2 are kept, and students with
                // a null or any other status are left out.
                if (s.getUploadStatus() != null) {
                    if (s.getUploadStatus() == 2 || s.getUploadStatus() == 1) {
                        students.add(s);
                    }
                }
            }

            // As in the single-student upload, only the id and the filtered students are kept, and
            // the fields cleared below are omitted from the JSON.
            tempC.setId(c.getId());
            tempC.setStudents(students);

            tempC.setCreateTime(null);
            tempC.setSize(null);
            tempC.setImagePath(null);

            tempClassManages.add(tempC);
        }

        JsonObjectRequest request = null;

        Gson gson = new Gson();
        String studentsJsonStr = gson.toJson(tempClassManages);

        try {
            JSONArray jsonArray = new JSONArray(studentsJsonStr);

            JSONObject classJsonObj = new JSONObject();
            classJsonObj.put("classes", jsonArray);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("examinationId", examinationId);
            jsonObject.put("studentAnswers", classJsonObj);
            jsonObject.put("lastModifiedTime", lastModifiedTime);

            // The body has the same shape as the single-student upload and goes to the same URL,
            // but the class list comes from the status filter instead of an id match.
            request = new JsonObjectRequest(Request.Method.POST, URL_E_STUDENTANSWERS_UPLOAD, jsonObject, mListener, mErrorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        return request;
    }

    /**
     * 获取标准答案信息
     */
    public JsonObjectRequest getStandardRequest(String examinationId, Response.Listener<JSONObject>
            mListener, Response.ErrorListener mErrorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL_E_STANDARDANSWERS_GET + examinationId, null,
                mListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * 上传科目转换结果
     */
    public JsonObjectRequest uploadStudentSubAnswerSwitchRequest(Examination examination, Response.Listener<JSONObject>
            mListener, Response.ErrorListener mErrorListener) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("examinationId", examination.getId());
        if (examination.getSubjectFlag() != null) {
            // The request sends the opposite of the exam's current subject flag. "1" becomes "2",
            // any other non-null value becomes "1", and null becomes "2".
            map.put("subjectFlag", examination.getSubjectFlag().equals("1") ? "2" : "1");
        } else {
            map.put("subjectFlag", "2");
        }

        JSONObject jsonObject = new JSONObject(map);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_E_SUBJECT_SWITCH, jsonObject,
                mListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * 获取分享老师信息
     */
    public JsonObjectRequest getShareTeacherRecordsRequest(Response.Listener<JSONObject>
                                                                   mListener, Response.ErrorListener mErrorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL_E_TEACHER_SHARE_GET, null,
                mListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * 删除分享老师信息
     */
    public JsonObjectRequest deteleShareTeacherRequest(List<String> ids, Response.Listener<JSONObject>
            mListener, Response.ErrorListener mErrorListener) {
        Gson gson = new Gson();
        // The id list becomes a JSON array, so the body is {"ids": [...]}. No retry policy is set,
        // so Volley's defaults apply.
        String idsJsonStr = gson.toJson(ids);

        JsonObjectRequest request = null;
        try {
            JSONArray jsonArray = new JSONArray(idsJsonStr);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ids", jsonArray);

            request = new JsonObjectRequest(Request.Method.POST, URL_E_TEACHER_SHARE_DELETE, jsonObject, mListener, mErrorListener) {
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
     * 获取上次考试基本信息
     */
    public JsonObjectRequest getLastBasicInfoExaminationRequest(Response.Listener<JSONObject>
                                                                        mListener, Response.ErrorListener mErrorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL_E_TEACHER_GET_LAST_EXAMIANTION, null,
                mListener, mErrorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        // Same 60-second, no-retry policy as the basic-info requests.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        return request;
    }
}
