// Stand-in for xUtils' com.lidroid.xutils.http.client.HttpRequest (xUtils is not served by any registry).
package com.lidroid.xutils.http.client;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * 只保留请求方法：POST（HttpUtils.send）和 GET（HttpUtils.download）。
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST;

        /** 按方法生成 Apache HttpClient 的请求 */
        public HttpRequestBase newRequest(String url) {
            return this == POST ? new HttpPost(url) : new HttpGet(url);
        }
    }
}
