/*
 * Closes every page in AppManager's stack, opens one Activity_WebJS page for the given path and
 * then closes itself without animation.
 */
package vue.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import vue.application.AppManager;

/**
 * 重置页面：关闭所有已打开的页面，再打开新页面。
 */
public class Activity_Empty extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the stack before the new page starts, so going back from it does not reach any
        // earlier page.
        AppManager.getAppManager().AppExit(this);
        Intent intent = new Intent(this, Activity_WebJS.class);
        intent.putExtra("path", getIntent().getStringExtra("path"));
        intent.putExtra("isnativetop", getIntent().getStringExtra("isnativetop"));
        // 带参数的页面按非 Vue 页面加载，由 WebHelp 拼接参数
        intent.putExtra("isVuePage", !"1".equals(getIntent().getStringExtra("isparameters")));
        startActivity(intent);
        finish();
        // Zero animations make the swap look like an in-place reload.
        overridePendingTransition(0, 0);
    }
}
