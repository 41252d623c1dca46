/*
 * Stands in for the app's server (see ReplacementServer): the older screens' statistics of one
 * student (StudentStatisticsActivity: the exam, his score and ranks with their history, the
 * objective questions' error rates with his answers, the subjective topics), a question of an
 * exam (DetailOfQuestionActivity: the question, the answer counts per option, who chose an option,
 * collecting it into the mistake notebook) and the custom topics (专题) of an exam with their
 * statistics (FragmentSeminarStatistic, CustomizedTopicStatisticsActivity).
 * Everything is computed from the stored topics, standard answer and students' answers, graded as
 * ReadingEndpoints grades an upload. A student sees an exam through the roster row his account
 * joined (Store.Student.userId); a friend's (friendId, a friendship in state "0") likewise. A
 * student counts when his status is I (已录入) or C (作弊). An exam question's id is
 * "<exam id>_<number>"; its text is not stored (the app shows it as not uploaded), its comment is
 * that of a photographed question (Store.Question) covering the number. Only the mistake notebook's
 * root is served here (collecting with a notebook id answers 300010E).
 */
package com.lanrimex.yeah100.server;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanrimex.yeah100.server.ReplacementServer.Call;
import com.lanrimex.yeah100.server.StatisticsEndpoints.Row;

import static com.lanrimex.yeah100.server.StatisticsEndpoints.fmt;
import static com.lanrimex.yeah100.server.StatisticsEndpoints.round;

final class StudentStatisticsEndpoints {

    private static final String LETTERS = "ABCDEFGH";

    private final Store store;
    private final MarkingEndpoints marking;
    private final StatisticsEndpoints statistics;

    StudentStatisticsEndpoints(Store store, MarkingEndpoints marking, StatisticsEndpoints statistics) {
        this.store = store;
        this.marking = marking;
        this.statistics = statistics;
    }

    /** Registers this file's routes on the server. */
    void routes(ReplacementServer s) {
        s.route("/examination/get/([^/]+)", true, this::examination);
        s.route("/examination/score/student/([^/]+)", true, this::score);
        s.route("/examination/score/friend", true, this::score);
        s.route("/examination/failureRate/object/(?:student|friend)/statistic", true, this::objectRates);
        s.route("/examination/failureRate/subject/(?:student|friend)/statistic", true, this::subjectRates);
        s.route("/examination/question/get/([^/]+)", true, this::question);
        s.route("/examination/question/student/answers/count", true, this::answersCount);
        s.route("/examination/question/list/student", true, this::studentsByAnswer);
        s.route("/mistakeNotebook/question/add", true, this::collect);
        s.route("/examination/topics/customized/list/([^/]+)/([^/]+)", true, this::customizedList);
        s.route("/examination/topics/customized/add", true, this::customizedAdd);
        s.route("/examination/topics/customized/delete/([^/]+)", true, this::customizedDelete);
        s.route("/examination/topics/numbers/([^/]+)", true, this::topicNumbers);
        s.route("/examination/topics/customized/statistic/get", true, this::customizedStatistic);
    }


    // ================================================================ 考试、成绩

    /** GET /examination/get/{id}：{examination: 考试字段 + studentStatus（调用者在这次考试中的状态，不是考生时为 null）} */
    Object examination(Call c) {
        synchronized (store) {
            Store.Exam e = visible(c.me, c.m.group(1));
            if (e == null) return Endpoints.result("300001E");
            Row mine = rowOf(statistics.rows(e), c.me);
            JsonObject x = e.data.deepCopy();
            x.addProperty("studentStatus", mine == null ? null : mine.status);
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("examination", x);
            return o;
        }
    }

    /**
     * GET /examination/score/student/{id}, POST /examination/score/friend {examinationId, friendId}：
     * {examinationResult: {totalScore, classRanking, gradeRanking, avgScore, highestScore,
     * lowestScore（他所在班级的）, comment, lastRankings: [{date, classRanking, gradeRanking}]}}；
     * 历次排名为他已统计的考试中日期不晚于这次的，从早到晚。没有这个好友 300003E，考试未统计 300016E，
     * 他不在考试中或没有计分 300001E。
     */
    Object score(Call c) {
        synchronized (store) {
            Store.Account who = target(c);
            if (who == null) return Endpoints.result("300003E");
            String id = c.m.groupCount() > 0 ? c.m.group(1) : Endpoints.str(c.p, "examinationId");
            Store.Exam e = visible(who, id);
            if (e == null) return Endpoints.result("300001E");
            if (!"Y".equals(Endpoints.str(e.data, "statisticTiggered"))) return Endpoints.result("300016E");
            List<Row> rows = statistics.rows(e);
            Row r = rowOf(rows, who);
            if (r == null || !r.counted) return Endpoints.result("300001E");
            int n = 0;
            double sum = 0, max = 0, min = 0;
            for (Row o : rows) {
                if (!o.counted || !o.classId.equals(r.classId)) continue;
                max = n == 0 ? o.score : Math.max(max, o.score);
                min = n == 0 ? o.score : Math.min(min, o.score);
                n++;
                sum += o.score;
            }
            JsonObject j = new JsonObject();
            j.addProperty("totalScore", fmt(r.score));
            j.addProperty("classRanking", String.valueOf(rank(rows, r, true)));
            j.addProperty("gradeRanking", String.valueOf(rank(rows, r, false)));
            j.addProperty("avgScore", fmt(sum / n));
            j.addProperty("highestScore", fmt(max));
            j.addProperty("lowestScore", fmt(min));
            j.addProperty("comment", Endpoints.str(r.answer, "comment"));
            j.add("lastRankings", history(who, String.valueOf(Endpoints.str(e.data, "date"))));
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("examinationResult", j);
            return o;
        }
    }

    /** His ranks in each counted exam dated no later than this one, oldest first. */
    private JsonArray history(Store.Account who, String upTo) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Exam e : store.exams()) {
            String date = Endpoints.str(e.data, "date");
            if (e.deleted || date == null || date.compareTo(upTo) > 0
                    || !"Y".equals(Endpoints.str(e.data, "statisticTiggered"))) continue;
            List<Row> rows = statistics.rows(e);
            Row r = rowOf(rows, who);
            if (r == null || !r.counted) continue;
            JsonObject j = new JsonObject();
            j.addProperty("date", date.length() > 10 ? date.substring(0, 10) : date);
            j.addProperty("classRanking", String.valueOf(rank(rows, r, true)));
            j.addProperty("gradeRanking", String.valueOf(rank(rows, r, false)));
            list.add(j);
        }
        list.sort((a, b) -> a.get("date").getAsString().compareTo(b.get("date").getAsString()));
        JsonArray arr = new JsonArray();
        list.forEach(arr::add);
        return arr;
    }

    // ================================================================ 错误率

    /**
     * POST /examination/failureRate/object/student/statistic {examinationId, paperType} (friend: +
     * friendId)：{objFailureRatioInfo: {failureRateSummaries: [{paperType, questionFailureRates:
     * [{questionID, sequenceNo, standardAnswer (选项位码), studentAnswer (他的答案字母), subTotalOption1..8,
     * subTotalCorrect, failureRate}]}]}}，在考试所有班级的计分学生中统计（同老师的错误率）。
     */
    Object objectRates(Call c) {
        synchronized (store) {
            Object refused = refuse(c);
            if (refused != null) return refused;
            Store.Exam e = visible(target(c), Endpoints.str(c.p, "examinationId"));
            List<Row> rows = statistics.rows(e);
            Row mine = rowOf(rows, target(c));
            String[] std = ReadingEndpoints.standard(e);
            JsonArray list = new JsonArray();
            for (int no : numbers(e, false)) {
                int key = mask(std, no);
                int[] options = new int[8];
                int n = 0, correct = 0;
                for (Row r : rows) {
                    if (!r.counted) continue;
                    int m = mask(r.answer, no);
                    for (int b = 0; b < 8; b++) if ((m & (1 << b)) != 0) options[b]++;
                    n++;
                    if (key != 0 && key == m) correct++;
                }
                JsonObject j = new JsonObject();
                j.addProperty("questionID", e.id + "_" + no);
                j.addProperty("sequenceNo", String.valueOf(no));
                j.addProperty("standardAnswer", String.valueOf(key));
                j.addProperty("studentAnswer", letters(mask(mine.answer, no)));
                for (int b = 0; b < 8; b++) j.addProperty("subTotalOption" + (b + 1), options[b]);
                j.addProperty("subTotalCorrect", correct);
                j.addProperty("failureRate", n == 0 ? 0 : round((n - correct) / (double) n, 4).doubleValue());
                list.add(j);
            }
            JsonObject summary = new JsonObject();
            summary.addProperty("paperType", Endpoints.str(c.p, "paperType"));
            summary.add("questionFailureRates", list);
            JsonArray summaries = new JsonArray();
            summaries.add(summary);
            JsonObject info = new JsonObject();
            info.add("failureRateSummaries", summaries);
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("objFailureRatioInfo", info);
            return o;
        }
    }

    /**
     * POST /examination/failureRate/subject/student/statistic {examinationId} (friend: + friendId)：
     * 每个主观题 {topicScroeInfos: [{topicName, begin, end, standardScore, avgScore, highestScore,
     * lowestScore}]}，在考试所有班级的计分学生中统计。
     */
    Object subjectRates(Call c) {
        synchronized (store) {
            Object refused = refuse(c);
            if (refused != null) return refused;
            Store.Exam e = visible(target(c), Endpoints.str(c.p, "examinationId"));
            List<Row> rows = statistics.rows(e);
            JsonArray list = new JsonArray();
            for (JsonElement t : MarkingEndpoints.leaves(e)) {
                JsonObject topic = t.getAsJsonObject();
                if (type(topic) != 3) continue;
                int begin = MarkingEndpoints.toInt(Endpoints.str(topic, "topicBegin"));
                int n = 0;
                double sum = 0, max = 0, min = 0;
                for (Row r : rows) {
                    if (!r.counted) continue;
                    double s = subjective(r.answer, begin);
                    max = n == 0 ? s : Math.max(max, s);
                    min = n == 0 ? s : Math.min(min, s);
                    n++;
                    sum += s;
                }
                JsonObject j = new JsonObject();
                j.addProperty("topicName", Endpoints.str(topic, "topicName"));
                j.addProperty("begin", Endpoints.str(topic, "topicBegin"));
                j.addProperty("end", Endpoints.str(topic, "topicEnd"));
                j.addProperty("standardScore", fmt(ReadingEndpoints.number(topic, "topicPoint")));
                j.addProperty("avgScore", fmt(n == 0 ? 0 : sum / n));
                j.addProperty("highestScore", fmt(max));
                j.addProperty("lowestScore", fmt(min));
                list.add(j);
            }
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("topicScroeInfos", list);
            return o;
        }
    }

    /** Why a student statistic can't be served (no friend, no exam, not counted, no score), or null. */
    private Object refuse(Call c) {
        Store.Account who = target(c);
        if (who == null) return Endpoints.result("300003E");
        Store.Exam e = visible(who, Endpoints.str(c.p, "examinationId"));
        if (e == null) return Endpoints.result("300001E");
        if (!"Y".equals(Endpoints.str(e.data, "statisticTiggered")) || e.standardAnswers.size() == 0) {
            return Endpoints.result("300016E");
        }
        Row r = rowOf(statistics.rows(e), who);
        return r == null || !r.counted ? Endpoints.result("300001E") : null;
    }

    // ================================================================ 试题

    /**
     * GET /examination/question/get/{考试id_题号}：{question: {id, questionId, examinationId, seqNo,
     * type (题型 1 单选 2 多选 3 主观), questionText (null：没有存题目内容), standardAnswer, answer
     * (调用者的答案，字母), comment, favorited (在调用者错题本里 "1"), subTotalOption1..4}}。
     */
    Object question(Call c) {
        synchronized (store) {
            String[] q = c.m.group(1).split("_");
            Store.Exam e = q.length == 2 ? visible(c.me, q[0]) : null;
            if (e == null) return Endpoints.result("300001E");
            int no = MarkingEndpoints.toInt(q[1]);
            JsonObject topic = topicOf(e, no);
            if (topic == null) return Endpoints.result("300001E");
            List<Row> rows = statistics.rows(e);
            Row mine = rowOf(rows, c.me);
            String[] std = e.standardAnswers.size() == 0 ? new String[0] : ReadingEndpoints.standard(e);
            boolean objective = type(topic) != 3;
            String id = e.id + "_" + no;
            JsonObject j = new JsonObject();
            j.addProperty("id", id);
            j.addProperty("questionId", id);
            j.addProperty("examinationId", e.id);
            j.addProperty("seqNo", String.valueOf(no));
            j.addProperty("type", String.valueOf(type(topic)));
            j.addProperty("questionText", (String) null);
            j.addProperty("standardAnswer", objective ? letters(mask(std, no)) : null);
            j.addProperty("answer", objective && mine != null ? letters(mask(mine.answer, no)) : null);
            for (Store.Question sq : store.questions()) {
                if (sq.examId.equals(e.id) && sq.begin <= no && no <= sq.end) j.addProperty("comment", sq.comment);
            }
            j.addProperty("favorited", c.me.mistakeQuestionIds.contains(id) ? "1" : "0");
            if (objective) {
                int[] options = options(rows, no);
                for (int b = 0; b < 4; b++) j.addProperty("subTotalOption" + (b + 1), options[b]);
            }
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("question", j);
            return o;
        }
    }

    /** POST /examination/question/student/answers/count {examinationId, questionId}：{answersMap: {"A": 人数, ...}}（老师） */
    Object answersCount(Call c) {
        synchronized (store) {
            Object refused = refuseQuestion(c);
            if (refused != null) return refused;
            Store.Exam e = marking.exam(c, Endpoints.str(c.p, "examinationId"));
            int[] options = options(statistics.rows(e), number(c));
            JsonObject map = new JsonObject();
            for (int b = 0; b < 8; b++) if (options[b] > 0) map.addProperty(String.valueOf(LETTERS.charAt(b)), options[b]);
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("answersMap", map);
            return o;
        }
    }

    /** POST /examination/question/list/student {examinationId, questionId, answer}：选了这个选项的计分学生 {students: [{studentName}]}（老师） */
    Object studentsByAnswer(Call c) {
        synchronized (store) {
            Object refused = refuseQuestion(c);
            if (refused != null) return refused;
            String answer = Endpoints.str(c.p, "answer");
            if (answer == null || answer.length() != 1 || LETTERS.indexOf(answer) < 0) return Endpoints.result("000001E");
            Store.Exam e = marking.exam(c, Endpoints.str(c.p, "examinationId"));
            int no = number(c), bit = 1 << LETTERS.indexOf(answer);
            JsonArray students = new JsonArray();
            for (Row r : statistics.rows(e)) {
                if (!r.counted || (mask(r.answer, no) & bit) == 0) continue;
                JsonObject j = new JsonObject();
                j.addProperty("studentName", r.student.name);
                students.add(j);
            }
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("students", students);
            return o;
        }
    }

    /** A teacher's request about an objective question of his exam: the refusal, or null. */
    private Object refuseQuestion(Call c) {
        String id = Endpoints.str(c.p, "examinationId");
        if (id == null || Endpoints.str(c.p, "questionId") == null) return Endpoints.result("000001E");
        if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        Store.Exam e = marking.exam(c, id);
        if (e == null) return Endpoints.result("300001E");
        String[] q = Endpoints.str(c.p, "questionId").split("_");
        JsonObject topic = q.length == 2 && q[0].equals(e.id) ? topicOf(e, MarkingEndpoints.toInt(q[1])) : null;
        return topic == null || type(topic) == 3 ? Endpoints.result("300005E") : null;
    }

    private static int number(Call c) {
        return MarkingEndpoints.toInt(Endpoints.str(c.p, "questionId").split("_")[1]);
    }

    /**
     * POST /mistakeNotebook/question/add {mistakeNotebookId?, questionIds: [{id, tags}]}：把考试试题
     * 收进调用者的错题本（根目录）。试题须是他看得到的考试的题（300011E）。
     */
    Object collect(Call c) {
        synchronized (store) {
            if (Endpoints.str(c.p, "mistakeNotebookId") != null) return Endpoints.result("300010E");
            JsonArray ids = MarkingEndpoints.arr(c.p, "questionIds");
            if (ids.size() == 0) return Endpoints.result("000001E");
            List<String> found = new ArrayList<>();
            for (JsonElement x : ids) {
                String id = x.isJsonObject() ? Endpoints.str(x.getAsJsonObject(), "id") : null;
                String[] q = id == null ? new String[0] : id.split("_");
                Store.Exam e = q.length == 2 ? visible(c.me, q[0]) : null;
                if (e == null || topicOf(e, MarkingEndpoints.toInt(q[1])) == null) return Endpoints.result("300011E");
                found.add(id);
            }
            c.me.mistakeQuestionIds.addAll(found);
            return Endpoints.result(Endpoints.OK);
        }
    }

    // ================================================================ 专题

    /** GET /examination/topics/customized/list/{examinationId}/{paperType}：{customizedTopics: [{id, topicTypeName, begin, end}]} */
    Object customizedList(Call c) {
        synchronized (store) {
            if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
            Store.Exam e = marking.exam(c, c.m.group(1));
            if (e == null) return Endpoints.result("300001E");
            JsonArray list = new JsonArray();
            for (JsonObject t : e.customizedTopics) list.add(t.deepCopy());
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("customizedTopics", list);
            return o;
        }
    }

    /**
     * POST /examination/topics/customized/add {examinationId, begin, end, topicTypeName, paperType}：
     * {id}。起止须是考试的题号且 begin ≤ end（300004E）。
     */
    Object customizedAdd(Call c) {
        synchronized (store) {
            String id = Endpoints.str(c.p, "examinationId"), name = Endpoints.str(c.p, "topicTypeName");
            String begin = Endpoints.str(c.p, "begin"), end = Endpoints.str(c.p, "end");
            if (id == null || name == null || begin == null || end == null) return Endpoints.result("000001E");
            if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
            Store.Exam e = marking.exam(c, id);
            if (e == null) return Endpoints.result("300001E");
            int b = MarkingEndpoints.toInt(begin), en = MarkingEndpoints.toInt(end);
            List<Integer> all = numbers(e, true);
            if (b > en || !all.contains(b) || !all.contains(en)) return Endpoints.result("300004E");
            JsonObject t = new JsonObject();
            t.addProperty("id", store.newId());
            t.addProperty("topicTypeName", name);
            t.addProperty("begin", b);
            t.addProperty("end", en);
            e.customizedTopics.add(t);
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.addProperty("id", t.get("id").getAsString());
            return o;
        }
    }

    /** GET /examination/topics/customized/delete/{id}：没有这个专题（或不是他考试的）400001E */
    Object customizedDelete(Call c) {
        synchronized (store) {
            if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
            for (Store.Exam x : store.exams()) {
                Store.Exam e = marking.exam(c, x.id);
                if (e != null && e.customizedTopics.removeIf(t -> c.m.group(1).equals(Endpoints.str(t, "id")))) {
                    return Endpoints.result(Endpoints.OK);
                }
            }
            return Endpoints.result("400001E");
        }
    }

    /**
     * GET /examination/topics/numbers/{examinationId}：{topicNumbers: [{topicNo, flag}]}，从小到大；
     * 跨几个题号的主观题只有起止两个号，起号 flag "1"、止号 flag "2"（专题不能从止号开始、在起号结束）。
     */
    Object topicNumbers(Call c) {
        synchronized (store) {
            if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
            Store.Exam e = marking.exam(c, c.m.group(1));
            if (e == null) return Endpoints.result("300001E");
            JsonArray list = new JsonArray();
            for (int no : numbers(e, true)) {
                JsonObject topic = topicOf(e, no);
                int b = MarkingEndpoints.toInt(Endpoints.str(topic, "topicBegin"));
                int en = MarkingEndpoints.toInt(Endpoints.str(topic, "topicEnd"));
                JsonObject j = new JsonObject();
                j.addProperty("topicNo", String.valueOf(no));
                j.addProperty("flag", type(topic) != 3 || b == en ? null : no == b ? "1" : "2");
                list.add(j);
            }
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("topicNumbers", list);
            return o;
        }
    }

    /**
     * POST /examination/topics/customized/statistic/get {examinationId, paperType, customizedTopicId}：
     * 每个有计分学生的班级 {customizedTopicScores: [{className, avgScore, highestScore, lowestScore}]
     * （专题内各题得分之和），customizedTopicCorrectRates: [{className, questionCorrectRates:
     * [{questionNo, correctRate ("75%")}]}]（专题内的客观题）}。没有这个专题 400001E。
     */
    Object customizedStatistic(Call c) {
        synchronized (store) {
            if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
            Store.Exam e = marking.exam(c, Endpoints.str(c.p, "examinationId"));
            if (e == null) return Endpoints.result("300001E");
            JsonObject topic = null;
            for (JsonObject t : e.customizedTopics) {
                if (t.get("id").getAsString().equals(Endpoints.str(c.p, "customizedTopicId"))) topic = t;
            }
            if (topic == null) return Endpoints.result("400001E");
            int begin = topic.get("begin").getAsInt(), end = topic.get("end").getAsInt();
            String[] std = e.standardAnswers.size() == 0 ? new String[0] : ReadingEndpoints.standard(e);
            List<Row> rows = statistics.rows(e);
            JsonArray scores = new JsonArray(), rates = new JsonArray();
            for (JsonElement k : MarkingEndpoints.arr(e.data, "classes")) {
                String classId = Endpoints.str(k.getAsJsonObject(), "id");
                int n = 0;
                double sum = 0, max = 0, min = 0;
                List<Row> counted = new ArrayList<>();
                for (Row r : rows) {
                    if (!r.counted || !r.classId.equals(classId)) continue;
                    counted.add(r);
                    double s = 0;
                    for (int no = begin; no <= end; no++) s += points(e, std, r.answer, no);
                    max = n == 0 ? s : Math.max(max, s);
                    min = n == 0 ? s : Math.min(min, s);
                    n++;
                    sum += s;
                }
                if (n == 0) continue;
                String className = Endpoints.str(k.getAsJsonObject(), "name");
                JsonObject j = new JsonObject();
                j.addProperty("className", className);
                j.addProperty("avgScore", round(sum / n, 2).floatValue());
                j.addProperty("highestScore", round(max, 2).floatValue());
                j.addProperty("lowestScore", round(min, 2).floatValue());
                scores.add(j);
                JsonArray questions = new JsonArray();
                for (int no : numbers(e, false)) {
                    if (no < begin || no > end) continue;
                    int key = mask(std, no), correct = 0;
                    for (Row r : counted) if (key != 0 && key == mask(r.answer, no)) correct++;
                    JsonObject q = new JsonObject();
                    q.addProperty("questionNo", String.valueOf(no));
                    q.addProperty("correctRate", fmt(correct * 100.0 / n) + "%");
                    questions.add(q);
                }
                JsonObject r = new JsonObject();
                r.addProperty("className", className);
                r.add("questionCorrectRates", questions);
                rates.add(r);
            }
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("customizedTopicScores", scores);
            o.add("customizedTopicCorrectRates", rates);
            return o;
        }
    }

    // ================================================================ helpers (call inside synchronized (store))

    /** The caller, or the friend named in friendId (null when not his friend). */
    private Store.Account target(Call c) {
        String friendId = Endpoints.str(c.p, "friendId");
        if (friendId == null) return c.me;
        return "0".equals(c.me.friends.get(friendId)) ? store.account(friendId) : null;
    }

    /** The exam with this id that the account teaches or sits (his roster row), or null. */
    private Store.Exam visible(Store.Account a, String id) {
        for (Store.Exam e : store.exams()) {
            if (!e.id.equals(id) || e.deleted) continue;
            if (e.creatorId.equals(a.id) || e.teacherIds.contains(a.id) || Endpoints.studentOf(store, e, a) != null) return e;
        }
        return null;
    }

    /** The account's row among the exam's students, or null. */
    private static Row rowOf(List<Row> rows, Store.Account a) {
        for (Row r : rows) if (a != null && a.id.equals(r.student.userId)) return r;
        return null;
    }

    /** Competition rank of a counted row, in his class or among all the exam's classes. */
    private static int rank(List<Row> rows, Row r, boolean inClass) {
        int rank = 1;
        for (Row o : rows) {
            if (o.counted && o.score > r.score && (!inClass || o.classId.equals(r.classId))) rank++;
        }
        return rank;
    }

    /** The exam's question numbers, ascending: objective ones, or (all) every number of every topic. */
    private static List<Integer> numbers(Store.Exam e, boolean all) {
        List<Integer> numbers = new ArrayList<>();
        for (JsonElement t : MarkingEndpoints.leaves(e)) {
            JsonObject topic = t.getAsJsonObject();
            if (!all && type(topic) == 3) continue;
            int begin = MarkingEndpoints.toInt(Endpoints.str(topic, "topicBegin"));
            int end = MarkingEndpoints.toInt(Endpoints.str(topic, "topicEnd"));
            if (type(topic) == 3 && begin != end) {
                for (int i : new int[] {begin, end}) if (!numbers.contains(i)) numbers.add(i);
                continue;
            }
            for (int i = begin; i <= end; i++) if (!numbers.contains(i)) numbers.add(i);
        }
        numbers.sort(null);
        return numbers;
    }

    /** The topic row holding question number no, or null. */
    private static JsonObject topicOf(Store.Exam e, int no) {
        for (JsonElement t : MarkingEndpoints.leaves(e)) {
            JsonObject topic = t.getAsJsonObject();
            if (MarkingEndpoints.toInt(Endpoints.str(topic, "topicBegin")) <= no
                    && no <= MarkingEndpoints.toInt(Endpoints.str(topic, "topicEnd"))) return topic;
        }
        return null;
    }

    private static int type(JsonObject topic) {
        return MarkingEndpoints.toInt(Endpoints.str(topic, "topicType"));
    }

    /** Points earned on number no, as ReadingEndpoints.grade counts them. */
    private static double points(Store.Exam e, String[] std, JsonObject answer, int no) {
        JsonObject topic = topicOf(e, no);
        if (topic == null) return 0;
        if (type(topic) == 3) {
            return MarkingEndpoints.toInt(Endpoints.str(topic, "topicBegin")) == no ? subjective(answer, no) : 0;
        }
        int a = mask(std, no), b = mask(answer, no);
        if (a != 0 && a == b) return ReadingEndpoints.number(topic, "topicPoint");
        if (type(topic) != 1 && a != 0 && b != 0 && (a & b) == b) return ReadingEndpoints.number(topic, "topicPartPoint");
        return 0;
    }

    private static double subjective(JsonObject answer, int begin) {
        String[] sub = String.valueOf(Endpoints.str(answer, "subjectAnswers")).split(",");
        return round(ReadingEndpoints.number(sub, begin), 2).doubleValue();
    }

    /** How many counted students chose each option (A..H) of number no. */
    private static int[] options(List<Row> rows, int no) {
        int[] options = new int[8];
        for (Row r : rows) {
            if (!r.counted) continue;
            int m = mask(r.answer, no);
            for (int b = 0; b < 8; b++) if ((m & (1 << b)) != 0) options[b]++;
        }
        return options;
    }

    private static int mask(String[] list, int no) {
        return (int) ReadingEndpoints.number(list, no) & 0xFF;
    }

    private static int mask(JsonObject answer, int no) {
        return mask(String.valueOf(Endpoints.str(answer, "objectAnswers")).split(","), no);
    }

    /** An option mask as letters: 5 → "AC". */
    private static String letters(int mask) {
        StringBuilder sb = new StringBuilder();
        for (int b = 0; b < 8; b++) if ((mask & (1 << b)) != 0) sb.append(LETTERS.charAt(b));
        return sb.toString();
    }
}
