/*
 * Keeps one process-wide stack of open activities filled by addActivity. Every kind of back
 * navigation is repeated finishActivity on the top entry. finishActivity removes the page before
 * finishing it, so each loop shrinks the stack on every pass and always ends.
 */
package vue.application;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 页面栈：记录所有打开的页面，用于返回、回退多页和退出。
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /** 关闭当前页面 */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /** 移出栈并关闭该页面 */
    public void finishActivity(Activity activity) {
        // remove returns false when the page was never added or was already removed, and then
        // nothing is finished.
        if (activity != null && activityStack.remove(activity) && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** 返回到栈中第 index 个页面（从 0 起）；index 为 -1 或无效时只关闭当前页面 */
    public void finishActivityForIndex(int index) {
        // An index at or past the top leaves nothing to unwind, so only the top page closes; for
        // example, index 4 with 5 pages.
        if (index < 0 || index >= activityStack.size() - 1) {
            finishActivity();
            return;
        }
        // With 5 pages and index 1, pages close from the top until 2 remain.
        while (activityStack.size() > index + 1) {
            finishActivity();
        }
    }

    /** 回到最底部的页面 */
    public void finishActivityForBottom() {
        while (activityStack.size() > 1) {
            finishActivity();
        }
    }

    /** 返回 n 个页面，"-1" 与 "1" 都是返回一页 */
    public void turnBackForIndex(String index) {
        // The sign is dropped, so "-2" and "2" both close two pages; a non-numeric string throws
        // NumberFormatException.
        int count = Math.abs(Integer.parseInt(index));
        for (int i = 0; i < count && !activityStack.isEmpty(); i++) {
            finishActivity();
        }
    }

    public boolean canBack() {
        return activityStack.size() > 1;
    }

    /** 关闭所有页面，退出应用 */
    public void AppExit(Context context) {
        while (!activityStack.isEmpty()) {
            finishActivity();
        }
    }
}
