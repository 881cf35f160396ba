// Stand-in for xUtils' com.lidroid.xutils.HttpUtils (xUtils is not served by any registry).
// Real HTTP through Apache HttpClient, run on background threads, callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    /**
     * An unbounded cached pool of daemon threads, so requests never wait in a queue, unlike
     * xUtils' fixed-size priority pool.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final DefaultHttpClient httpClient;

    /**
     * @param connTimeout 连接超时和读超时（毫秒）
     */
    public HttpUtils(int connTimeout) {
        // 连接池管理器：同一个 HttpUtils 可以同时发多个请求
        httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connTimeout);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), connTimeout);
    }

    /** 连接出错时的重试次数（不重发已发出的非幂等请求） */
    public HttpUtils configRequestRetryCount(int count) {
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(count, false));
        return this;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /** 发出请求，应答体作为 String 交给 callBack */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        return start(method, url, params, null, callBack);
    }

    /**
     * GET url，边收边写进 target（覆盖原有文件），带进度；成功时 result 是 target 文件。
     * 应用总是传 autoResume、autoRename 为 false：每次从头下载，文件名就是 target。
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        // autoResume and autoRename are ignored here; xUtils would resume from the file's length
        // with a Range header and take the name from the response.
        return start(HttpRequest.HttpMethod.GET, url, null, new File(target), callBack);
    }

    private <T> HttpHandler<T> start(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
                                     RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(httpClient, method, url, params, target, callBack);
        EXECUTOR.execute(handler);
        return handler;
    }
}
