// Stands in for Alipay's SDK sign-in task (com.alipay.sdk.app.AuthTask): only authV2, as PayUtils
// calls it. The real task asks Alipay's app and servers, which no machine here may reach, so it
// answers "not granted"; only a test's own call to answerNext may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private static Map<String, String> nextAnswer;

    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only: the next authV2 gives this map back instead of "not granted".
     */
    public static synchronized void answerNext(Map<String, String> answer) {
        nextAnswer = answer;
    }

    /**
     * Asks for the user's authorisation; blocks, so it must run off the main thread. The map holds
     * resultStatus, result ("&"-joined key=value pairs) and memo.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        synchronized (AuthTask.class) {
            if (nextAnswer != null) {
                Map<String, String> answer = nextAnswer;
                nextAnswer = null;
                return answer;
            }
        }
        // authInfo and isShowLoading are ignored here, unlike Alipay's SDK, which sends authInfo
        // for authorisation and shows loading when isShowLoading is true.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");// 用户中途取消: nobody grants here
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
