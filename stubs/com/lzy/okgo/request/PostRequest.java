// Stand-in for OkGo's com.lzy.okgo.request.PostRequest (OkGo is not served by any registry).
package com.lzy.okgo.request;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单 POST（UTF-8 编码的字段），经 xUtils 替身的 HttpUtils 在后台发出；
 * 2xx 应答的正文在主线程交给 onSuccess，失败时没有回调。
 */
public class PostRequest<T> {

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private int retryCount;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public PostRequest<T> retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public void execute(final StringCallback callback) {
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        // Each call builds its own client and connection pool, unlike OkGo's single shared
        // OkHttpClient.
        HttpUtils httpUtils = new HttpUtils(60000);
        httpUtils.configRequestRetryCount(retryCount);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                callback.onSuccess(new Response<String>(responseInfo.result));
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // StringCallback 只有 onSuccess：失败不回调
            }
        });
    }
}
