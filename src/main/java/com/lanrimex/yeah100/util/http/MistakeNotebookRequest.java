/*
 * Builds Volley JsonObjectRequest objects for the mistake notebook and question library screens:
 * the friend list, notebook lists, pages of questions, and question deletion. Each public method
 * chooses its URL from whether a friend with an id is given and from the role in
 * Yeah100.mRoleEnum, where a teacher means question libraries and anyone else means mistake
 * notebooks. It then returns the request unsent for the caller to queue. Every request overrides
 * getHeaders to return addRequestHeader() from BaseRequest. Deletion groups the chosen questions
 * by library or notebook id through setDelJson before posting.
 */
package com.lanrimex.yeah100.util.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.entity.Book;
import com.lanrimex.yeah100.entity.Friend;
import com.lanrimex.yeah100.entity.QuestionDetails;
import com.lanrimex.yeah100.entity.Tag;
import com.lanrimex.yeah100.utils.constant.RoleEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求错题本和刷题本的内容
 */
public class MistakeNotebookRequest extends BaseRequest {

    /**
     * Shared instance, created lazily on the first getInstance call; the private constructor
     * forces callers through getInstance.
     */
    private static MistakeNotebookRequest mRequest;

    private MistakeNotebookRequest() {}

    public static MistakeNotebookRequest getInstance() {
        if (mRequest == null) {
            mRequest = new MistakeNotebookRequest();
        }
        return mRequest;
    }


    /**
     * 好友集体（班级集体）列表
     */
    public JsonObjectRequest friendListRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // The body is an empty JSON object, so the request carries nothing beyond its URL and the
        // headers from addRequestHeader.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL_USER_FRIEND, new JSONObject(), listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return request;
    }

    /**
     * 删除错题本（刷题本）试题
     */
    public JsonObjectRequest deleteQuestionRequest(List<QuestionDetails> delQuestions, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // Stays null, and is returned as null, if building the JSON body throws JSONException.
        JsonObjectRequest mJsonObjectRequest = null;

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray libAndQuestionArray = new JSONArray();
            String url;

            // Teachers delete from question libraries and students from mistake notebooks;
            // setDelJson repeats this role test to pick which id each question is matched on.
            if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
                url = URL_QUESTIONLIB_QUESTION_DELETE;
                Set<String> questionLibIds = new HashSet<>();

                //收集题库iD
                for (QuestionDetails q : delQuestions) {
                    // Questions without a library id never enter the set, so they belong to no
                    // group and are not sent. The set yields one group per distinct id even when
                    // several questions share it.
                    if (q.getQuestionLibId() != null) questionLibIds.add(q.getQuestionLibId());
                }

                Iterator<String> i = questionLibIds.iterator();
                setDelJson("questionLibIds", "questionLibId", delQuestions, jsonObject, libAndQuestionArray, i);

            } else {
                url = URL_MISTAKE_NOTEBOOK_QUESTION_DELETE;
                Set<String> mistakeNotebookIds = new HashSet<>();

                //收集错题本iD
                for (QuestionDetails q : delQuestions) {
                    if (q.getMistakeNotebookId() != null) mistakeNotebookIds.add(q.getMistakeNotebookId());
                }

                Iterator<String> i = mistakeNotebookIds.iterator();
                setDelJson("mistakeNotebookIds", "mistakeNotebookId", delQuestions, jsonObject, libAndQuestionArray, i);
            }



            mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, listener, errorListener) {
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
     * 删除试题的json
     */
    private void setDelJson(String rootName, String root2Name, List<QuestionDetails> delQuestions, JSONObject jsonObject,
                            JSONArray libAndQuestionArray, Iterator<String> i) throws JSONException {
        // Builds one group object per distinct id. For example, a teacher with questions A and B
        // in library L1 and C in L2 gets
        // {"questionLibIds":[{"questionLibId":"L1","questionIds":[{"id":A},{"id":B}]},{"questionLibId":"L2","questionIds":[{"id":C}]}]}.
        // Group order follows HashSet iteration, not input order.
        while (i.hasNext()) {
            JSONObject delQuestionsJsonObject = new JSONObject();

            String libId = i.next();
            delQuestionsJsonObject.put(root2Name, libId);
            JSONArray questionJsonArray = new JSONArray();

            for (QuestionDetails q : delQuestions) {

                // Null entries and questions with neither id are skipped before the role-specific
                // id is read.
                if (q == null || (q.getQuestionLibId() == null && q.getMistakeNotebookId() == null)) {
                    continue;
                }
                String id;
                //错题本或题库
                if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
                    id = q.getQuestionLibId();
                } else {
                    id = q.getMistakeNotebookId();
                }
                // Only questions whose id equals the current group's id join this group; the whole
                // list is rescanned for each group.
                if (id != null && id.equals(libId)) {
                    JSONObject j = new JSONObject();
                    j.put("id", q.getId());
                    questionJsonArray.put(j);
                }
            }
            delQuestionsJsonObject.put("questionIds", questionJsonArray);
            libAndQuestionArray.put(delQuestionsJsonObject);
        }
        // With an empty question list the array stays empty and the body becomes
        // {"mistakeNotebookIds":[]} or {"questionLibIds":[]}.
        jsonObject.put(rootName, libAndQuestionArray);
    }

    /**
     * 获取错题本列表
     */
    public JsonObjectRequest mistakeNotebookListRequest(Friend friend, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        String url = null;

        // A friend with an id takes priority over the role, so a teacher viewing a friend also
        // gets the friend's list; the id is appended straight onto the URL constant.
        if (friend != null && friend.getId() != null) {
            //获取好友或者班级的题库或者错题本
            url = URL_MISTAKE_NOTEBOOK_FRIEND_LIST + friend.getId();
        } else if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
            //教师获取题库列表
            url = URL_QUESTIONLIB_LIST;
        } else {
            //学生获取错题本列表
            url = URL_MISTAKE_NOTEBOOK_LIST;
        }

        // GET with a null body; the URL alone selects what is listed.
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return mJsonObjectRequest;
    }

    /**
     * 问题列表获取
     *
     * @param mistakeNotebook 要获取的错题本
     * @param tags            要查找的标签
     * @param startIndex      起始位置
     * @param selectedCount   所需个数
     */
    public JsonObjectRequest questionListRequest(Book mistakeNotebook, List<Tag> tags, Integer startIndex, Integer selectedCount, Friend friend,
                                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        JsonObjectRequest mJsonObjectRequest = null;
        // Only non-null arguments are put in the map, so absent values are simply missing from the
        // JSON body.
        Map<String, Object> map = new HashMap<>();

        //设置错题本id
        if (mistakeNotebook != null && mistakeNotebook.getId() != null) {
            //题库
            if (Yeah100.mRoleEnum == RoleEnum.TEACHER && (friend == null || friend.getId()==null)) {
                // The library key is used only when a teacher browses their own content; a teacher
                // browsing a friend sends the id as mistakeNotebookId, like a student.
                map.put("questionLibId", mistakeNotebook.getId());
            }
            //错题本
            else {
                map.put("mistakeNotebookId", mistakeNotebook.getId());
            }
        }

        //设置起始索引
        if (startIndex != null) {
            // For example, startIndex 20 with selectedCount 10 asks for ten questions starting at
            // position 20.
            map.put("startIndex", startIndex);
        }

        //设置查找的个数
        if (selectedCount != null) {
            map.put("selectedCount", selectedCount);
        }

        //设置标签
        if (tags != null && tags.size() > 0) {
            // Tag ids are kept in list order; the JSONObject map constructor turns this List into
            // a JSON array.
            List<String> tagIds = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                tagIds.add(tags.get(i).getId());
            }

            map.put("tagIds", tagIds);
        }


        String url;

        //判断是否为好友分享的错题
        if (friend != null && friend.getId() != null) {
            // friendId is added only on the friend branch, together with the friend list URL it
            // goes with.
            map.put("friendId", friend.getId());
            url = URL_QUESTION_FRIEND_LIST;
        }

        //班级题库试题
        else if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
            url = URL_QUESTIONLIB_QUESTION_LIST;
        }

        //正常的刷题
        else {
            url = URL_QUESTION_LIST;
        }

        JSONObject jsonObject = new JSONObject(map);
        mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return addRequestHeader();
            }
        };
        return mJsonObjectRequest;
    }
}
