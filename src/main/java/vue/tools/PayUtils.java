/*
 * Starts Alipay payment and account authorization, and WeChat payment. The Alipay SDK calls block,
 * so each one runs on a new thread and hands its result map to an AliHandler through send, tagged
 * SDK_PAY_FLAG or SDK_AUTH_FLAG. WeChat's sendReq returns at once, and its answer arrives in
 * another activity. The WeChat request copies its signed fields from the bean unchanged.
 */
package vue.tools;

import android.app.Activity;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.dranetia.chd.android.ali_pay.AliHandler;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import vue.mouble.WXPayBean;

/**
 * 支付宝支付/授权、微信支付
 */
public class PayUtils {

    /**
     * The same id creates the WeChat API object and registers the app before each send.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /** 支付宝开放平台分配的 app id 和商户 pid */
    private static final String ALI_APP_ID = "YOUR_ALI_APP_ID";
    private static final String ALI_PID = "YOUR_ALI_PID";

    /**
     * 支付宝支付: the pay task blocks, so it runs on its own thread; its result map goes to the
     * handler as msg.what SDK_PAY_FLAG (nothing is sent when handler is null).
     */
    public static void payForAli(final Activity activity, final String orderInfo, final AliHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // The true flag asks the SDK to show its loading UI. The call returns only once
                // the user finishes or cancels.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                send(handler, AliHandler.SDK_PAY_FLAG, result);
            }
        }).start();
    }

    /**
     * 支付宝授权: the result map goes to the handler as msg.what SDK_AUTH_FLAG.
     */
    public static void aliAuth(final Activity activity, final AliHandler handler) {
        // target_id takes the current time in milliseconds, so each auth request carries a
        // different value.
        final String authInfo = "apiname=com.alipay.account.auth&app_id=" + ALI_APP_ID + "&app_name=mc"
                + "&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get"
                + "&pid=" + ALI_PID + "&product_id=APP_FAST_LOGIN&scope=kuaijie&target_id=" + System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask(activity);
                Map<String, String> result = authTask.authV2(authInfo, true);
                send(handler, AliHandler.SDK_AUTH_FLAG, result);
            }
        }).start();
    }

    /** 把结果交给 AliHandler; handler 为 null 时不发 */
    private static void send(AliHandler handler, int what, Map<String, String> result) {
        if (handler != null) {
            // obtainMessage puts the map into msg.obj. The handler gets it on its own looper's
            // thread, not on this worker thread.
            handler.sendMessage(handler.obtainMessage(what, result));
        }
    }

    /**
     * 微信支付: sends WeChat a PayReq; WeChat answers through WXPayEntryActivity.
     */
    public static void payForWX(Activity activity, WXPayBean bean) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
        // Each call makes a new API object and registers it before sendReq.
        api.registerApp(WX_APP_ID);
        PayReq req = new PayReq();
        req.appId = bean.getAppid();
        req.partnerId = bean.getPartnerid();
        req.prepayId = bean.getPrepayid();
        req.nonceStr = bean.getNoncestr();
        req.timeStamp = bean.getTimestamp();
        req.packageValue = bean.getPackages();
        req.sign = bean.getSign();
        api.sendReq(req);
    }
}
