/*
 * Hosts a web page in a bridged WebView and serves the requests that page sends through the
 * "phonebridge" handler: navigation between stacked instances of this activity, key-value storage,
 * device info, location, payments, sharing, photos, liveness checks and resource-package updates.
 * Requests that finish in another activity or SDK park their bridge callback in a field
 * (wvCallBack, wxAuthCallBack or the static MyApplication.LiveCallBack). That callback is answered
 * later from onActivityResult, an EventBus event or a broadcast, then cleared. URLs starting with
 * app, tel or wvjbscheme are intercepted by oldDeal before the bridge client handles them.
 * initView builds the WebView and registers the receivers and EventBus; initDatas loads the first
 * URL; onDestroy tears the view down and unregisters what initView registered.
 */
package vue.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.android.zxing.activity.CaptureActivity;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dranetia.chd.android.R;
import com.dranetia.chd.android.ali_pay.AliHandler;
import com.google.gson.Gson;
import com.elvilio.jsbridge.WVJBWebView;
import com.elvilio.jsbridge.WVJBWebViewClient;
import com.livedetect.LiveDetectActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import vue.application.AppManager;
import vue.application.Contants;
import vue.application.MyApplication;
import vue.camera.CameraActivity;
import vue.mouble.BridgeBean;
import vue.mouble.EventBean;
import vue.mouble.WXPayBean;
import vue.mouble.WebClientBean;
import vue.tools.AppUtils;
import vue.tools.Base64Utils;
import vue.tools.DeviceUtil;
import vue.tools.FileUtils;
import vue.tools.GsonUtil;
import vue.tools.NetUtils;
import vue.tools.PayUtils;
import vue.tools.PhotoHelp;
import vue.tools.SPUtil;
import vue.tools.SystemUtils;
import vue.tools.UpdataHelp;
import vue.tools.WebHelp;
import vue.tools.baidu.BaiDuNavHelp;
import vue.view.VueWebView;

public class Activity_WebJS extends Vue_BaseActivity {

    /**
     * Shown once by initLoading and dismissed by the chrome client when any page reaches 100
     * percent progress; nothing shows it again for later loads.
     */
    private AlertDialog dialog;// 加载提示框
    private VueWebView mWebView;
    @BindView(R.id.rl_root) RelativeLayout    mLayout;// 根布局
    @BindView(R.id.rl_root_nonet) RelativeLayout    rl_root_nonet;// 无网络页面
    /**
     * Only non-null while measuredHeight has an off-screen view attached; the delayed runnable
     * resets it to null after removing the view.
     */
    private WebView webView;// 测量网页高度用
    /**
     * Lets onResume skip the very first resume, so "pagewillshow" is sent to the page only when
     * the user comes back to it.
     */
    private boolean isFirst = true;// 是否首次进入
    /**
     * The stack index handed to AppManager.finishActivityForIndex on back; -1 unless the page set
     * another value with a "backindex" request.
     */
    private int backIndex = -1;
    private String  urlPath;// 页面路径
    private String  isnativetop;// 标题栏
    private String photoPath;// 图片路径
    /**
     * A single pending-reply slot shared by the wechatpay, nav and getphoto requests; a newer
     * request overwrites an older unanswered one. It is answered by eventCallBack type 2 or by
     * upphoto, and cleared after use.
     */
    private WVJBWebView.WVJBResponseCallback       wvCallBack        = null;
    /**
     * Pending reply for "wechatauth"; SendAuthBroadcast answers it with the auth code, or with an
     * empty string on any other result, and then clears it.
     */
    private WVJBWebView.WVJBResponseCallback       wxAuthCallBack    = null;
    /**
     * Read from the "isVuePage" intent extra. When false, the title-bar back button walks WebView
     * history and webViewLoadUrl adds shop parameters to the URL.
     */
    private boolean                                isVuePage         = true;
    LocationClient             mLocationClient;//定位服务
    private SendAuthBroadcast  sendAuthBroadcast;
    /**
     * Set in initWebSetting to the private "database" directory; used as the geolocation database
     * path and deleted by the "cleancache" request.
     */
    private String mDataBaseCacheDir;
    /**
     * Crop choice from the last "getphoto" request; onActivityResult uploads the picture directly
     * only when this equals "1", and sends it to cropping in every other case, including null.
     */
    private String croptype;
    /**
     * Set in initWebSetting to the private "cache" directory used as the app cache path; also
     * deleted by "cleancache".
     */
    private String appCacheDir;

    /**
     * 启动活体检测
     */
    private final int START_LIVEDETECT = 0;

    /**
     * Sent as the state of every WeChat auth request made by getWxCodeBySendAuth.
     */
    public static final String WX_SENDAUTH_STATEVALUE = "marketingplatform";


    @Override
    protected int getLayout() {
        StrictMode.VmPolicy.Builder builder= new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        return R.layout.vue_common_web_activity;
    }

    @Override
    protected void initView() {
        // Paired with the unregister in onDestroy; eventCallBack receives events only while this
        // activity is registered.
        EventBus.getDefault().register(this);
        findViewById(R.id.iv_webRefresh).setOnClickListener(this);
        findViewById(R.id.iv_webClose).setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        // The WebView is built in code rather than inflated. Its chrome client, settings, URL
        // client and bridge handlers are all attached before it is added to mLayout and before
        // webViewLoadUrl loads anything.
        mWebView = new VueWebView(mContext);
        mWebView.setLayoutParams(params);
        mWebView.setWebChromeClient(initWebChromeClient());
        mLocationClient = new LocationClient(mContext);
        initWebSetting();
        initWebViewClient();
        registerHandler();
        mLayout.addView(mWebView);
        // 动态获取全部权限
        getPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CALL_PHONE",
                "android.permission.READ_LOGS"
                , "android.permission.READ_PHONE_STATE","android.permission.READ_EXTERNAL_STORAGE"
                ,"android.permission.SET_DEBUG_APP","android.permission.SYSTEM_ALERT_WINDOW"
                ,"android.permission.GET_ACCOUNTS","android.permission.WRITE_APN_SETTINGS",
                "android.permission.CAMERA");

        //注册获取微信授权广播接收器
        sendAuthBroadcast = new SendAuthBroadcast();
        // The custom action "sendauthresult" is the channel through which the WeChat auth result
        // reaches SendAuthBroadcast; both receivers are unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("sendauthresult");
        registerReceiver(sendAuthBroadcast, filter);

        //注册网络检测广播接收器
        networkReceiver = new NetworkReceiver();
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("NetworkReceiver");
        registerReceiver(networkReceiver, networkFilter);
    }

    /**
     * 网络广播
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the custom "NetworkReceiver" action; other actions are ignored.
            if (intent.getAction().equals("NetworkReceiver")) {
                // A missing "IsConnect" extra counts as connected, so the web layout stays visible
                // and the no-network page stays hidden.
                boolean isConnect = intent.getBooleanExtra("IsConnect", true);// 是否有网
                if (isConnect) { // 有网
                    rl_root_nonet.setVisibility(View.GONE);
                    mLayout.setVisibility(View.VISIBLE);
                } else {
                    rl_root_nonet.setVisibility(View.VISIBLE);
                    mLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    NetworkReceiver networkReceiver;
    /**
     * 设置WebViewClient
     */
    private void initWebViewClient() {
        // Every navigation goes through oldDeal first. URLs it consumes never reach the bridge
        // client; everything else is left to WVJBWebViewClient, which also carries the bridge
        // traffic.
        mWebView.setWebViewClient(new WVJBWebViewClient(mWebView) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (oldDeal(url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(final WebView view, SslErrorHandler handler, final SslError error) {
                // Any certificate error cancels the request, so the page is not shown instead of
                // being loaded over the failing connection.
                handler.cancel();// 证书有误时取消加载
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_titleLeft:
                // Only non-Vue pages step back through WebView history; Vue pages, and non-Vue
                // pages with no history left, close via AppManager using backIndex.
                if (isVuePage == false && mWebView.canGoBack() == true) {
                    mWebView.goBack();// 返回上一个页面
                } else {
                    AppManager.getAppManager().finishActivityForIndex(backIndex);
                }
                break;
            case R.id.iv_webRefresh://刷新
                mWebView.reload();
                break;
            case R.id.iv_webClose://关闭
                AppManager.getAppManager().finishActivity();
                break;
        }
    }

    @Override
    protected void initDatas() {
        initLoading();
        // The application-wide flag makes the version check run only for the first instance
        // created after start-up, because it is cleared right after.
        if (MyApplication.getInstance().isStartAppUp == true) {
            checkVersionUpdate(false);// 检测app版本
            MyApplication.getInstance().isStartAppUp = false;
        }
        urlPath = getIntent().getStringExtra("path");
        isnativetop = getIntent().getStringExtra("isnativetop");
        isVuePage = getIntent().getBooleanExtra("isVuePage", true);
        layout_title.setVisibility(View.GONE);
        // The native title bar shows only when the "isnativetop" extra is exactly "1"; a missing
        // extra (null) leaves it hidden.
        if ("1".equals(isnativetop)) {
            layout_title.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(urlPath)) {
            urlPath = Contants.URL_Host;
        }
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            sb.append(random.nextInt(10));
        }
        if (urlPath.contains("index") && urlPath.contains("?")) {
            urlPath = urlPath + "&v_" + sb.toString().trim();
        }
        webViewLoadUrl(urlPath);
    }

    private void initLoading() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialog);
        dialog = builder.create();
        View view = View.inflate(mContext, R.layout.vue_dialog_loading, null);
        dialog.setView(view);
        ImageView mImageView = view.findViewById(R.id.iv_loading);
        mImageView.setBackground(getResources().getDrawable(R.drawable.loading2));
        AnimationDrawable animationDrawable = (AnimationDrawable) mImageView.getBackground();
        animationDrawable.start();
        dialog.show();
        dialog.getWindow().setLayout(SystemUtils.dp2px(80), SystemUtils.dp2px(80));
    }

    /**
     * 加载链接
     * @param url
     */
    public void webViewLoadUrl(String url) {
        // Non-Vue pages get extra query parameters from WebHelp.getShopWebParams and show the
        // right title item. Vue pages load the URL exactly as passed.
        if (isVuePage == false) {
            url = WebHelp.getShopWebParams(mContext, url);
            rl_titleRight.setVisibility(View.VISIBLE);
        }
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in three tiers: web history first, then closing through AppManager with
        // backIndex when it reports it can go back, and finally the default activity behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();// 返回上一个页面
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && AppManager.getAppManager().canBack()) {
            AppManager.getAppManager().finishActivityForIndex(backIndex);//退出
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
        // The first resume follows creation and is skipped. Every later resume, such as returning
        // from a page opened with newPage, calls the page's "pagewillshow" handler.
        if (isFirst) {
            isFirst = false;
        } else {
            mWebView.callHandler("pagewillshow");// 从后台或新页面回退到当前页面 调用方法
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    /**
     *  webview销毁之前必须先从父控件中移除
     */
    @Override
    protected void onDestroy() {
        // After removing the view, the code clears history, swaps in a blank page and stops
        // loading so scripts stop running. It then detaches both clients so no callback touches
        // this activity's views during destroy, and nulls the field.
        if (mWebView != null) {
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.loadUrl("about:blank");
            mWebView.stopLoading();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            mWebView = null;
        }
        // Unregisters the two receivers and EventBus registered in initView; the null checks cover
        // a destroy that happens before initView created them.
        if (sendAuthBroadcast != null) {
            unregisterReceiver(sendAuthBroadcast);
        }
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 设置WebChromeClient
     *
     * @return WebChromeClient
     */
    private WebChromeClient initWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only a progress of exactly 100 dismisses the dialog; intermediate values are
                // ignored.
                if (newProgress == 100) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title equal to "undefound" or containing a slash, such as "a/b", clears the
                // native title text instead of showing it.
                if (title.equals("undefound") || title.contains("/")) {
                    tv_titleName.setText("");
                } else {
                    tv_titleName.setText(title);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // 设置地理位置允许
                callback.invoke(origin, true, true);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);

            }
        };
    }

    /**
     * 设置WebSetting
     */
    private void initWebSetting() {
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);// 可用Js
        // JavaScript is required because all bridge traffic, both registerHandler requests and
        // callHandler calls, runs through page scripts.
        mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);// 设置支持Flash等插件。
        mWebSettings.setUseWideViewPort(true);// 支持viewport
        mWebSettings.setLoadWithOverviewMode(true);// 缩放至屏幕大小
        mWebSettings.setDatabaseEnabled(true);// enable database
        //getDir()返回应用程序内文件目录,创建并打开在文件和目录中指定名称,并返回File对象，允许应用程序访问数据库
        mDataBaseCacheDir = mContext.getDir("database", MODE_PRIVATE).getPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, HTTP subresources on an HTTPS page are blocked; earlier
            // versions keep the platform default.
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);//混合请求
        }
        // 页面放缩:支持URL缩放的手势，内置的缩放控制，不显示屏幕缩放控件
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setDisplayZoomControls(false);// 缩放控件是否显示
        //getDir()返回应用程序内文件目录,创建并打开在文件和目录中指定名称,并返回File对象，允许应用程序访问数据库
        appCacheDir = mContext.getDir("cache", MODE_PRIVATE).getPath();
        mWebSettings.setAppCachePath(appCacheDir); // 设置缓存路径
        mWebSettings.setAppCacheEnabled(true);// 开启缓存功能
        mWebSettings.setDomStorageEnabled(true);// 开启Dom缓存功能
        mWebSettings.setGeolocationEnabled(true);// 设置地址位置信息
        mWebSettings.setGeolocationDatabasePath(mDataBaseCacheDir);// 设置定位的数据库路径
        // 8 * 1024 * 1024 = 8,388,608 bytes of app cache.
        mWebSettings.setAppCacheMaxSize(8 * 1024 * 1024);// 缓存文件最大的值
        mWebSettings.setAllowFileAccess(true);// 允许文件访问
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 开启多窗口模式
        mWebSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        mWebSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
    }

    /**
     * 注册事件
     */
    private void registerHandler() {
        /**
         * js端动作事件监听
         */
        mWebView.registerHandler("phonebridge", new WVJBWebView.WVJBHandler() {
            @Override
            public void request(Object data, final WVJBWebView.WVJBResponseCallback callback) {
                // -1 means no photo source was chosen; it stays -1 for any "phototype" other than
                // "1", "2" or "3", and then nothing is launched.
                int photoMode = -1;
                final String js = String.valueOf(data);
                // The request JSON is mapped to BridgeBean and dispatched on its "type". Unknown
                // types, and the listed types with empty cases near the end, never answer the
                // callback.
                final BridgeBean bridgeBean = GsonUtil.GsonToBean(js, BridgeBean.class);
                switch (bridgeBean.getType()) {
                    case "gettoken":// 获取token
                        // Answers immediately with a fixed string held in the code; nothing is
                        // looked up.
                        callback.callback("c:app:APP_TOKEN_PLACEHOLDER");
                        break;
                    case "resetpage": // 打开新链接 关闭当前页面
                        // Unlike "newpage", this goes through Activity_Empty and also passes the
                        // "isparameters" flag on.
                        finishAllnewPage(bridgeBean.getWeburl(), bridgeBean.getIsnativetop(),bridgeBean.getIsparameters());
                        break;
                    case "newpage": // 打开新链接 不关闭当前页面
                        newPage(bridgeBean.getWeburl(), bridgeBean.getIsnativetop(),bridgeBean.isVuePage());
                        break;
                    case "turnback": // 返回n个页面
                        // An index of "0" goes to AppManager.finishActivityForBottom; any other
                        // value is passed as a string to turnBackForIndex.
                        if (bridgeBean.getIndex().equals("0")) {
                            AppManager.getAppManager().finishActivityForBottom();
                        } else {
                            AppManager.getAppManager().turnBackForIndex(bridgeBean.getIndex());
                        }
                       break;
                    case "backindex": // 设置返回的页面
                        // A null or empty index resets backIndex to -1. Otherwise the index is
                        // parsed as an int, for example "2" gives 2.
                        if (bridgeBean.getIndex() == null || bridgeBean.getIndex().equals("")) {
                            backIndex = -1;
                        } else {
                            backIndex = Integer.parseInt(bridgeBean.getIndex());
                        }
                        break;
                    case "cleancache"://清理缓存
                        // Clears the WebView's memory and disk cache first, then deletes both
                        // private directories. The reply is true, or false if deleting throws.
                        mWebView.clearCache(true);
                        try {
                            FileUtils.deleteFile(new File(mDataBaseCacheDir));
                            FileUtils.deleteFile(new File(appCacheDir));
                            callback.callback(true);
                        } catch (Exception e) {
                            callback.callback(false);
                        }
                        break;
                    case "locationinfo":// 定位信息
                        // The reply comes later from the one-shot location listener, as JSON with
                        // "result" "1" and the coordinates, or "result" "0".
                        startLocation(callback);//开始定位，定位后回调
                        break;
                    case "barheight": // 状态栏高度
                        // Replies with the status-bar height converted by SystemUtils.px2dp,
                        // turned into a string by appending "".
                        callback.callback(SystemUtils.px2dp(AppUtils.getStatusHeight(mContext) * 1.0f) + "");
                        break;
                    case "downloadZip": //下载文件
                        updateVersion(bridgeBean, callback);
                        break;
                    case "checkAppVersion": // 检测app版本
                        // Runs the same check as start-up does, but sends no reply to the page.
                        checkVersionUpdate(false);// 检测app版本
                        break;
                    case "reloadweb": // 重新加载页面
                        mWebView.reload();
                        break;
                    case "getPageHeight": //  测量高度
                        measuredHeight(bridgeBean.getUrl(), callback);
                        break;
                    case "wechatpay": //微信支付
                        // Stored so that the pay result, delivered later as an EventBus event of
                        // type 2, can answer the page with a boolean.
                        wvCallBack = callback;
                        WXPayBean wxPayBean = bridgeBean.getWxPayBean();
                        PayUtils.payForWX(mContext, wxPayBean);
                        break;
                    case "aliauth": // 支付宝授权
                        // For auth, a successful result replies with the URL-encoded auth info,
                        // for example "a=b&c" becomes "a%3Db%26c". A failed result replies false,
                        // and a pay success replies true.
                        AliHandler handler = new AliHandler(new AliHandler.AliCallBack() {
                            @Override
                            public void onPaySuccess() {// 支付成功
                                callback.callback(true);
                            }

                            @Override
                            public void onAuthSuccess(String authInfo) {//授权成功
                                try {
                                    // If UTF-8 encoding throws, only the stack trace is printed
                                    // and the page gets no reply.
                                    callback.callback(URLEncoder.encode(authInfo, "utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFail() {// 失败
                                callback.callback(false);
                            }
                        });
                        PayUtils.aliAuth(mContext, handler);
                        break;
                    case "alipay": // 支付宝支付
                        AliHandler handlerPay = new AliHandler(new AliHandler.AliCallBack() {
                            @Override
                            public void onPaySuccess() {
                                callback.callback(true);
                            }

                            @Override
                            public void onAuthSuccess(String authInfo) {
                                // In the payment flow an auth result carries nothing useful, so
                                // the page gets an empty string.
                                callback.callback("");
                            }

                            @Override
                            public void onFail() {
                                callback.callback(false);
                            }
                        });
                        PayUtils.payForAli(mContext, bridgeBean.getAliPreapy(), handlerPay);
                        break;
                    case "wechatshare": // 友盟分享
                        // The share result is only shown as a toast; the page gets no reply.
                        sharedMethod(bridgeBean);
                        break;
                    case "nav":// 导航
                        // Stored for an EventBus type 2 event. The shared loading dialog is passed
                        // to the navigation helper along with start and end longitude and
                        // latitude.
                        wvCallBack = callback;
                        BaiDuNavHelp baiDuNavHelp = new BaiDuNavHelp(mContext, dialog);
                        baiDuNavHelp.routeplanToNavi(bridgeBean.getStartlong(), bridgeBean.getStartlat(),
                                bridgeBean.getEndlong(), bridgeBean.getEndlat());
                        break;
                    case "getphoto": //弹窗获取照片
                        wvCallBack = callback;
                        croptype = bridgeBean.getCroptype();
                        // Asks again for the same permission set as initView before choosing the
                        // photo source.
                        getPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CALL_PHONE",
                                "android.permission.READ_LOGS", "android.permission.READ_PHONE_STATE",
                                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.SET_DEBUG_APP",
                                "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.GET_ACCOUNTS",
                                "android.permission.WRITE_APN_SETTINGS","android.permission.CAMERA");
                        // Maps the page's "phototype" to a mode: "1" album, "2" system camera, "3"
                        // the in-app CameraActivity.
                        switch (bridgeBean.getPhototype()) {
                            case "1": //相册
                                photoMode = 0;
                                break;
                            case "2": //相机
                                photoMode = 1;
                                break;
                            case "3": // 启动新的相机

                                photoMode = 2;
                                break;
                        }
                        switch (photoMode) {
                            case 0://直接跳转到图片文件
                                // The album result comes back in onActivityResult as request 102
                                // and the system-camera result as request 101, the latter read
                                // from photoPath.
                                PhotoHelp.getPhotoForAlbum(mContext);
                                break;
                            case 1://直接跳转到照相机
                                photoPath = PhotoHelp.getPhotoForCamera(mContext);
                                break;
                            case 2:
                                takePhoto();
                                break;
                        }
                        break;
                    case "storeitem":
                        // Only the "userinfoJson" value is URI-decoded before saving, for example
                        // "%7B%7D" is stored as "{}". Other keys are stored as sent.
                        if (bridgeBean.getKey().equals("userinfoJson")) { // 保存数据
                            bridgeBean.setValue(Uri.decode(bridgeBean.getValue()));
                        }
                        SPUtil.put(mContext, bridgeBean.getKey(), bridgeBean.getValue());
                        callback.callback(true);// 保存成功
                        break;
                    case "removeitem":
                        SPUtil.remove(mContext, bridgeBean.getKey());
                        callback.callback(true);// 移除成功
                        break;
                    case "getitem": // 获取数据
                        // A missing key answers with the default, an empty string.
                        callback.callback(SPUtil.get(mContext, bridgeBean.getKey(),""));
                        break;
                    case "getitems": //获取数据列表
                        callback.callback(SPUtil.gets(mContext, bridgeBean.getKeys()));
                        break;
                    case "commonargs" : // 获取信息
                        // Viewport width and height report the same values as the screen size.
                        // "sdkVersion" and "sdkType" are always empty strings.
                        Map map = new HashMap();
                        map.put("deviceId", DeviceUtil.getDeviceId(mContext));// 设备号，imei
                        map.put("manufacturer", DeviceUtil.getPhoneBrand());// 手机品牌
                        map.put("model", DeviceUtil.getPhoneModel());// 手机型号
                        map.put("carrier", NetUtils.getOperatorName(mContext));// 获得服务商名称
                        map.put("screenWidth", DeviceUtil.getDeviceWidth(mContext));// 手机屏幕宽度
                        map.put("screenHeight", DeviceUtil.getDeviceHeight(mContext));// 手机屏幕 高度
                        map.put("viewportWidth", DeviceUtil.getDeviceWidth(mContext));
                        map.put("viewportHeight", DeviceUtil.getDeviceHeight(mContext));
                        map.put("appVersion", AppUtils.getVersionName(mContext));// 获得版本号
                        map.put("os", "android");
                        map.put("osVersion", DeviceUtil.getBuildVersion());//系统版本号
                        map.put("sdkVersion", "");
                        map.put("sdkType", "");
                        // 手机的网络类型
                        switch (NetUtils.getNetworkState(mContext)){
                            case 0:
                                map.put("networkType", "无网络");
                                break;
                            case 2:
                                map.put("networkType", "2G");
                                break;
                            case 3:
                                map.put("networkType", "3G");
                                break;
                            case 4:
                                map.put("networkType", "4G");
                                break;
                            case 5:
                                map.put("networkType", "未识别网络");
                                break;
                            case 1:
                                map.put("networkType", "wifi");
                                break;
                        }
                        // Wi-Fi is reported twice: as a label in networkType and as the number 1
                        // or 0 here.
                        if (NetUtils.isWifiConnected(mContext)) { // 是否是 wifi 网络 1是 0否
                            map.put("iswifi", 1);
                        } else {
                            map.put("iswifi", 0);
                        }
                        callback.callback(map);
                        break;
                    case "scancode": // 调用扫码页面
                        Intent scanIntent = new Intent(mContext, CaptureActivity.class);
                        // The whole raw request JSON is handed to the scanner activity; no reply
                        // is sent from here.
                        scanIntent.putExtra("jsonData", js);
                        startActivity(scanIntent);
                        break;
                    case "wechatauth": // 微信授权:
                        // The code is answered by SendAuthBroadcast once the "sendauthresult"
                        // broadcast arrives.
                        wxAuthCallBack = callback;
                        getWxCodeBySendAuth(Activity_WebJS.this, "YOUR_WX_APP_ID");
                        break;
                    case "faceregister": // 活体
                        // Kept in a static field so onActivityResult can answer it after
                        // LiveDetectActivity returns with request code START_LIVEDETECT, which is
                        // 0.
                        MyApplication.LiveCallBack = callback;
                        Intent liveIntent = new Intent(Activity_WebJS.this, LiveDetectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isRandomable", true);//true 启用随机数 false 关闭
                        bundle.putString("actions", "01279");
                        // Three random actions are picked, each given eight seconds to be
                        // detected.
                        bundle.putString("selectActionsNum", "3");//随机动作数
                        bundle.putString("singleActionDectTime", "8");//每个动作的检测时间，单位为秒
                        bundle.putBoolean("isWaterable", false);//是否添加水印
                        bundle.putBoolean("openSound", true);//是否打开声音
                        liveIntent.putExtra("comprehensive_set", bundle);
                        startActivityForResult(liveIntent, START_LIVEDETECT);
                        break;
                    // These request types are accepted but do nothing, and their callbacks are
                    // never answered.
                    case "wechatdeleteauth"://微信取消授权:
                        break;
                    case "submitFromWeb": // 支付页面支付
                        break;
                    case "easyauth": //捷信授权
                        break;
                    case "customerservice":
                        break;
                    case "cuppay": // 手机银联
                        break;
                    case "isnativescan": // 调用二维码扫描页面
                        break;
                    case "wxfreepay": // 微信免密支付
                        break;
                    case "webuploadimage": // h5图片编码凭证
                        break;
                    case "appshare": // h5唤起分享 :
                        break;
                    case "nativephoto":// 图片上传
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * 调起拍照
     */
    private void takePhoto() {

        // A missing storage permission only starts a request with code 1 and does not stop the
        // method. A missing camera permission requests code 18 and returns. So CameraActivity
        // opens only when the camera is already granted.
        if (ActivityCompat.checkSelfPermission(mAct, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(mAct, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA },
                    1);
        }
        if (ContextCompat.checkSelfPermission(mAct, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 申请Camera权限
            ActivityCompat.requestPermissions(mAct, new String[] { Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    18);
            return;
        }
        CameraActivity.navToCamera(mAct);
    }

    /**
     * 通过SendAuth.Req获取微信的code码
     * @param activity
     * @param WXAPP_ID
     */
    public static void getWxCodeBySendAuth(Context activity, String WXAPP_ID) {
        // The auth request is only sent here; the result arrives later through the
        // "sendauthresult" broadcast handled by SendAuthBroadcast.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WXAPP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = WX_SENDAUTH_STATEVALUE;
        api.sendReq(req);
    }

    /**
     * 测量网页高度
     * @param url
     * @param callback
     */
    private void measuredHeight(String url, final WVJBWebView.WVJBResponseCallback callback) {
        // A separate, invisible WebView loads the URL so the main page is not disturbed.
        // WRAP_CONTENT lets its height follow the content.
        webView = new WebView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        webView.setLayoutParams(params);
        webView.getSettings().setJavaScriptEnabled(true); // 启用js
        webView.getSettings().setSupportZoom(true); // 是否可以缩放
        webView.getSettings().setBuiltInZoomControls(true); // 内置缩放控件
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The Handler uses the looper of the thread running onPageFinished, which is the
                // UI thread. The 500 ms delay gives layout time to settle before getContentHeight
                // is read.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float height = 0;
                        // getContentHeight is in CSS pixels, which are treated as dp. For example
                        // 600 on a 2.0-density screen gives 1200.0 px, and 0 is reported as 0.
                        int contentHeight = view.getContentHeight();
                        if (contentHeight != 0) {
                            height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, contentHeight,
                                mContext.getResources().getDisplayMetrics());
                        }
                        callback.callback(height);
                        // The measuring view is detached and the field released right after the
                        // page is answered.
                        mLayout.removeView(view);
                        webView = null;
                    }
                }, 500);
            }
        });

        webView.loadUrl(url);
        webView.setVisibility(View.INVISIBLE);
        // Inserted at index 0, so it sits below the main WebView in the relative layout.
        mLayout.addView(webView, 0);
    }

    /**
     * 下载/更新H5资源包
     * @param bridgeBean
     * @param callback
     */
    private void updateVersion(final BridgeBean bridgeBean, final WVJBWebView.WVJBResponseCallback callback) {
        // A forced update always downloads. Once the files are copied, the download folder is
        // deleted and the page gets "1"; a failed copy answers "0".
        if ("1".equals(bridgeBean.getIsForce())) {// 强制更新
            UpdataHelp.updata(mContext, bridgeBean, new FileUtils.FileCopyCallBack() {
                @Override
                public void onCopyComplete() {
                    FileUtils.deleteFolder(Contants.SD_DOWNLOAD_PATH);
                    // The reply is posted to the UI thread, so the bridge callback runs on the
                    // main thread whatever thread the copy callback uses.
                    runOnUiThread(new Runnable() {//拷贝完成了再让H5刷新
                        @Override
                        public void run() {
                            callback.callback("1");
                        }
                    });

                }

                @Override
                public void onCopyFail() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback("0");
                        }
                    });
                }
            });

        } else {
            // Creates the download directory when missing, so the listing below can run against
            // it.
            File upFile = new File(Contants.SD_DOWNLOAD_PATH);
            if (!upFile.exists()) {// 文件不存在
                upFile.mkdir();// 创建文件夹
            }
            // list() gives null for an unreadable directory; null and an empty listing both fall
            // through to a fresh download.
            String[] list = upFile.list(); // 子文件名字
            if (list != null && list.length != 0) {
                boolean isUp = false;
                for (int index = 0; index < list.length; index++) {
                    // 版本名字文件包含
                    if (list[index].equals(bridgeBean.getVersion())) {
                        FileUtils.copyFolder(Contants.SD_DOWNLOAD_PATH + bridgeBean.getVersion(),
                                Contants.SD_USING_PATH, new FileUtils.FileCopyCallBack() {
                                    @Override
                                    public void onCopyComplete() {
                                        FileUtils.deleteFolder(Contants.SD_DOWNLOAD_PATH);
                                        runOnUiThread(new Runnable() {//拷贝完成了再让H5刷新
                                            @Override
                                            public void run() {
                                                callback.callback("1");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCopyFail() {

                                    }
                                });

                        isUp = true;
                    }
                }
                // Without a matching folder the package is downloaded with no callback, so in this
                // branch the page gets no reply from here.
                if (!isUp) {
                    UpdataHelp.updata(mContext, bridgeBean, null);
                }
            } else {
                UpdataHelp.updata(mContext, bridgeBean, null);
            }
        }
    }

    /**
     * 友盟分享
     * @param bridgeBean
     */
    private void sharedMethod(BridgeBean bridgeBean) {
        // Builds a link card from the request's detail URL, title, image URL and text, and always
        // shares it to the WeChat platform.
        UMWeb web = new UMWeb(bridgeBean.getDetailurl());
        web.setTitle(bridgeBean.getTitle());
        web.setThumb(new UMImage(mContext, bridgeBean.getImageurl()));
        web.setDescription(bridgeBean.getSharetext());
        new ShareAction(mContext).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(mContext, "已取消", Toast.LENGTH_SHORT).show();
            }
        }).share();
    }

    /**
     * 开一个新页面
     * @param url
     */
    private void newPage(String url, String isNativeTop, boolean isVuePage) {
        // Each new page is another instance of this activity reading the same three extras in
        // initDatas; the current page stays on the stack.
        Intent intent = new Intent(mContext, Activity_WebJS.class);
        intent.putExtra("path", url);
        intent.putExtra("isnativetop", isNativeTop);
        intent.putExtra("isVuePage", isVuePage);
        mContext.startActivity(intent);
    }

    /**
     * 清除之前所有页面并新开页面
     *
     * @param url
     * @param isnativetop
     */
    private void finishAllnewPage(String url, String isnativetop,String isparameters) {
        // Goes through Activity_Empty instead of opening this activity directly.
        // overridePendingTransition(0, 0) removes the switch animation.
        Intent intent = new Intent(mContext, Activity_Empty.class);
        intent.putExtra("path", url);
        intent.putExtra("isnativetop", isnativetop);
        intent.putExtra("isparameters", isparameters);
        mContext.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 starts the system camera here and records photoPath for the
        // request 101 result.
        if(requestCode  ==1001){
            photoPath = PhotoHelp.getPhotoForCamera(mContext);
        }
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK skip the photo and liveness handling and go only to
        // UMShareAPI.
        if (resultCode == RESULT_OK) {
            if (requestCode == START_LIVEDETECT) { //活体检测返回
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (data != null) {
                        Bundle bundle = data.getBundleExtra("result");
                        if (bundle != null) {
                            // The JSON gets "result" "1" and a Base64 image only when check_pass
                            // is true and the picture bytes exist. Every other path, including
                            // missing data or bundle, gets "result" "0" and an empty "imagestr".
                            boolean isCheckPass = bundle.getBoolean("check_pass");
                            byte[] bitmap = bundle.getByteArray("pic_result");
                            if (isCheckPass) {
                                if (bitmap != null) {
                                    jsonObject.put("result", "1");
                                    jsonObject.put("imagestr", Base64.encodeToString(bitmap, Base64.DEFAULT));
                                } else {
                                    jsonObject.put("result", "0");
                                    jsonObject.put("imagestr", "");
                                }
                            } else {
                                jsonObject.put("result", "0");
                                jsonObject.put("imagestr", "");
                            }
                        } else {
                            jsonObject.put("result", "0");
                            jsonObject.put("imagestr", "");
                        }
                    } else {
                        jsonObject.put("result", "0");
                        jsonObject.put("imagestr", "");
                    }
                    // The static callback is answered once and cleared, so a second result for the
                    // same request is ignored.
                    if (MyApplication.LiveCallBack != null) {
                        MyApplication.LiveCallBack.callback(jsonObject);// 活体检测返回结果
                        MyApplication.LiveCallBack = null;
                    }
                }  catch (Exception e) {
                    // Any exception while building the result still answers the page with a
                    // failure JSON, so the liveness request is not left pending.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("result", "0");
                        jsonObject.put("imagestr", "");
                        if (MyApplication.LiveCallBack != null) {
                            MyApplication.LiveCallBack.callback(jsonObject);// 活体检测返回结果
                            MyApplication.LiveCallBack = null;
                        }
                    } catch (Exception ne) {

                    }
                }
            } else if(requestCode  ==19 ) {// 返回图片路径
                if (data != null) {
                    String result = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(result)) {
                        upphoto(Uri.fromFile(new File(result)));
                    }
                }
            } else {
                // Codes 101, 102 and 103 are the camera, album and crop steps; any other code is
                // passed on to UMShareAPI for share results.
                switch (requestCode) {
                    case 101: // 拍照
                        // With croptype "1" the camera file is uploaded as is. Otherwise it goes
                        // to cropping, which returns as 103 and uploads PhotoHelp.uritempFile.
                        if (croptype != null && !croptype.isEmpty() && croptype.equals("1")) {
                            upphoto(Uri.fromFile(new File(photoPath)));
                        } else {
                            PhotoHelp.cropPicture(mContext, Uri.fromFile(new File(photoPath)));
                        }
                        break;
                    case 102://直接到相册选择图片
                        if (croptype != null && !croptype.isEmpty() && croptype.equals("1")) {
                            upphoto(data.getData());
                        } else {
                            PhotoHelp.cropPicture(mContext, data.getData());
                        }
                        break;
                    case 103://裁剪完毕
                        upphoto(PhotoHelp.uritempFile);
                        break;
                    default:
                        UMShareAPI.get(Activity_WebJS.this).onActivityResult(requestCode, resultCode, data);
                        break;
                }
            }
        } else {
            UMShareAPI.get(Activity_WebJS.this).onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * 上传照片
     * @param uri
     */
    public void upphoto(final Uri uri) {
        // 处理照片
        try {
            // Decoding and compressing run on a new thread. Only the reply, which answers and
            // clears wvCallBack, is posted back to the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    try {// 获取到选择的原图
                        InputStream in = getContentResolver().openInputStream(uri);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // The decoded bitmap is compressed by PhotoHelp and then converted to a
                        // Base64 string, which is the value the page receives.
                        final String base64 = Base64Utils.Bitmap2StrByBase64(PhotoHelp.compressImage(bitmap));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                wvCallBack.callback(base64);//js调用
                                wvCallBack = null;
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示去设置页开启通话权限
     */
    private void askForPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("需要赋予通话的权限，不开启将无法正常工作！");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's details page in system settings through a "package:" URI built
                // from getPackageName().
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * 启动定位
     * @param callback
     */
    private void startLocation(final WVJBWebView.WVJBResponseCallback callback) {
        // Each call registers a new listener. If the client is already running, the next fix is
        // delivered to it.
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The listener removes itself on its first fix, so each request gets exactly one
                // answer.
                mLocationClient.unRegisterLocationListener(this);// 只回调这一次
                // Every fix is copied into the static Contants location fields first, so other
                // code can read the last position even when no callback is waiting.
                Contants.location_Latitude = location.getLatitude();
                Contants.location_Longitude = location.getLongitude();
                Contants.location_Address = location.getAddrStr();
                Contants.location_Country = location.getCountry();
                Contants.location_Province = location.getProvince();
                Contants.location_City = location.getCity();
                Contants.location_District = location.getDistrict();
                Contants.location_Street = location.getStreet();
                if (callback == null) {
                    mLocationClient.stop();
                    return;
                }
                JSONObject jb = new JSONObject();
                // A latitude or longitude of 0 or below, such as 0.0, counts as no fix: the page
                // gets {"result":"0"} and the client stops.
                if (Contants.location_Latitude <= 0 || Contants.location_Longitude <= 0) {
                    try {
                        jb.put("result", "0");
                        callback.callback(jb);
                        mLocationClient.stop();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The coordinates are sent as strings, with "state" and "result" both "1"; a
                    // JSONException here is replaced by a {"result":"0"} reply.
                    jb.put("longitude", Contants.location_Longitude.toString());// 经度
                    jb.put("latitude", Contants.location_Latitude.toString());//纬度
                    jb.put("province", Contants.location_Province);//省会
                    jb.put("city", Contants.location_City);//城市
                    jb.put("district", Contants.location_District);//区县
                    jb.put("state", "1");
                    jb.put("result", "1");
                    callback.callback(jb);
                    mLocationClient.stop();
                } catch (JSONException e) {
                    try {
                        jb = new JSONObject();
                        jb.put("result", "0");
                        callback.callback(jb);
                        mLocationClient.stop();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

        });
        // Options are set and the client started only when it isn't running yet. A running client
        // keeps its earlier options, with bd09ll coordinates, high accuracy, GPS on and address
        // lookup.
        if (!mLocationClient.isStarted()) {
            LocationClientOption option = new LocationClientOption();
            option.setIsNeedAddress(true);
            option.setCoorType("bd09ll");
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
            option.setOpenGps(true);//打开gps
            option.setIsNeedAddress(true);//返回的定位结果包含地址信息
            mLocationClient.setLocOption(option);
            mLocationClient.start();
        }
    }

    /**
     * 旧跳转判断
     * @param url
     * @return
     */
    private boolean oldDeal(String url) {
        if (url.startsWith("wvjbscheme")) {
            url = url.replace("wvjbscheme", "https");
        }
        // Any URL containing "tel:" opens the dialer with that URI and is consumed, but only on
        // Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && url != null && url.contains("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            mContext.startActivity(intent);
            return true;
        }
        // Every URL starting with "app" is consumed and never loaded, whether or not one of the
        // types below matches.
        if (url.startsWith("app")) {
            if (url.startsWith("app://type=share")) {
                BridgeBean bridgeBean = new BridgeBean();
                // The payload is everything after "para=". If "para=" is missing, indexOf gives -1
                // and the substring starts at index 4, so parsing fails into the catch.
                String content = url.substring(url.indexOf("para=") + "para=".length());
                try {
                    // Backslashes are removed and quoted objects unquoted: {"x":"{\"a\":1}"}
                    // becomes {"x":{"a":1}} before parsing.
                    JSONObject object = new JSONObject(URLDecoder.decode(content)
                            .replace("\\", "").replace("\"{", "{").replace("}\"", "}"));
                    bridgeBean.setImageurl(object.optString("imageurl"));
                    bridgeBean.setTitle(object.optString("title"));
                    bridgeBean.setSharetext(object.optString("sharetext"));
                    bridgeBean.setDetailurl(object.optString("linkurl"));
                    sharedMethod(bridgeBean);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (url.startsWith("app://type=payViaAlipay")) { // 支付宝支付
                try {
                    // The Alipay payload is parsed without URL decoding, and the payment runs with
                    // no result handler.
                    String content = url.substring(url.indexOf("para=") + "para=".length());
                    JSONObject object = new JSONObject(content);
                    String alipayinfo = object.getString("alipayinfo");
                    PayUtils.payForAli(mContext, alipayinfo, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "返回信息有误，无法支付", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The remaining types are matched on the URI-decoded URL, so their payloads arrive
                // already decoded.
                String toUrl = Uri.decode(url);
                if (toUrl.startsWith("app://type=newpage")) {// 打开新窗口

                    String substring = toUrl.substring(toUrl.indexOf("para=") + "para=".length());
                    String u = "";
                    try {
                        WebClientBean navClient;
                        Gson gson = new Gson();
                        navClient = gson.fromJson(substring, WebClientBean.class);
                        // Native codes 100002, 100004 and 100011 map to fixed pages on
                        // Contants.URL_Host. An unknown code leaves u empty and still opens a page
                        // with "".
                        if (navClient.isIsnative()) { // 加载原生页面
                            switch (navClient.getCode()) {
                                case "100002": // 油站列表
                                    u = Contants.URL_Host + "/stationto?isnativetop=1";
                                    break;
                                case "100004":
                                    u = Contants.URL_Host + "/minecard?isnativetop=1";
                                    break;
                                case "100011":
                                    u = Contants.URL_Host + "/mine?isnativetop=1";
                                    break;
                            }
                            newPage(u, navClient.isIsnativetop() ? "1" : "0",true);
                        } else {
                            u = navClient.getUrl();
                            // When "isparameters" is set, shop parameters are added through
                            // WebHelp. Either way the page opens with isVuePage false.
                            if (navClient.isIsparameters()) {//是否带有参数
                                u = WebHelp.getShopWebParams(mContext, navClient.getUrl());// 组合参数
                            }
                            newPage(u, navClient.isIsnativetop() ? "1" : "0",false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // These checks are independent ifs, not else-ifs, so a URL matching several
                // prefixes triggers each matching action.
                if (toUrl.startsWith("app://type=turnback")) {// 返回
                    AppManager.getAppManager().turnBackForIndex("-1");
                }
                if (toUrl.startsWith("app://type=stationlist")) {// 油站列表
                    String u = Contants.URL_Host + "/stationto?isnativetop=1";
                    newPage(u, "1",true);
                }
                if (toUrl.startsWith("app://type=personalcenter")) {// 个人中心
                    String u = Contants.URL_Host + "/mine?isnativetop=1";
                    newPage(u, "1",true);
                }
                // 微信支付
                if (toUrl.startsWith("app://type=payViaWeChat")) {
                    // Every field is read with getString, so a missing key throws and shows the
                    // toast instead of starting payment.
                    String substring = toUrl.substring(toUrl.indexOf("para=") + "para=".length());

                    try {
                        JSONObject jb = new JSONObject(substring);
                        String sign = jb.getString("sign");//签名
                        String partnerid = jb.getString("partnerid");//商户号
                        String timestamp = jb.getString("timestamp");//时间戳
                        String noncestr = jb.getString("noncestr");//随机数
                        String prepayid = jb.getString("prepayid");//预支付号
                        String packages = jb.getString("package");//固定值 Sign=WXPay
                        String appid = jb.getString("appid");//appid
                        WXPayBean wxPayBean = new WXPayBean();
                        wxPayBean.setSign(sign);
                        wxPayBean.setPartnerid(partnerid);
                        wxPayBean.setTimestamp(timestamp);
                        wxPayBean.setNoncestr(noncestr);
                        wxPayBean.setPrepayid(prepayid);
                        wxPayBean.setPackages(packages);
                        wxPayBean.setAppid(appid);
                        PayUtils.payForWX(mContext, wxPayBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "返回信息有误，无法支付", Toast.LENGTH_SHORT).show();
                    }

                }
            }
            return true;
        }
        return false;
    }

    /******************************事件处理*********************************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventCallBack(EventBean<BridgeBean> eventBean) {
        // Type 1 opens a Vue page from the event's bean. Type 2 answers and clears the pending
        // wvCallBack with the event's boolean result; other types are ignored.
        switch (eventBean.getType()) {
            case 1:
                BridgeBean bean = eventBean.getBean();
                newPage(bean.getWeburl(), bean.getIsnativetop(),true);
                break;
            case 2:
                if (wvCallBack != null) {
                    wvCallBack.callback(eventBean.isResult());
                    wvCallBack = null;
                }
                break;
        }
    }

    /**
     * 微信授权结果的回调
     */
    class SendAuthBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "errcode" extra defaults to -1 and is handled as a failure.
            int errcode = intent.getIntExtra("errcode", -1);
            switch (errcode) {
                // Success sends the "code" extra to the page; any other code sends an empty
                // string. Both clear wxAuthCallBack, so a repeated broadcast is ignored.
                case BaseResp.ErrCode.ERR_OK: // 授权成功
                    String code = intent.getStringExtra("code");
                    if (wxAuthCallBack != null) {
                        wxAuthCallBack.callback(code);
                        wxAuthCallBack = null;
                    }
                    break;
                default:
                    if (wxAuthCallBack != null) {
                        wxAuthCallBack.callback("");
                        wxAuthCallBack = null;
                    }
                    break;
            }
        }
    }
}
