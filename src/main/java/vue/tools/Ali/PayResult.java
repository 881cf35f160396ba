/*
 * Holds two entries of the Alipay pay task's result map; memo is not kept, and a key missing from
 * the map leaves its field null.
 */
package vue.tools.Ali;

import java.util.Map;

/**
 * 支付宝支付结果: the pay task's map (resultStatus, result, memo).
 */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /** 9000 代表支付成功 */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
