/*
 * Stands in for the app's server (which can't be had): the data store of ReplacementServer.
 * Accounts, login tokens, SMS verification codes, software versions, classes, exams and images
 * live in memory, in one Store per server. Tests put accounts straight in with addAccount (the only
 * way a TEACHER account exists), a teacher's class with addClass, an auto exam's marking errors
 * and scanned sheets with addSheetError, an exam's photographed question with addQuestion, and
 * read the code "sent" to a phone with lastCode. Questions and the teachers' question-bank tags
 * live here too, and so do friendships (on the accounts) and the messages the server makes from
 * what happens (addMessage); activate stands in for the link in an e-mail registration's mail.
 * Users' feedback is kept (feedbacks), and the user guide's entries are put in with addGuideline.
 */
package com.lanrimex.yeah100.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Store {

    static final Logger LOG = Logger.getLogger("yeah100.server");

    public static final String TEACHER = "TEACHER";
    public static final String STUDENT = "STUDENT";
    public static final String PATRIARCH = "PATRIARCH";

    /** 验证码用途：注册（也用于换绑手机）、找回密码（也用于换绑邮箱） */
    public static final String CODE_REGISTER = "register";
    public static final String CODE_PASSWORD = "password";

    /** 验证码有效期 10 分钟，错 5 次作废 */
    static final long CODE_TTL_MS = 10 * 60 * 1000L;
    static final int CODE_MAX_TRIES = 5;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();   // tokenId -> account id
    private final Map<String, Code> codes = new HashMap<>();        // purpose|zone|phone -> code
    private final Map<String, String> lastCodes = new HashMap<>();  // phone -> last code sent
    private final List<Version> versions = new ArrayList<>();
    private final List<Exam> exams = new ArrayList<>();
    private final List<Clazz> classes = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Question> questions = new ArrayList<>();
    private final List<Tag> tags = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final List<Guideline> guidelines = new ArrayList<>();
    private long codeIntervalMs = 50 * 1000L;
    private int nextId = 1;
    private int studentCount;

    /** 账号 */
    public static class Account {
        public String id, userName, phoneNo, phoneZone = "86", email, password, nickName, motto, photoId;
        public final Set<String> roles = new LinkedHashSet<>();
        public String lastRole, lastLoginOn, lastModifiedOn;
        public boolean banned;
        /** 邮箱注册的账号在激活（Store.activate）之前不能登录（100009E） */
        public boolean inactive;
        /** 好友：对方账号 id -> 状态（"0" 已是好友，"1" 等对方验证，"3" 等我接受）；aliases：我给好友起的别名 */
        public final Map<String, String> friends = new LinkedHashMap<>();
        public final Map<String, String> aliases = new HashMap<>();
        /** 共享老师记录：这个老师在考试里 @ 过的老师的账号 id */
        public final Set<String> sharedTeacherIds = new LinkedHashSet<>();
        /** 错题本：收藏的考试试题 id（"考试id_题号"），按收藏先后 */
        public final Set<String> mistakeQuestionIds = new LinkedHashSet<>();
        /** 题库（老师，旧版界面）：收藏的考试试题 id（"考试id_题号"），按收藏先后 */
        public final Set<String> questionLibIds = new LinkedHashSet<>();
    }

    /** 软件版本 */
    public static class Version {
        public String name, version, changes, url, date;
    }

    /** 用户的意见反馈 */
    public static class Feedback {
        public String id, userId, text, date;
    }

    /** 使用指南的一条 */
    public static class Guideline {
        public String id, title, content;
    }

    /**
     * 考试：creatorId、参与老师、删除标记由服务器管理，data 为返回给 app 的考试字段（含
     * lastModifiedTime）。topics 为题型（Topic 的 JSON），subTopics 为自动阅卷考试的子题（每个大题
     * 一组 SubTopic 的 JSON 数组），standardAnswers 为标准答案（[{type, content}]），answers 为
     * 学生 id -> 覆盖到该生 JSON 上的字段（如 answer、status、isReadCard）。errors 为自动阅卷的错误
     * 答题卡，proofreading 为各账号正在校对的答题卡（账号 id -> 卡上识别出的学号）。
     */
    public static class Exam {
        public String id, creatorId;
        public final Set<String> teacherIds = new LinkedHashSet<>();
        public boolean deleted;
        public JsonObject data = new JsonObject();
        public JsonArray topics = new JsonArray(), subTopics = new JsonArray(), standardAnswers = new JsonArray();
        public final Map<String, JsonObject> answers = new LinkedHashMap<>();
        public final List<SheetError> errors = new ArrayList<>();
        public final Map<String, String> proofreading = new HashMap<>();
        /** 专题（自定义题型统计）：{id, topicTypeName, begin, end} */
        public final List<JsonObject> customizedTopics = new ArrayList<>();
        /** 从自己的考试列表里删掉它的学生账号 */
        public final Set<String> hiddenFor = new HashSet<>();
    }

    /** 自动阅卷的一张错误答题卡：识别出的学号、错误解析、错误类型（1 异常试卷，0 可疑试卷）、扫描图片的 id */
    public static class SheetError {
        public String studentNo, errorMsg;
        public int errorType;
        public final List<String> imageIds = new ArrayList<>();
    }

    /**
     * 班级（老师的花名册）：id 即班级号；teacherId 是创建者，teacherIds 是关注它的老师（含创建者），
     * shareNo 是班级二维码里的共享号。
     */
    public static class Clazz {
        public String id, teacherId, name, createTime, shareNo;
        public final Set<String> teacherIds = new LinkedHashSet<>();
        public final List<Student> students = new ArrayList<>();
    }

    /** 班级里的学生：userId 是以这个学号加入班级（或被老师按用户名加入）的账号 */
    public static class Student {
        public String id, name, number, sex = "N", email, phoneNo, userId;
    }

    /** 消息：type 1 考试、2 好友、3 系统；objectId 为考试 id 或对方账号 id */
    public static class Message {
        public String id, userId, type, subType, text, date, objectId;
        public boolean read;
    }

    /** 题目：考试中一道题或一段题（seqNo "7" 或 "5-12"，begin..end）的截图和解析 */
    public static class Question {
        public String id, examId, creatorId, seqNo, comment = "";
        public int begin, end;
        public final List<String> imageIds = new ArrayList<>();
    }

    /** 老师的题库标签：收藏在它下面的题目 id，按收藏先后 */
    public static class Tag {
        public String id, ownerId, name;
        public final Set<String> questionIds = new LinkedHashSet<>();
    }

    private static class Code {
        String value;
        long sentAt;
        int tries;
    }

    // ------------------------------------------------------------------ accounts

    /**
     * Test-only: puts an account straight in (no endpoint ever gives TEACHER).
     * md5Password is the password as the app sends it (see {@link #md5}).
     */
    public synchronized Account addAccount(String userName, String phone, String md5Password,
                                           String nickname, List<String> roles, String lastRole) {
        Account a = newAccount(userName, phone, md5Password);
        a.nickName = nickname;
        a.roles.addAll(roles);
        a.lastRole = lastRole;
        return a;
    }

    synchronized Account newAccount(String userName, String phone, String md5Password) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.userName = userName;
        a.phoneNo = phone;
        a.password = md5Password;
        a.lastModifiedOn = now();
        accounts.put(a.id, a);
        return a;
    }

    public synchronized Account account(String id) {
        return accounts.get(id);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** 按用户名、手机号或邮箱找账号 */
    public synchronized Account findByLogin(String login) {
        if (login == null) return null;
        for (Account a : accounts.values()) {
            if (login.equals(a.userName) || login.equals(a.phoneNo)
                    || (a.email != null && login.equalsIgnoreCase(a.email))) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account findByPhone(String phone) {
        for (Account a : accounts.values()) if (phone.equals(a.phoneNo)) return a;
        return null;
    }

    public synchronized Account findByEmail(String email) {
        for (Account a : accounts.values()) if (email.equalsIgnoreCase(String.valueOf(a.email))) return a;
        return null;
    }

    /** 按用户名找账号 */
    public synchronized Account findByUserName(String name) {
        for (Account a : accounts.values()) if (name.equals(a.userName)) return a;
        return null;
    }

    /** Test-only: activates an e-mail registration, as the link in its mail would. */
    public synchronized void activate(Account a) {
        a.inactive = false;
    }

    // ------------------------------------------------------------------ sessions

    /** 登录：新的随机 tokenId */
    public synchronized String login(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        sessions.put(sb.toString(), a.id);
        return sb.toString();
    }

    public synchronized Account session(String tokenId) {
        String id = tokenId == null ? null : sessions.get(tokenId);
        return id == null ? null : accounts.get(id);
    }

    public synchronized void logout(String tokenId) {
        sessions.remove(tokenId);
    }

    /** 结束账号的所有登录（重置密码后） */
    public synchronized void logoutAll(Account a) {
        sessions.values().removeIf(a.id::equals);
    }

    // ------------------------------------------------------------------ verification codes

    /**
     * 发送验证码：每次一个随机 6 位数，写入服务器日志（代替短信网关）。
     * 同一用途同一号码在间隔内重复请求返回 false（请求验证码频繁）。
     */
    public synchronized boolean sendCode(String purpose, String zone, String phone) {
        String key = purpose + "|" + zone + "|" + phone;
        Code old = codes.get(key);
        long now = System.currentTimeMillis();
        if (old != null && now - old.sentAt < codeIntervalMs) return false;
        Code c = new Code();
        c.value = String.format("%06d", random.nextInt(1000000));
        c.sentAt = now;
        codes.put(key, c);
        lastCodes.put(phone, c.value);
        LOG.info("SMS to +" + zone + " " + phone + ": verification code " + c.value + " (" + purpose + ")");
        return true;
    }

    /** 核对验证码：正确则作废并返回 true；错误、过期或已用过返回 false */
    public synchronized boolean useCode(String purpose, String zone, String phone, String value) {
        String key = purpose + "|" + zone + "|" + phone;
        Code c = codes.get(key);
        if (c == null || value == null) return false;
        if (System.currentTimeMillis() - c.sentAt > CODE_TTL_MS) {
            codes.remove(key);
            return false;
        }
        if (!c.value.equals(value.trim())) {
            if (++c.tries >= CODE_MAX_TRIES) codes.remove(key);
            return false;
        }
        codes.remove(key);
        return true;
    }

    /** Test-only: the last code sent to this phone (any purpose), or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Test-only: the least time between two codes for one phone and purpose (default 50 s). */
    public synchronized void setCodeIntervalMillis(long ms) {
        codeIntervalMs = ms;
    }

    // ------------------------------------------------------------------ software versions

    /** Test-only: adds a released version of a software (the list is empty by default). */
    public synchronized Version addVersion(String name, String version, String changes, String url) {
        Version v = new Version();
        v.name = name;
        v.version = version;
        v.changes = changes;
        v.url = url;
        v.date = now();
        versions.add(v);
        return v;
    }

    /** 该软件的版本，从新到旧 */
    public synchronized List<Version> versions(String name) {
        List<Version> list = new ArrayList<>();
        for (Version v : versions) if (v.name.equals(name)) list.add(v);
        list.sort((x, y) -> compareVersions(y.version, x.version));
        return list;
    }

    // ------------------------------------------------------------------ feedback and guidelines

    /** 一条意见反馈 */
    public synchronized Feedback addFeedback(Account from, String text) {
        Feedback f = new Feedback();
        f.id = String.valueOf(nextId++);
        f.userId = from.id;
        f.text = text;
        f.date = now();
        feedbacks.add(f);
        return f;
    }

    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Test-only: adds an entry of the user guide (the list is empty by default). */
    public synchronized Guideline addGuideline(String title, String content) {
        Guideline g = new Guideline();
        g.id = String.valueOf(nextId++);
        g.title = title;
        g.content = content;
        guidelines.add(g);
        return g;
    }

    public synchronized List<Guideline> guidelines() {
        return new ArrayList<>(guidelines);
    }

    /** 比较 "3.2.2" 这样的版本号 */
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    // ------------------------------------------------------------------ exams

    public synchronized Exam newExam(Account creator) {
        Exam e = new Exam();
        e.id = String.valueOf(nextId++);
        e.creatorId = creator.id;
        e.data.addProperty("id", e.id);
        e.data.addProperty("lastModifiedTime", System.currentTimeMillis());
        exams.add(e);
        return e;
    }

    /** A new id from the store's sequence (for records kept inside an exam). */
    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public synchronized List<Exam> exams() {
        return new ArrayList<>(exams);
    }

    /**
     * Test-only: an automatic-marking error on one scanned sheet of an auto exam (the scanner's
     * side, which the app never calls), with the sheet's images, served at /image/get/file/{id}.
     */
    public synchronized SheetError addSheetError(Exam e, String studentNo, String errorMsg, int errorType,
                                                 byte[]... images) {
        SheetError x = new SheetError();
        x.studentNo = studentNo;
        x.errorMsg = errorMsg;
        x.errorType = errorType;
        for (byte[] b : images) x.imageIds.add(putImage(b));
        e.errors.add(x);
        return x;
    }

    // ------------------------------------------------------------------ classes

    /**
     * Test-only: puts a teacher's class with these students in (no student account joined yet).
     * Student numbers run 001, 002, ... across the store.
     */
    public synchronized Clazz addClass(Account teacher, String name, String... studentNames) {
        Clazz k = newClass(teacher, name);
        for (String n : studentNames) newStudent(k, n, String.format("%03d", ++studentCount));
        return k;
    }

    /** A new class of this teacher (its creator and first follower), with a random share number. */
    public synchronized Clazz newClass(Account teacher, String name) {
        Clazz k = new Clazz();
        k.id = String.valueOf(nextId++);
        k.teacherId = teacher.id;
        k.teacherIds.add(teacher.id);
        k.name = name;
        k.createTime = now();
        do k.shareNo = String.format("%06d", random.nextInt(1000000)); while (classByShareNo(k.shareNo) != null);
        classes.add(k);
        return k;
    }

    public synchronized Student newStudent(Clazz k, String name, String number) {
        Student s = new Student();
        s.id = String.valueOf(nextId++);
        s.name = name;
        s.number = number;
        k.students.add(s);
        return s;
    }

    public synchronized Clazz clazz(String id) {
        for (Clazz k : classes) if (k.id.equals(id)) return k;
        return null;
    }

    public synchronized Clazz classByShareNo(String shareNo) {
        for (Clazz k : classes) if (k.shareNo.equals(shareNo)) return k;
        return null;
    }

    public synchronized List<Clazz> classes() {
        return new ArrayList<>(classes);
    }

    // ------------------------------------------------------------------ messages

    /** A new unread message to this account (the server's own doing; tests may call it too). */
    public synchronized Message addMessage(Account to, String type, String subType, String text, String objectId) {
        Message m = new Message();
        m.id = String.valueOf(nextId++);
        m.userId = to.id;
        m.type = type;
        m.subType = subType;
        m.text = text;
        m.date = now();
        m.objectId = objectId;
        messages.add(m);
        return m;
    }

    /** This account's messages, newest first. */
    public synchronized List<Message> messages(Account a) {
        List<Message> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) if (messages.get(i).userId.equals(a.id)) list.add(messages.get(i));
        return list;
    }

    synchronized void removeMessage(Message m) {
        messages.remove(m);
    }

    // ------------------------------------------------------------------ questions and tags

    /**
     * Test-only: a question of an exam (seqNo "7" or "5-12") with these images, as if photographed
     * and cut in QuestionUploadActivity; its creator is the exam's creator.
     */
    public synchronized Question addQuestion(Exam e, String seqNo, byte[]... images) {
        int[] r = range(seqNo);
        if (r == null) throw new IllegalArgumentException("seqNo: " + seqNo);
        Question q = newQuestion(e, e.creatorId, r[0], r[1]);
        for (byte[] b : images) q.imageIds.add(putImage(b));
        return q;
    }

    /** A new question of numbers begin..end; its seqNo is "7" or "5-12". */
    synchronized Question newQuestion(Exam e, String creatorId, int begin, int end) {
        Question q = new Question();
        q.id = String.valueOf(nextId++);
        q.examId = e.id;
        q.creatorId = creatorId;
        q.begin = begin;
        q.end = end;
        q.seqNo = begin == end ? String.valueOf(begin) : begin + "-" + end;
        questions.add(q);
        return q;
    }

    /** {begin, end} of a seqNo "7" or "5-12" (QuestionUploadActivity's form), or null. */
    static int[] range(String seqNo) {
        try {
            String[] r = seqNo.trim().split("-");
            int b = Integer.parseInt(r[0].trim()), e = r.length > 1 ? Integer.parseInt(r[1].trim()) : b;
            return r.length > 2 || b < 1 || e < b ? null : new int[] {b, e};
        } catch (NumberFormatException x) {
            return null;
        }
    }

    public synchronized List<Question> questions() {
        return new ArrayList<>(questions);
    }

    /** Removes a question, from its exam and from every tag. */
    synchronized void removeQuestion(Question q) {
        questions.remove(q);
        for (Tag t : tags) t.questionIds.remove(q.id);
    }

    public synchronized Tag newTag(Account owner, String name) {
        Tag t = new Tag();
        t.id = String.valueOf(nextId++);
        t.ownerId = owner.id;
        t.name = name;
        tags.add(t);
        return t;
    }

    public synchronized List<Tag> tags() {
        return new ArrayList<>(tags);
    }

    synchronized void removeTag(Tag t) {
        tags.remove(t);
    }

    // ------------------------------------------------------------------ images

    public synchronized String putImage(byte[] bytes) {
        String id = "img" + (nextId++) + "_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + ".jpg";
        images.put(id, bytes);
        return id;
    }

    /** Test-only: a file served at /software/download/{name} (a released version's url). */
    public synchronized void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    public synchronized byte[] image(String id) {
        byte[] b = images.get(id);
        return b != null ? b : images.get(id + ".jpg");
    }

    // ------------------------------------------------------------------ helpers

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** MD5 in lowercase hex, as the app sends passwords (CommonUtil.string2MD5). */
    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
