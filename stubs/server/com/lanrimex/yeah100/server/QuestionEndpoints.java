/*
 * Stands in for the app's server (see ReplacementServer): the question bank. An exam's questions
 * (exam card "题目": QuestionListActivity, QuestionUploadActivity, QuestionCommentActivity): the
 * question numbers of the exam's topics, the photo upload and its cut (a real crop with
 * javax.imageio), extra images (at most 5 a question), the analysis text, deletion. Each teacher's
 * favourites under tags (drawer "题库": FragmentQuestion, QuestionFavoriteActivity,
 * QuestionBankDetailActivity): favourite, un-favourite, the tag list and its search, a tag's
 * questions, rename and delete. Image urls point at this server's /image/get/file/{id}.
 */
package com.lanrimex.yeah100.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanrimex.yeah100.server.ReplacementServer.Call;

final class QuestionEndpoints {

    /** 每道题最多的图片数（300027E 图片最多只能上传5张） */
    static final int MAX_IMAGES = 5;
    private static final String LETTERS = "ABCDEFGH";

    private final Store store;

    QuestionEndpoints(Store store) {
        this.store = store;
    }

    /** Registers this file's routes on the server. */
    void routes(ReplacementServer s) {
        s.route("/new/question/nos", true, this::nos);
        s.route("/new/question/image/upload", true, this::imageUpload);
        s.route("/new/question/image/cut", true, this::imageCut);
        s.route("/new/question/teacher/list", true, this::teacherList);
        s.route("/new/question/add/image", true, this::addImage);
        s.route("/new/question/update", true, this::update);
        s.route("/new/question/delete", true, this::delete);
        s.route("/custom/questionLib/tag/list", true, this::tagList);
        s.route("/custom/questionLib/tag/update", true, this::tagUpdate);
        s.route("/custom/questionLib/tag/delete", true, this::tagDelete);
        s.route("/custom/questionLib/tag/questions", true, this::tagQuestions);
        s.route("/custom/questionLib/favorite", true, this::favorite);
        s.route("/custom/questionLib/unfavorite", true, this::unfavorite);
    }

    // ================================================================ 考试的题目

    /**
     * POST /new/question/nos {examinationId, paperType}：考试题型的题号 {topics: [{topicName, topicType,
     * questionNos: [{questionNo, isUpload}]}]}，isUpload 1 = 已有题目含这个题号。
     */
    Object nos(Call c) {
        String id = Endpoints.str(c.p, "examinationId");
        if (id == null) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Exam e = exam(c, id);
            if (e == null) return Endpoints.result("300001E");
            JsonArray topics = new JsonArray();
            for (JsonElement t : e.topics) {
                JsonObject topic = t.getAsJsonObject(), j = new JsonObject();
                j.addProperty("topicName", Endpoints.str(topic, "topicName"));
                j.addProperty("topicType", String.valueOf(num(topic, "topicType")));
                JsonArray nos = new JsonArray();
                for (int i = num(topic, "topicBegin"); i <= num(topic, "topicEnd"); i++) {
                    JsonObject n = new JsonObject();
                    n.addProperty("questionNo", String.valueOf(i));
                    n.addProperty("isUpload", question(e, i) != null ? 1 : 0);
                    nos.add(n);
                }
                j.add("questionNos", nos);
                topics.add(j);
            }
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("topics", topics);
            return o;
        }
    }

    /** POST /new/question/image/upload, multipart: file "outputStream", examinationId：原图 {imageUrl} */
    Object imageUpload(Call c) {
        byte[] bytes = c.parts == null ? null : c.parts.files.get("outputStream");
        String id = Endpoints.str(c.p, "examinationId");
        if (bytes == null || bytes.length == 0 || id == null) return Endpoints.result("000001E");
        synchronized (store) {
            if (exam(c, id) == null) return Endpoints.result("300001E");
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.addProperty("imageUrl", url(c, store.putImage(bytes)));
            return o;
        }
    }

    /**
     * POST /new/question/image/cut {examinationId, seqNo ("7" or "5-12"), paperType, compressWidth,
     * width, height, leftMargin, topMargin, imageUrl, questionType, role}：把原图上这一块（坐标按
     * compressWidth 宽的图）裁下，成为这些题号的新题目 {questionId, imageUrl}。题号不在题型中或已有
     * 题目 300024E。
     */
    Object imageCut(Call c) throws IOException {
        String id = Endpoints.str(c.p, "examinationId"), seqNo = Endpoints.str(c.p, "seqNo");
        String imageUrl = Endpoints.str(c.p, "imageUrl");
        if (id == null || seqNo == null || imageUrl == null) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Exam e = exam(c, id);
            if (e == null) return Endpoints.result("300001E");
            byte[] original = image(imageUrl);
            if (original == null) return Endpoints.result("000001E");
            int[] r = Store.range(seqNo);
            if (r == null) return Endpoints.result("300024E");
            for (int i = r[0]; i <= r[1]; i++) {
                if (topic(e, i) == null || question(e, i) != null) return Endpoints.result("300024E");
            }
            Store.Question q = store.newQuestion(e, c.me.id, r[0], r[1]);
            String img = store.putImage(crop(original, c.p));
            q.imageIds.add(img);
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.addProperty("questionId", q.id);
            o.addProperty("imageUrl", url(c, img));
            return o;
        }
    }

    /**
     * POST /new/question/add/image {examinationId, questionId, compressWidth, width, height,
     * leftMargin, topMargin, imageUrl}：裁下的图加到题目上 {imageUrl}；已有 5 张 300027E，题目不存在
     * 300025E。
     */
    Object addImage(Call c) throws IOException {
        String id = Endpoints.str(c.p, "examinationId"), imageUrl = Endpoints.str(c.p, "imageUrl");
        if (id == null || Endpoints.str(c.p, "questionId") == null || imageUrl == null) {
            return Endpoints.result("000001E");
        }
        synchronized (store) {
            Store.Exam e = exam(c, id);
            if (e == null) return Endpoints.result("300001E");
            Store.Question q = question(e, c.p);
            if (q == null) return Endpoints.result("300025E");
            if (q.imageIds.size() >= MAX_IMAGES) return Endpoints.result("300027E");
            byte[] original = image(imageUrl);
            if (original == null) return Endpoints.result("000001E");
            String img = store.putImage(crop(original, c.p));
            q.imageIds.add(img);
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.addProperty("imageUrl", url(c, img));
            return o;
        }
    }

    /**
     * POST /new/question/teacher/list {examinationId, startIndex, selectCount, paperType, searchText}：
     * 考试的题目按题号排，searchText 为题号（落在题段中即可）或解析中的文字；{questionsList:
     * [{questionId, seqNo, questionType, answer, comment, favoriated, imageUrls}], totalCount}。
     * 出错时也带 totalCount（app 在看 resultCode 之前读它）。
     */
    Object teacherList(Call c) {
        String id = Endpoints.str(c.p, "examinationId");
        if (id == null) return listError("000001E");
        synchronized (store) {
            Store.Exam e = exam(c, id);
            if (e == null) return listError("300001E");
            List<Store.Question> found = new ArrayList<>();
            for (Store.Question q : store.questions()) {
                if (q.examId.equals(e.id) && matches(q, Endpoints.str(c.p, "searchText"))) found.add(q);
            }
            found.sort(Comparator.comparingInt((Store.Question q) -> q.begin).thenComparingInt(q -> q.end));
            return page(c, found);
        }
    }

    /** POST /new/question/update {examinationId, questionId, paperType, comment}：题目分析 {questionId} */
    Object update(Call c) {
        String id = Endpoints.str(c.p, "examinationId");
        if (id == null || Endpoints.str(c.p, "questionId") == null) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Exam e = exam(c, id);
            if (e == null) return Endpoints.result("300001E");
            Store.Question q = question(e, c.p);
            if (q == null) return Endpoints.result("300025E");
            JsonElement comment = c.p.get("comment");
            q.comment = comment == null || comment.isJsonNull() ? "" : comment.getAsString();
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.addProperty("questionId", q.id);
            return o;
        }
    }

    /** POST /new/question/delete {examinationId, questionIds}：删除题目（也从各题库中移除） */
    Object delete(Call c) {
        String id = Endpoints.str(c.p, "examinationId");
        List<String> ids = strings(c.p, "questionIds");
        if (id == null || ids.isEmpty()) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Exam e = exam(c, id);
            if (e == null) return Endpoints.result("300001E");
            List<Store.Question> gone = new ArrayList<>();
            for (String qid : ids) {
                Store.Question q = questionById(qid);
                if (q == null || !q.examId.equals(e.id)) return Endpoints.result("300025E");
                gone.add(q);
            }
            for (Store.Question q : gone) store.removeQuestion(q);
            return Endpoints.result(Endpoints.OK);
        }
    }

    // ================================================================ 题库（收藏与标签）

    /**
     * POST /custom/questionLib/tag/list {startIndex, selectCount, tagName}：调用者的标签，tagName 为
     * 名称中的文字；{tags: [{tagId, tagName, imageUrl, questionCount}], totalCount}，imageUrl 为最近
     * 收藏的有图题目的第一张图（没有时 null）。
     */
    Object tagList(Call c) {
        String name = Endpoints.str(c.p, "tagName");
        List<JsonObject> found = new ArrayList<>();
        synchronized (store) {
            for (Store.Tag t : store.tags()) {
                if (!t.ownerId.equals(c.me.id)) continue;
                if (name != null && !t.name.toLowerCase().contains(name.toLowerCase())) continue;
                String cover = null;
                for (String qid : t.questionIds) {
                    Store.Question q = questionById(qid);
                    if (q != null && !q.imageIds.isEmpty()) cover = url(c, q.imageIds.get(0));
                }
                JsonObject j = new JsonObject();
                j.addProperty("tagId", t.id);
                j.addProperty("tagName", t.name);
                j.addProperty("imageUrl", cover);
                j.addProperty("questionCount", t.questionIds.size());
                found.add(j);
            }
        }
        return page(c.p, found, "tags");
    }

    /** POST /custom/questionLib/tag/update {tagId, tagName}：改名；调用者已有同名标签 300029E */
    Object tagUpdate(Call c) {
        String id = Endpoints.str(c.p, "tagId"), name = Endpoints.str(c.p, "tagName");
        if (id == null || name == null) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Tag t = tag(c, id);
            if (t == null) return Endpoints.result("300026E");
            Store.Tag same = tagByName(c, name);
            if (same != null && same != t) return Endpoints.result("300029E");
            t.name = name;
            return Endpoints.result(Endpoints.OK);
        }
    }

    /** POST /custom/questionLib/tag/delete {tagIds}：删除调用者的这些标签（题目本身不删） */
    Object tagDelete(Call c) {
        List<String> ids = strings(c.p, "tagIds");
        if (ids.isEmpty()) return Endpoints.result("000001E");
        synchronized (store) {
            List<Store.Tag> gone = new ArrayList<>();
            for (String id : ids) {
                Store.Tag t = tag(c, id);
                if (t == null) return Endpoints.result("300026E");
                gone.add(t);
            }
            for (Store.Tag t : gone) store.removeTag(t);
            return Endpoints.result(Endpoints.OK);
        }
    }

    /**
     * POST /custom/questionLib/tag/questions {tagId, startIndex, selectCount, searchText}：标签下的
     * 题目，按收藏先后 {questionsList, totalCount}（字段同 /new/question/teacher/list）。
     */
    Object tagQuestions(Call c) {
        String id = Endpoints.str(c.p, "tagId");
        if (id == null) return listError("000001E");
        synchronized (store) {
            Store.Tag t = tag(c, id);
            if (t == null) return listError("300026E");
            List<Store.Question> found = new ArrayList<>();
            for (String qid : t.questionIds) {
                Store.Question q = questionById(qid);
                if (q != null && matches(q, Endpoints.str(c.p, "searchText"))) found.add(q);
            }
            return page(c, found);
        }
    }

    /**
     * POST /custom/questionLib/favorite {questionIds, tagNames}：把题目收藏到这些名称的标签下（调用者
     * 没有的名称新建标签）。题目不存在 300025E，不在调用者能看的考试中 300005E，调用者已收藏过
     * 300028E。
     */
    Object favorite(Call c) {
        List<String> ids = strings(c.p, "questionIds"), names = new ArrayList<>();
        for (String n : strings(c.p, "tagNames")) {
            if (!n.trim().isEmpty() && !names.contains(n.trim())) names.add(n.trim());   // "a  b" 中的空名
        }
        if (ids.isEmpty() || names.isEmpty()) return Endpoints.result("000001E");
        synchronized (store) {
            for (String qid : ids) {
                Store.Question q = questionById(qid);
                if (q == null) return Endpoints.result("300025E");
                if (exam(c, q.examId) == null) return Endpoints.result("300005E");
                if (favourited(c, q)) return Endpoints.result("300028E");
            }
            for (String n : names) {
                Store.Tag t = tagByName(c, n);
                if (t == null) t = store.newTag(c.me, n);
                t.questionIds.addAll(ids);
            }
            return Endpoints.result(Endpoints.OK);
        }
    }

    /**
     * POST /custom/questionLib/unfavorite {cancelQuestions: [{questionId, tagIds}]}：从调用者的这些
     * 标签（没有 tagIds 时从他所有的标签）中移除题目。题目不存在 300025E。
     */
    Object unfavorite(Call c) {
        JsonArray list = MarkingEndpoints.arr(c.p, "cancelQuestions");
        if (list.size() == 0) return Endpoints.result("000001E");
        synchronized (store) {
            for (JsonElement x : list) {
                String qid = x.isJsonObject() ? Endpoints.str(x.getAsJsonObject(), "questionId") : null;
                if (qid == null) return Endpoints.result("000001E");
                if (questionById(qid) == null) return Endpoints.result("300025E");
            }
            for (JsonElement x : list) {
                JsonObject o = x.getAsJsonObject();
                List<String> tagIds = strings(o, "tagIds");
                for (Store.Tag t : store.tags()) {
                    if (!t.ownerId.equals(c.me.id)) continue;
                    if (o.has("tagIds") && !tagIds.contains(t.id)) continue;
                    t.questionIds.remove(Endpoints.str(o, "questionId"));
                }
            }
            return Endpoints.result(Endpoints.OK);
        }
    }

    // ================================================================ helpers (call inside synchronized (store))

    /** The exam with this id that the caller created or was @-ed in (not deleted), or null. */
    private Store.Exam exam(Call c, String id) {
        for (Store.Exam e : store.exams()) {
            if (e.id.equals(id) && !e.deleted
                    && (e.creatorId.equals(c.me.id) || e.teacherIds.contains(c.me.id))) return e;
        }
        return null;
    }

    /** The topic row (of Exam.topics) that holds question number no, or null. */
    private static JsonObject topic(Store.Exam e, int no) {
        for (JsonElement t : e.topics) {
            JsonObject topic = t.getAsJsonObject();
            if (num(topic, "topicBegin") <= no && no <= num(topic, "topicEnd")) return topic;
        }
        return null;
    }

    /** The exam's question whose numbers include no, or null. */
    private Store.Question question(Store.Exam e, int no) {
        for (Store.Question q : store.questions()) {
            if (q.examId.equals(e.id) && q.begin <= no && no <= q.end) return q;
        }
        return null;
    }

    /** The exam's question named by the parameter questionId, or null. */
    private Store.Question question(Store.Exam e, JsonObject p) {
        Store.Question q = questionById(Endpoints.str(p, "questionId"));
        return q != null && q.examId.equals(e.id) ? q : null;
    }

    private Store.Question questionById(String id) {
        for (Store.Question q : store.questions()) if (q.id.equals(id)) return q;
        return null;
    }

    private Store.Tag tag(Call c, String id) {
        for (Store.Tag t : store.tags()) if (t.id.equals(id) && t.ownerId.equals(c.me.id)) return t;
        return null;
    }

    private Store.Tag tagByName(Call c, String name) {
        for (Store.Tag t : store.tags()) if (t.name.equals(name) && t.ownerId.equals(c.me.id)) return t;
        return null;
    }

    private boolean favourited(Call c, Store.Question q) {
        for (Store.Tag t : store.tags()) if (t.ownerId.equals(c.me.id) && t.questionIds.contains(q.id)) return true;
        return false;
    }

    /** No search, the seqNo itself, a number inside the question's range, or text of its comment. */
    private static boolean matches(Store.Question q, String search) {
        if (search == null || q.seqNo.equals(search) || q.comment.contains(search)) return true;
        int[] r = Store.range(search);
        return r != null && r[0] == r[1] && q.begin <= r[0] && r[0] <= q.end;
    }

    /** entity/question/Question, for the caller. */
    private JsonObject json(Call c, Store.Question q) {
        Store.Exam e = null;
        for (Store.Exam x : store.exams()) if (x.id.equals(q.examId)) e = x;
        JsonObject topic = e == null ? null : topic(e, q.begin);
        String type = topic == null ? "3" : String.valueOf(num(topic, "topicType"));
        JsonObject j = new JsonObject();
        j.addProperty("questionId", q.id);
        j.addProperty("seqNo", q.seqNo);
        j.addProperty("questionType", type);
        j.addProperty("answer", "3".equals(type) ? "" : answer(e, q));
        j.addProperty("comment", q.comment);
        j.addProperty("favoriated", favourited(c, q) ? 1 : 0);
        JsonArray urls = new JsonArray();
        for (String img : q.imageIds) urls.add(url(c, img));
        j.add("imageUrls", urls);
        return j;
    }

    /**
     * The standard answer of the question's objective numbers, as letters (option mask 1 = A,
     * 2 = B, ...): "AC" for one number, "5.A 6.BD" for a range; "" when not set.
     */
    private static String answer(Store.Exam e, Store.Question q) {
        String content = e.standardAnswers.size() == 0 || !e.standardAnswers.get(0).isJsonObject() ? null
                : Endpoints.str(e.standardAnswers.get(0).getAsJsonObject(), "content");
        String[] std = content == null ? new String[0] : content.split(",");
        StringBuilder sb = new StringBuilder();
        for (int i = q.begin; i <= q.end; i++) {
            JsonObject topic = topic(e, i);
            if (topic == null || num(topic, "topicType") == 3) continue;
            int mask = (int) ReadingEndpoints.number(std, i) & 0xFF;
            StringBuilder letters = new StringBuilder();
            for (int b = 0; b < 8; b++) if ((mask & (1 << b)) != 0) letters.append(LETTERS.charAt(b));
            if (letters.length() == 0) continue;
            if (q.begin == q.end) return letters.toString();
            sb.append(sb.length() == 0 ? "" : " ").append(i).append('.').append(letters);
        }
        return sb.toString();
    }

    /**
     * The part of the image that the crop fields name (leftMargin, topMargin, width, height on the
     * image shown compressWidth wide), scaled to the image and clamped to it, as JPEG. An image
     * that ImageIO can't read is kept as it is.
     */
    private static byte[] crop(byte[] bytes, JsonObject p) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        if (img == null) {
            Store.LOG.info("image cut: not an image ImageIO reads, kept uncut (" + bytes.length + " bytes)");
            return bytes;
        }
        int cw = num(p, "compressWidth");
        double k = cw > 0 ? (double) img.getWidth() / cw : 1;
        int x = Math.min(Math.max(0, (int) Math.round(num(p, "leftMargin") * k)), img.getWidth() - 1);
        int y = Math.min(Math.max(0, (int) Math.round(num(p, "topMargin") * k)), img.getHeight() - 1);
        int w = num(p, "width") > 0 ? (int) Math.round(num(p, "width") * k) : img.getWidth();
        int h = num(p, "height") > 0 ? (int) Math.round(num(p, "height") * k) : img.getHeight();
        w = Math.max(1, Math.min(w, img.getWidth() - x));
        h = Math.max(1, Math.min(h, img.getHeight() - y));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, w, h, img.getRGB(x, y, w, h, null, 0, w), 0, w);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", b);
        return b.toByteArray();
    }

    /** A stored image named by its url (or id), or null. */
    private byte[] image(String url) {
        return store.image(url.substring(url.lastIndexOf('/') + 1));
    }

    /** This server's url of a stored image: <prefix>/image/get/file/{id without ".jpg"}. */
    private static String url(Call c, String imageId) {
        String path = c.exchange.getRequestURI().getPath();
        int i = path.indexOf("/new/question/");
        if (i < 0) i = path.indexOf("/custom/questionLib/");
        return "http://" + c.exchange.getRequestHeaders().getFirst("Host") + path.substring(0, Math.max(0, i))
                + "/image/get/file/" + imageId.replace(".jpg", "");
    }

    /** One page of questions {questionsList, totalCount}. */
    private JsonObject page(Call c, List<Store.Question> found) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Question q : found) list.add(json(c, q));
        return page(c.p, list, "questionsList");
    }

    /** One page (startIndex, selectCount; 0 or none = all) under key, with totalCount. */
    private static JsonObject page(JsonObject p, List<JsonObject> all, String key) {
        int start = Math.max(0, num(p, "startIndex"));
        int count = num(p, p.has("selectCount") ? "selectCount" : "selectedCount");
        JsonArray arr = new JsonArray();
        for (int i = start; i < all.size() && (count <= 0 || i < start + count); i++) arr.add(all.get(i));
        JsonObject o = Endpoints.result(Endpoints.OK);
        o.add(key, arr);
        o.addProperty("totalCount", all.size());
        return o;
    }

    private static JsonObject listError(String code) {
        JsonObject o = Endpoints.result(code);
        o.addProperty("totalCount", 0);
        return o;
    }

    private static int num(JsonObject o, String key) {
        return MarkingEndpoints.toInt(Endpoints.str(o, key));
    }

    /** The strings of a JSON array parameter (empty when absent). */
    private static List<String> strings(JsonObject p, String key) {
        List<String> list = new ArrayList<>();
        for (JsonElement x : MarkingEndpoints.arr(p, key)) if (x.isJsonPrimitive()) list.add(x.getAsString());
        return list;
    }
}
