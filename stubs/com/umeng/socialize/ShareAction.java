// Stands in for Umeng's ShareAction (com.umeng.socialize.ShareAction). Umeng's share servers and the
// platforms' SDKs are not here: the web page is handed to Android's share intent (ACTION_SEND,
// text/plain) in a chooser, and the listener hears onStart, then onResult once the chooser is
// started, or onError when no app on the device takes the share.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        // The platform is only handed back to the listener; Umeng opens that platform's own app,
        // while the chooser here lets the user pick any app.
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        String text = web.getDescription();
        text = TextUtils.isEmpty(text) ? web.toUrl() : text + "\n" + web.toUrl();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        send.putExtra(Intent.EXTRA_TITLE, web.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            if (listener != null) {
                listener.onError(platform, new ActivityNotFoundException("no app takes " + send));
            }
            return;
        }
        activity.startActivity(Intent.createChooser(send, web.getTitle()));
        if (listener != null) {
            // onCancel is never called: the chooser tells nothing of what the user did, whereas
            // Umeng reports a cancelled share through it.
            listener.onResult(platform);
        }
    }
}
