/*
 * Stands in for the app's server (see ReplacementServer): the endpoints of the exam report
 * (exam card "查看报告", the reading tab's "统计", TeacherStatisticsActivity): the statistic job,
 * publishing, and the three tabs 成绩表 (scores and ranks), 错误率 (per objective question) and
 * 班级分析 (per class), plus the subjective topics' scores. Everything is computed from the stored
 * topics, standard answer and students' answers, graded as ReadingEndpoints grades an upload.
 * A student counts when his status is I (已录入) or C (作弊), the statuses whose score the grade
 * table shows; ranks are competition ranks (equal scores share a rank: 1, 1, 3).
 */
package com.lanrimex.yeah100.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanrimex.yeah100.server.ReplacementServer.Call;

final class StatisticsEndpoints {

    private static final String LETTERS = "ABCDEFGH";

    private final Store store;
    private final MarkingEndpoints marking;

    StatisticsEndpoints(Store store, MarkingEndpoints marking) {
        this.store = store;
        this.marking = marking;
    }

    /** Registers this file's routes on the server. */
    void routes(ReplacementServer s) {
        s.route("/examination/statistic/executeStatisticJob", true, this::statisticJob);
        s.route("/examination/publish/([^/]+)", true, this::publish);
        s.route("/examination/score/statistic", true, this::scores);
        s.route("/examination/score/class/statistic", true, this::classes);
        s.route("/examination/failureRate/object/class/statistic", true, this::objectRates);
        s.route("/examination/failureRate/subject/class/statistic", true, this::subjectRates);
    }

    /** One student of an exam class with his graded answer. */
    static final class Row {
        Store.Student student;
        String classId, className, status;
        JsonObject answer;
        boolean counted;
        double score;
        Integer classRank, gradeRank;
    }

    // ================================================================ 统计、发布

    /**
     * POST /examination/statistic/executeStatisticJob {examinationId}：按现在的题型和标准答案重新计算
     * 已录入学生的分数（存回答案），statisticTiggered 置 "Y"。没有标准答案 300020E（带 errorMessage），
     * 没有已录入成绩的考生 300002E。
     */
    Object statisticJob(Call c) {
        String id = Endpoints.str(c.p, "examinationId");
        if (id == null) return Endpoints.result("000001E");
        if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        synchronized (store) {
            Store.Exam e = marking.exam(c, id);
            if (e == null) return Endpoints.result("300001E");
            if (e.standardAnswers.size() == 0) {
                return fail("300020E", "统计失败,标准答案不能为空");
            }
            boolean any = false;
            for (Row r : rows(e)) any |= r.counted;
            if (!any) return fail("300002E", "统计失败，没有已录入成绩的考生");
            JsonArray leaves = MarkingEndpoints.leaves(e);
            String[] std = ReadingEndpoints.standard(e);
            for (JsonObject up : e.answers.values()) {
                if (counted(Endpoints.str(up, "status")) && up.has("answer") && up.get("answer").isJsonObject()) {
                    ReadingEndpoints.grade(leaves, std, up.getAsJsonObject("answer"));
                }
            }
            e.data.addProperty("statisticTiggered", "Y");
            return Endpoints.result(Endpoints.OK);
        }
    }

    /**
     * POST /examination/publish/{id} {examinationId}：发布考试（status "1"）。考试须已统计（300016E）；
     * 同一个学生在考试的两个班级里 300015E（考生重复了）。第一次发布时，加入了班级的学生账号各收到
     * 一条考试消息（objectId 为考试 id）。
     */
    Object publish(Call c) {
        if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        synchronized (store) {
            Store.Exam e = marking.exam(c, c.m.group(1));
            if (e == null) return Endpoints.result("300001E");
            if (!"Y".equals(Endpoints.str(e.data, "statisticTiggered"))) return Endpoints.result("300016E");
            Set<String> seen = new HashSet<>(), users = new LinkedHashSet<>();
            for (Row r : rows(e)) {
                if (!seen.add(r.student.id)) return Endpoints.result("300015E");
                if (r.student.userId != null) users.add(r.student.userId);
            }
            if (!"1".equals(Endpoints.str(e.data, "status"))) {
                for (String u : users) {
                    store.addMessage(store.account(u), "1", "1", "考试" + Endpoints.str(e.data, "name") + "的成绩已发布", e.id);
                }
            }
            e.data.addProperty("status", "1");
            return Endpoints.result(Endpoints.OK);
        }
    }

    // ================================================================ 成绩表

    /**
     * POST /examination/score/statistic {examinationId, classIds?}：{classScores: [{classId,
     * className, studentScores: [{classId, className, studentNo, studentName, status, score,
     * classRanking, gradeRanking}]}]}；未计分的学生 score 与排名为 null。年级排名在考试的所有班级中排。
     */
    Object scores(Call c) {
        synchronized (store) {
            Object refused = refuse(c);
            if (refused != null) return refused;
            Store.Exam e = marking.exam(c, Endpoints.str(c.p, "examinationId"));
            List<Row> rows = rows(e);
            rank(rows);
            JsonArray classes = new JsonArray();
            for (JsonObject k : selectedClasses(e, c.p)) {
                JsonArray students = new JsonArray();
                for (Row r : rows) {
                    if (!r.classId.equals(Endpoints.str(k, "id"))) continue;
                    JsonObject j = new JsonObject();
                    j.addProperty("classId", r.classId);
                    j.addProperty("className", r.className);
                    j.addProperty("studentNo", r.student.number);
                    j.addProperty("studentName", r.student.name);
                    j.addProperty("status", r.status);
                    j.addProperty("score", r.counted ? fmt(r.score) : null);
                    j.addProperty("classRanking", r.classRank == null ? null : String.valueOf(r.classRank));
                    j.addProperty("gradeRanking", r.gradeRank == null ? null : String.valueOf(r.gradeRank));
                    students.add(j);
                }
                JsonObject j = new JsonObject();
                j.addProperty("classId", Endpoints.str(k, "id"));
                j.addProperty("className", Endpoints.str(k, "name"));
                j.add("studentScores", students);
                classes.add(j);
            }
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("classScores", classes);
            return o;
        }
    }

    // ================================================================ 班级分析

    /**
     * POST /examination/score/class/statistic {examinationId, classIds?}：{totalScore (满分),
     * examinationResults: [{className, classSize, avgScore, highestScore, lowestScore, passRate,
     * subtotalLessThan60, subtotal60To70, subtotal70To80, subtotal80To90, subtotal90To100}]}。
     * 分数段按满分的百分比（FragmentTeacherClass 的段标题），及格为满分的 60% 以上，passRate 为百分数。
     */
    Object classes(Call c) {
        synchronized (store) {
            Object refused = refuse(c);
            if (refused != null) return refused;
            Store.Exam e = marking.exam(c, Endpoints.str(c.p, "examinationId"));
            double total = totalScore(MarkingEndpoints.leaves(e));
            List<Row> rows = rows(e);
            JsonArray results = new JsonArray();
            for (JsonObject k : selectedClasses(e, c.p)) {
                int size = 0, n = 0, pass = 0;
                int[] bands = new int[5];
                double sum = 0, max = 0, min = 0;
                for (Row r : rows) {
                    if (!r.classId.equals(Endpoints.str(k, "id"))) continue;
                    size++;
                    if (!r.counted) continue;
                    max = n == 0 ? r.score : Math.max(max, r.score);
                    min = n == 0 ? r.score : Math.min(min, r.score);
                    n++;
                    sum += r.score;
                    int band = band(r.score, total);
                    bands[band]++;
                    if (band > 0) pass++;
                }
                JsonObject j = new JsonObject();
                j.addProperty("className", Endpoints.str(k, "name"));
                j.addProperty("classSize", String.valueOf(size));
                j.addProperty("avgScore", fmt(n == 0 ? 0 : sum / n));
                j.addProperty("highestScore", fmt(max));
                j.addProperty("lowestScore", fmt(min));
                j.addProperty("passRate", n == 0 ? 0f : round(pass * 100.0 / n, 2).floatValue());
                j.addProperty("subtotalLessThan60", String.valueOf(bands[0]));
                j.addProperty("subtotal60To70", String.valueOf(bands[1]));
                j.addProperty("subtotal70To80", String.valueOf(bands[2]));
                j.addProperty("subtotal80To90", String.valueOf(bands[3]));
                j.addProperty("subtotal90To100", String.valueOf(bands[4]));
                results.add(j);
            }
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.addProperty("totalScore", round(total, 2).doubleValue());
            o.add("examinationResults", results);
            return o;
        }
    }

    // ================================================================ 错误率

    /**
     * POST /examination/failureRate/object/class/statistic {examinationId, paperType, classIds?}：
     * 每道客观题一行 {objFailureRatioInfos: [{questionID, sequenceNo, standardAnswer (选项位码),
     * subTotalOption1..8 (选了 A..H 的人数), subTotalCorrect, failureRate (0..1)}], answers:
     * [标准答案或学生答案中出现过的选项字母]}。答对为答案与标准答案相同（多选少选不算对），错误率为
     * (计分学生数 - 答对人数) / 计分学生数。评分用考试的第一份标准答案（同 ReadingEndpoints），paperType 不影响结果。
     */
    Object objectRates(Call c) {
        synchronized (store) {
            Object refused = refuse(c);
            if (refused != null) return refused;
            Store.Exam e = marking.exam(c, Endpoints.str(c.p, "examinationId"));
            List<Row> rows = selectedRows(e, c.p);
            String[] std = ReadingEndpoints.standard(e);
            int used = 0;
            JsonArray list = new JsonArray();
            for (int no : objectiveNumbers(MarkingEndpoints.leaves(e))) {
                int key = (int) ReadingEndpoints.number(std, no) & 0xFF;
                used |= key;
                int[] options = new int[8];
                int n = 0, correct = 0;
                for (Row r : rows) {
                    if (!r.counted) continue;
                    String[] obj = String.valueOf(Endpoints.str(r.answer, "objectAnswers")).split(",");
                    int mask = (int) ReadingEndpoints.number(obj, no) & 0xFF;
                    used |= mask;
                    for (int b = 0; b < 8; b++) if ((mask & (1 << b)) != 0) options[b]++;
                    n++;
                    if (key != 0 && key == mask) correct++;
                }
                JsonObject j = new JsonObject();
                j.addProperty("questionID", e.id + "_" + no);
                j.addProperty("sequenceNo", String.valueOf(no));
                j.addProperty("standardAnswer", String.valueOf(key));
                for (int b = 0; b < 8; b++) j.addProperty("subTotalOption" + (b + 1), options[b]);
                j.addProperty("subTotalCorrect", correct);
                j.addProperty("failureRate", n == 0 ? 0 : round((n - correct) / (double) n, 4).doubleValue());
                list.add(j);
            }
            JsonArray letters = new JsonArray();
            for (int b = 0; b < 8; b++) if ((used & (1 << b)) != 0) letters.add(String.valueOf(LETTERS.charAt(b)));
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("objFailureRatioInfos", list);
            o.add("answers", letters);
            return o;
        }
    }

    /**
     * POST /examination/failureRate/subject/class/statistic {examinationId, classIds?}：每个主观题
     * {topicScroeInfos: [{topicName, begin, end, standardScore, avgScore, highestScore, lowestScore,
     * failureRate}]}，failureRate 为没得满分的计分学生的比例。
     */
    Object subjectRates(Call c) {
        synchronized (store) {
            Object refused = refuse(c);
            if (refused != null) return refused;
            Store.Exam e = marking.exam(c, Endpoints.str(c.p, "examinationId"));
            List<Row> rows = selectedRows(e, c.p);
            JsonArray list = new JsonArray();
            for (JsonElement t : MarkingEndpoints.leaves(e)) {
                JsonObject topic = t.getAsJsonObject();
                if (MarkingEndpoints.toInt(Endpoints.str(topic, "topicType")) != 3) continue;
                int begin = MarkingEndpoints.toInt(Endpoints.str(topic, "topicBegin"));
                double full = round(ReadingEndpoints.number(topic, "topicPoint"), 2).doubleValue();
                int n = 0, lost = 0;
                double sum = 0, max = 0, min = 0;
                for (Row r : rows) {
                    if (!r.counted) continue;
                    String[] sub = String.valueOf(Endpoints.str(r.answer, "subjectAnswers")).split(",");
                    double s = round(ReadingEndpoints.number(sub, begin), 2).doubleValue();
                    max = n == 0 ? s : Math.max(max, s);
                    min = n == 0 ? s : Math.min(min, s);
                    n++;
                    sum += s;
                    if (s < full) lost++;
                }
                JsonObject j = new JsonObject();
                j.addProperty("topicName", Endpoints.str(topic, "topicName"));
                j.addProperty("begin", Endpoints.str(topic, "topicBegin"));
                j.addProperty("end", Endpoints.str(topic, "topicEnd"));
                j.addProperty("standardScore", fmt(full));
                j.addProperty("avgScore", fmt(n == 0 ? 0 : sum / n));
                j.addProperty("highestScore", fmt(max));
                j.addProperty("lowestScore", fmt(min));
                j.addProperty("failureRate", n == 0 ? 0 : round(lost / (double) n, 4).doubleValue());
                list.add(j);
            }
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("topicScroeInfos", list);
            return o;
        }
    }

    // ================================================================ helpers (call inside synchronized (store))

    /** The answer to a report request that can't be served (no id, not a teacher, no exam, not counted), or null. */
    private Object refuse(Call c) {
        String id = Endpoints.str(c.p, "examinationId");
        if (id == null) return Endpoints.result("000001E");
        if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        Store.Exam e = marking.exam(c, id);
        if (e == null) return Endpoints.result("300001E");
        if (!"Y".equals(Endpoints.str(e.data, "statisticTiggered")) || e.standardAnswers.size() == 0) {
            return Endpoints.result("300016E");   // 考试未统计
        }
        return null;
    }

    private static boolean counted(String status) {
        return "I".equals(status) || "C".equals(status);
    }

    /** Every student of the exam's classes, in class and roster order, with his answer graded afresh. */
    List<Row> rows(Store.Exam e) {
        JsonArray leaves = MarkingEndpoints.leaves(e);
        String[] std = e.standardAnswers.size() == 0 ? new String[0] : ReadingEndpoints.standard(e);
        List<Row> rows = new ArrayList<>();
        for (JsonElement k : MarkingEndpoints.arr(e.data, "classes")) {
            JsonObject j = k.getAsJsonObject();
            Store.Clazz z = store.clazz(Endpoints.str(j, "rosterClassId"));
            if (z == null) continue;
            for (Store.Student s : z.students) {
                JsonObject st = MarkingEndpoints.student(e, s);
                Row r = new Row();
                r.student = s;
                r.classId = String.valueOf(Endpoints.str(j, "id"));
                r.className = Endpoints.str(j, "name");
                r.status = Endpoints.str(st, "status");
                r.answer = st.has("answer") && st.get("answer").isJsonObject()
                        ? st.getAsJsonObject("answer") : new JsonObject();
                r.counted = counted(r.status);
                if (r.counted) {
                    ReadingEndpoints.grade(leaves, std, r.answer);
                    r.score = round(ReadingEndpoints.number(r.answer, "scores"), 2).doubleValue();
                }
                rows.add(r);
            }
        }
        return rows;
    }

    /** The rows of the classes the request names (classIds: exam class ids or roster ids; all when absent). */
    private List<Row> selectedRows(Store.Exam e, JsonObject p) {
        Set<String> ids = new HashSet<>();
        for (JsonObject k : selectedClasses(e, p)) ids.add(Endpoints.str(k, "id"));
        List<Row> rows = new ArrayList<>();
        for (Row r : rows(e)) if (ids.contains(r.classId)) rows.add(r);
        return rows;
    }

    /** The exam classes the request names in classIds (ids or roster ids), or all of them. */
    private static List<JsonObject> selectedClasses(Store.Exam e, JsonObject p) {
        Set<String> wanted = null;
        JsonElement ids = p.get("classIds");
        if (ids != null && ids.isJsonArray()) {
            wanted = new HashSet<>();
            for (JsonElement x : ids.getAsJsonArray()) if (x.isJsonPrimitive()) wanted.add(x.getAsString());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement k : MarkingEndpoints.arr(e.data, "classes")) {
            JsonObject j = k.getAsJsonObject();
            if (wanted == null || wanted.contains(Endpoints.str(j, "id"))
                    || wanted.contains(Endpoints.str(j, "rosterClassId"))) list.add(j);
        }
        return list;
    }

    /** Competition ranks of the counted rows: in their class, and among all the exam's classes. */
    private static void rank(List<Row> rows) {
        for (Row r : rows) {
            if (!r.counted) continue;
            int inClass = 1, inGrade = 1;
            for (Row o : rows) {
                if (!o.counted || o.score <= r.score) continue;
                inGrade++;
                if (o.classId.equals(r.classId)) inClass++;
            }
            r.classRank = inClass;
            r.gradeRank = inGrade;
        }
    }

    /** Full marks, as the app adds them up (AnswerUtil.getObjTotalScore + getSubTotalScore2). */
    private static double totalScore(JsonArray leaves) {
        double total = 0;
        for (JsonElement t : leaves) {
            JsonObject topic = t.getAsJsonObject();
            float point = ReadingEndpoints.number(topic, "topicPoint");
            if (MarkingEndpoints.toInt(Endpoints.str(topic, "topicType")) == 3) {
                total += point;
            } else {
                total += (MarkingEndpoints.toInt(Endpoints.str(topic, "topicEnd"))
                        - MarkingEndpoints.toInt(Endpoints.str(topic, "topicBegin")) + 1) * point;
            }
        }
        return total;
    }

    /** The objective question numbers, ascending. */
    private static List<Integer> objectiveNumbers(JsonArray leaves) {
        List<Integer> numbers = new ArrayList<>();
        for (JsonElement t : leaves) {
            JsonObject topic = t.getAsJsonObject();
            if (MarkingEndpoints.toInt(Endpoints.str(topic, "topicType")) == 3) continue;
            int end = MarkingEndpoints.toInt(Endpoints.str(topic, "topicEnd"));
            for (int i = MarkingEndpoints.toInt(Endpoints.str(topic, "topicBegin")); i <= end; i++) {
                if (!numbers.contains(i)) numbers.add(i);
            }
        }
        numbers.sort(null);
        return numbers;
    }

    /** Score band by share of full marks: 0 under 60%, 1 60-70%, 2 70-80%, 3 80-90%, 4 90% and up. */
    private static int band(double score, double total) {
        if (total <= 0) return 0;
        double pct = round(score * 100 / total, 6).doubleValue();
        return pct >= 90 ? 4 : pct >= 80 ? 3 : pct >= 70 ? 2 : pct >= 60 ? 1 : 0;
    }

    static BigDecimal round(double d, int places) {
        return BigDecimal.valueOf(d).setScale(places, RoundingMode.HALF_UP);
    }

    /** A score as text: at most two decimals, no trailing zeros ("85", "85.5"). */
    static String fmt(double d) {
        BigDecimal b = round(d, 2).stripTrailingZeros();
        return b.signum() == 0 ? "0" : b.toPlainString();
    }

    private static JsonObject fail(String code, String message) {
        JsonObject o = Endpoints.result(code);
        o.addProperty("errorMessage", message);
        return o;
    }
}
