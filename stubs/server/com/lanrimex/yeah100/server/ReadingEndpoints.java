/*
 * Stands in for the app's server (see ReplacementServer): the endpoints of the marking screen's
 * reading tabs (蓝牙阅卷 FragmentReadPaper, ObjectAnswerActivity, SubjectAnswerActivity) and of the
 * proofreading of auto exams (FragmentProofreading, ProofreadCorrectActivity): the upload of
 * students' answers, the automatic-marking error list with the scanned sheets' images, and one
 * student's answer. Scores are computed here from the stored topics and standard answer, as the
 * app computes them (AnswerUtil.getStudentGrade). An answer upload is refused with 777777E when its
 * lastModifiedTime is not the exam's, but does not renew it (the app keeps reading sheets with
 * the same one).
 */
package com.lanrimex.yeah100.server;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanrimex.yeah100.server.ReplacementServer.Call;

final class ReadingEndpoints {

    private final Store store;
    private final MarkingEndpoints marking;

    ReadingEndpoints(Store store, MarkingEndpoints marking) {
        this.store = store;
        this.marking = marking;
    }

    /** Registers this file's routes on the server. */
    void routes(ReplacementServer s) {
        s.route("/examination/studentanswers/upload", true, this::upload);
        s.route("/oss/([^/]+)/errorInfo", true, this::errorInfo);
        s.route("/oss/([^/]+)/([^/]+)/answer", true, this::sheetAnswer);
    }

    /**
     * POST /examination/studentanswers/upload {examinationId, studentAnswers: {classes: [{id,
     * students: [{id, status, isReadCard, answer: {objectAnswers, subjectAnswers, paperType,
     * effectDate, ...}}]}]}, lastModifiedTime}：存入各生的 status、isReadCard、answer（分数由服务器
     * 计算）；考试需重新统计。班级不在考试中 200001E，学生不在班级中（或没有学生）200003E，没有标准答案
     * 300017E。这些学生的阅卷错误，以及调用者正在校对的那张答题卡的错误，从错误列表中移除。
     * 答 {lastModifiedTime, studentAnswersLastModifiedTimes: [{studentId, lastModifiedTime}]}
     */
    Object upload(Call c) {
        String id = Endpoints.str(c.p, "examinationId");
        JsonElement sa = c.p.get("studentAnswers");
        if (id == null || sa == null || !sa.isJsonObject()) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Exam e = marking.exam(c, id);
            if (e == null) return Endpoints.result("300001E");
            if (MarkingEndpoints.stale(c, e)) return Endpoints.result("777777E");
            if (e.standardAnswers.size() == 0) return Endpoints.result("300017E");
            List<Store.Student> students = new ArrayList<>();
            List<JsonObject> sent = new ArrayList<>();
            for (JsonElement k : MarkingEndpoints.arr(sa.getAsJsonObject(), "classes")) {
                JsonObject j = k.isJsonObject() ? k.getAsJsonObject() : new JsonObject();
                Store.Clazz z = examClass(e, Endpoints.str(j, "id"));
                if (z == null) return Endpoints.result("200001E");
                for (JsonElement x : MarkingEndpoints.arr(j, "students")) {
                    JsonObject st = x.isJsonObject() ? x.getAsJsonObject() : new JsonObject();
                    Store.Student s = null;
                    for (Store.Student r : z.students) if (r.id.equals(Endpoints.str(st, "id"))) s = r;
                    if (s == null) return Endpoints.result("200003E");
                    students.add(s);
                    sent.add(st);
                }
            }
            if (students.isEmpty()) return Endpoints.result("200003E");
            JsonArray leaves = MarkingEndpoints.leaves(e);
            String now = String.valueOf(System.currentTimeMillis());
            String open = e.proofreading.remove(c.me.id);
            JsonArray times = new JsonArray();
            for (int i = 0; i < students.size(); i++) {
                Store.Student s = students.get(i);
                JsonObject st = sent.get(i), old = MarkingEndpoints.student(e, s);
                JsonObject answer = st.has("answer") && st.get("answer").isJsonObject()
                        ? st.getAsJsonObject("answer").deepCopy() : new JsonObject();
                grade(leaves, standard(e), answer);
                JsonObject up = new JsonObject();
                up.addProperty("status", orElse(Endpoints.str(st, "status"), Endpoints.str(old, "status")));
                up.addProperty("isReadCard", orElse(Endpoints.str(st, "isReadCard"), Endpoints.str(old, "isReadCard")));
                up.add("answer", answer);
                up.addProperty("lastModifiedTime", now);
                e.answers.put(s.id, up);
                e.errors.removeIf(x -> s.number.equals(x.studentNo) || (open != null && open.equals(x.studentNo)));
                JsonObject t = new JsonObject();
                t.addProperty("studentId", s.id);
                t.addProperty("lastModifiedTime", now);
                times.add(t);
            }
            e.data.addProperty("statisticTiggered", "N");
            JsonObject o = MarkingEndpoints.ok(e);
            o.add("studentAnswersLastModifiedTimes", times);
            return o;
        }
    }

    /**
     * GET /oss/{examId}/errorInfo：自动阅卷的错误 {automateErrorList: [{examinationId, studentNo,
     * studentName, errorMsg, errorType, automateErrorOssUrls: [{ossUrl}]}]}；没有错误 200026E。
     * studentName 取自考试班级中该学号的学生（没有时为 ""），ossUrl 为本服务器的图片地址。
     */
    Object errorInfo(Call c) {
        String path = c.exchange.getRequestURI().getPath();
        String images = "http://" + c.exchange.getRequestHeaders().getFirst("Host")
                + path.substring(0, path.lastIndexOf("/oss/")) + "/image/get/file/";
        synchronized (store) {
            Store.Exam e = marking.exam(c, c.m.group(1));
            if (e == null) return Endpoints.result("300001E");
            if (e.errors.isEmpty()) return Endpoints.result("200026E");
            JsonArray list = new JsonArray();
            for (Store.SheetError x : e.errors) {
                Store.Student s = byNumber(e, x.studentNo);
                JsonObject j = new JsonObject();
                j.addProperty("examinationId", e.id);
                j.addProperty("studentNo", x.studentNo);
                j.addProperty("studentName", s == null ? "" : s.name);
                j.addProperty("errorMsg", x.errorMsg);
                j.addProperty("errorType", x.errorType);
                JsonArray urls = new JsonArray();
                for (String img : x.imageIds) {
                    JsonObject u = new JsonObject();
                    u.addProperty("ossUrl", images + img);
                    urls.add(u);
                }
                j.add("automateErrorOssUrls", urls);
                list.add(j);
            }
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("automateErrorList", list);
            return o;
        }
    }

    /**
     * GET /oss/{examId}/{studentNo}/answer：该学号学生存储的答案 {studentAnswer: {answer}}；记下调用者
     * 正在校对这张答题卡（改学号后上传时移除它的错误）。学号不在考试班级中 200025E。
     */
    Object sheetAnswer(Call c) {
        synchronized (store) {
            Store.Exam e = marking.exam(c, c.m.group(1));
            if (e == null) return Endpoints.result("300001E");
            String no = c.m.group(2);
            e.proofreading.put(c.me.id, no);
            Store.Student s = byNumber(e, no);
            if (s == null) return Endpoints.result("200025E");
            JsonObject answer = new JsonObject();
            answer.add("answer", MarkingEndpoints.student(e, s).get("answer"));
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("studentAnswer", answer);
            return o;
        }
    }

    // ================================================================ helpers (call inside synchronized (store))

    /** The roster of the exam class with this id (or roster class id), or null. */
    private Store.Clazz examClass(Store.Exam e, String id) {
        for (JsonElement k : MarkingEndpoints.arr(e.data, "classes")) {
            JsonObject j = k.getAsJsonObject();
            if (id != null && (id.equals(Endpoints.str(j, "id")) || id.equals(Endpoints.str(j, "rosterClassId")))) {
                return store.clazz(Endpoints.str(j, "rosterClassId"));
            }
        }
        return null;
    }

    /** The student with this number in the exam's classes, or null. */
    private Store.Student byNumber(Store.Exam e, String number) {
        for (JsonElement k : MarkingEndpoints.arr(e.data, "classes")) {
            Store.Clazz z = store.clazz(Endpoints.str(k.getAsJsonObject(), "rosterClassId"));
            if (z != null) for (Store.Student s : z.students) if (s.number.equals(number)) return s;
        }
        return null;
    }

    /** The standard answer's option masks (the first standard, as the app grades with). */
    static String[] standard(Store.Exam e) {
        String content = Endpoints.str(e.standardAnswers.get(0).getAsJsonObject(), "content");
        return content == null ? new String[0] : content.split(",");
    }

    /**
     * Sets objectScores, subjectScores and scores of an answer: per objective question (option
     * masks, A=1, B=2, ...) the topic's points when equal to the standard; for a multiple-choice
     * question a part of it (topicPartPoint) when a non-empty subset; per subjective topic the
     * score at its begin number in subjectAnswers.
     */
    static void grade(JsonArray leaves, String[] std, JsonObject answer) {
        String[] obj = String.valueOf(Endpoints.str(answer, "objectAnswers")).split(",");
        String[] sub = String.valueOf(Endpoints.str(answer, "subjectAnswers")).split(",");
        float objective = 0, subjective = 0;
        for (JsonElement t : leaves) {
            JsonObject topic = t.getAsJsonObject();
            int type = MarkingEndpoints.toInt(Endpoints.str(topic, "topicType"));
            int begin = MarkingEndpoints.toInt(Endpoints.str(topic, "topicBegin"));
            if (type == 3) {
                subjective += number(sub, begin);
                continue;
            }
            for (int i = begin; i <= MarkingEndpoints.toInt(Endpoints.str(topic, "topicEnd")); i++) {
                int a = (int) number(std, i) & 0xFF, b = (int) number(obj, i) & 0xFF;
                if (a != 0 && a == b) objective += number(topic, "topicPoint");
                else if (type != 1 && a != 0 && b != 0 && (a & b) == b) objective += number(topic, "topicPartPoint");
            }
        }
        answer.addProperty("objectScores", objective);
        answer.addProperty("subjectScores", subjective);
        answer.addProperty("scores", objective + subjective);
    }

    /** The number in slot no (1-based) of a comma list; 0 when absent or not a number. */
    static float number(String[] list, int no) {
        try {
            return no >= 1 && no <= list.length ? Float.parseFloat(list[no - 1].trim()) : 0;
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    static float number(JsonObject o, String key) {
        return number(new String[] {String.valueOf(Endpoints.str(o, key))}, 1);
    }

    private static String orElse(String a, String b) {
        return a != null ? a : b;
    }
}
