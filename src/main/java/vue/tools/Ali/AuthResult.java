/*
 * Extends PayResult with one parsed value: the constructor scans the result string once and keeps
 * result_code for getResultCode.
 */
package vue.tools.Ali;

import java.util.Map;

/**
 * 支付宝授权结果: the auth task's map, read as a PayResult; its result is "&"-joined key=value pairs,
 * of which result_code is taken out. With removeBrackets a value's surrounding quotes go.
 */
public class AuthResult extends PayResult {
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        // With no result string, resultCode stays null.
        if (getResult() == null) {
            return;
        }
        // For example, success="true"&result_code="200" yields 200 with removeBrackets and the
        // quoted text without it. A later result_code pair overwrites an earlier one.
        for (String pair : getResult().split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = value(pair.substring("result_code=".length()), removeBrackets);
            }
        }
    }

    private String value(String value, boolean removeBrackets) {
        // The length check keeps a lone quote from counting as both the opening and the closing
        // quote.
        if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /** 200 代表授权成功 */
    public String getResultCode() {
        return resultCode;
    }
}
