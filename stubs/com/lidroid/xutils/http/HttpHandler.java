// Stand-in for xUtils' com.lidroid.xutils.http.HttpHandler (xUtils is not served by any registry).
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 一次在后台线程执行的请求。应答读成 String，或（给了 target 时）边收边写进 target 文件。
 * 回调都转到主线程；cancel() 中断连接，之后不再有任何回调。
 */
public class HttpHandler<T> implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A fixed progress interval; xUtils takes it from the callback's rate setting instead.
     */
    private static final long LOADING_INTERVAL_MS = 200;

    private final HttpClient client;
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final File target;
    private final RequestCallBack<T> callBack;
    private volatile HttpRequestBase request;
    private volatile boolean cancelled;

    public HttpHandler(HttpClient client, HttpRequest.HttpMethod method, String url, RequestParams params,
                       File target, RequestCallBack<T> callBack) {
        this.client = client;
        this.method = method;
        this.url = url;
        this.params = params;
        this.target = target;
        this.callBack = callBack;
    }

    public void cancel() {
        cancelled = true;
        HttpRequestBase running = request;
        if (running != null) {
            running.abort();
        }
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            // 地址不合法时在这里抛出，和连接失败一样走 onFailure
            HttpRequestBase request = method.newRequest(url);
            if (params != null) {
                params.applyTo(request);
            }
            this.request = request;
            if (cancelled) {
                return;
            }
            HttpResponse response = client.execute(request);
            StatusLine status = response.getStatusLine();
            HttpEntity entity = response.getEntity();
            if (status.getStatusCode() < 200 || status.getStatusCode() >= 300) {
                EntityUtils.consumeQuietly(entity);
                failure(new HttpException(status.toString()), status.getReasonPhrase());
                return;
            }
            Object result;
            if (target == null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                receive(entity, bytes);
                // 应答没说字符集时按 UTF-8
                ContentType type = entity == null ? null : ContentType.get(entity);
                Charset charset = type == null ? null : type.getCharset();
                result = new String(bytes.toByteArray(), charset == null ? StandardCharsets.UTF_8 : charset);
            } else {
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    receive(entity, out);
                }
                result = target;
            }
            @SuppressWarnings("unchecked")
            final ResponseInfo<T> info = new ResponseInfo<T>(response, (T) result, false);
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (IOException | RuntimeException e) {
            failure(new HttpException(e), String.valueOf(e.getMessage()));
        }
    }

    /** 读应答体写进 out，按时间间隔报告进度，读完再报告一次 */
    private void receive(HttpEntity entity, OutputStream out) throws IOException {
        if (entity == null) {
            return;
        }
        final long total = entity.getContentLength();
        long current = 0;
        long lastReport = 0;
        try (InputStream in = entity.getContent()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= LOADING_INTERVAL_MS) {
                    lastReport = now;
                    loading(total, current);
                }
            }
        }
        loading(total, current);
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void failure(final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    /** 在主线程执行；已取消的请求不再回调 */
    private void post(final Runnable runnable) {
        if (cancelled) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }
}
