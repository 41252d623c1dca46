/*
 * Builds Volley JsonObjectRequest objects for the question endpoints. These cover listing,
 * editing, cropping and image-adding of questions, fetching question numbers, deleting, tagging
 * and favoriting, plus the older mistake-book and exam question calls. Each request-building
 * method turns its arguments into a JSON body or a URL path and wraps it in an anonymous
 * JsonObjectRequest whose getHeaders delegates to the inherited addRequestHeader. The request is
 * returned without being sent, so the caller must add it to a request queue. The newer methods
 * attach an explicit DefaultRetryPolicy, while the older ones at the end keep Volley's default,
 * and callers reach them all through the single instance from getInstance.
 */
package com.lanrimex.yeah100.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.entity.Book;
import com.lanrimex.yeah100.entity.QuestionDetails;
import com.lanrimex.yeah100.entity.Tag;
import com.lanrimex.yeah100.entity.question.CancelQuestion;
import com.lanrimex.yeah100.entity.question.QuestionUploadImage;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.http.BaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionRequest extends BaseRequest {
    /**
     * Single shared instance, created on the first getInstance call and returned on every later
     * one; the private constructor keeps other code from making more.
     */
    private static QuestionRequest mRequest;

    private QuestionRequest() {
    }

    public static QuestionRequest getInstance() {
        // The instance is created only when none exists yet, so every caller after the first gets
        // the same object back.
        if (mRequest == null) {
            mRequest = new QuestionRequest();
        }
        return mRequest;
    }

    /**
     * Builds the paged question list request for one examination. examinationId is always put into
     * the body. startIndex, selectedCount (sent under the key selectCount), paperType (sent as its
     * text) and searchText are added only when non-null. A call with just an examinationId and
     * nulls therefore produces a body holding that single key.
     */
    public JsonObjectRequest questionListRequest(Integer startIndex, Integer selectedCount, String examinationId,
                                                 PaperType paperType, String searchText,
                                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", examinationId);
        if (startIndex != null) {
            map.put("startIndex", startIndex);
        }
        if (selectedCount != null) {
            map.put("selectCount", selectedCount);
        }
        if (paperType != null) {
            map.put("paperType", paperType.text);
        }
        if (searchText != null) {
            map.put("searchText", searchText);
        }
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL_NEW_QUESTION_TEACHER_LIST, jsonObject,
                listener, errorListener) {
            // Headers come from the inherited addRequestHeader, which Volley invokes through
            // getHeaders while sending, not when this object is constructed.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        // Each attempt waits up to 20 s. With 3 retries and a backoff multiplier of 0 the timeout
        // never grows, so a request that keeps timing out is tried 4 times, about 80 s in all,
        // before the error listener runs.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20 * 1000,
                        3,
                        0.0F
                )
        );
        return jsonObjectRequest;
    }

    /**
     * 新接口：修改题目
     */
    public JsonObjectRequest questionUpdateRequest(QuestionUploadImage questionUploadImage,
                                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Sends the edit fields read from questionUploadImage. getPaperType() must be non-null
        // because its text is read directly; the other values are put as returned.
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", questionUploadImage.getExaminationId());
        map.put("questionId", questionUploadImage.getQuestionId());
        map.put("paperType", questionUploadImage.getPaperType().text);
        map.put("comment", questionUploadImage.getComment());
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL_NEW_QUESTION_UPDATE, jsonObject,
                listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        // Same policy as the list request: 20 s per attempt, 3 retries, no backoff growth.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20 * 1000,
                        3,
                        0.0F
                )
        );
        return jsonObjectRequest;
    }

    /**
     * 新接口：裁剪题目
     */
    public JsonObjectRequest questionUpLoadImageCutRequest(QuestionUploadImage questionUploadImage,
                                                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Sends the image values (compressWidth, width, height, leftMargin, topMargin, imageUrl)
        // together with seqNo, questionType and role, all read from questionUploadImage. Unlike
        // the edit request no questionId is sent, and getPaperType() must again be non-null since
        // its text is read.
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", questionUploadImage.getExaminationId());
        map.put("seqNo", questionUploadImage.getSeqNo());
        map.put("paperType", questionUploadImage.getPaperType().text);
        map.put("compressWidth", questionUploadImage.getCompressWidth());
        map.put("width", questionUploadImage.getWidth());
        map.put("height", questionUploadImage.getHeight());
        map.put("leftMargin", questionUploadImage.getLeftMargin());
        map.put("topMargin", questionUploadImage.getTopMargin());
        map.put("imageUrl", questionUploadImage.getImageUrl());
        map.put("questionType", questionUploadImage.getQuestionType());
        map.put("role", questionUploadImage.getRole());
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL_NEW_QUESTION_IMAGE_CUT, jsonObject,
                listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        // One attempt with a 60 s timeout and zero retries. If the server does not answer in time,
        // the request fails once and is not sent a second time.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        60 * 1000,
                        0,
                        0.0F
                )
        );
        return jsonObjectRequest;
    }

    /**
     * 新接口：图片新增题目
     */
    public JsonObjectRequest questionAddImageRequest(QuestionUploadImage questionUploadImage,
                                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Uses the same image values as the crop request but keys them to an existing questionId.
        // No seqNo, paperType, questionType or role is sent, so the paper type is not read here.
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", questionUploadImage.getExaminationId());
        map.put("questionId", questionUploadImage.getQuestionId());
        map.put("compressWidth", questionUploadImage.getCompressWidth());
        map.put("width", questionUploadImage.getWidth());
        map.put("height", questionUploadImage.getHeight());
        map.put("leftMargin", questionUploadImage.getLeftMargin());
        map.put("topMargin", questionUploadImage.getTopMargin());
        map.put("imageUrl", questionUploadImage.getImageUrl());
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL_NEW_QUESTION_ADD_IMAGE, jsonObject,
                listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        // Shares the crop request's 60 s single-attempt policy.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        60 * 1000,
                        0,
                        0.0F
                )
        );
        return jsonObjectRequest;
    }

    /**
     * 获取题号服务
     */
    public JsonObjectRequest getQuestionNosRequest(String examinationId, PaperType paperType,
                                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // paperType must be non-null, since its text is read unconditionally; examinationId is put
        // as given.
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", examinationId);
        map.put("paperType", paperType.text);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL_NEW_QUESTION_NOS, jsonObject,
                listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20 * 1000,
                        3,
                        0.0F

                )
        );
        return jsonObjectRequest;
    }

    /**
     * 删除题目
     */
    public JsonObjectRequest deleteQuestionRequest(String examinationId, List<String> questionIds,
                                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The body is assembled with put calls that declare JSONException; if one is thrown, its
        // stack trace is printed.
        JsonObjectRequest jsonObjectRequest = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("examinationId", examinationId);
            // The id list is wrapped in a JSONArray in list order, so ids a and b give
            // {"examinationId": ..., "questionIds": ["a","b"]}.
            JSONArray jsonArray = new JSONArray(questionIds);
            jsonObject.put("questionIds", jsonArray);
            jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    URL_NEW_QUESTION_DELETE,
                    jsonObject,
                    listener,
                    errorListener
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20 * 1000,
                        3,
                        0.0F

                )
        );
        return jsonObjectRequest;
    }

    /**
     * 老师端外接接口:示范卷题库 - 题库列表
     */
    public JsonObjectRequest getQuestionTagListRequest(Integer startIndex, Integer selectCount,
                                                       String tagName, Response.Listener<JSONObject> listener,
                                                       Response.ErrorListener errorListener) {
        // startIndex and selectCount are put unconditionally, while tagName is added only when
        // non-null, so a call without a name sends only the paging keys.
        JsonObjectRequest jsonObjectRequest = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("startIndex", startIndex);
            jsonObject.put("selectCount", selectCount);
            if (tagName != null) {
                jsonObject.put("tagName", tagName);
            }
            jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    URL_NEW_QUESTION_TAG_LIST,
                    jsonObject,
                    listener,
                    errorListener
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20 * 1000,
                        3,
                        0.0F
                )
        );
        return jsonObjectRequest;
    }

    /**
     * 老师端外接接口:示范卷题库 - 题库收藏
     */
    public JsonObjectRequest favoriteQuestionRequest(List<String> questionIds, List<String> tagNames,
                                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonObjectRequest jsonObjectRequest = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // Both lists become independent arrays side by side. For example, questionIds [q1, q2]
            // with tagNames [t1] give {"questionIds":["q1","q2"],"tagNames":["t1"]}, and the body
            // does not pair individual questions with tags.
            JSONArray questionIdArray = new JSONArray(questionIds);
            jsonObject.put("questionIds", questionIdArray);
            JSONArray tagNameArray = new JSONArray(tagNames);
            jsonObject.put("tagNames", tagNameArray);
            jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    URL_NEW_QUESTION_TEACHER_FARORITE,
                    jsonObject,
                    listener,
                    errorListener
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20 * 1000,
                        3,
                        0.0F
                )
        );
        return jsonObjectRequest;
    }

    /**
     * 老师端外接接口:示范卷题库 - 题库取消收藏
     */
    public JsonObjectRequest unFavoriteQuestionRequest(List<CancelQuestion> cancelQuestions,
                                                       Response.Listener<JSONObject> listener,
                                                       Response.ErrorListener errorListener) {
        JsonObjectRequest jsonObjectRequest = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Each CancelQuestion becomes its own object in cancelQuestions, in list order. A
            // question with null tag ids yields {"questionId":"q1"}, while one with tag ids [a]
            // yields {"questionId":"q1","tagIds":["a"]}. An empty list sends an empty array.
            for (CancelQuestion cancelQuestion : cancelQuestions) {
                JSONObject childObject = new JSONObject();
                childObject.put("questionId", cancelQuestion.getQuestionId());
                if (cancelQuestion.getTagIds() != null) {
                    JSONArray childArray = new JSONArray(cancelQuestion.getTagIds());
                    childObject.put("tagIds", childArray);
                }
                jsonArray.put(childObject);
            }
            jsonObject.put("cancelQuestions", jsonArray);
            jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    URL_NEW_QUESTION_TEACHER_UNFARORITE,
                    jsonObject,
                    listener,
                    errorListener
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20 * 1000,
                        3,
                        0.0F
                )
        );
        return jsonObjectRequest;
    }

    /**
     * 老师端外接接口:示范卷题库 - 题库删除
     */
    public JsonObjectRequest deleteQuestionTagRequest(List<String> tagIds,
                                                      Response.Listener<JSONObject> listener,
                                                      Response.ErrorListener errorListener) {
        JsonObjectRequest jsonObjectRequest = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // The body holds only the tag ids, as a JSON array under tagIds.
            JSONArray jsonArray = new JSONArray(tagIds);
            jsonObject.put("tagIds", jsonArray);
            jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    URL_NEW_QUESTION_TAG_DELETE,
                    jsonObject,
                    listener,
                    errorListener
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return addRequestHeader();
                }
            };
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20 * 1000,
                        3,
                        0.0F
                )
        );
        return jsonObjectRequest;
    }

    /**
     * 老师端外接接口:示范卷题库 - 题库详情
     */
    public JsonObjectRequest getQuestionBankDetailRequest(Integer startIndex, Integer selectedCount,
                                                          String tagId, String searchText,
                                                          Response.Listener<JSONObject> listener,
                                                          Response.ErrorListener errorListener) {
        // Follows the same optional-key pattern as questionListRequest but is scoped by tagId
        // instead of examinationId and has no paperType. tagId is always put, and selectedCount
        // goes out under the key selectCount.
        Map<String, Object> map = new HashMap<>();
        map.put("tagId", tagId);
        if (startIndex != null) {
            map.put("startIndex", startIndex);
        }
        if (selectedCount != null) {
            map.put("selectCount", selectedCount);
        }
        if (searchText != null) {
            map.put("searchText", searchText);
        }
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL_NEW_QUESTION_TEACHER_TAG_QUESTION, jsonObject,
                listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20 * 1000,
                        3,
                        0.0F
                )
        );
        return jsonObjectRequest;
    }

    /**
     * 老师端题目查询:题库修改
     */
    public JsonObjectRequest updateQuestionLibTagRequest(
            String tagId, String tagName,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // Both tagId and tagName are always put, with no null checks.
        Map<String,Object> map=new HashMap<>();
        map.put("tagId",tagId);
        map.put("tagName",tagName);
        JSONObject jsonObject=new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL_NEW_QUESTION_TAG_UPDATE, jsonObject,
                listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20 * 1000,
                        3,
                        0.0F
                )
        );
        return jsonObjectRequest;
    }

    //=============================错题本、考试试题（旧版界面使用）

    /**
     * 根据问题id获取问题的具体信息
     *
     * @param questionId 所需问题id
     */
    public JsonObjectRequest getQuestionByIdRequest(final String questionId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // questionId is appended as one more path segment, as is, so id q1 gives URL_GET_QUESTION
        // followed by "/q1". The request is a GET with a null body.
        String requestUrl = URL_GET_QUESTION + "/" + questionId;

        // No retry policy is set here or in the other older methods below, so Volley's default
        // policy on the request applies.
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

        // examinationId, questionId and answer are all put as given, with no null checks, and sent
        // by POST.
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

        // Same body as the student list request without the answer key.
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

        // Stays null if a JSONException is thrown while building the body. In that case the trace
        // is printed and null is returned, so callers must handle a null result.
        JsonObjectRequest mJsonObjectRequest = null;
        try {
            JSONObject jsonObject = new JSONObject();
            int requestMethod = JsonObjectRequest.Method.POST;
            String url;

            // The global role chooses both key and URL. Teachers send the book id as questionLibId
            // to URL_QUESTIONLIB_QUESTION_ADD, every other role sends it as mistakeNotebookId to
            // URL_MISTAKE_NOTEBOOK_QUESTION_ADD. A null book leaves the id key out, but the URL is
            // still chosen by role.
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

            // Each checked question becomes an object of its id and its tag ids. A question q1
            // with tags t1 and t2 gives {"id":"q1","tags":[{"id":"t1"},{"id":"t2"}]}.
            for (QuestionDetails questionDetails : checkedQuestions) {

                //设置问题
                JSONObject questionJsonObject = new JSONObject();

                questionJsonObject.put("id", questionDetails.getQuestionId());

                //设置所属标签
                JSONArray tagJsonArray = new JSONArray();
                // A question whose tags are null still gets an empty tags array rather than no
                // tags key.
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

            // The array holds question objects, not bare ids, even though the key is questionIds.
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

        return mJsonObjectRequest;
    }

    /**
     * 获取试题列表
     */
    public JsonObjectRequest getQuestionsRequest(String friendId, String examinationId, PaperType paperType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        JsonObjectRequest mJsonObjectRequest = null;
        // jsonObject stays null on the teacher branch, which makes that request a GET without a
        // body.
        JSONObject jsonObject = null;

        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", examinationId);

        // Branch order matters. A non-null friendId wins over role, so a teacher passing a
        // friendId still gets the POST friend list with body examinationId and friendId. Otherwise
        // teachers get a GET with the values in the path, and every other role gets a POST whose
        // body holds only examinationId.
        int requestMethod;
        String url;

        //获取好友或同学的试卷列表
        if (friendId != null) {
            requestMethod = Request.Method.POST;
            map.put("friendId", friendId);
            jsonObject = new JSONObject(map);
            url = URL_PREFIX + "/examination/question/friend/list";
        }
        //教师获取考试试题
        else if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
            // paperType must be non-null on this branch only, because its text is read. For
            // example, examinationId e1 gives .../teacher/get/e1/ followed by that text, with both
            // values placed in the path as is.
            url = URL_PREFIX + "/examination/question/teacher/get/" + examinationId + "/" + paperType.text;
            requestMethod = Request.Method.GET;
        }
        //学生获取考试试题
        else {
            // The map here holds only examinationId, because friendId is added only on the friend
            // branch.
            requestMethod = Request.Method.POST;
            jsonObject = new JSONObject(map);
            url = URL_PREFIX + "/examination/question/student/list";
        }

        // All three branches share the same header override and leave Volley's default retry
        // policy in place.
        mJsonObjectRequest = new JsonObjectRequest(requestMethod, url, jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return mJsonObjectRequest;
    }
}
