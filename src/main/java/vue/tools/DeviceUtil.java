/*
 * Read-only device facts: the Android ID, brand, model, display size in pixels and the OS release
 * string.
 */
package vue.tools;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtil {

    /** 设备号 */
    public static String getDeviceId(Context context) {
        // The ID comes from the secure settings store; WebHelp sends it as deviceId.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static int getDeviceWidth(Context context) {
        // Gives the same value as AppUtils.getDisplayWidth.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 系统版本号 */
    public static String getBuildVersion() {
        return Build.VERSION.RELEASE;
    }
}
