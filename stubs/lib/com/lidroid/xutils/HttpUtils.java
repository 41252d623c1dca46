// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven: HttpUtils, real HTTP over HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Each request runs on its own background thread; every callback (onStart, onLoading, onSuccess,
 * onFailure) is posted to the main looper, in that order.
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 15000;
    private static final int BUFFER = 8192;

    /** Sends the params' headers and, as multipart/form-data, its text and file parts; the body comes back as a String. */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread("HttpUtils.send") {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    conn.setRequestMethod(method.name());
                    if (params != null) {
                        for (Map.Entry<String, String> h : params.getHeaders().entrySet()) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                        // Body parameters always go as multipart/form-data here, whatever the
                        // method. xUtils 2 sends text-only parameters as
                        // application/x-www-form-urlencoded and builds a multipart body only when
                        // files are added.
                        writeMultipart(conn, params.getBodyParams(), main, callBack);
                    }
                    int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        copy(in, body, -1, 0, null, null);
                    }
                    final String text = body.toString("UTF-8");
                    if (code >= 300) {
                        // The failure message here is the response body. xUtils 2 passes the
                        // status line's reason phrase instead.
                        fail(main, callBack, new HttpException(code + " " + conn.getResponseMessage()), text);
                    } else {
                        main.post(new Runnable() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void run() {
                                callBack.onSuccess(new ResponseInfo<T>((T) text));
                            }
                        });
                    }
                } catch (IOException e) {
                    fail(main, callBack, new HttpException(e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * GETs url into the file target. With autoResume an existing file is continued (a Range
     * request); a server that has nothing past its end (416) is reported as onFailure with
     * "maybe the file has downloaded completely". autoRename (take the server's file name) is not
     * done: the target name is kept.
     */
    public void download(final String url, final String target, final boolean autoResume, boolean autoRename,
            final RequestCallBack<File> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread("HttpUtils.download") {
            @Override
            public void run() {
                final File file = new File(target);
                HttpURLConnection conn = null;
                try {
                    long existing = autoResume && file.isFile() ? file.length() : 0;
                    conn = open(url);
                    if (existing > 0) {
                        conn.setRequestProperty("Range", "bytes=" + existing + "-");
                    }
                    int code = conn.getResponseCode();
                    if (code == 416) {
                        fail(main, callBack, new HttpException("416 " + conn.getResponseMessage()),
                                "maybe the file has downloaded completely");
                        return;
                    }
                    if (code >= 300) {
                        fail(main, callBack, new HttpException(code + " " + conn.getResponseMessage()), conn.getResponseMessage());
                        return;
                    }
                    if (code != HttpURLConnection.HTTP_PARTIAL) {
                        existing = 0;
                    }
                    long length = conn.getContentLengthLong();
                    long total = length < 0 ? -1 : length + existing;
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file, existing > 0);
                    try {
                        Loading progress = loading(callBack, false);
                        report(main, progress, total, copy(conn.getInputStream(), out, total, existing, main, progress));
                    } finally {
                        out.close();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (IOException e) {
                    fail(main, callBack, new HttpException(e), e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    /** Writes the parts with a fixed length, so onLoading(total, sent, true) can report progress. */
    private static void writeMultipart(HttpURLConnection conn, Map<String, Object> parts, Handler main,
            RequestCallBack<?> callBack) throws IOException {
        String boundary = "----HttpUtils" + UUID.randomUUID().toString().replace("-", "");
        List<byte[]> heads = new ArrayList<byte[]>();
        long total = 0;
        for (Map.Entry<String, Object> part : parts.entrySet()) {
            String name = part.getKey().replace("\"", "%22");
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
            if (part.getValue() instanceof File) {
                File f = (File) part.getValue();
                head.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"")
                        .append(f.getName().replace("\"", "%22")).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                total += f.length();
            } else {
                head.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n")
                        .append("Content-Type: text/plain; charset=UTF-8\r\n\r\n")
                        .append(part.getValue() == null ? "" : part.getValue());
            }
            byte[] bytes = head.toString().getBytes("UTF-8");
            heads.add(bytes);
            total += bytes.length + 2;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
        total += end.length;

        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        Loading progress = loading(callBack, true);
        long sent = 0;
        int i = 0;
        for (Map.Entry<String, Object> part : parts.entrySet()) {
            byte[] head = heads.get(i++);
            out.write(head);
            sent += head.length;
            if (part.getValue() instanceof File) {
                InputStream in = new FileInputStream((File) part.getValue());
                try {
                    sent = copy(in, out, total, sent, main, progress);
                } finally {
                    in.close();
                }
            }
            out.write("\r\n".getBytes("UTF-8"));
            sent += 2;
        }
        out.write(end);
        out.flush();
        report(main, progress, total, sent + end.length);
    }

    /** Copies in to out, reporting to progress at most every 100 ms; returns the new count. */
    private static long copy(InputStream in, OutputStream out, long total, long count, Handler main, Loading progress)
            throws IOException {
        byte[] buffer = new byte[BUFFER];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            count += n;
            // Progress goes out at most every 100 ms, whatever rate the callback asks for. In
            // xUtils 2 the RequestCallBack rate applies, 1000 ms unless set.
            if (progress != null && System.currentTimeMillis() - progress.last >= 100) {
                progress.last = System.currentTimeMillis();
                report(main, progress, total, count);
            }
        }
        return count;
    }

    private static void report(Handler main, final Loading progress, final long total, final long current) {
        main.post(new Runnable() {
            @Override
            public void run() {
                progress.callBack.onLoading(total, current, progress.uploading);
            }
        });
    }

    private static Loading loading(RequestCallBack<?> callBack, boolean uploading) {
        Loading l = new Loading();
        l.callBack = callBack;
        l.uploading = uploading;
        return l;
    }

    private static void fail(Handler main, final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static class Loading {
        RequestCallBack<?> callBack;
        boolean uploading;
        long last;
    }
}
