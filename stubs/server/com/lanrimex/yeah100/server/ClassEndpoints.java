/*
 * Stands in for the app's server (see ReplacementServer): the class endpoints of the older
 * screens (act/classmanage/*: ClassManageActivity, ClassInfoActivity, ClassNameUpdateActivity,
 * ClassMemberActivity, JoinClassActivity) and the class login's check (act/LoginActivity). A class
 * number is the class's id; teachers create a class or follow one by its QR code's share number;
 * a student account joins a class by class number and a roster student number, or a teacher links
 * it by user name in the roster. Being added to or removed from a class makes a system message.
 * The teacher's class list (/class/list) is MarkingEndpoints.classList.
 */
package com.lanrimex.yeah100.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanrimex.yeah100.server.ReplacementServer.Call;
import com.lanrimex.yeah100.server.Store.Account;

final class ClassEndpoints {

    private final Store store;

    ClassEndpoints(Store store) {
        this.store = store;
    }

    /** Registers this file's routes on the server. */
    void routes(ReplacementServer s) {
        s.route("/class/studentClass/list", true, this::studentClasses);
        s.route("/class/get/([^/]+)", true, this::get);
        s.route("/class/create/(.+)", true, this::create);
        s.route("/class/update", true, this::update);
        s.route("/class/follow/([^/]+)", true, this::follow);
        s.route("/class/unfollow/([^/]+)", true, this::unfollow);
        s.route("/class/student/list/([^/]+)", true, this::students);
        s.route("/class/student/validate/(.+)", true, this::validate);
        s.route("/class/student/add", true, this::addStudents);
        s.route("/class/student/update", true, this::updateStudents);
        s.route("/class/student/delete", true, this::deleteStudents);
        s.route("/class/student/join2", true, this::join);
        s.route("/class/student/remove/([^/]+)", true, this::leave);
        s.route("/class/student/verification", false, this::verify);
    }

    // ================================================================ 班级

    /** GET /class/studentClass/list：调用者以学生身份加入的班级 {classes:[classJson]} */
    Object studentClasses(Call c) {
        JsonArray arr = new JsonArray();
        synchronized (store) {
            for (Store.Clazz k : store.classes()) if (member(k, c.me) != null) arr.add(classJson(c, k));
        }
        JsonObject o = Endpoints.result(Endpoints.OK);
        o.add("classes", arr);
        return o;
    }

    /** GET /class/get/{id}：{classInfo}；只给班级的老师和学生看 */
    Object get(Call c) {
        synchronized (store) {
            Store.Clazz k = store.clazz(c.m.group(1));
            if (k == null) return Endpoints.result("200001E");
            if (!k.teacherIds.contains(c.me.id) && member(k, c.me) == null) return Endpoints.result("000012E");
            return classInfo(c, k);
        }
    }

    /** GET /class/create/{name}（URLEncoder 编码）：老师创建班级，答 {classInfo} */
    Object create(Call c) {
        String name = segment(c);
        if (name.isEmpty()) return Endpoints.result("000001E");
        if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        synchronized (store) {
            return classInfo(c, store.newClass(c.me, name));
        }
    }

    /** POST /class/update {id, name}：改班级名称 */
    Object update(Call c) {
        String id = Endpoints.str(c.p, "id"), name = Endpoints.str(c.p, "name");
        if (id == null || name == null) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Clazz k = store.clazz(id);
            JsonObject refused = refuse(k, c);
            if (refused != null) return refused;
            k.name = name;
        }
        return Endpoints.result(Endpoints.OK);
    }

    /** GET /class/follow/{shareNo}：老师按班级二维码的共享号关注班级 */
    Object follow(Call c) {
        if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        synchronized (store) {
            Store.Clazz k = store.classByShareNo(c.m.group(1));
            if (k == null) return Endpoints.result("200001E");
            k.teacherIds.add(c.me.id);
        }
        return Endpoints.result(Endpoints.OK);
    }

    /** GET /class/unfollow/{id}：老师不再关注（或创建者不再管理）班级；花名册留在考试里 */
    Object unfollow(Call c) {
        synchronized (store) {
            Store.Clazz k = store.clazz(c.m.group(1));
            JsonObject refused = refuse(k, c);
            if (refused != null) return refused;
            k.teacherIds.remove(c.me.id);
        }
        return Endpoints.result(Endpoints.OK);
    }

    // ================================================================ 花名册（老师）

    /** GET /class/student/list/{classId}：{studentInfos:[{id, name, number, sex, userName, email, phoneNo}]} */
    Object students(Call c) {
        JsonArray arr = new JsonArray();
        synchronized (store) {
            Store.Clazz k = store.clazz(c.m.group(1));
            JsonObject refused = refuse(k, c);
            if (refused != null) return refused;
            for (Store.Student s : k.students) {
                JsonObject j = new JsonObject();
                j.addProperty("id", s.id);
                j.addProperty("name", s.name);
                j.addProperty("number", s.number);
                j.addProperty("sex", s.sex);
                j.addProperty("userName", s.userId == null ? null : store.account(s.userId).userName);
                j.addProperty("email", s.email);
                j.addProperty("phoneNo", s.phoneNo);
                arr.add(j);
            }
        }
        JsonObject o = Endpoints.result(Endpoints.OK);
        o.add("studentInfos", arr);
        return o;
    }

    /** GET /class/student/validate/{userName}：用户名存在才 OK，否则 200004E */
    Object validate(Call c) {
        if (!c.me.roles.contains(Store.TEACHER)) return Endpoints.result("000012E");
        return Endpoints.result(store.findByUserName(segment(c)) != null ? Endpoints.OK : "200004E");
    }

    /**
     * POST /class/student/add {classId, studentInfos:[{name, number, sex, userName, email, phoneNo}]}：
     * 学号在班里已有、或 userName 的账号已是班里的学生 200002E，userName 不存在 200004E；都通过才加。
     */
    Object addStudents(Call c) {
        String classId = Endpoints.str(c.p, "classId");
        JsonArray infos = MarkingEndpoints.arr(c.p, "studentInfos");
        if (classId == null || infos.size() == 0) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Clazz k = store.clazz(classId);
            JsonObject refused = refuse(k, c);
            if (refused != null) return refused;
            Set<String> numbers = new HashSet<>(), users = new HashSet<>();
            for (Store.Student s : k.students) {
                numbers.add(s.number);
                users.add(s.userId);
            }
            List<Account> links = new ArrayList<>();
            for (JsonElement x : infos) {
                JsonObject j = x.getAsJsonObject();
                String name = Endpoints.str(j, "name"), number = Endpoints.str(j, "number");
                String user = Endpoints.str(j, "userName");
                if (name == null || number == null) return Endpoints.result("000001E");
                if (!numbers.add(number)) return Endpoints.result("200002E");
                Account a = user == null ? null : store.findByUserName(user);
                if (user != null && a == null) return Endpoints.result("200004E");
                if (a != null && !users.add(a.id)) return Endpoints.result("200002E");
                links.add(a);
            }
            for (int i = 0; i < infos.size(); i++) {
                JsonObject j = infos.get(i).getAsJsonObject();
                Store.Student s = store.newStudent(k, Endpoints.str(j, "name"), Endpoints.str(j, "number"));
                fill(s, j);
                link(k, s, links.get(i));
            }
        }
        return Endpoints.result(Endpoints.OK);
    }

    /**
     * POST /class/student/update {classId, studentInfos:[{id, ...}]}：不是班里的学生 200003E，学号被
     * 别人占了或 userName 的账号已是班里别的学生 200002E；userName 不存在时其余的照改，答 200004E
     * （调用方把它当作已保存）；userName 为空则解除账号。
     */
    Object updateStudents(Call c) {
        String classId = Endpoints.str(c.p, "classId");
        JsonArray infos = MarkingEndpoints.arr(c.p, "studentInfos");
        if (classId == null || infos.size() == 0) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Clazz k = store.clazz(classId);
            JsonObject refused = refuse(k, c);
            if (refused != null) return refused;
            List<Store.Student> found = new ArrayList<>();
            List<Account> links = new ArrayList<>();
            boolean unknownUser = false;
            for (JsonElement x : infos) {
                JsonObject j = x.getAsJsonObject();
                String id = Endpoints.str(j, "id"), number = Endpoints.str(j, "number");
                String user = Endpoints.str(j, "userName");
                if (id == null || Endpoints.str(j, "name") == null || number == null) return Endpoints.result("000001E");
                Store.Student s = null;
                for (Store.Student t : k.students) if (t.id.equals(id)) s = t;
                if (s == null) return Endpoints.result("200003E");
                Account a = user == null ? null : store.findByUserName(user);
                if (user != null && a == null) {
                    unknownUser = true;
                    a = s.userId == null ? null : store.account(s.userId);   // 保留原来的账号
                }
                for (Store.Student t : k.students) {
                    if (t == s) continue;
                    if (t.number.equals(number) || (a != null && a.id.equals(t.userId))) return Endpoints.result("200002E");
                }
                found.add(s);
                links.add(a);
            }
            for (int i = 0; i < found.size(); i++) {
                JsonObject j = infos.get(i).getAsJsonObject();
                Store.Student s = found.get(i);
                s.name = Endpoints.str(j, "name");
                s.number = Endpoints.str(j, "number");
                fill(s, j);
                link(k, s, links.get(i));
            }
            return Endpoints.result(unknownUser ? "200004E" : Endpoints.OK);
        }
    }

    /** POST /class/student/delete {classId, studentIds}：有一个不是班里的学生就 200003E */
    Object deleteStudents(Call c) {
        String classId = Endpoints.str(c.p, "classId");
        JsonArray ids = MarkingEndpoints.arr(c.p, "studentIds");
        if (classId == null || ids.size() == 0) return Endpoints.result("000001E");
        synchronized (store) {
            Store.Clazz k = store.clazz(classId);
            JsonObject refused = refuse(k, c);
            if (refused != null) return refused;
            List<Store.Student> found = new ArrayList<>();
            for (JsonElement id : ids) {
                Store.Student s = null;
                for (Store.Student t : k.students) if (t.id.equals(id.getAsString())) s = t;
                if (s == null) return Endpoints.result("200003E");
                found.add(s);
            }
            for (Store.Student s : found) {
                link(k, s, null);
                k.students.remove(s);
            }
        }
        return Endpoints.result(Endpoints.OK);
    }

    // ================================================================ 学生加入、退出

    /** POST /class/student/join2 {classId（班级号）, studentNo}：以花名册里的学号加入班级 */
    Object join(Call c) {
        String classId = Endpoints.str(c.p, "classId"), studentNo = Endpoints.str(c.p, "studentNo");
        synchronized (store) {
            String refused = refusal(store, c.me, classId, studentNo);
            if (refused != null) return Endpoints.result(refused);
            byNumber(store.clazz(classId), studentNo).userId = c.me.id;
        }
        return Endpoints.result(Endpoints.OK);
    }

    /** GET /class/student/remove/{classId}：学生退出班级（花名册里的学号留下，不再连着账号） */
    Object leave(Call c) {
        synchronized (store) {
            Store.Clazz k = store.clazz(c.m.group(1));
            if (k == null) return Endpoints.result("200001E");
            Store.Student s = member(k, c.me);
            if (s == null) return Endpoints.result("200003E");
            s.userId = null;
        }
        return Endpoints.result(Endpoints.OK);
    }

    /** POST /class/student/verification {classId, studentNo}：班级登录前的检查（不登录也可） */
    Object verify(Call c) {
        synchronized (store) {
            String refused = refusal(store, null, Endpoints.str(c.p, "classId"), Endpoints.str(c.p, "studentNo"));
            return Endpoints.result(refused != null ? refused : Endpoints.OK);
        }
    }

    /**
     * Why account a (null: anyone) may not take student number studentNo in class classId, or null:
     * 000001E a blank, 200001E no such class, 200003E no such student number, 200005E another account
     * has it, 200002E a has another student number in the class.
     */
    static String refusal(Store store, Account a, String classId, String studentNo) {
        if (classId == null || studentNo == null) return "000001E";
        Store.Clazz k = store.clazz(classId);
        if (k == null) return "200001E";
        Store.Student s = byNumber(k, studentNo);
        if (s == null) return "200003E";
        if (s.userId != null && (a == null || !a.id.equals(s.userId))) return "200005E";
        Store.Student mine = a == null ? null : member(k, a);
        return mine != null && mine != s ? "200002E" : null;
    }

    static Store.Student byNumber(Store.Clazz k, String number) {
        for (Store.Student s : k.students) if (s.number.equals(number)) return s;
        return null;
    }

    /** The student of class k that account a joined as, or null. */
    private static Store.Student member(Store.Clazz k, Account a) {
        for (Store.Student s : k.students) if (a.id.equals(s.userId)) return s;
        return null;
    }

    /** 200001E (no such class) or 000012E (not one of its teachers), or null. */
    private static JsonObject refuse(Store.Clazz k, Call c) {
        if (k == null) return Endpoints.result("200001E");
        return k.teacherIds.contains(c.me.id) ? null : Endpoints.result("000012E");
    }

    /** Links student s of class k to account a (or none), telling the accounts it leaves and joins. */
    private void link(Store.Clazz k, Store.Student s, Account a) {
        String to = a == null ? null : a.id;
        if (Objects.equals(s.userId, to)) return;
        if (s.userId != null) store.addMessage(store.account(s.userId), "3", "3", "你已被移出班级" + k.name, k.id);
        if (a != null) store.addMessage(a, "3", "3", "你已被加入班级" + k.name + "，学号" + s.number, k.id);
        s.userId = to;
    }

    private static void fill(Store.Student s, JsonObject j) {
        s.sex = Endpoints.str(j, "sex") != null ? Endpoints.str(j, "sex") : "N";
        s.email = Endpoints.str(j, "email");
        s.phoneNo = Endpoints.str(j, "phoneNo");
    }

    /**
     * entity/clazz/ClassManage. imagePath is the address of the class picture, image "class{id}" of
     * this server's /image/get/file/ (ClassInfoActivity and ClassQrcodeActivity load it; the app
     * uploads none, so it answers 404 and they show their default picture).
     */
    static JsonObject classJson(Call c, Store.Clazz k) {
        String path = c.exchange.getRequestURI().getPath();
        JsonObject j = new JsonObject();
        j.addProperty("imagePath", "http://" + c.exchange.getRequestHeaders().getFirst("Host")
                + path.substring(0, path.indexOf("/class/")) + "/image/get/file/class" + k.id);
        j.addProperty("id", k.id);
        j.addProperty("rosterClassId", k.id);
        j.addProperty("name", k.name);
        j.addProperty("sharingNo", k.shareNo);
        j.addProperty("size", k.students.size());
        j.addProperty("createTime", k.createTime);
        return j;
    }

    private static JsonObject classInfo(Call c, Store.Clazz k) {
        JsonObject o = Endpoints.result(Endpoints.OK);
        o.add("classInfo", classJson(c, k));
        return o;
    }

    /** The last path segment, decoded as the app's URLEncoder encoded it ("+" for a space). */
    private static String segment(Call c) {
        String raw = c.exchange.getRequestURI().getRawPath().replaceAll("/+$", "");
        return URLDecoder.decode(raw.substring(raw.lastIndexOf('/') + 1), StandardCharsets.UTF_8).trim();
    }
}
