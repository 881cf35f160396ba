// Stand-in for xUtils' com.lidroid.xutils.http.ResponseInfo (xUtils is not served by any registry).
package com.lidroid.xutils.http;

import org.apache.http.HttpResponse;

/**
 * 请求结果：result 为应答内容（send 得到 String，download 得到下载好的 File）。
 * 调用方只读 result，原始应答和是否来自缓存不再保留。
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(HttpResponse response, T result, boolean resultFormCache) {
        this.result = result;
    }
}
