// Stand-in for xUtils' com.lidroid.xutils.http.callback.RequestCallBack (xUtils is not served by any registry).
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 请求回调，全部在主线程调用：onStart，接收过程中的 onLoading，最后 onSuccess 或 onFailure 二者之一。
 */
public abstract class RequestCallBack<T> {

    /**
     * There is no onCancelled here, unlike xUtils, so a cancelled request is never reported to the
     * callback.
     */
    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
