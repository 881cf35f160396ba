// Stand-in for xUtils' com.lidroid.xutils.http.RequestParams (xUtils is not served by any registry).
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数：请求头、表单字段（UTF-8 编码的 application/x-www-form-urlencoded），
 * 或整个请求体（setBodyEntity，设了就代替表单字段）。
 */
public class RequestParams {

    private final List<NameValuePair> headers = new ArrayList<>();
    private final List<NameValuePair> bodyParams = new ArrayList<>();
    private HttpEntity bodyEntity;

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    /**
     * Text fields only; xUtils' overloads for File and stream parts, sent as multipart, are
     * absent.
     */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** 把请求头和请求体放进要发出的请求（HttpUtils 调用） */
    public void applyTo(HttpRequestBase request) {
        for (NameValuePair header : headers) {
            request.addHeader(header.getName(), header.getValue());
        }
        if (request instanceof HttpEntityEnclosingRequestBase) {
            HttpEntity entity = bodyEntity;
            if (entity == null && !bodyParams.isEmpty()) {
                // Always UTF-8; xUtils encodes with the charset given to its RequestParams
                // constructor.
                entity = new UrlEncodedFormEntity(bodyParams, StandardCharsets.UTF_8);
            }
            ((HttpEntityEnclosingRequestBase) request).setEntity(entity);
        }
    }
}
