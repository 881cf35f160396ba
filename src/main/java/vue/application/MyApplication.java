/*
 * Records itself as a static instance on startup. Every connectivity change is relayed as a
 * "NetworkReceiver" broadcast with the current availability in IsConnect.
 */
package vue.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.elvilio.jsbridge.WVJBWebView;

import vue.tools.AppUtils;

public class MyApplication extends Application {

    /**
     * Set in onCreate; it stays null until the application object has been created.
     */
    private static MyApplication instance;
    /** 启动后首个页面检测一次版本 */
    public boolean isStartAppUp = true;
    /** 活体检测结果回调给 H5 */
    public static WVJBWebView.WVJBResponseCallback LiveCallBack;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 网络变化时发出 "NetworkReceiver" 广播，页面据此显示无网络页
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Availability is read again through AppUtils instead of being taken from the
                // system intent.
                Intent network = new Intent("NetworkReceiver");
                network.putExtra("IsConnect", AppUtils.isNetworkAvailable(context));
                sendBroadcast(network);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
