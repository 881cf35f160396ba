// Stand-in for OkGo's com.lzy.okgo.callback.StringCallback (OkGo is not served by any registry).
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * 应答正文按 String 交回，在主线程调用。
 */
public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);
}
