/*
 * Stands in for the app's server (see ReplacementServer): the endpoints of the marking screen's
 * first tabs (MarkingMenuActivity: 基础信息, 题型设置, 标准答案) and of the exam card's "阅卷":
 * creating an exam and editing its basic info, the teacher's classes, the @-teacher records and
 * the user search, topics, standard answers, the aggregate read and the marking status. Every exam
 * has one lastModifiedTime (epoch ms, in Exam.data), renewed on each change; an upload that sends
 * another value is refused with 777777E.
 */
package com.lanrimex.yeah100.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanrimex.yeah100.server.ReplacementServer.Call;
import com.lanrimex.yeah100.server.Store.Account;

final class MarkingEndpoints {

    private final Store store;

    MarkingEndpoints(Store store) {
        this.store = store;
    }

    /** Registers this file's routes on the server. */
    void routes(ReplacementServer s) {
        s.route("/examination/creation", true, this::create);
        s.route("/examination/basicinfo/create", true, this::basicCreate);
        s.route("/examination/basicinfo/get/([^/]+)", true, this::basicGet);
        s.route("/examination/basicinfo/update", true, this::basicUpdate);
        s.route("/class/list", true, this::classList);
        s.route("/examination/share/teacher/record/list", true, this::shareList);
        s.route("/examination/share/teacher/record/delete", true, this::shareDelete);
        s.route("/userSetting/search", true, this::search);
        s.route("/examination/topics/get/([^/]+)", true, this::topicsGet);
        s.route("/examination/topics/upload", true, this::topicsUpload);
        s.route("/examination/topics/getAllSubTopics/([^/]+)", true, this::leafTopics);
        s.route("/examination/([^/]+)/last/questionType/information", true, this::lastTopics);
        s.route("/examination/aggregate/get", true, this::aggregate);
        s.route("/examination/standardanswers/upload", true, this::standardUpload);
        s.route("/examination/check/status/([^/]+)", true, this::checkStatus);
    }

    // ================================================================ 基础信息

    /**
     * POST /examination/creation {examName, examTime, examSubject, classeIdList, teacherIdList,
     * isAuto}：创建者为调用者，teacherIdList 为被 @ 的老师。答 {examinationId, lastModifiedTime}；
     * 失败时带 errorMessage（FragmentExamCreate 显示它）。
     */
    Object create(Call c) {
        if (!c.me.roles.contains(Store.TEACHER)) return fail("000012E", "没有访问权限");
        String name = Endpoints.str(c.p, "examName"), date = Endpoints.str(c.p, "examTime");
        String subject = Endpoints.str(c.p, "examSubject"), isAuto = Endpoints.str(c.p, "isAuto");
        if (name == null || date == null || subject == null) return fail("000001E", "参数中有空值");
        List<String> teacherIds = ids(c.p, "teacherIdList");
        synchronized (store) {
            JsonArray classes = examClasses(ids(c.p, "classeIdList"));
            if (classes == null) return fail("200001E", "班级不存在");
            if (!accountsExist(teacherIds)) return fail("200004E", "用户名不存在");
            Store.Exam e = newExam(c.me, isAuto == null ? "N" : isAuto);
            e.data.addProperty("name", name);
            e.data.addProperty("date", date);
            e.data.addProperty("subject", subject);
            e.data.add("classes", classes);
            setTeachers(c.me, e, teacherIds);
            JsonObject o = ok(e);
            o.addProperty("examinationId", e.id);
            return o;
        }
    }

    /** GET /examination/basicinfo/create：一个还没有基础信息的考试 {examinationId, lastModifiedTime} */
    Object basicCreate(Call c) {
        if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        synchronized (store) {
            Store.Exam e = newExam(c.me, "N");
            JsonObject o = ok(e);
            o.addProperty("examinationId", e.id);
            return o;
        }
    }

    /**
     * GET /examination/basicinfo/get/{id}：{examination: {id, name, subject, date, classes:[{id,
     * rosterClassId, name, size}], teacherUsers:[{userId, userName, nickName, imageId}],
     * lastModifiedTime}}
     */
    Object basicGet(Call c) {
        synchronized (store) {
            Store.Exam e = exam(c, c.m.group(1));
            if (e == null) return Endpoints.result("300001E");
            JsonObject x = new JsonObject();
            for (String k : new String[] {"id", "name", "subject", "date", "lastModifiedTime"}) {
                if (e.data.has(k)) x.add(k, e.data.get(k));
            }
            JsonArray classes = new JsonArray();
            for (JsonElement k : arr(e.data, "classes")) {
                JsonObject j = k.getAsJsonObject().deepCopy();
                Store.Clazz z = store.clazz(Endpoints.str(j, "rosterClassId"));
                if (z != null) j.addProperty("size", z.students.size());
                classes.add(j);
            }
            x.add("classes", classes);
            JsonArray teachers = new JsonArray();
            for (String id : e.teacherIds) {
                Account a = store.account(id);
                if (a != null) teachers.add(teacher(a));
            }
            x.add("teacherUsers", teachers);
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.add("examination", x);
            return o;
        }
    }

    /**
     * POST /examination/basicinfo/update {id, name, subject, date, classes:[{id, rosterClassId}],
     * userIds, lastModifiedTime}：只有创建者能移除被 @ 的老师（300021E）。答 {lastModifiedTime}
     */
    Object basicUpdate(Call c) {
        String id = Endpoints.str(c.p, "id"), name = Endpoints.str(c.p, "name");
        String subject = Endpoints.str(c.p, "subject"), date = Endpoints.str(c.p, "date");
        if (id == null || name == null || subject == null || date == null) return Endpoints.result("000001E");
        List<String> classIds = new ArrayList<>();
        for (JsonElement k : arr(c.p, "classes")) {
            JsonObject j = k.isJsonObject() ? k.getAsJsonObject() : new JsonObject();
            String roster = Endpoints.str(j, "rosterClassId");
            classIds.add(roster != null ? roster : Endpoints.str(j, "id"));
        }
        List<String> teacherIds = ids(c.p, "userIds");
        synchronized (store) {
            Store.Exam e = exam(c, id);
            if (e == null) return Endpoints.result("300001E");
            if (stale(c, e)) return Endpoints.result("777777E");
            if (!e.creatorId.equals(c.me.id) && !teacherIds.containsAll(e.teacherIds)) {
                return Endpoints.result("300021E");
            }
            JsonArray classes = examClasses(classIds);
            if (classes == null) return Endpoints.result("200001E");
            if (!accountsExist(teacherIds)) return Endpoints.result("200004E");
            e.data.addProperty("name", name);
            e.data.addProperty("subject", subject);
            e.data.addProperty("date", date);
            e.data.add("classes", classes);
            setTeachers(c.me, e, teacherIds);
            touch(e);
            return ok(e);
        }
    }

    /**
     * GET /class/list：调用者创建或关注的班级 {classes:[{id, rosterClassId, name, sharingNo, size,
     * createTime, imagePath}]}（ClassEndpoints.classJson）
     */
    Object classList(Call c) {
        if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        JsonArray arr = new JsonArray();
        synchronized (store) {
            for (Store.Clazz k : store.classes()) {
                if (k.teacherIds.contains(c.me.id)) arr.add(ClassEndpoints.classJson(c, k));
            }
        }
        JsonObject o = Endpoints.result(Endpoints.OK);
        o.add("classes", arr);
        return o;
    }

    // ================================================================ 共享老师（@老师）

    /** GET /examination/share/teacher/record/list：调用者 @ 过的老师 {shareTeacherRecords:[Teacher]} */
    Object shareList(Call c) {
        JsonArray arr = new JsonArray();
        synchronized (store) {
            for (String id : c.me.sharedTeacherIds) {
                Account a = store.account(id);
                if (a != null) arr.add(teacher(a));
            }
        }
        JsonObject o = Endpoints.result(Endpoints.OK);
        o.add("shareTeacherRecords", arr);
        return o;
    }

    /** POST /examination/share/teacher/record/delete {ids: [老师的账号 id]}：从调用者的记录中移除 */
    Object shareDelete(Call c) {
        if (!c.p.has("ids") || !c.p.get("ids").isJsonArray()) return Endpoints.result("000001E");
        synchronized (store) {
            c.me.sharedTeacherIds.removeAll(ids(c.p, "ids"));
        }
        return Endpoints.result(Endpoints.OK);
    }

    /**
     * POST /userSetting/search {condition, startIndex, selectedCount}：用户名或昵称含 condition、或
     * 手机号或邮箱等于它的账号（包括调用者自己，由 app 排除）；selectedCount 为 0 或没有时不分页。
     * 答 {userInfos:[{id, name, nickName, imageId, motto, role, status}]}，有 TEACHER 身份的 role 为
     * TEACHER，status 为与调用者的好友状态（见 FriendEndpoints，不相识时为 null）。
     */
    Object search(Call c) {
        String q = Endpoints.str(c.p, "condition");
        if (q == null) return Endpoints.result("000001E");
        List<JsonObject> found = new ArrayList<>();
        synchronized (store) {
            for (Account a : store.accounts()) {
                if (!contains(a.userName, q) && !contains(a.nickName, q) && !q.equals(a.phoneNo)
                        && !q.equalsIgnoreCase(String.valueOf(a.email))) continue;
                JsonObject j = userJson(a);
                j.addProperty("status", c.me.friends.get(a.id));
                found.add(j);
            }
        }
        int start = Math.max(0, toInt(Endpoints.str(c.p, "startIndex")));
        int count = toInt(Endpoints.str(c.p, "selectedCount"));
        JsonArray page = new JsonArray();
        for (int i = start; i < found.size() && (count <= 0 || i < start + count); i++) page.add(found.get(i));
        JsonObject o = Endpoints.result(Endpoints.OK);
        o.add("userInfos", page);
        return o;
    }

    // ================================================================ 题型

    /** GET /examination/topics/get/{id}：{topics, lastModifiedTime} */
    Object topicsGet(Call c) {
        synchronized (store) {
            Store.Exam e = exam(c, c.m.group(1));
            if (e == null) return Endpoints.result("300001E");
            JsonObject o = ok(e);
            o.add("topics", e.topics.deepCopy());
            return o;
        }
    }

    /** GET /examination/topics/getAllSubTopics/{id}：末端题目（自动出题考试为各小题，否则为题型行） */
    Object leafTopics(Call c) {
        synchronized (store) {
            Store.Exam e = exam(c, c.m.group(1));
            if (e == null) return Endpoints.result("300001E");
            JsonObject o = ok(e);
            o.add("topics", leaves(e));
            return o;
        }
    }

    /** 末端题目（自动出题考试为各小题，否则为题型行），一份拷贝 */
    static JsonArray leaves(Store.Exam e) {
        JsonArray leaves = new JsonArray();
        if ("Y".equals(Endpoints.str(e.data, "isAuto"))) {
            for (JsonElement group : e.subTopics) leaves.addAll(group.getAsJsonArray().deepCopy());
        } else {
            leaves = e.topics.deepCopy();
        }
        return leaves;
    }

    /** POST /examination/topics/upload {examinationId, topics, lastModifiedTime}：替换题型列表 */
    Object topicsUpload(Call c) {
        String id = Endpoints.str(c.p, "examinationId");
        if (id == null || !c.p.has("topics") || !c.p.get("topics").isJsonArray()) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Exam e = exam(c, id);
            if (e == null) return Endpoints.result("300001E");
            if (stale(c, e)) return Endpoints.result("777777E");
            e.topics = c.p.getAsJsonArray("topics").deepCopy();
            touch(e);
            return ok(e);
        }
    }

    /**
     * GET /examination/{examId}/last/questionType/information：把调用者上一次创建的考试（这个考试
     * 之前）的题型复制到这个考试。没有上一次考试 400012E，它没有题型 400013E。
     */
    Object lastTopics(Call c) {
        synchronized (store) {
            Store.Exam e = exam(c, c.m.group(1));
            if (e == null) return Endpoints.result("300001E");
            Store.Exam last = null;
            for (Store.Exam x : store.exams()) {
                if (x == e) break;
                if (!x.deleted && x.creatorId.equals(c.me.id)) last = x;
            }
            if (last == null) return Endpoints.result("400012E");
            if (last.topics.size() == 0) return Endpoints.result("400013E");
            e.topics = last.topics.deepCopy();
            touch(e);
            JsonObject o = ok(e);
            o.add("topics", e.topics.deepCopy());
            return o;
        }
    }

    // ================================================================ 综合数据、标准答案、状态

    /**
     * POST /examination/aggregate/get {examinationId, isGetTopics, isGetAnswers, isGetStudentAnswers}
     * （各为 "1" 或没有）：topics 与 allOrmSubTopics、standardAnswers、studentAnswers {classes:[{id,
     * rosterClassId, name, students:[{id, name, number, status, isReadCard, answer, ...}]}]}。
     */
    Object aggregate(Call c) {
        String id = Endpoints.str(c.p, "examinationId");
        if (id == null) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Exam e = exam(c, id);
            if (e == null) return Endpoints.result("300001E");
            JsonObject o = ok(e);
            if ("1".equals(Endpoints.str(c.p, "isGetTopics"))) {
                o.add("topics", e.topics.deepCopy());
                o.add("allOrmSubTopics", e.subTopics.deepCopy());
            }
            if ("1".equals(Endpoints.str(c.p, "isGetAnswers"))) o.add("standardAnswers", e.standardAnswers.deepCopy());
            if ("1".equals(Endpoints.str(c.p, "isGetStudentAnswers"))) {
                JsonArray classes = new JsonArray();
                for (JsonElement k : arr(e.data, "classes")) {
                    JsonObject j = k.getAsJsonObject().deepCopy();
                    JsonArray students = new JsonArray();
                    Store.Clazz z = store.clazz(Endpoints.str(j, "rosterClassId"));
                    if (z != null) for (Store.Student s : z.students) students.add(student(e, s));
                    j.add("students", students);
                    j.addProperty("size", students.size());
                    classes.add(j);
                }
                JsonObject answers = new JsonObject();
                answers.add("classes", classes);
                o.add("studentAnswers", answers);
            }
            return o;
        }
    }

    /**
     * POST /examination/standardanswers/upload {examinationId, standardAnswers:[{type, content}],
     * lastModifiedTime}：content 为逗号分隔的选项位码（AnswerUtil.listToAnswer）；单选题（topicType 1）
     * 填了多个选项时 300019E 并带 errorMessage。
     */
    Object standardUpload(Call c) {
        String id = Endpoints.str(c.p, "examinationId");
        if (id == null || !c.p.has("standardAnswers") || !c.p.get("standardAnswers").isJsonArray()) {
            return Endpoints.result("000001E");
        }
        JsonArray standards = c.p.getAsJsonArray("standardAnswers");
        synchronized (store) {
            Store.Exam e = exam(c, id);
            if (e == null) return Endpoints.result("300001E");
            if (stale(c, e)) return Endpoints.result("777777E");
            for (JsonElement st : standards) {
                String content = st.isJsonObject() ? Endpoints.str(st.getAsJsonObject(), "content") : null;
                String[] a = content == null ? new String[0] : content.split(",");
                for (JsonElement t : e.topics) {
                    JsonObject topic = t.getAsJsonObject();
                    if (toInt(Endpoints.str(topic, "topicType")) != 1) continue;
                    int end = Math.min(toInt(Endpoints.str(topic, "topicEnd")), a.length);
                    for (int i = Math.max(1, toInt(Endpoints.str(topic, "topicBegin"))); i <= end; i++) {
                        if (Integer.bitCount(toInt(a[i - 1].trim())) > 1) {
                            return fail("300019E", "保存失败，第" + i + "题是单选题，不能填写多个答案");
                        }
                    }
                }
            }
            e.standardAnswers = standards.deepCopy();
            touch(e);
            return ok(e);
        }
    }

    /**
     * GET /examination/check/status/{id}：{flag} 为 MarkingMenuActivity 打开的页：没有基础信息 0，
     * 没有题型 1，没有标准答案 2，否则 3（蓝牙阅卷）；自动阅卷考试有学生答案时 4（校对数据，只有
     * isAuto "Y" 的考试有这一页）。
     */
    Object checkStatus(Call c) {
        synchronized (store) {
            Store.Exam e = exam(c, c.m.group(1));
            if (e == null) return Endpoints.result("300001E");
            int flag = Endpoints.str(e.data, "name") == null ? 0 : e.topics.size() == 0 ? 1
                    : e.standardAnswers.size() == 0 ? 2
                    : e.answers.isEmpty() || !"Y".equals(Endpoints.str(e.data, "isAuto")) ? 3 : 4;
            JsonObject o = Endpoints.result(Endpoints.OK);
            o.addProperty("flag", flag);
            return o;
        }
    }

    // ================================================================ helpers (call inside synchronized (store))

    /** The exam with this id that the caller created or was @-ed in (not deleted), or null. */
    Store.Exam exam(Call c, String id) {
        for (Store.Exam e : store.exams()) {
            if (e.id.equals(id) && !e.deleted
                    && (e.creatorId.equals(c.me.id) || e.teacherIds.contains(c.me.id))) {
                if (!e.data.has("lastModifiedTime")) touch(e);   // an exam a test put in
                return e;
            }
        }
        return null;
    }

    /** A new exam of this teacher with the list fields that don't come from the form. */
    private Store.Exam newExam(Account me, String isAuto) {
        Store.Exam e = store.newExam(me);
        e.data.addProperty("isAuto", isAuto);
        e.data.addProperty("paperType", "N");
        e.data.addProperty("sharer", me.nickName != null ? me.nickName : me.userName);
        e.data.addProperty("statisticTiggered", "N");
        e.data.add("classes", new JsonArray());
        touch(e);
        return e;
    }

    /** The exam's classes for these roster class ids, or null when one doesn't exist. */
    private JsonArray examClasses(List<String> ids) {
        JsonArray arr = new JsonArray();
        for (String id : ids) {
            Store.Clazz k = id == null ? null : store.clazz(id);
            if (k == null) return null;
            JsonObject j = new JsonObject();
            j.addProperty("id", k.id);
            j.addProperty("rosterClassId", k.id);
            j.addProperty("name", k.name);
            arr.add(j);
        }
        return arr;
    }

    private boolean accountsExist(List<String> ids) {
        for (String id : ids) if (store.account(id) == null) return false;
        return true;
    }

    /** Sets the exam's @-ed teachers (never its creator) and adds them to the caller's records. */
    private static void setTeachers(Account me, Store.Exam e, List<String> ids) {
        e.teacherIds.clear();
        for (String id : ids) {
            if (id.equals(e.creatorId)) continue;
            e.teacherIds.add(id);
            if (!id.equals(me.id)) me.sharedTeacherIds.add(id);
        }
    }

    /** A student of an exam class: the roster fields, overlaid with what Exam.answers holds for it. */
    static JsonObject student(Store.Exam e, Store.Student s) {
        JsonObject j = new JsonObject();
        j.addProperty("id", s.id);
        j.addProperty("name", s.name);
        j.addProperty("number", s.number);
        j.addProperty("status", "P");   // StudentStatus.P 未录入
        j.addProperty("isReadCard", "0");
        j.add("answer", new JsonObject());
        JsonObject up = e.answers.get(s.id);
        if (up != null) for (Map.Entry<String, JsonElement> f : up.entrySet()) j.add(f.getKey(), f.getValue().deepCopy());
        return j;
    }

    /** entity/NewFriend: a user found or a friend */
    static JsonObject userJson(Account a) {
        JsonObject j = new JsonObject();
        j.addProperty("id", a.id);
        j.addProperty("name", a.userName);
        j.addProperty("nickName", a.nickName);
        j.addProperty("imageId", a.photoId);
        j.addProperty("motto", a.motto);
        j.addProperty("role", a.roles.contains(Store.TEACHER) ? Store.TEACHER : a.lastRole);
        return j;
    }

    /** entity/marking/Teacher */
    private static JsonObject teacher(Account a) {
        JsonObject j = new JsonObject();
        j.addProperty("userId", a.id);
        j.addProperty("userName", a.userName);
        j.addProperty("nickName", a.nickName);
        j.addProperty("imageId", a.photoId);
        return j;
    }

    /** Renews the exam's lastModifiedTime (strictly increasing). */
    private static void touch(Store.Exam e) {
        String old = Endpoints.str(e.data, "lastModifiedTime");
        e.data.addProperty("lastModifiedTime", Math.max(System.currentTimeMillis(), old == null ? 0 : toLong(old) + 1));
    }

    /** The upload's lastModifiedTime differs from the exam's. */
    static boolean stale(Call c, Store.Exam e) {
        return !Objects.equals(Endpoints.str(c.p, "lastModifiedTime"), Endpoints.str(e.data, "lastModifiedTime"));
    }

    /** OK with the exam's lastModifiedTime. */
    static JsonObject ok(Store.Exam e) {
        JsonObject o = Endpoints.result(Endpoints.OK);
        o.add("lastModifiedTime", e.data.get("lastModifiedTime"));
        return o;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject o = Endpoints.result(code);
        o.addProperty("errorMessage", message);
        return o;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement a = o.get(key);
        return a != null && a.isJsonArray() ? a.getAsJsonArray() : new JsonArray();
    }

    /** The strings of a JSON array parameter (empty when absent). */
    private static List<String> ids(JsonObject p, String key) {
        List<String> list = new ArrayList<>();
        for (JsonElement x : arr(p, key)) if (x.isJsonPrimitive()) list.add(x.getAsString());
        return list;
    }

    private static boolean contains(String s, String q) {
        return s != null && s.toLowerCase().contains(q.toLowerCase());
    }

    static int toInt(String s) {
        return (int) toLong(s);
    }

    private static long toLong(String s) {
        try {
            return s == null ? 0 : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
