/*
 * Stands in for the app's server (see ReplacementServer): the older screens' mistake notebook
 * (students, /mistakeNotebook/*), question library (teachers, /questionLib/*) and an exam's
 * question list (TopicListActivity). A question is an objective question of an exam, with id
 * "<exam id>_<number>" (as StudentStatisticsEndpoints has it); its standard answer, the counts of
 * each option chosen, the asker's own answer and its tag (the topic it belongs to: id and name are
 * the topic's name) are computed from the stored exam. The notebook is Account.mistakeQuestionIds
 * (a student collects through StudentStatisticsEndpoints), the library Account.questionLibIds; both
 * are served as one book per exam subject, whose id is the subject's name. Only the root book is
 * collected into (a book id answers 300006E, as the notebook's 300010E). A student reaches an exam
 * through a class student that joined with his account (Store.Student.userId); a teacher as
 * MarkingEndpoints does.
 */
package com.lanrimex.yeah100.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanrimex.yeah100.server.ReplacementServer.Call;
import com.lanrimex.yeah100.server.Store.Account;

final class NotebookEndpoints {

    private static final String LETTERS = "ABCDEFGH";

    private final Store store;
    private final MarkingEndpoints marking;

    NotebookEndpoints(Store store, MarkingEndpoints marking) {
        this.store = store;
        this.marking = marking;
    }

    /** Registers this file's routes on the server. */
    void routes(ReplacementServer s) {
        s.route("/examination/question/teacher/get/([^/]+)/([^/]+)", true, this::teacherQuestions);
        s.route("/examination/question/student/list", true, c -> examQuestions(c, c.me));
        s.route("/examination/question/friend/list", true, c -> {
            Account f = friend(c, Endpoints.str(c.p, "friendId"));
            return f == null ? Endpoints.result("300003E") : examQuestions(c, f);
        });
        s.route("/mistakeNotebook/list", true, c -> books(c, c.me, false));
        s.route("/mistakeNotebook/list/([^/]+)", true, c -> {
            Account f = friend(c, c.m.group(1));
            return f == null ? Endpoints.result("300014E") : books(c, f, false);
        });
        s.route("/questionLib/list", true, c -> books(c, c.me, true));
        s.route("/mistakeNotebook/question/list", true, c -> questions(c, c.me, false));
        s.route("/mistakeNotebook/question/list/friend", true, c -> {
            Account f = friend(c, Endpoints.str(c.p, "friendId"));
            return f == null ? Endpoints.result("300014E") : questions(c, f, false);
        });
        s.route("/questionLib/question/list", true, c -> questions(c, c.me, true));
        s.route("/questionLib/question/add", true, this::libAdd);
        s.route("/mistakeNotebook/question/delete", true, c -> delete(c, false));
        s.route("/questionLib/question/delete", true, c -> delete(c, true));
    }

    // ================================================================ an exam's questions

    /** GET /examination/question/teacher/get/{id}/{paperType}：{examinationDetails: [题目]}，老师的考试 */
    Object teacherQuestions(Call c) {
        if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        synchronized (store) {
            Store.Exam e = marking.exam(c, c.m.group(1));
            if (e == null) return Endpoints.result("300001E");
            return examDetails(e, c.me, true);
        }
    }

    /** POST /examination/question/student/list (或 /friend/list {friendId}，看好友的) {examinationId}：该生所在班级的考试 */
    private Object examQuestions(Call c, Account who) {
        String id = Endpoints.str(c.p, "examinationId");
        if (id == null) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Exam e = Endpoints.studentExam(store, id, who);
            if (e == null) return Endpoints.result(who == c.me ? "300001E" : "300003E");
            return examDetails(e, who, false);
        }
    }

    private JsonObject examDetails(Store.Exam e, Account who, boolean lib) {
        JsonArray list = new JsonArray();
        for (int no : objectiveNumbers(e)) list.add(question(e, no, who, lib));
        JsonObject o = Endpoints.result(Endpoints.OK);
        o.add("examinationDetails", list);
        return o;
    }

    // ================================================================ books and their questions

    /** {mistakeNotebooks 或 questionLibs: [{id (科目), name, subMistakeNotebooks/subQuestionLibs: [], tags: 收藏的题的题型}]} */
    private Object books(Call c, Account owner, boolean lib) {
        if (lib && !c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        JsonArray list = new JsonArray();
        synchronized (store) {
            Set<String> subjects = new LinkedHashSet<>();
            for (Store.Exam e : collected(owner, lib)) subjects.add(subject(e));
            for (String subject : subjects) {
                Set<String> tags = new LinkedHashSet<>();
                for (String id : ids(owner, lib)) {
                    Store.Exam e = exam(id);
                    if (e != null && subject(e).equals(subject)) tags.add(topicName(e, number(id)));
                }
                JsonObject j = new JsonObject();
                j.addProperty("id", subject);
                j.addProperty("name", subject);
                j.add(lib ? "subQuestionLibs" : "subMistakeNotebooks", new JsonArray());
                j.add("tags", tags(tags));
                list.add(j);
            }
        }
        JsonObject o = Endpoints.result(Endpoints.OK);
        o.add(lib ? "questionLibs" : "mistakeNotebooks", list);
        return o;
    }

    /**
     * {mistakeNotebookId 或 questionLibId?, tagIds?（有其一即可）, startIndex, selectedCount, friendId?}：
     * {totalCount, questions: [题目 + mistakeNotebookId/questionLibId 及其 RootName（科目）]}，按收藏先后。
     */
    private Object questions(Call c, Account owner, boolean lib) {
        if (lib && !c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        String book = Endpoints.str(c.p, lib ? "questionLibId" : "mistakeNotebookId");
        Set<String> tagIds = new HashSet<>();
        for (JsonElement t : MarkingEndpoints.arr(c.p, "tagIds")) tagIds.add(t.getAsString());
        int start = Math.max(0, MarkingEndpoints.toInt(Endpoints.str(c.p, "startIndex")));
        int count = MarkingEndpoints.toInt(Endpoints.str(c.p, "selectedCount"));
        JsonArray page = new JsonArray();
        int total = 0;
        synchronized (store) {
            if (book != null && !hasBook(owner, lib, book)) return Endpoints.result(lib ? "300006E" : "300010E");
            for (String id : ids(owner, lib)) {
                Store.Exam e = exam(id);
                if (e == null || (book != null && !subject(e).equals(book))) continue;
                if (!tagIds.isEmpty() && !tagIds.contains(topicName(e, number(id)))) continue;
                if (total++ < start || (count > 0 && page.size() >= count)) continue;
                JsonObject j = question(e, number(id), owner, lib);
                j.addProperty(lib ? "questionLibId" : "mistakeNotebookId", subject(e));
                j.addProperty(lib ? "questionLibRootName" : "mistakeNotebookRootName", subject(e));
                j.addProperty("favorited", "1");
                page.add(j);
            }
        }
        JsonObject o = Endpoints.result(Endpoints.OK);
        o.addProperty("totalCount", total);
        o.add("questions", page);
        return o;
    }

    /**
     * POST /questionLib/question/add {questionLibId?, questionIds: [{id, tags: [{id}]}]}：收入题库（只有根，
     * 带题库 id 300006E）；不是自己考试的题 300007E，题目没有的标签 300008E。
     */
    Object libAdd(Call c) {
        if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        if (Endpoints.str(c.p, "questionLibId") != null) return Endpoints.result("300006E");
        JsonArray ids = MarkingEndpoints.arr(c.p, "questionIds");
        if (ids.size() == 0) return Endpoints.result("000001E");
        synchronized (store) {
            List<String> found = new ArrayList<>();
            for (JsonElement x : ids) {
                String id = Endpoints.str(x.getAsJsonObject(), "id");
                String[] q = id == null ? new String[0] : id.split("_");
                Store.Exam e = q.length == 2 ? marking.exam(c, q[0]) : null;
                if (e == null || !objectiveNumbers(e).contains(number(id))) return Endpoints.result("300007E");
                for (JsonElement t : MarkingEndpoints.arr(x.getAsJsonObject(), "tags")) {
                    if (!Endpoints.str(t.getAsJsonObject(), "id").equals(topicName(e, number(id)))) {
                        return Endpoints.result("300008E");
                    }
                }
                found.add(id);
            }
            c.me.questionLibIds.addAll(found);
        }
        return Endpoints.result(Endpoints.OK);
    }

    /**
     * {mistakeNotebookIds 或 questionLibIds: [{mistakeNotebookId/questionLibId, questionIds: [{id}]}]}：
     * 没有这本 300010E/300006E，本里没有这题 300011E/300007E；都对才删。
     */
    private Object delete(Call c, boolean lib) {
        if (lib && !c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        String key = lib ? "questionLib" : "mistakeNotebook";
        JsonArray groups = MarkingEndpoints.arr(c.p, key + "Ids");
        if (groups.size() == 0) return Endpoints.result("000001E");
        synchronized (store) {
            List<String> gone = new ArrayList<>();
            for (JsonElement g : groups) {
                String book = Endpoints.str(g.getAsJsonObject(), key + "Id");
                if (book == null || !hasBook(c.me, lib, book)) return Endpoints.result(lib ? "300006E" : "300010E");
                for (JsonElement x : MarkingEndpoints.arr(g.getAsJsonObject(), "questionIds")) {
                    String id = Endpoints.str(x.getAsJsonObject(), "id");
                    Store.Exam e = ids(c.me, lib).contains(id) ? exam(id) : null;
                    if (e == null || !subject(e).equals(book)) return Endpoints.result(lib ? "300007E" : "300011E");
                    gone.add(id);
                }
            }
            ids(c.me, lib).removeAll(gone);
        }
        return Endpoints.result(Endpoints.OK);
    }

    // ================================================================ helpers (inside synchronized (store))

    /** An accepted friend of the caller with this id, or null. */
    private Account friend(Call c, String id) {
        synchronized (store) {
            return id != null && FriendEndpoints.FRIEND.equals(c.me.friends.get(id)) ? store.account(id) : null;
        }
    }

    private static Set<String> ids(Account owner, boolean lib) {
        return lib ? owner.questionLibIds : owner.mistakeQuestionIds;
    }

    /** The exams of the owner's collected questions (one per question, in collecting order). */
    private List<Store.Exam> collected(Account owner, boolean lib) {
        List<Store.Exam> list = new ArrayList<>();
        for (String id : ids(owner, lib)) if (exam(id) != null) list.add(exam(id));
        return list;
    }

    private boolean hasBook(Account owner, boolean lib, String subject) {
        for (Store.Exam e : collected(owner, lib)) if (subject(e).equals(subject)) return true;
        return false;
    }

    /** The exam of a question id "<exam id>_<number>", or null. */
    private Store.Exam exam(String id) {
        String[] q = id == null ? new String[0] : id.split("_");
        if (q.length != 2) return null;
        for (Store.Exam e : store.exams()) if (e.id.equals(q[0]) && !e.deleted) return e;
        return null;
    }

    private static int number(String id) {
        return MarkingEndpoints.toInt(id.substring(id.indexOf('_') + 1));
    }

    /** A question as entity/QuestionDetails: the standard, each option's count, who's answer, favorited in his book. */
    private JsonObject question(Store.Exam e, int no, Account who, boolean lib) {
        String[] std = e.standardAnswers.size() == 0 ? new String[0] : ReadingEndpoints.standard(e);
        int[] options = new int[8];
        for (JsonElement k : MarkingEndpoints.arr(e.data, "classes")) {
            Store.Clazz z = store.clazz(Endpoints.str(k.getAsJsonObject(), "rosterClassId"));
            if (z == null) continue;
            for (Store.Student s : z.students) {
                int mask = mask(e, s, no);
                for (int b = 0; b < 8; b++) if ((mask & (1 << b)) != 0) options[b]++;
            }
        }
        Store.Student mine = lib ? null : Endpoints.studentOf(store, e, who);
        String id = e.id + "_" + no, tag = topicName(e, no);
        JsonObject j = new JsonObject();
        j.addProperty("id", id);
        j.addProperty("questionId", id);
        j.addProperty("examinationId", e.id);
        j.addProperty("seqNo", String.valueOf(no));
        j.addProperty("type", String.valueOf(MarkingEndpoints.toInt(Endpoints.str(topic(e, no), "topicType"))));
        j.addProperty("standardAnswer", letters((int) ReadingEndpoints.number(std, no) & 0xFF));
        j.addProperty("answer", mine == null ? null : letters(mask(e, mine, no)));
        for (int b = 0; b < 4; b++) j.addProperty("subTotalOption" + (b + 1), options[b]);
        j.addProperty("favorited", ids(who, lib).contains(id) ? "1" : "0");
        Set<String> tags = new LinkedHashSet<>();
        if (tag != null) tags.add(tag);
        j.add("tags", tags(tags));
        return j;
    }

    /** The option mask a counted student (status I or C) answered to question no; 0 otherwise. */
    private static int mask(Store.Exam e, Store.Student s, int no) {
        JsonObject st = MarkingEndpoints.student(e, s);
        String status = Endpoints.str(st, "status");
        if (!"I".equals(status) && !"C".equals(status) || !st.get("answer").isJsonObject()) return 0;
        String[] obj = String.valueOf(Endpoints.str(st.getAsJsonObject("answer"), "objectAnswers")).split(",");
        return (int) ReadingEndpoints.number(obj, no) & 0xFF;
    }

    private static String letters(int mask) {
        StringBuilder sb = new StringBuilder();
        for (int b = 0; b < 8; b++) if ((mask & (1 << b)) != 0) sb.append(LETTERS.charAt(b));
        return sb.toString();
    }

    /** Tags [{id, name}]: a topic's name is both. */
    private static JsonArray tags(Set<String> names) {
        JsonArray a = new JsonArray();
        for (String t : names) {
            JsonObject j = new JsonObject();
            j.addProperty("id", t);
            j.addProperty("name", t);
            a.add(j);
        }
        return a;
    }

    private static String subject(Store.Exam e) {
        String s = Endpoints.str(e.data, "subject");
        return s == null ? "其他" : s;
    }

    /** The objective topic (type 1 or 2) holding question no, or null. */
    private static JsonObject topic(Store.Exam e, int no) {
        for (JsonElement t : MarkingEndpoints.leaves(e)) {
            JsonObject topic = t.getAsJsonObject();
            int type = MarkingEndpoints.toInt(Endpoints.str(topic, "topicType"));
            if (type != 3 && MarkingEndpoints.toInt(Endpoints.str(topic, "topicBegin")) <= no
                    && no <= MarkingEndpoints.toInt(Endpoints.str(topic, "topicEnd"))) return topic;
        }
        return null;
    }

    private static String topicName(Store.Exam e, int no) {
        JsonObject t = topic(e, no);
        return t == null ? null : Endpoints.str(t, "topicName");
    }

    private static List<Integer> objectiveNumbers(Store.Exam e) {
        List<Integer> numbers = new ArrayList<>();
        for (JsonElement t : MarkingEndpoints.leaves(e)) {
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
}
