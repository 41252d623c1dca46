/*
 * Builds Volley JsonObjectRequest objects for exam lists, exam details, subjects, friends, class
 * statistics, failure rates, grades, publishing, export and customized topic ranges. None of these
 * methods sends anything; the caller must add the returned request to a RequestQueue. One shared
 * instance comes from getInstance. Every request overrides getHeaders to return addRequestHeader()
 * from BaseRequest, so all calls carry the same header set. Several builders pick an endpoint from
 * a friendId argument or from the global role in Yeah100.mRoleEnum, and the class-filtered
 * statistics builders all turn a ClassSimple list into a "classIds" array.
 */
package com.lanrimex.yeah100.util.http;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.TopicCustomizeds;
import com.lanrimex.yeah100.entity.statistics.ClassSimple;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.RoleEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits from BaseRequest the URL constants and addRequestHeader that every builder below relies
 * on.
 */
public class ExaminationRequest extends BaseRequest {

    /**
     * Created by getInstance on its first call and then kept in this static field, so later calls
     * get the same object.
     */
    private static ExaminationRequest mRequest;

    /**
     * Private, so getInstance is the only place in the shown code that creates an instance.
     */
    private ExaminationRequest() {
    }

    /**
     * Returns the stored instance, creating it first if the field is still null; the class keeps
     * no other fields, so all callers share the same builders.
     */
    public static ExaminationRequest getInstance() {
        if (mRequest == null) mRequest = new ExaminationRequest();
        return mRequest;
    }

    /**
     * Builds a POST for a page of exam history. Only non-null filters go into the body. Example:
     * teacher role, startIndex 0, selectedCount 20, includeDeletedRecord true, all else null gives
     * {"startIndex":0,"selectedCount":20,"includeDeletedRecord":1} posted to
     * URL_EXAMINATION_HISTORY_TEACHER.
     */
    public JsonObjectRequest examinationListRequest(RoleEnum roleEnum, Integer startIndex,
                                                    Integer selectedCount, String examinationName,
                                                    String subject, String dateFrom,
                                                    String dateTo, Boolean includeDeletedRecord,
                                                    String friendId,
                                                    Response.Listener<JSONObject> listener,
                                                    Response.ErrorListener errorListener) {

        // The body is a map of only the keys that were set, so a null argument leaves its key out
        // entirely rather than sending a JSON null.
        Map<String, Object> map = new HashMap<>();
        if (startIndex != null)
            map.put("startIndex", startIndex);
        if (selectedCount != null)
            map.put("selectedCount", selectedCount);
        if (examinationName != null)
            map.put("examinationName", examinationName);
        if (subject != null)
            map.put("subject", subject);
        if (dateFrom != null)
            map.put("dateFrom", dateFrom);
        if (dateTo != null)
            map.put("dateTo", dateTo);
        // The deleted-record flag is sent as 1 or 0, and only when no friend is being viewed and
        // the global role is TEACHER; with a friendId or a student role it is dropped even when
        // the caller passes it.
        if (friendId == null && includeDeletedRecord != null && Yeah100.mRoleEnum == RoleEnum.TEACHER)
            map.put("includeDeletedRecord", includeDeletedRecord ? 1 : 0);
        if (friendId != null)
            map.put("friendId", friendId);

        JSONObject jsonObject = new JSONObject(map);

        String url;
        // A friendId overrides the role and selects the friend history endpoint. Otherwise the
        // roleEnum argument picks the URL, while the flag above checks the global
        // Yeah100.mRoleEnum instead.
        if (friendId != null)
            url = URL_EXAMINATION_HISTORY_FRIEND;
        else
            url = roleEnum == RoleEnum.TEACHER ? URL_EXAMINATION_HISTORY_TEACHER : URL_EXAMINATION_HISTORY_STUDENT;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                jsonObject,
                listener,
                errorListener) {
            // Volley calls getHeaders when it sends the request, so this override attaches the
            // headers from addRequestHeader at send time; the same anonymous-subclass pattern
            // recurs in every builder below.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * Builds a GET for a single exam. The id is appended straight after URL_EXAMINATION_BY_ID with
     * no "/" added, unlike the later builders that insert one.
     */
    public JsonObjectRequest getExamination(String examinationId,
                                            Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                URL_EXAMINATION_BY_ID + examinationId,
                null,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * Builds a GET for the subject list. The teacher endpoint is used only when friendId is null
     * or empty and the global role is TEACHER. TextUtils.isEmpty treats "" as no friend here,
     * whereas examinationListRequest checks only for null.
     */
    public JsonObjectRequest subjectListRequest(Response.Listener<JSONObject> listener,
                                                Response.ErrorListener errorListener,
                                                String friendId) {
        String url = URL_EXAMINATION_SUBJECT_LIST;
        if (TextUtils.isEmpty(friendId) && Yeah100.mRoleEnum == RoleEnum.TEACHER)
            url = URL_EXAMINATION_TEACHER_SUBJECT_LIST;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, null,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * Builds a POST for the friend list with an empty JSON object as the body.
     */
    public JsonObjectRequest friendListRequest(Response.Listener<JSONObject> listener,
                                               Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                URL_USER_FRIEND,
                new JSONObject(),
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * Builds a POST for class statistics of one exam. The body is {"examinationId":id} plus, when
     * classSimples is non-null, "classIds" holding each ClassSimple's getId in list order.
     * Example: classes with ids "c1" and "c2" add "classIds":["c1","c2"]. A null list omits the
     * key, and an empty list sends [].
     */
    public JsonObjectRequest tClassStatisticsRequest(String examinationId,
                                                     List<ClassSimple> classSimples,
                                                     Response.Listener<JSONObject> listener,
                                                     Response.ErrorListener errorListener) {
        // Stays null if the JSONException below is thrown, so callers get null instead of a
        // request in that case.
        JsonObjectRequest request = null;
        try {

            Map<String, Object> map = new HashMap<>();
            map.put("examinationId", examinationId);
            // The fixed key goes in through the map constructor. The array is added afterwards
            // with put, which declares JSONException, so the body is built inside the try.
            JSONObject jsonObject = new JSONObject(map);
            if (classSimples != null) {
                List<String> listMap = new ArrayList<>();
                for (ClassSimple c : classSimples) {
                    listMap.add(c.getId());
                }

                JSONArray idsJsonArray = new JSONArray(listMap);
                jsonObject.put("classIds", idsJsonArray);
            }

            request = new JsonObjectRequest(Request.Method.POST,
                    URL_EXAMINATION_CLASS_STATISTIC,
                    jsonObject,
                    listener,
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
     * Builds the same examinationId and classIds body as tClassStatisticsRequest but posts it to
     * the score statistics endpoint. It also returns null if put throws JSONException.
     */
    public JsonObjectRequest tScoreListRequest(String examinationId,
                                               List<ClassSimple> classSimples,
                                               Response.Listener<JSONObject> listener,
                                               Response.ErrorListener errorListener) {
        JsonObjectRequest request = null;
        try {

            Map<String, Object> map = new HashMap<>();
            map.put("examinationId", examinationId);
            JSONObject jsonObject = new JSONObject(map);
            if (classSimples != null) {
                List<String> listMap = new ArrayList<>();
                for (ClassSimple c : classSimples) {
                    listMap.add(c.getId());
                }

                JSONArray idsJsonArray = new JSONArray(listMap);
                jsonObject.put("classIds", idsJsonArray);
            }
            System.out.println(jsonObject.toString());
            request = new JsonObjectRequest(Request.Method.POST,
                    URL_EXAMINATION_SCORE_STATISTIC,
                    jsonObject,
                    listener,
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
     * Builds a GET for one student's answers, with the path formed as examinationId + "/" +
     * studentId after URL_EXAMINATION_STUDENT_ANSWER.
     */
    public JsonObjectRequest tStudentAnswerRequest(String examinationId, String studentId,
                                                   Response.Listener<JSONObject> listener,
                                                   Response.ErrorListener errorListener) {
        System.out.println(URL_EXAMINATION_STUDENT_ANSWER + examinationId + "/" + studentId);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                URL_EXAMINATION_STUDENT_ANSWER + examinationId + "/" + studentId,
                null,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * Builds a GET for the classes of an exam, with the id added after a "/".
     */
    public JsonObjectRequest tClassListRequest(String examinationId,
                                               Response.Listener<JSONObject> listener,
                                               Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                URL_EXAMINATION_CLASS_LIST + "/" + examinationId,
                null,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * Builds the classIds body like tClassStatisticsRequest and also adds "paperType" from
     * paperType.text. A null paperType throws NullPointerException on the next step, and this
     * catch does not handle it, so the exception reaches the caller.
     */
    public JsonObjectRequest tFailureRateObjectRequest(String examinationId,
                                                       List<ClassSimple> classSimples,
                                                       PaperType paperType,
                                                       Response.Listener<JSONObject> listener,
                                                       Response.ErrorListener errorListener) {
        JsonObjectRequest request = null;
        try {

            Map<String, Object> map = new HashMap<>();
            map.put("examinationId", examinationId);
            map.put("paperType", paperType.text);
            JSONObject jsonObject = new JSONObject(map);
            if (classSimples != null) {
                List<String> listMap = new ArrayList<>();
                for (ClassSimple c : classSimples) {
                    listMap.add(c.getId());
                }

                JSONArray idsJsonArray = new JSONArray(listMap);
                jsonObject.put("classIds", idsJsonArray);
            }
            System.out.println(jsonObject.toString());
            request = new JsonObjectRequest(Request.Method.POST,
                    URL_EXAMINATION_FAILURERATE_OBJECT,
                    jsonObject,
                    listener,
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
     * Same examinationId and classIds body as tClassStatisticsRequest, posted to the subjective
     * failure-rate endpoint; there is no paperType key.
     */
    public JsonObjectRequest tFailureRateSubjectiveRequest(String examinationId,
                                                           List<ClassSimple> classSimples,
                                                           Response.Listener<JSONObject> listener,
                                                           Response.ErrorListener errorListener) {
        JsonObjectRequest request = null;
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("examinationId", examinationId);
            JSONObject jsonObject = new JSONObject(map);
            if (classSimples != null) {
                List<String> listMap = new ArrayList<>();
                for (ClassSimple c : classSimples) {
                    listMap.add(c.getId());
                }
                JSONArray idsJsonArray = new JSONArray(listMap);
                jsonObject.put("classIds", idsJsonArray);
            }
            request = new JsonObjectRequest(Request.Method.POST,
                    URL_EXAMINATION_FAILURERATE_SUBJECTIVE,
                    jsonObject,
                    listener,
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
     * Builds the student-side objective failure-rate POST. Without a friend, the body has
     * examinationId and paperType.text and goes to the student endpoint. With a friendId, that id
     * is added to the body and the request goes to the friend endpoint.
     */
    public JsonObjectRequest sFailureRateObjectRequest(String examinationId,
                                                       PaperType paperType,
                                                       String friendId,
                                                       Response.Listener<JSONObject> listener,
                                                       Response.ErrorListener errorListener) {
        JsonObjectRequest request = null;
        try {
            if (friendId == null) {
                Map<String, Object> map = new HashMap<>();
                map.put("examinationId", examinationId);
                map.put("paperType", paperType.text);
                JSONObject jsonObject = new JSONObject(map);
                request = new JsonObjectRequest(Request.Method.POST,
                        URL_STUDENT_EXAMINATION_FAILURERATE_OBJECT,
                        jsonObject,
                        listener,
                        errorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return addRequestHeader();
                    }
                };
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("examinationId", examinationId);
                map.put("paperType", paperType.text);
                map.put("friendId", friendId);
                JSONObject jsonObject = new JSONObject(map);
                request = new JsonObjectRequest(Request.Method.POST,
                        URL_EXAMINATION_FAILURERATE_OBJECT_FRIEND,
                        jsonObject,
                        listener,
                        errorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return addRequestHeader();
                    }
                };
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return request;
    }

    /**
     * Builds the student-side subjective failure-rate POST. A null friendId sends only
     * examinationId to the student endpoint. Otherwise examinationId and friendId are sent to the
     * friend endpoint. Any exception leaves the result null.
     */
    public JsonObjectRequest sFailureRateSubjectiveRequest(String examinationId,
                                                           String friendId,
                                                           Response.Listener<JSONObject> listener,
                                                           Response.ErrorListener errorListener) {
        JsonObjectRequest request = null;
        try {
            if (friendId == null) {
                Map<String, Object> map = new HashMap<>();
                map.put("examinationId", examinationId);
                JSONObject jsonObject = new JSONObject(map);
                request = new JsonObjectRequest(Request.Method.POST,
                        URL_STUDENT_EXAMINATION_FAILURERATE_SUBJECTIVE,
                        jsonObject,
                        listener,
                        errorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return addRequestHeader();
                    }
                };
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("examinationId", examinationId);
                map.put("friendId", friendId);
                JSONObject jsonObject = new JSONObject(map);
                request = new JsonObjectRequest(Request.Method.POST,
                        URL_EXAMINATION_FAILURERATE_SUBJECT_FRIEND,
                        jsonObject,
                        listener,
                        errorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return addRequestHeader();
                    }
                };
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return request;
    }

    /**
     * Builds the grade request. For the user's own grade it sends a GET with the exam id in the
     * path. For a friend's grade it sends a POST with examinationId and friendId in the body.
     * There is no try block, so this method always returns a request.
     */
    public JsonObjectRequest sSudentGradeRequest(String examinationId,
                                                 String friendId,
                                                 Response.Listener<JSONObject> listener,
                                                 Response.ErrorListener errorListener) {
        JsonObjectRequest request;
        if (friendId == null) {
            request = new JsonObjectRequest(Request.Method.GET,
                    URL_EXAMINATION_SCORE_STUDENT + "/" + examinationId,
                    null,
                    listener,
                    errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };

        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("examinationId", examinationId);
            map.put("friendId", friendId);
            JSONObject jsonObject = new JSONObject(map);
            request = new JsonObjectRequest(Request.Method.POST,
                    URL_EXAMINATION_SCORE_FRIEND,
                    jsonObject,
                    listener,
                    errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        }

        return request;
    }

    public JsonObjectRequest deleteExaminationRequest(String examinationId,
                                                      Response.Listener<JSONObject> listener,
                                                      Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", examinationId);
        JSONObject jsonObject = new JSONObject(map);

        String url;
        // Any role other than TEACHER, including a null global role, goes to the student delete
        // endpoint.
        if (Yeah100.mRoleEnum == RoleEnum.TEACHER) url = URL_EXAMINATION_TEACHER_DELETE;
        else url = URL_EXAMINATION_STUDENT_DELETE;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                jsonObject,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * Builds the publish POST. The exam id is sent both in the URL path and in the body.
     */
    public JsonObjectRequest publishExaminationRequest(String examinationId,
                                                       Response.Listener<JSONObject> listener,
                                                       Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", examinationId);
        JSONObject jsonObject = new JSONObject(map);

        String url = URL_EXAMINATION_TEACHER_PUBLISH + "/" + examinationId;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                jsonObject,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        // Volley's DefaultRetryPolicy arguments are timeout in ms, max retries and backoff
        // multiplier. This gives a 60-second timeout with no retry, so Volley never resends a
        // publish that times out.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        return request;
    }

    /**
     * Builds a POST carrying examinationId and email for the teacher export endpoint. It uses the
     * same 60-second, no-retry policy as publishing.
     */
    public JsonObjectRequest exportExaminationRequest(String examinationId,
                                                      String email,
                                                      Response.Listener<JSONObject> listener,
                                                      Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", examinationId);
        map.put("email", email);
        JSONObject jsonObject = new JSONObject(map);

        String url = URL_EXAMINATION_TEACHER_EXPORT;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url,
                jsonObject,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 0));
        return request;
    }

    public JsonObjectRequest executeStatisticJob(String examinationId,
                                                 Response.Listener<JSONObject> listener,
                                                 Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", examinationId);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                URL_STATISTIC_JOB,
                jsonObject,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        // 300000 ms is a five-minute timeout for the statistics job, again with no retry.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 0));
        return request;
    }

    /**
     * Builds a GET for an exam's status, with the id added after a "/".
     */
    public JsonObjectRequest checkExaminationStatus(String examinationId,
                                                    Response.Listener<JSONObject> listener,
                                                    Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                URL_EXAMINATION_CHECK_STATUS + "/" + examinationId,
                null,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * Lists customized topic ranges for an exam. The path ends in the literal "N", the same value
     * uploadSeminarStatisticRequest sends as paperType. A null examination throws before the
     * request is built.
     */
    public JsonObjectRequest getSeminarStatisticListRequest(Examination examination,
                                                            Response.Listener<JSONObject> listener,
                                                            Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                URL_EXAMINATION_CUSTOMIZED_LIST + "/" + examination.getId() + "/" + "N",
                null,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * Builds a POST that adds a customized topic range. The body has examinationId plus begin, end
     * and topicTypeName from topicCustomized, with paperType fixed to "N". It returns null if put
     * throws JSONException.
     */
    public JsonObjectRequest uploadSeminarStatisticRequest(String examinationId, TopicCustomizeds topicCustomized,
                                                           Response.Listener<JSONObject> listener,
                                                           Response.ErrorListener errorListener) {
        JsonObjectRequest request = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("examinationId", examinationId);
            jsonObject.put("begin", topicCustomized.getBegin());
            jsonObject.put("end", topicCustomized.getEnd());
            jsonObject.put("topicTypeName", topicCustomized.getTopicTypeName());
            jsonObject.put("paperType", "N");
            request = new JsonObjectRequest(Request.Method.POST,
                    URL_EXAMINATION_CUSTOMIZED_ADD,
                    jsonObject,
                    listener,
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
     * Removes a customized topic by its id using a GET with the id in the path, not the exam id.
     */
    public JsonObjectRequest deleteSeminarStatisticRequest(String customizedTopicId,
                                                           Response.Listener<JSONObject> listener,
                                                           Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                URL_EXAMINATION_CUSTOMIZED_DETELE + "/" + customizedTopicId,
                null,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };

        return request;
    }

    /**
     * Builds a GET for an exam's topic numbers with a 5-second timeout and no retries, so a
     * failure reaches errorListener after at most about five seconds.
     */
    public JsonObjectRequest getSeminarTopicNumbersRequest(Examination examination,
                                                           Response.Listener<JSONObject> listener,
                                                           Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                URL_EXAMINATION_TOPIC_NUMBERS + "/" + examination.getId(),
                null,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
        return request;
    }

    /**
     * Builds a POST for statistics of one customized topic. Here paperType is a raw String passed
     * through as given, not a PaperType's text as in the failure-rate builders.
     */
    public JsonObjectRequest getCustomizedStatistics(String examinationId, String paperType,
                                                     String customizedTopicId,
                                                     Response.Listener<JSONObject> listener,
                                                     Response.ErrorListener errorListener) {
        JsonObjectRequest request = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("examinationId", examinationId);
            jsonObject.put("paperType", paperType);
            jsonObject.put("customizedTopicId", customizedTopicId);
            request = new JsonObjectRequest(Request.Method.POST,
                    URL_EXAMINATION_CUSTOMIZED_STATISTIC,
                    jsonObject,
                    listener,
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
}
