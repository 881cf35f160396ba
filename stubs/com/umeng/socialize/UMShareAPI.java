// Stands in for Umeng's UMShareAPI (com.umeng.socialize.UMShareAPI): get and onActivityResult.
// ShareAction here starts Android's share chooser without asking for a result, so no page result
// belongs to a share and onActivityResult has nothing to hand on.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Activity activity) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Empty; Umeng's version hands the result to the platform's callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
