package vue.tools.Ali;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果: the auth task's map (resultStatus, result, memo); result is "&"-joined key=value
 * pairs, of which result_code is taken out. With removeBrackets a value's surrounding quotes go.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = value(pair.substring("result_code=".length()), removeBrackets);
            }
        }
    }

    private String value(String value, boolean removeBrackets) {
        if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /** 9000 代表请求成功 */
    public String getResultStatus() {
        return resultStatus;
    }

    /** 200 代表授权成功 */
    public String getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }
}
