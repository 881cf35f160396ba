/*
 * Appends os, appVersion and deviceId to a link, using & when it already has a query and
 * URI-encoding the values; a?x=1 becomes a?x=1&os=android&appVersion=….
 */
package vue.tools;

import android.content.Context;
import android.net.Uri;

public class WebHelp {

    /**
     * 非 Vue 页面（商城等）的链接拼接 App 的公共参数
     */
    public static String getShopWebParams(Context context, String url) {
        return url + (url.contains("?") ? "&" : "?")
                + "os=android"
                + "&appVersion=" + Uri.encode(AppUtils.getVersionName(context))
                + "&deviceId=" + Uri.encode(DeviceUtil.getDeviceId(context));
    }
}
