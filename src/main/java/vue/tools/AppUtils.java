/*
 * Static helpers for the app shell: version comparison, package and network queries, permission
 * checks and labels, settings and installer intents, dialog closing, number formatting and screen
 * size. The network answers come from NetUtils.getNetworkState, so both classes agree on what
 * counts as connected.
 */
package vue.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class AppUtils {

    /** 版本号逐段按数字比较：newVersion 比 oldVersion 新时为 true，如 1.2.10 比 1.2.9 新 */
    public static boolean isNewer(String newVersion, String oldVersion) {
        // Parts are compared left to right, and a missing part counts as 0, so 1.2 and 1.2.0 are
        // equal and give false. For 1.2.10 against 1.2.9, parts 1 and 2 tie, then 10 > 9 returns
        // true.
        String[] news = newVersion.split("\\.");
        String[] olds = oldVersion.split("\\.");
        for (int i = 0; i < Math.max(news.length, olds.length); i++) {
            int n = i < news.length ? toInt(news[i]) : 0;
            int o = i < olds.length ? toInt(olds[i]) : 0;
            if (n != o) {
                return n > o;
            }
        }
        return false;
    }

    private static int toInt(String part) {
        // Non-digits are stripped before parsing, so "3-beta" reads as 3 and "rc" as 0. A part
        // with more digits than an int can hold makes parseInt throw.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty string, not null.
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Any state but 0 counts as online, including 5 for unrecognised types.
        return NetUtils.getNetworkState(context) != 0;
    }

    public static boolean isWifi(Context context) {
        return NetUtils.isWifiConnected(context);
    }

    public static boolean isAllPermissionGranted(Context context, String[] permissions) {
        // Stops at the first permission that is not granted; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** 权限的中文名，多个用顿号连接 */
    public static String getPermissionNames(Context context, String[] permissions) {
        // The LinkedHashSet keeps first-seen order and folds duplicates, so read and write storage
        // permissions give a single 存储 label.
        Set<String> names = new LinkedHashSet<>();
        for (String permission : permissions) {
            if (permission.contains("EXTERNAL_STORAGE")) {
                names.add("存储");
            } else if (permission.contains("CAMERA")) {
                names.add("相机");
            } else if (permission.contains("LOCATION")) {
                names.add("定位");
            } else {
                // Other permissions fall back to the text after the last dot, or to the whole
                // string when there is no dot, since lastIndexOf then gives -1.
                names.add(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }
        return android.text.TextUtils.join("、", names);
    }

    /** 打开本应用的系统设置页 */
    public static void openAppDetailSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 安装 apk */
    public static void setupApk(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** 保留两位小数 */
    public static String getDoubleDigit(double number) {
        // Locale.US keeps '.' as the decimal separator whatever the device locale; 3 becomes
        // "3.00".
        return String.format(Locale.US, "%.2f", number);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 状态栏高度（px） */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the framework has no such dimen, and 0 px is returned then.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
