/*
 * Replacement of the afinal library's HttpHandler (written from the app's calls, not the
 * library's code): one HTTP request over HttpURLConnection, run on a background thread by
 * FinalHttp. Callback methods are posted to the main Looper. With a target path the response
 * body is written to that file (appended with a Range request when resuming an existing file)
 * and the File is the result; otherwise the body text is.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpHandler<T> implements Runnable {
    private static final int TIMEOUT_MS = 30000;

    private final String method;
    private final String url;
    private final Map<String, String> headers;
    private final AjaxParams params;
    private final AjaxCallBack<T> callBack;
    private final String target;
    private final boolean resume;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastLoadingTime = 0;

    /**
     * @param method "GET" or "POST"
     * @param target file path for a download, or null to take the body as text
     */
    public HttpHandler(String method, String url, Map<String, String> headers, AjaxParams params,
            AjaxCallBack<T> callBack, String target, boolean resume) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.callBack = callBack;
        this.target = target;
        this.resume = resume;
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            boolean isPost = "POST".equals(method);
            String fullUrl = url;
            if (!isPost && params != null) {
                String query = params.encodedParams();
                if (query.length() > 0) {
                    fullUrl = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
                }
            }
            conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            File file = target != null ? new File(target) : null;
            long existing = 0;
            if (file != null && resume && file.isFile()) {
                existing = file.length();
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            if (isPost) {
                writeBody(conn);
            }

            int code = conn.getResponseCode();
            if (code >= 300) {
                InputStream err = conn.getErrorStream();
                String body = err != null ? readText(err, charsetOf(conn), -1, false) : null;
                String message = body != null && body.length() > 0 ? body : conn.getResponseMessage();
                fail(new IOException("HTTP " + code + " " + conn.getResponseMessage()), code, message);
                return;
            }
            long length = conn.getContentLength();
            final Object result;
            if (file != null) {
                boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    long start = append ? existing : 0;
                    long total = length < 0 ? -1 : start + length;
                    long done = copy(in, out, total, start);
                    loading(total < 0 ? done : total, done, true);
                } finally {
                    out.close();
                    in.close();
                }
                result = file;
            } else {
                result = readText(conn.getInputStream(), charsetOf(conn), length, true);
            }
            post(new Runnable() {
                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    callBack.onSuccess((T) result);
                }
            });
        } catch (Throwable e) {
            fail(e, 0, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        if (params == null || !params.hasFiles()) {
            byte[] body = (params != null ? params.encodedParams() : "").getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return;
        }

        // multipart/form-data: text parts first, then the files
        String boundary = "----afinal" + UUID.randomUUID().toString().replace("-", "");
        List<Object> parts = new ArrayList<Object>();
        for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            parts.add(entry.getValue().getBytes("UTF-8"));
            parts.add("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> entry : params.fileParams.entrySet()) {
            File f = entry.getValue();
            String type = URLConnection.guessContentTypeFromName(f.getName());
            if (type == null) {
                type = "application/octet-stream";
            }
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: " + type
                    + "\r\nContent-Transfer-Encoding: binary\r\n\r\n").getBytes("UTF-8"));
            parts.add(f);
            parts.add("\r\n".getBytes("UTF-8"));
        }
        parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));

        long total = 0;
        for (Object part : parts) {
            total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        try {
            long done = 0;
            for (Object part : parts) {
                if (part instanceof File) {
                    InputStream in = new FileInputStream((File) part);
                    try {
                        done = copy(in, out, total, done);
                    } finally {
                        in.close();
                    }
                } else {
                    out.write((byte[]) part);
                    done += ((byte[]) part).length;
                }
            }
        } finally {
            out.close();
        }
        loading(total, total, true);
    }

    /** Copies in to out, reporting progress against total; returns the new done count. */
    private long copy(InputStream in, OutputStream out, long total, long done) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            loading(total, done, false);
        }
        return done;
    }

    private String readText(InputStream in, String charset, long length, boolean report) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (report) {
                copy(in, out, length, 0);
            } else {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            in.close();
        }
        if (report) {
            loading(length < 0 ? out.size() : length, out.size(), true);
        }
        return new String(out.toByteArray(), charset);
    }

    private static String charsetOf(HttpURLConnection conn) {
        String type = conn.getContentType();
        if (type != null) {
            for (String piece : type.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase().startsWith("charset=")) {
                    return piece.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    /** Posts onLoading when progress is wanted and the rate interval has passed (or always when last). */
    private void loading(final long count, final long current, boolean last) {
        if (!callBack.isProgress()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (!last && now - lastLoadingTime < callBack.getRate()) {
            return;
        }
        lastLoadingTime = now;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }

    private void fail(final Throwable error, final int code, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, code, message);
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
