// Stands in for Alipay's SDK pay task (com.alipay.sdk.app.PayTask): only payV2, as PayUtils calls it.
// The real task pays through Alipay's app and servers, which no machine here may reach, so it
// answers unpaid; only a test's own call to answerNext may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextAnswer;

    private final Activity activity;

    public PayTask(Activity activity) {
        // The activity is kept but never read in this stub, whereas Alipay's task uses it to open
        // the Alipay app or its web cashier.
        this.activity = activity;
    }

    /**
     * For tests only: the next payV2 gives this map back instead of "unpaid".
     */
    public static synchronized void answerNext(Map<String, String> answer) {
        nextAnswer = answer;
    }

    /**
     * Pays the order; blocks, so it must run off the main thread. The map holds resultStatus,
     * result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            if (nextAnswer != null) {
                Map<String, String> answer = nextAnswer;
                nextAnswer = null;
                return answer;
            }
        }
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(orderInfo)) {
            result.put("resultStatus", "4000");// 订单支付失败
            result.put("memo", "订单信息为空");
        } else {
            result.put("resultStatus", "6001");// 用户中途取消: nobody pays here
            result.put("memo", "用户取消");
        }
        result.put("result", "");
        return result;
    }
}
