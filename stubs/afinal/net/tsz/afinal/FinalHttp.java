/*
 * Each request runs on a shared pool of daemon threads. A failure to connect or read is tried
 * again until retryCount extra attempts have failed, while a status outside 2xx ends the request
 * at once with no retry. With a target file, the body is streamed there, with progress reported
 * after each read of up to 8 KB; otherwise the body comes back as one string in the configured
 * charset.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the afinal HTTP client (no registry serves afinal): real HTTP through
 * HttpURLConnection on a background thread. onStart runs on the caller's thread; onLoading,
 * onSuccess and onFailure on the main thread. A status that is not 2xx is a failure whose errorNo
 * is the status; a failed connection is a failure with its exception's message.
 */
public class FinalHttp {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "FinalHttp");
        t.setDaemon(true);
        return t;
    });
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String charset = "utf-8";
    private int retryCount = 0;

    public void configCharset(String charSet) {
        this.charset = charSet;
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    public <T> void get(String url, AjaxCallBack<T> callBack) {
        get(url, null, callBack);
    }

    public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        send("GET", url, null, params, null, null, callBack);
    }

    public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        post(url, null, params, null, callBack);
    }

    public <T> void post(String url, Header[] headers, AjaxParams params, String contentType, AjaxCallBack<T> callBack) {
        send("POST", url, headers, params, contentType, null, callBack);
    }

    public void download(String url, String target, AjaxCallBack<File> callBack) {
        send("GET", url, null, null, null, new File(target), callBack);
    }

    @SuppressWarnings("unchecked")
    private <T> void send(final String method, final String url, final Header[] headers, final AjaxParams params,
            final String contentType, final File target, final AjaxCallBack<T> callBack) {
        callBack.onStart();
        EXECUTOR.execute(() -> {
            for (int attempt = 0; ; attempt++) {
                try {
                    final Object result = execute(method, url, headers, params, contentType, target, callBack);
                    handler.post(() -> callBack.onSuccess((T) result));
                    return;
                } catch (StatusException e) {
                    handler.post(() -> callBack.onFailure(e, e.status, e.getMessage()));
                    return;
                } catch (IOException e) {
                    if (attempt >= retryCount) {
                        handler.post(() -> callBack.onFailure(e, 0, e.getMessage()));
                        return;
                    }
                }
            }
        });
    }

    private Object execute(String method, String url, Header[] headers, AjaxParams params, String contentType,
            File target, final AjaxCallBack<?> callBack) throws IOException {
        String query = params == null || "POST".equals(method) ? "" : params.getParamString(charset);
        if (query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Header header : headers) {
                    conn.setRequestProperty(header.getName(), header.getValue());
                }
            }
            if ("POST".equals(method)) {
                writeBody(conn, params == null ? new AjaxParams() : params, contentType);
            }
            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                throw new StatusException(status, conn.getResponseMessage());
            }
            InputStream in = conn.getInputStream();
            try {
                if (target == null) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    copy(in, body, -1, null);
                    return body.toString(charset);
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    copy(in, out, conn.getContentLengthLong(), callBack);
                } finally {
                    out.close();
                }
                return target;
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private void writeBody(HttpURLConnection conn, AjaxParams params, String contentType) throws IOException {
        conn.setDoOutput(true);
        if (params.hasFiles()) {
            String boundary = UUID.randomUUID().toString();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            params.writeMultipart(out, boundary, charset);
            out.close();
        } else {
            conn.setRequestProperty("Content-Type", (contentType == null ? "application/x-www-form-urlencoded" : contentType)
                    + "; charset=" + charset);
            OutputStream out = conn.getOutputStream();
            out.write(params.getParamString(charset).getBytes(charset));
            out.close();
        }
    }

    private void copy(InputStream in, OutputStream out, final long total, final AjaxCallBack<?> callBack) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
            done += n;
            if (callBack != null) {
                final long current = done;
                handler.post(() -> callBack.onLoading(total, current));
            }
        }
    }

    private static class StatusException extends IOException {
        final int status;

        StatusException(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }
}
