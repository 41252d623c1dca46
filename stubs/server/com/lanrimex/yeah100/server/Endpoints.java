/*
 * Stands in for the app's server (see ReplacementServer): the endpoints. Each one reads the
 * parameters the app's request classes send (util/http/*, http/*), works on the Store and answers
 * with the ResultCode codes and the field names that the callers read.
 */
package com.lanrimex.yeah100.server;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.lanrimex.yeah100.server.ReplacementServer.Call;
import com.lanrimex.yeah100.server.ReplacementServer.Raw;
import com.lanrimex.yeah100.server.Store.Account;

/**
 * Handlers take a Call whose parameters are read through str, num and zone, and most answer with a
 * result(code) object plus extra fields. Most checks and the Store changes they allow share one
 * synchronized(store) block, so a name, phone or code found free is still free when it is used.
 * login compares the password hash case-insensitively, may join a class through
 * ClassEndpoints.refusal, and sets lastLoginOn only after building userInfo, so the reply shows
 * the previous login. Both exam lists pass a predicate to examList, which filters by name, subject
 * and date strings, sorts by newest date and then by higher id, and pages by startIndex and
 * selectedCount.
 */
final class Endpoints {

    static final String OK = "000000I";

    private static final Pattern PHONE_CN = Pattern.compile("1\\d{10}");
    private static final Pattern PHONE_OTHER = Pattern.compile("\\d{5,15}");

    private final Store store;

    Endpoints(Store store) {
        this.store = store;
    }

    // ================================================================ 登录

    /**
     * POST /security_login {j_username, j_password(MD5), classId?, studentNo?}：用户名、手机号或邮箱
     * 登录；未激活的邮箱注册 100009E。班级登录（注册后带班级号和学号）同时以这个学号加入班级，
     * 不行时答 ClassEndpoints.refusal 的码（200001E、200003E、200005E...）。
     */
    Object login(Call c) {
        String login = str(c.p, "j_username"), password = str(c.p, "j_password");
        String classId = str(c.p, "classId"), studentNo = str(c.p, "studentNo");
        if (login == null || password == null) return result("000001E");
        Account a = store.findByLogin(login);
        if (a == null || !password.equalsIgnoreCase(a.password)) return result("100008E");
        if (a.inactive) return result("100009E");
        if (a.banned) return result("100010E");
        if (classId != null || studentNo != null) {
            synchronized (store) {
                String refused = ClassEndpoints.refusal(store, a, classId, studentNo);
                if (refused != null) return result(refused);
                ClassEndpoints.byNumber(store.clazz(classId), studentNo).userId = a.id;
            }
        }
        JsonObject o = result(OK);
        o.addProperty("tokenId", store.login(a));
        o.add("roles", roles(a));
        o.add("userInfo", userInfo(a));   // lastLoginOn: the previous login (null the first time)
        synchronized (store) {
            a.lastLoginOn = Store.now();
        }
        return o;
    }

    /** POST /security_logout：结束本次登录 */
    Object logout(Call c) {
        store.logout(c.token);
        return result(OK);
    }

    // ================================================================ 注册

    /** POST /user/register/phone/request/verificationCode {phoneZone, phoneNo} */
    Object registerCode(Call c) {
        String zone = zone(c.p), phone = str(c.p, "phoneNo");
        if (phone == null) return result("000001E");
        if (!phoneOk(zone, phone)) return result("100017E");
        if (store.findByPhone(phone) != null) return result("100005E");
        if (!store.sendCode(Store.CODE_REGISTER, zone, phone)) return result("100020E");
        return result(OK);
    }

    /** POST /user/register/phone {username, password(MD5), phoneZone, phoneNo, verificationCode} */
    Object registerPhone(Call c) {
        String name = str(c.p, "username"), password = str(c.p, "password"), zone = zone(c.p);
        String phone = str(c.p, "phoneNo"), code = str(c.p, "verificationCode");
        if (name == null || password == null || phone == null || code == null) return result("000001E");
        if (!phoneOk(zone, phone)) return result("100017E");
        synchronized (store) {
            if (store.findByLogin(name) != null) return result("100002E");
            if (store.findByPhone(phone) != null) return result("100005E");
            if (!store.useCode(Store.CODE_REGISTER, zone, phone, code)) return result("100007E");
            Account a = store.newAccount(name, phone, password);
            a.phoneZone = zone;
            registered(a);
        }
        return result(OK);
    }

    /**
     * POST /user/register {username, password(MD5), email}：邮箱注册；账号在激活前不能登录。服务器
     * 不能发邮件，把激活邮件写进日志（激活见 Store.activate）。
     */
    Object registerEmail(Call c) {
        String name = str(c.p, "username"), password = str(c.p, "password"), email = str(c.p, "email");
        if (name == null || password == null || email == null) return result("000001E");
        synchronized (store) {
            if (store.findByLogin(name) != null) return result("100002E");
            if (store.findByEmail(email) != null) return result("100001E");
            Account a = store.newAccount(name, null, password);
            a.email = email;
            a.inactive = true;
            registered(a);
            activationMail(a);
        }
        return result(OK);
    }

    /** POST /user/register/remind {username, password(MD5)}：重发激活邮件（写进日志） */
    Object registerRemind(Call c) {
        String name = str(c.p, "username"), password = str(c.p, "password");
        if (name == null || password == null) return result("000001E");
        synchronized (store) {
            Account a = store.findByLogin(name);
            if (a == null || !password.equalsIgnoreCase(a.password)) return result("100008E");
            if (!a.inactive) return result("100004E");
            if (a.email == null) return result("100011E");
            activationMail(a);
        }
        return result(OK);
    }

    /** 注册只得学生身份（老师身份只能来自阅卷机序列号激活），并收到一条注册的系统消息 */
    private void registered(Account a) {
        a.roles.add(Store.STUDENT);
        a.lastRole = Store.STUDENT;
        store.addMessage(a, "3", "register", "欢迎注册，点击查看用户指南", null);
    }

    private static void activationMail(Account a) {
        Store.LOG.info("mail (not sent):\nTo: " + a.email + "\nSubject: 激活账号\n" + a.userName
                + "，你好：你的账号已注册，激活后即可登录。\n");
    }

    // ================================================================ 找回密码

    /** POST /password/phone/request/verificationCode {phoneZone, phoneNo} */
    Object passwordCode(Call c) {
        String zone = zone(c.p), phone = str(c.p, "phoneNo");
        if (phone == null) return result("000001E");
        if (!phoneOk(zone, phone)) return result("100017E");
        if (store.findByPhone(phone) == null) return result("100019E");
        if (!store.sendCode(Store.CODE_PASSWORD, zone, phone)) return result("100022E");
        return result(OK);
    }

    /** POST /password/phone/reset {phoneNo, phoneZone, password(MD5), verificationCode} */
    Object passwordReset(Call c) {
        String zone = zone(c.p), phone = str(c.p, "phoneNo");
        String password = str(c.p, "password"), code = str(c.p, "verificationCode");
        if (phone == null || password == null || code == null) return result("000001E");
        if (!phoneOk(zone, phone)) return result("100017E");
        synchronized (store) {
            Account a = store.findByPhone(phone);
            if (a == null) return result("100019E");
            if (!store.useCode(Store.CODE_PASSWORD, zone, phone, code)) return result("100007E");
            a.password = password;
            a.lastModifiedOn = Store.now();
            store.logoutAll(a);
        }
        return result(OK);
    }

    // ================================================================ 用户设置

    /** POST /userSetting/role/update {role}：只在账号已有的身份之间切换 */
    Object roleUpdate(Call c) {
        String role = str(c.p, "role");
        if (role == null) return result("000001E");
        synchronized (store) {
            if (!c.me.roles.contains(role)) return result("000012E");
            c.me.lastRole = role;
        }
        return result(OK);
    }

    /** GET or POST /userSetting/get：当前用户信息 */
    Object userGet(Call c) {
        JsonObject o = result(OK);
        o.add("userInfo", userInfo(c.me));
        o.add("roles", roles(c.me));
        return o;
    }

    /** POST /userSetting/update {userInfo:{id, name, nickName, motto, imageId, email, phoneNo, phoneZone}} */
    Object userUpdate(Call c) {
        JsonObject u = c.p.has("userInfo") && c.p.get("userInfo").isJsonObject()
                ? c.p.getAsJsonObject("userInfo") : null;
        if (u == null) return result("000001E");
        String id = str(u, "id"), name = str(u, "name"), email = str(u, "email");
        String phone = str(u, "phoneNo"), zone = zone(u);
        Account me = c.me;
        synchronized (store) {
            if (id != null && !id.equals(me.id)) return result("100012E");
            if (name != null && !name.equals(me.userName) && store.findByLogin(name) != null) return result("100002E");
            if (phone != null && !phone.equals(me.phoneNo)) {
                if (!phoneOk(zone, phone)) return result("100017E");
                if (store.findByPhone(phone) != null) return result("100005E");
            }
            if (email != null) {
                Account other = store.findByEmail(email);
                if (other != null && other != me) return result("100013E");
            }
            if (name != null) me.userName = name;
            if (str(u, "nickName") != null) me.nickName = str(u, "nickName");
            if (str(u, "motto") != null) me.motto = str(u, "motto");
            if (str(u, "imageId") != null) me.photoId = str(u, "imageId");
            if (email != null) me.email = email;
            if (phone != null) {
                me.phoneNo = phone;
                me.phoneZone = zone;
            }
            me.lastModifiedOn = Store.now();
        }
        JsonObject o = result(OK);
        o.add("userInfo", userInfo(me));
        return o;
    }

    /** POST /userSetting/password {oldPassword(MD5), newPassword(MD5)} */
    Object passwordChange(Call c) {
        String oldPwd = str(c.p, "oldPassword"), newPwd = str(c.p, "newPassword");
        if (oldPwd == null || newPwd == null) return result("000001E");
        synchronized (store) {
            if (!oldPwd.equalsIgnoreCase(c.me.password)) return result("100014E");
            c.me.password = newPwd;
            c.me.lastModifiedOn = Store.now();
        }
        return result(OK);
    }

    /** POST /userSetting/update/phoneno {phoneNo, phoneZone, verificationCode}：验证码发往新号码（注册验证码） */
    Object phoneChange(Call c) {
        String zone = zone(c.p), phone = str(c.p, "phoneNo"), code = str(c.p, "verificationCode");
        if (phone == null || code == null) return result("000001E");
        if (!phoneOk(zone, phone)) return result("100017E");
        synchronized (store) {
            Account other = store.findByPhone(phone);
            if (other != null) return result("100005E");
            if (!store.useCode(Store.CODE_REGISTER, zone, phone, code)) return result("100007E");
            c.me.phoneNo = phone;
            c.me.phoneZone = zone;
            c.me.lastModifiedOn = Store.now();
        }
        return result(OK);
    }

    /**
     * POST /userSetting/update/email {phoneNo, phoneZone, verificationCode, email}：验证码发往账号的手机
     * （找回密码验证码）。邮箱已被别人使用时答 100004E，这是调用方（FragmentSetting）对此接口处理的码。
     */
    Object emailChange(Call c) {
        String zone = zone(c.p), phone = str(c.p, "phoneNo"), code = str(c.p, "verificationCode");
        String email = str(c.p, "email");
        if (phone == null || code == null || email == null) return result("000001E");
        if (!phoneOk(zone, phone)) return result("100017E");
        synchronized (store) {
            Account owner = store.findByPhone(phone);
            if (owner == null) return result("100019E");
            if (owner != c.me) return result("000012E");
            Account other = store.findByEmail(email);
            if (other != null && other != c.me) return result("100004E");
            if (!store.useCode(Store.CODE_PASSWORD, zone, phone, code)) return result("100007E");
            c.me.email = email;
            c.me.lastModifiedOn = Store.now();
        }
        return result(OK);
    }

    /** POST /userSetting/feedback/add {text}：存下这条反馈 */
    Object feedbackAdd(Call c) {
        String text = str(c.p, "text");
        if (text == null) return result("000001E");
        store.addFeedback(c.me, text);
        return result(OK);
    }

    /** POST /guideline/list {startIndex?, selectedCount?}：使用指南，按添加先后 */
    Object guidelineList(Call c) {
        List<Store.Guideline> all = store.guidelines();
        int start = Math.max(0, num(str(c.p, "startIndex")));
        int count = c.p.has("selectedCount") ? num(str(c.p, "selectedCount")) : all.size();
        JsonArray arr = new JsonArray();
        for (int i = start; i < all.size() && i < start + count; i++) {
            JsonObject j = new JsonObject();
            j.addProperty("id", all.get(i).id);
            j.addProperty("title", all.get(i).title);
            j.addProperty("content", all.get(i).content);
            arr.add(j);
        }
        JsonObject o = result(OK);
        o.addProperty("totalCount", all.size());
        o.add("guidelines", arr);
        return o;
    }

    // ================================================================ 阅卷机序列号（许可证）

    /**
     * POST /answerReaders/bind {seriesNo} and /answerReaders/bind/terms {seriesNo, ...}: the
     * licence check. This server knows no serial number, so it always refuses with 000008E
     * (序列号不存在); nothing here ever gives the TEACHER role.
     */
    Object bindRefused(Call c) {
        return result("000008E");
    }

    // ================================================================ 软件版本

    /** GET /software/{name}/version/{versionName}/detect：latestVersion 1 = 已是最新 */
    Object versionDetect(Call c) {
        String name = c.m.group(1), current = c.m.group(2);
        List<Store.Version> list = store.versions(name);
        JsonObject o = result(OK);
        if (!list.isEmpty() && Store.compareVersions(list.get(0).version, current) > 0) {
            o.addProperty("latestVersion", 0);
            o.add("latestVersionInfo", versionInfo(list.get(0)));
        } else {
            o.addProperty("latestVersion", 1);
        }
        return o;
    }

    /** GET /software/version/latest/{name} */
    Object versionLatest(Call c) {
        List<Store.Version> list = store.versions(c.m.group(1));
        if (list.isEmpty()) return result("000002E");
        JsonObject o = result(OK);
        o.addProperty("latestVersion", 1);
        o.add("latestVersionInfo", versionInfo(list.get(0)));
        return o;
    }

    /** GET /software/version/list/{name}：从新到旧 */
    Object versionList(Call c) {
        JsonArray arr = new JsonArray();
        for (Store.Version v : store.versions(c.m.group(1))) {
            JsonObject j = new JsonObject();
            j.addProperty("name", v.name);
            j.addProperty("version", v.version);
            j.addProperty("changes", v.changes);
            j.addProperty("url", v.url);
            j.addProperty("date", v.date);
            arr.add(j);
        }
        JsonObject o = result(OK);
        o.add("softwareVersions", arr);
        return o;
    }

    private static JsonObject versionInfo(Store.Version v) {
        JsonObject j = new JsonObject();
        j.addProperty("name", v.name);
        j.addProperty("latestVersion", v.version);
        j.addProperty("changes", v.changes);
        j.addProperty("url", v.url);
        return j;
    }

    // ================================================================ 考试列表

    /**
     * POST /examination/history/teacher/list {startIndex, selectedCount, examinationName, subject,
     * dateFrom, dateTo, includeDeletedRecord}: the exams this teacher created or was @-ed in,
     * newest first, one page, with totalCount.
     */
    Object teacherExamList(Call c) {
        if (!c.me.roles.contains(Store.TEACHER)) return result("000012E");
        return examList(c, e -> e.creatorId.equals(c.me.id) || e.teacherIds.contains(c.me.id));
    }

    /**
     * POST /examination/history/student/list, the same fields: the exams of the classes in which
     * this account sits as a student (not deleted, nor removed from his list), newest first, one page, with totalCount.
     */
    Object studentExamList(Call c) {
        return examList(c, e -> !e.deleted && !e.hiddenFor.contains(c.me.id) && studentOf(store, e, c.me) != null);
    }

    private Object examList(Call c, java.util.function.Predicate<Store.Exam> mine) {
        String name = str(c.p, "examinationName"), subject = str(c.p, "subject");
        String from = str(c.p, "dateFrom"), to = str(c.p, "dateTo");
        boolean withDeleted = "1".equals(str(c.p, "includeDeletedRecord"));
        List<JsonObject> found = new ArrayList<>();
        synchronized (store) {
            for (Store.Exam e : store.exams()) {
                if (!mine.test(e)) continue;
                if (e.deleted && !withDeleted) continue;
                String n = str(e.data, "name"), s = str(e.data, "subject"), d = str(e.data, "date");
                if (n == null) continue;   // basicinfo/create's blank exam: no basic info saved yet
                if (name != null && (n == null || !n.contains(name))) continue;
                if (subject != null && !subject.equals(s)) continue;
                if (from != null && (d == null || d.compareTo(from) < 0)) continue;
                if (to != null && (d == null || d.compareTo(to) > 0)) continue;
                JsonObject j = e.data.deepCopy();
                j.addProperty("selfCreate", e.creatorId.equals(c.me.id));
                found.add(j);
            }
        }
        found.sort((x, y) -> {
            int k = String.valueOf(str(y, "date")).compareTo(String.valueOf(str(x, "date")));
            return k != 0 ? k : Integer.compare(num(str(y, "id")), num(str(x, "id")));
        });
        int start = Math.max(0, num(str(c.p, "startIndex")));
        int count = c.p.has("selectedCount") ? num(str(c.p, "selectedCount")) : found.size();
        JsonArray page = new JsonArray();
        for (int i = start; i < found.size() && i < start + count; i++) page.add(found.get(i));
        JsonObject o = result(OK);
        o.addProperty("totalCount", found.size());
        o.add("examinations", page);
        return o;
    }

    /** The exam of this id that the account sits in as a student, or null. */
    static Store.Exam studentExam(Store store, String id, Account a) {
        for (Store.Exam e : store.exams()) if (e.id.equals(id) && !e.deleted && studentOf(store, e, a) != null) return e;
        return null;
    }

    /** The class student of the exam that joined with this account, or null. */
    static Store.Student studentOf(Store store, Store.Exam e, Account a) {
        for (JsonElement k : MarkingEndpoints.arr(e.data, "classes")) {
            Store.Clazz z = store.clazz(str(k.getAsJsonObject(), "rosterClassId"));
            if (z != null) for (Store.Student s : z.students) if (a.id.equals(s.userId)) return s;
        }
        return null;
    }

    // ================================================================ 图片

    /** POST /image/upload, multipart, file field "outputStream": the caller's new avatar; answers {filePath} */
    Object imageUpload(Call c) {
        byte[] bytes = c.parts == null ? null : c.parts.files.get("outputStream");
        if (bytes == null && c.parts != null && !c.parts.files.isEmpty()) {
            bytes = c.parts.files.values().iterator().next();
        }
        if (bytes == null || bytes.length == 0) return result("000001E");
        JsonObject o = result(OK);
        String id = store.putImage(bytes);
        synchronized (store) {
            c.me.photoId = id;
        }
        o.addProperty("filePath", id);
        return o;
    }

    /** GET /image/get/file/{photoId without ".jpg"} */
    Object imageGet(Call c) {
        byte[] bytes = store.image(c.m.group(1));
        if (bytes == null) return new Raw(404, "text/plain", new byte[0]);
        return new Raw(200, "image/jpeg", bytes);
    }

    // ================================================================ JSON

    static JsonObject result(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        return o;
    }

    /** LoginInfo.roles: [{id, name, description}] */
    JsonArray roles(Account a) {
        JsonArray arr = new JsonArray();
        synchronized (store) {
            for (String r : a.roles) {
                JsonObject j = new JsonObject();
                j.addProperty("id", roleId(r));
                j.addProperty("name", r);
                j.addProperty("description",
                        Store.TEACHER.equals(r) ? "老师" : Store.STUDENT.equals(r) ? "学生" : "家长");
                arr.add(j);
            }
        }
        return arr;
    }

    private static String roleId(String r) {
        return Store.TEACHER.equals(r) ? "1" : Store.STUDENT.equals(r) ? "2" : "3";
    }

    /** LoginInfo.userInfo (entity/userinfo/UserInfo fields) */
    JsonObject userInfo(Account a) {
        JsonObject j = new JsonObject();
        synchronized (store) {
            j.addProperty("id", a.id);
            j.addProperty("name", a.userName);
            j.addProperty("nickName", a.nickName);
            j.addProperty("motto", a.motto);
            j.addProperty("photoId", a.photoId);
            j.addProperty("phoneNo", a.phoneNo);
            j.addProperty("phoneZone", a.phoneZone);
            j.addProperty("email", a.email);
            j.addProperty("lastLoginOn", a.lastLoginOn);
            j.addProperty("lastModifiedOn", a.lastModifiedOn);
            j.addProperty("lastRole", a.lastRole);
        }
        return j;
    }

    /** A parameter as a trimmed string; null when absent, JSON null or empty. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return null;
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    private static int num(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String zone(JsonObject p) {
        String z = str(p, "phoneZone");
        return z == null ? "86" : z.replace("+", "");
    }

    private static boolean phoneOk(String zone, String phone) {
        return ("86".equals(zone) ? PHONE_CN : PHONE_OTHER).matcher(phone).matches();
    }
}
