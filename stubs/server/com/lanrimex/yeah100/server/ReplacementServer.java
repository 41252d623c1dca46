/*
 * Stands in for the app's HTTP server, which can't be had: a small working replacement on
 * com.sun.net.httpserver that stores what the app sends and computes what it asks for.
 * Paths arrive as <any prefix>/<path>, e.g. /yeah100-svc-web/remote/security_login; bodies are
 * JSON (as Volley's JsonObjectRequest sends them), form-urlencoded or multipart (image upload).
 * Answers carry the result codes of utils/constant/ResultCode. Login gives a random tokenId, which
 * later requests send in the "tokenId" header. The answer-sheet reader licence stays in force:
 * /answerReaders/bind and /answerReaders/bind/terms always refuse, registration gives STUDENT, and
 * only a test's own call to store().addAccount(...) makes a TEACHER account. Mail the server would
 * send (an e-mail registration's activation) is written to its log instead.
 *
 * Standalone: java -cp <test-classes>:<gson.jar> com.lanrimex.yeah100.server.ReplacementServer [port]
 */
package com.lanrimex.yeah100.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ReplacementServer {

    /** The port res/raw/config names. */
    public static final int DEFAULT_PORT = 8080;

    static final Logger LOG = Store.LOG;

    private final Store store = new Store();
    private final Endpoints endpoints = new Endpoints(store);
    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;

    /** One endpoint: its path (a regex, matched at the end of the request path). */
    static class Route {
        final Pattern pattern;
        final boolean auth;
        final Endpoint endpoint;

        Route(String path, boolean auth, Endpoint endpoint) {
            this.pattern = Pattern.compile("^(?:/.*)?" + path + "/?$");
            this.auth = auth;
            this.endpoint = endpoint;
        }
    }

    interface Endpoint {
        /** Returns a JsonObject (sent as JSON) or a Raw (sent as is). */
        Object handle(Call c) throws Exception;
    }

    /** One request: parameters (JSON body, form or query), path groups, the logged-in account. */
    static class Call {
        HttpExchange exchange;
        JsonObject p = new JsonObject();
        Multipart.Parts parts;
        Matcher m;
        String token;
        Store.Account me;
    }

    /** A non-JSON answer. */
    static class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public ReplacementServer() {
        Endpoints e = endpoints;
        // 登录、注册、验证码、找回密码
        route("/security_login", false, e::login);
        route("/security_logout", true, e::logout);
        route("/user/register/phone/request/verificationCode", false, e::registerCode);
        route("/user/register/phone", false, e::registerPhone);
        route("/user/register", false, e::registerEmail);
        route("/user/register/remind", false, e::registerRemind);
        route("/password/phone/request/verificationCode", false, e::passwordCode);
        route("/password/phone/reset", false, e::passwordReset);
        // 用户设置
        route("/userSetting/role/update", true, e::roleUpdate);
        route("/userSetting/get", true, e::userGet);
        route("/userSetting/update", true, e::userUpdate);
        route("/userSetting/password", true, e::passwordChange);
        route("/userSetting/update/phoneno", true, e::phoneChange);
        route("/userSetting/update/email", true, e::emailChange);
        route("/userSetting/feedback/add", true, e::feedbackAdd);
        // 阅卷机序列号激活（许可证）：总是拒绝
        route("/answerReaders/bind", true, e::bindRefused);
        route("/answerReaders/bind/terms", true, e::bindRefused);
        // 软件版本
        route("/software/([^/]+)/version/([^/]+)/detect", false, e::versionDetect);
        route("/software/version/latest/([^/]+)", false, e::versionLatest);
        route("/software/version/list/([^/]+)", false, e::versionList);
        // 使用指南
        route("/guideline/list", false, e::guidelineList);
        // 考试列表
        route("/examination/history/teacher/list", true, e::teacherExamList);
        route("/examination/history/student/list", true, e::studentExamList);
        // 题目与题库：先于 /image/upload，它也会匹配 /new/question/image/upload
        new QuestionEndpoints(store).routes(this);
        // 图片
        route("/image/upload", true, e::imageUpload);
        route("/image/get/file/(.+)", false, e::imageGet);
        new HomeEndpoints(store).routes(this);
        MarkingEndpoints marking = new MarkingEndpoints(store);
        marking.routes(this);
        new ReadingEndpoints(store, marking).routes(this);
        StatisticsEndpoints statistics = new StatisticsEndpoints(store, marking);
        statistics.routes(this);
        new StudentStatisticsEndpoints(store, marking, statistics).routes(this);
        new NotebookEndpoints(store, marking).routes(this);
        // 旧版界面：班级、好友、消息
        new ClassEndpoints(store).routes(this);
        new FriendEndpoints(store).routes(this);
        new MessageEndpoints(store).routes(this);
    }

    void route(String path, boolean auth, Endpoint endpoint) {
        routes.add(new Route(path, auth, endpoint));
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        LOG.info("replacement server listening on http://127.0.0.1:" + port());
        return port();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String line = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath();
        try {
            Route route = null;
            Matcher m = null;
            for (Route r : routes) {
                m = r.pattern.matcher(path);
                if (m.matches()) {
                    route = r;
                    break;
                }
            }
            if (route == null) {
                LOG.warning(line + " -> 404 (no such endpoint)");
                send(ex, new Raw(404, "application/json; charset=utf-8",
                        gson.toJson(Endpoints.result("999999E")).getBytes(StandardCharsets.UTF_8)));
                return;
            }
            Call c = new Call();
            c.exchange = ex;
            c.m = m;
            c.token = ex.getRequestHeaders().getFirst("tokenId");
            c.me = store.session(c.token);
            readParams(ex, c);
            Object answer;
            if (route.auth && c.me == null) {
                answer = Endpoints.result("000012E");   // 没有访问权限：没有或无效的 tokenId
            } else {
                answer = route.endpoint.handle(c);
            }
            if (answer instanceof JsonObject) {
                JsonObject o = (JsonObject) answer;
                LOG.info(line + " -> " + (o.has("resultCode") ? o.get("resultCode").getAsString() : "200"));
                send(ex, new Raw(200, "application/json; charset=utf-8",
                        gson.toJson(o).getBytes(StandardCharsets.UTF_8)));
            } else {
                Raw raw = (Raw) answer;
                LOG.info(line + " -> " + raw.status);
                send(ex, raw);
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, line + " -> 999999E", e);
            send(ex, new Raw(200, "application/json; charset=utf-8",
                    gson.toJson(Endpoints.result("999999E")).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    /** JSON body, form body or multipart body, plus the query string. */
    private static void readParams(HttpExchange ex, Call c) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase().startsWith("multipart/")) {
            c.parts = Multipart.parse(type, body);
            for (java.util.Map.Entry<String, String> f : c.parts.fields.entrySet()) {
                c.p.addProperty(f.getKey(), f.getValue());
            }
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                JsonElement el = JsonParser.parseString(text);
                if (el.isJsonObject()) c.p = el.getAsJsonObject();
            } else {
                form(text, c.p);
            }
        }
        form(ex.getRequestURI().getRawQuery(), c.p);
    }

    private static void form(String text, JsonObject into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            if (!into.has(k)) into.addProperty(k, v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.bytes);
        }
    }

    /** Standalone on 127.0.0.1 and the given port (default 8080); logs each request line. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT %4$s %5$s%6$s%n");
        Handler h = new StreamHandler(System.out, new SimpleFormatter()) {
            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        };
        LOG.setUseParentHandlers(false);
        LOG.addHandler(h);
        ReplacementServer s = new ReplacementServer();
        s.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }
}
