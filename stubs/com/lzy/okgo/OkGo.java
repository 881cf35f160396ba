// Stand-in for OkGo's com.lzy.okgo.OkGo (OkGo is not served by any registry).
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

public class OkGo {

    /** 表单 POST 请求，execute 时发出 */
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<T>(url);
    }
}
