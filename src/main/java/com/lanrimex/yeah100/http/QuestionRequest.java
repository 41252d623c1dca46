package com.lanrimex.yeah100.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.entity.question.CancelQuestion;
import com.lanrimex.yeah100.entity.question.QuestionUploadImage;
import com.lanrimex.yeah100.utils.constant.PaperType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionRequest extends BaseRequest {
    private static QuestionRequest mRequest;

    private QuestionRequest() {
    }

    /**
     * The instance is created on the first call and the same one is returned afterwards. The
     * constructor is private, so this is the only way to obtain one.
     */
    public static QuestionRequest getInstance() {
        if (mRequest == null) {
            mRequest = new QuestionRequest();
        }
        return mRequest;
    }

    public JsonObjectRequest questionListRequest(Integer startIndex, Integer selectedCount, String examinationId,
                                                 PaperType paperType, String searchText,
                                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", examinationId);
        // Paging and filter fields go into the body only when non-null. A null argument leaves the
        // key out entirely instead of sending it.
        if (startIndex != null) {
            map.put("startIndex", startIndex);
        }
        if (selectedCount != null) {
            // The server key is "selectCount", not the parameter name "selectedCount". Keep the
            // key spelling if the parameter is renamed.
            map.put("selectCount", selectedCount);
        }
        // paperType is optional here, unlike the update, cut and question-number calls, which
        // dereference it directly.
        if (paperType != null) {
            map.put("paperType", paperType.text);
        }
        if (searchText != null) {
            map.put("searchText", searchText);
        }
        // The map is built fully before the JSONObject is created, so the body holds exactly the
        // keys put above.
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, URL_NEW_QUESTION_TEACHER_LIST, jsonObject,
                listener, errorListener) {
            // Volley asks for headers each time it performs the request, including on retries. So
            // whatever addRequestHeader returns is read at send time, not when this object is
            // built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        // Volley's DefaultRetryPolicy takes timeout in ms, retry count, then backoff multiplier.
        // With a multiplier of 0, each retry keeps the same 20000 ms timeout (20000 + 20000 × 0),
        // so one call can make up to 4 attempts, about 80 s in the worst case.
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
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", questionUploadImage.getExaminationId());
        map.put("questionId", questionUploadImage.getQuestionId());
        // getPaperType() must be non-null here, because .text is read without a check.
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
        // Up to 4 attempts of 20 s each, with no growth in timeout between them.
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
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", questionUploadImage.getExaminationId());
        // The cut body is keyed by seqNo rather than questionId. The crop geometry (compressWidth,
        // width, height, leftMargin, topMargin) is sent as the getters return it, with no scaling
        // here.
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
        // Image cut gets a 60 s timeout and 0 retries, so it makes exactly one attempt. If that
        // attempt times out, the error listener is called and nothing is resent.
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
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", questionUploadImage.getExaminationId());
        // Unlike the cut request, this body carries questionId and no paperType, questionType or
        // role.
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
        // Same one-attempt, 60 s policy as the image cut: a slow image add is never sent a second
        // time by Volley.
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
        Map<String, Object> map = new HashMap<>();
        map.put("examinationId", examinationId);
        // paperType must be non-null, since .text is read unconditionally.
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
        // Same policy as the list call: 20 s per attempt, 3 retries, constant timeout.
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
        JsonObjectRequest jsonObjectRequest = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("examinationId", examinationId);
            // The JSONArray is built from the list in its iteration order, so the ids reach the
            // server in the caller's order.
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
        // The 20 s, 3-retry policy applies to the whole delete call, so the body may be sent up to
        // 4 times.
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
        JsonObjectRequest jsonObjectRequest = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json's put removes the key when the value is null. A null startIndex or
            // selectCount is therefore simply absent from the body, the same effect as the null
            // checks in questionListRequest.
            jsonObject.put("startIndex", startIndex);
            jsonObject.put("selectCount", selectCount);
            // tagName is sent only when given. An empty string is still sent.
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
        // Up to 4 attempts of 20 s each.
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
            // Both lists go out as arrays in the same request, in their own order. Nothing here
            // pairs question ids with tag names.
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
        // Up to 4 attempts of 20 s each.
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
            // Each CancelQuestion becomes its own object in cancelQuestions, in list order. An
            // empty list sends an empty array.
            for (CancelQuestion cancelQuestion : cancelQuestions) {
                JSONObject childObject = new JSONObject();
                childObject.put("questionId", cancelQuestion.getQuestionId());
                // tagIds is included only when non-null, so a question without tag ids is sent
                // with just its questionId.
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
        // Up to 4 attempts of 20 s each.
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
            // Tag ids are sent as a plain array under "tagIds", in list order.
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
        // Up to 4 attempts of 20 s each.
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
        Map<String, Object> map = new HashMap<>();
        // tagId is always put, even when null. Only the paging and search fields are optional.
        map.put("tagId", tagId);
        if (startIndex != null) {
            map.put("startIndex", startIndex);
        }
        if (selectedCount != null) {
            // The key is "selectCount", as in questionListRequest.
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
        // Up to 4 attempts of 20 s each.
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
        // Both fields are always put. Nothing here skips a null tagId or tagName.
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
        // Same 20 s, 3-retry, no-backoff policy as the other non-image calls: up to 4 attempts.
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20 * 1000,
                        3,
                        0.0F
                )
        );
        return jsonObjectRequest;
    }
}
