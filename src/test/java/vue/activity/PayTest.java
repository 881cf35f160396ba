/*
 * Tests the Alipay and WeChat pay and sign-in bridge calls on a started Activity_WebJS. Alipay
 * results are set on PayTask and AuthTask with answerNext before a call; WeChat results are
 * delivered by building the matching entry activity and calling its onResp. Each test reads the
 * page's replies through PageBridge.answers, which lists every reply so far in call order.
 */
package vue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.dranetia.chd.android.wxapi.WXEntryActivity;
import com.dranetia.chd.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vue.application.MyApplication;

/** Alipay and WeChat pay and sign-in from the page. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Activity_WebJS page;

    @Before
    public void setUp() {
        MyApplication.getInstance().isStartAppUp = false;
        page = PageBridge.start(null).get();
    }

    @Test
    public void alipayIsTrueOnlyWhenPaid() throws Exception {
        String call = "{\"type\":\"alipay\",\"aliPreapy\":\"app_id=1&biz_content=x\"}";
        PageBridge.call(page, call);
        // With no answer set, the first call replies false; waiting for that reply keeps it ahead
        // of the answer set next.
        awaitAnswers(1);
        PayTask.answerNext(alipay("9000", "{}"));
        PageBridge.call(page, call);
        // Only the 9000 answer gives true.
        assertEquals("[false, true]", awaitAnswers(2).toString());
    }

    @Test
    public void aliauthGivesUserAndAuthCodeOnlyWhenGranted() throws Exception {
        PageBridge.call(page, "{\"type\":\"aliauth\"}");
        awaitAnswers(1);
        AuthTask.answerNext(alipay("9000", "success=true&result_code=200&auth_code=AC1&user_id=2088"));
        PageBridge.call(page, "{\"type\":\"aliauth\"}");
        List<String> answers = awaitAnswers(2);
        assertEquals("false", answers.get(0));
        // The reply is a JSON string holding URL-encoded JSON, so it is unwrapped, decoded and
        // then parsed.
        String encoded = (String) new JSONTokener(answers.get(1)).nextValue();
        JSONObject user = new JSONObject(URLDecoder.decode(encoded, "utf-8"));
        assertEquals("2088", user.getString("user_id"));
        assertEquals("AC1", user.getString("auth_code"));
    }

    @Test
    public void wechatpayAnswersWhatWeChatReports() {
        String call = "{\"type\":\"wechatpay\",\"wxPayBean\":{\"appid\":\"wx1\",\"partnerid\":\"p\","
                + "\"prepayid\":\"pp\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}";
        PageBridge.call(page, call);
        // The cancel goes to the first call and OK to the second; the replies stay in call order.
        weChatAnswers(new PayResp(), BaseResp.ErrCode.ERR_USER_CANCEL);
        PageBridge.call(page, call);
        weChatAnswers(new PayResp(), BaseResp.ErrCode.ERR_OK);
        assertEquals("[false, true]", PageBridge.answers(page).toString());
    }

    @Test
    public void wechatauthGivesTheCodeOrEmptyWhenRefused() {
        PageBridge.call(page, "{\"type\":\"wechatauth\"}");
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.code = "CODE1";
        weChatAnswers(granted, BaseResp.ErrCode.ERR_OK);
        PageBridge.call(page, "{\"type\":\"wechatauth\"}");
        weChatAnswers(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED);
        // A refused sign-in replies with an empty string rather than false.
        assertEquals("[\"CODE1\", \"\"]", PageBridge.answers(page).toString());
    }

    @Test
    public void payLinksWithBrokenJsonTellTheUser() {
        WebView webView = PageBridge.webView(page);
        // Both links stop partway through the object, so reading para fails.
        for (String link : new String[]{"app://type=payViaAlipay&para={\"alipayinfo\":",
                "app://type=payViaWeChat&para={\"sign\":"}) {
            ShadowToast.reset();
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
            // The link is the assertion message, naming which link failed.
            assertEquals(link, "返回信息有误，无法支付", ShadowToast.getTextOfLatestToast());
        }
    }

    /** WeChat opens its entry page and hands it the answer, as the SDK's handleIntent does. */
    private static void weChatAnswers(BaseResp resp, int errCode) {
        resp.errCode = errCode;
        // Pay responses go to WXPayEntryActivity, all others to WXEntryActivity.
        if (resp instanceof PayResp) {
            Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        } else {
            Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        }
        // Runs what onResp posted, so the reply reaches the page before the next call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, String> alipay(String status, String result) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", status);
        answer.put("result", result);
        answer.put("memo", "");
        return answer;
    }

    private List<String> awaitAnswers(int n) throws InterruptedException {
        // Up to 500 polls 20 ms apart; answers idles the main looper on each poll.
        for (int i = 0; i < 500 && PageBridge.answers(page).size() < n; i++) {
            Thread.sleep(20);
        }
        return PageBridge.answers(page);
    }
}
