/*
 * Turns pay and auth result messages into a single callback. A message whose what is SDK_PAY_FLAG
 * or SDK_AUTH_FLAG and whose obj is a Map<String, String> is wrapped in PayResult or AuthResult,
 * checked for success, and reported to the AliCallBack given at construction. After the first
 * report the callback is cleared, so each handler delivers at most one outcome and later messages
 * do nothing. On auth success the result string is parsed into key/value pairs, and user_id and
 * auth_code are passed on as JSON built with Gson.
 */
package com.dranetia.chd.android.ali_pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import vue.tools.Ali.AuthResult;
import vue.tools.Ali.PayResult;

public class AliHandler extends Handler {

    /**
     * Values of Message.what; any other value matches no case and is ignored.
     */
    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_AUTH_FLAG = 2;

    /**
     * Set to null once any result is delivered, which makes the handler one-shot.
     */
    private AliCallBack callBack;

    /**
     * The constructors mirror Handler's and add only the callback to report to.
     */
    public AliHandler(Callback callback, AliCallBack aliCallBack) {
        super(callback);
        callBack = aliCallBack;
    }

    public AliHandler(AliCallBack aliCallBack) {
        super();
        callBack = aliCallBack;
    }

    public AliHandler(Looper looper, AliCallBack aliCallBack) {
        super(looper);
        callBack = aliCallBack;
    }

    public AliHandler(Looper looper, Callback callback, AliCallBack aliCallBack) {
        super(looper, callback);
        callBack = aliCallBack;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case SDK_PAY_FLAG: {
                // obj must hold a Map<String, String>; any other type throws ClassCastException
                // here.
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (callBack != null) {
                        callBack.onPaySuccess();
                        callBack = null;
                    }
                } else {
                    if (callBack != null) {
                        callBack.onFail();
                        callBack = null;
                    }
                }
                break;
            }
            case SDK_AUTH_FLAG: {
                // The same cast rule applies to auth messages.
                @SuppressWarnings("unchecked")
                AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                String resultStatus = authResult.getResultStatus();

                // 判断resultStatus 为“9000”且result_code
                // 为“200”则代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    // Example: "user_id=208&auth_code=abc&scope" gives user_id→208, auth_code→abc
                    // and scope→"". A pair like "k=" splits to one element because trailing empty
                    // strings are dropped, so it also maps to "". A later duplicate key overwrites
                    // an earlier one.
                    String [] pairs = authResult.getResult().split("&");
                    Map<String, String> pairMap = new HashMap<>();
                    for (int i = 0; i < pairs.length; i++) {
                        String keyValue[] = pairs[i].split("=");
                        if (keyValue.length > 1) {
                            pairMap.put(keyValue[0], keyValue[1]);
                        }else if (keyValue.length == 1) {
                            pairMap.put(keyValue[0], "");
                        }
                    }
                    // A key missing from the result comes back as null and is put into authMap as
                    // null.
                    String alipayOpenId = pairMap.get("user_id");
                    Map<String, String> authMap = new HashMap<>();
                    authMap.put("user_id", alipayOpenId);
                    authMap.put("auth_code", pairMap.get("auth_code"));
                    if (callBack != null) {
                        // The receiver gets a JSON object holding both user_id and auth_code.
                        callBack.onAuthSuccess(new Gson().toJson(authMap));
                        callBack = null;
                    }
                } else {
                    // 授权失败
                    if (callBack != null) {
                        callBack.onFail();
                        callBack = null;
                    }
                }
            }
        }
    }

    public interface AliCallBack {
        void onAuthSuccess(String authInfo);

        void onPaySuccess();

        void onFail();
    }
}
