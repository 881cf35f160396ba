/*
 * Holds process-wide mutable settings: server addresses, the H5 package folders under external
 * storage and the last location fix. All are public static, so any class can read or overwrite
 * them.
 */
package vue.application;

import android.os.Environment;

/**
 * 全局常量与设置。地址默认指向本机，可在这里修改或在运行时重新赋值。
 */
public class Contants {

    /** H5 页面地址 */
    public static String URL_Host = "http://127.0.0.1:8080";
    /** App 版本检测地址 */
    public static String URL_Host_Updata = "http://127.0.0.1:8080/app/version";

    /**
     * Resolved once when the class loads, and the two folder paths built from it are fixed at that
     * moment too.
     */
    private static final String SD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/chd/";
    /** H5 资源包下载目录 */
    public static String SD_DOWNLOAD_PATH = SD_ROOT + "download/";
    /** 正在使用的 H5 资源包目录 */
    public static String SD_USING_PATH = SD_ROOT + "using/";

    // 最近一次定位结果
    public static Double location_Latitude = 0.0;
    public static Double location_Longitude = 0.0;
    public static String location_Address;
    public static String location_Country;
    public static String location_Province;
    public static String location_City;
    public static String location_District;
    public static String location_Street;
}
