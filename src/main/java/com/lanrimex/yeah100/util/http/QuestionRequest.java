/*
 * Builds Volley JsonObjectRequest objects for question data: one question by id, the students who
 * gave an answer in an examination, the answer count, collecting questions into a library or
 * notebook, and an examination's question list. Each method returns the request unsent and
 * attaches headers through addRequestHeader from BaseRequest. The role in Yeah100.mRoleEnum
 * decides between teacher question-library or examination endpoints and student mistake-notebook
 * or examination endpoints, and a friend id takes priority when one is given.
 */
package com.lanrimex.yeah100.util.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.entity.Book;
import com.lanrimex.yeah100.entity.QuestionDetails;
import com.lanrimex.yeah100.entity.Tag;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.RoleEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与问题相关的请求都在此类
 */
public class QuestionRequest extends BaseRequest {

    /**
     * Shared instance, created lazily on the first getInstance call.
     */
    private static QuestionRequest mRequest;

    private QuestionRequest() {
    }

    public static QuestionRequest getInstance() {
        if (mRequest == null) {
            mRequest = new QuestionRequest();
        }
        return mRequest;
    }

    /**
     * 根据问题id获取问题的具体信息
     *
     * @param questionId 所需问题id
     */
    public JsonObjectRequest getQuestionByIdRequest(final String questionId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // The question id becomes the last path segment; for example, id q42 gives
        // URL_GET_QUESTION + "/q42". The GET carries no body.
        String requestUrl = URL_GET_QUESTION + "/" + questionId;

        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.GET, requestUrl, null, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 获取答某题的学生列表
     *
     * @param examinationId 考试id
     * @param questionId    问题id
     * @param answer        答案
     */
    public JsonObjectRequest getQuestionStudentListRequest(String examinationId, String questionId, String answer, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // Examination, question and answer are sent together in the POST body under those key
        // names.
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", examinationId);
        map.put("questionId", questionId);
        map.put("answer", answer);
        JSONObject jsonObject = new JSONObject(map);
        String urlRequest = URL_EXAMINATION_QUESTION_LIST_STUDENT;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, urlRequest, jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * 获取答案的总人数
     *
     * @param examinationId 所属考试
     * @param questionId    所回答问题
     */
    public JsonObjectRequest getAnswersCountRequest(String examinationId, String questionId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // Sends the examination and question ids only, with no answer field.
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", examinationId);
        map.put("questionId", questionId);
        JSONObject jsonObject = new JSONObject(map);
        String urlRequest = URL_EXAMINATION_QUESTION_STUDENT_ANSWERS_COUNT;
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, urlRequest, jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }


    /**
     * 收集试题
     *
     * @param mistakeNotebook  收集到的题库或者错题本
     * @param checkedQuestions 所需收集的试题
     */
    public JsonObjectRequest collectQuestionRequest(Book mistakeNotebook, List<QuestionDetails> checkedQuestions, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        JsonObjectRequest mJsonObjectRequest = null;
        try {
            JSONObject jsonObject = new JSONObject();
            int requestMethod = JsonObjectRequest.Method.POST;
            String url;

            // A teacher adds to a question library and anyone else to a mistake notebook; with a
            // null target the id key is left out but the request is still built.
            if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
                if (mistakeNotebook != null) {
                    jsonObject.put("questionLibId", mistakeNotebook.getId());
                }
                url = URL_QUESTIONLIB_QUESTION_ADD;
            } else {
                if (mistakeNotebook != null) {
                    jsonObject.put("mistakeNotebookId", mistakeNotebook.getId());
                }
                url = URL_MISTAKE_NOTEBOOK_QUESTION_ADD;
            }

            JSONArray questionJsonArray = new JSONArray();

            for (QuestionDetails questionDetails : checkedQuestions) {

                //设置问题
                JSONObject questionJsonObject = new JSONObject();

                // The id sent here is getQuestionId(), while deletion sends getId(), so the two
                // requests identify a question by different fields.
                questionJsonObject.put("id", questionDetails.getQuestionId());

                //设置所属标签
                JSONArray tagJsonArray = new JSONArray();
                // Each question always carries a tags array, which is empty when getTags() returns
                // null or an empty list.
                if (questionDetails.getTags() != null) {
                    for (Tag tag : questionDetails.getTags()) {
                        JSONObject tagJsonObject = new JSONObject();
                        tagJsonObject.put("id", tag.getId());
                        tagJsonArray.put(tagJsonObject);
                    }
                }
                questionJsonObject.put("tags", tagJsonArray);

                questionJsonArray.put(questionJsonObject);
            }

            // The body ends up like
            // {"mistakeNotebookId":"n1","questionIds":[{"id":"q1","tags":[{"id":"t1"}]}]}.
            jsonObject.put("questionIds", questionJsonArray);
            mJsonObjectRequest = new JsonObjectRequest(requestMethod, url, jsonObject, listener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null only when a JSONException was thrown while building the body.
        return mJsonObjectRequest;
    }

    /**
     * 获取试题列表
     */
    public JsonObjectRequest getQuestionsRequest(String friendId, String examinationId, PaperType paperType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        JsonObjectRequest mJsonObjectRequest = null;
        JSONObject jsonObject = null;

        // examinationId goes into the map on every branch, but the map is sent as a body only on
        // the two POST branches.
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", examinationId);

        int requestMethod;
        String url;

        //获取好友或同学的试卷列表
        if (friendId != null) {
            // A friend id wins over the role: the friend's examination questions are requested by
            // posting both examinationId and friendId.
            requestMethod = Request.Method.POST;
            map.put("friendId", friendId);
            jsonObject = new JSONObject(map);
            url = URL_PREFIX + "/examination/question/friend/list";
        }
        //教师获取考试试题
        else if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
            // Teachers use a GET with examinationId and paperType.text as path segments and no
            // body, since jsonObject stays null. paperType must be non-null on this branch because
            // its text field is read.
            url = URL_PREFIX + "/examination/question/teacher/get/" + examinationId + "/" + paperType.text;
            requestMethod = Request.Method.GET;
        }
        //学生获取考试试题
        else {
            // Students post only examinationId.
            requestMethod = Request.Method.POST;
            jsonObject = new JSONObject(map);
            url = URL_PREFIX + "/examination/question/student/list";
        }

        mJsonObjectRequest = new JsonObjectRequest(requestMethod, url, jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return mJsonObjectRequest;
    }
}
