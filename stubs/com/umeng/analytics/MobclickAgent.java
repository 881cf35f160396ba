// Stands in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent): onResume/onPause only.
// Umeng's statistics servers are not served here, so each page's visit is timed and written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> resumedAt = new HashMap<>();

    public static synchronized void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        String page = context.getClass().getName();
        Long start = resumedAt.remove(page);
        if (start != null) {
            Log.i(TAG, page + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
