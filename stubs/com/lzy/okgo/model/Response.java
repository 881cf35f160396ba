// Stand-in for OkGo's com.lzy.okgo.model.Response (OkGo is not served by any registry).
package com.lzy.okgo.model;

/**
 * 一次请求的结果，body() 为应答正文。
 */
public class Response<T> {

    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}
