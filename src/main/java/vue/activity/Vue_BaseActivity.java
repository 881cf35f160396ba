/*
 * Base Activity that puts each subclass's layout into a shared frame with a title bar and an error
 * view, makes the status bar transparent and registers the activity with AppManager. onCreate
 * calls init, then the subclass's initView and initDatas, in that order. It also provides
 * runtime-permission helpers, a press-back-twice exit on the root screen, and an in-app update
 * flow. checkVersionUpdate posts a request, and mHandler passes the parsed VersionBean to
 * checkVersion, which picks a dialog type. Confirming either installs an APK already downloaded or
 * calls downLoadFile, which shows progress in a dialog or a notification, and the APK's signature
 * is checked before install. The static fields httpHandler, hud_version, theIsSetting and
 * baseActivity are shared by every instance.
 */
package vue.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dranetia.chd.android.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import vue.application.AppManager;
import vue.bean.VersionBean;
import vue.bean.VersionBeanAll;
import vue.httpUtils.HttpRequestHelper;
import vue.httpUtils.HttpResponseBeanUp;
import vue.listener.VersionUpdateListener;
import vue.tools.AlertUtils;
import vue.tools.AppUtils;
import vue.tools.SPUtil;
import vue.view.ProgressHUD;
import vue.view.VersionUpdateProgressDialog;

/**
 * @功能描述 基类
 */
public abstract class Vue_BaseActivity extends Activity implements View.OnClickListener {
    protected  Activity mAct;
    /**
     * Both fields end up pointing at this activity. mContext is assigned only at the end of
     * init(), so it is null until then, and onResume, the toasts and the update code all go
     * through it.
     */
    protected  Activity mContext;
    /**
     * Handle of the download in progress. Because it is static, cancelLastDown and the progress
     * dialog's cancel act on the last download started by any instance.
     */
    public static HttpHandler<File> httpHandler;
    /**
     * Request code used only by the single-string getPermissions overload.
     */
    private final int SDK_PERMISSION_REQUEST = 999;
    /**
     * Created in onCreate with 30000, a 30-second timeout, and used only by downLoadFile.
     */
    private HttpUtils httpUtils;
    /**
     * One builder is reused for every notification under id 1001, so settings made for one
     * download (auto-cancel, content intent) stay on it for later downloads.
     */
    private NotificationCompat.Builder builder;
    /**
     * True for two seconds after the first back press on a screen that cannot go back; a second
     * press within that window exits the app.
     */
    private boolean isExit = false;
    /**
     * Shown only for user-started checks, but dismissed through AppUtils.dismissDialog in both
     * network callbacks either way.
     */
    private static ProgressHUD hud_version;
    /**
     * Created by showProgressDialog; the download callbacks update it whenever the download was
     * started with isSetting false.
     */
    private VersionUpdateProgressDialog dialog_progress;
    /**
     * The title-bar views live in the base layout, not the subclass layout, and are looked up in
     * init(). rl_titleLeft and rl_titleRight get this activity as their click listener.
     */
    protected RelativeLayout rl_titleLeft;
    protected RelativeLayout rl_titleRight;
    protected TextView tv_titleName;
    protected TextView tv_titleLeft;
    protected TextView tv_titleRight;
    protected View layout_title;
    protected ImageView iv_titleLeft;
    /**
     * Layout resource that init() inflates into fl_content. initView runs after ButterKnife has
     * bound it, and initDatas runs after initView.
     */
    protected abstract int getLayout();
    protected abstract void initView();
    protected abstract void initDatas();

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                // The bean is stored before checkVersion runs, because the update dialogs, the
                // progress dialog and the permission callback all read mVersionBean later.
                mVersionBean =(VersionBean) msg.obj;
                checkVersion(mVersionBean,theIsSetting);
            }
            super.handleMessage(msg);
        }
    };

    private NotificationManager manager;
    /**
     * Records whether the latest checkVersionUpdate was user-started. The handler and
     * onRequestPermissionsResult read it later, possibly from a different instance, since the
     * field is static.
     */
    private static boolean theIsSetting = false;
    /**
     * Returns whichever instance last ran onCreate; onCreate reassigns it each time.
     */
    public static synchronized Vue_BaseActivity getInstance() {
        return baseActivity;
    }
    protected static Vue_BaseActivity baseActivity ;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout must be set first: init and setStatusHeight look up the title bar and
        // content frame inside it.
        setContentView(R.layout.vue_activity_base);
        mAct=this;
        // Assigned before init(), so subclass code in initView or initDatas can already reach this
        // instance through getInstance().
        baseActivity = this;
        httpUtils = new HttpUtils(30000);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the application context with the app icon set once; downLoadFile only changes
        // title, text, progress and intent on it.
        builder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.syappicon);
        initStatus();
        // Registering before init() means this activity is already on AppManager's stack when
        // init() asks canBack() to decide on the back arrow.
        AppManager.getAppManager().addActivity(this);
        init();
        initView();
        initDatas();
        // If initView or initDatas called showErrorView, the error view is visible and the content
        // frame keeps the state showErrorView gave it; otherwise the content frame is made visible
        // here.
        if (findViewById(R.id.ll_errer).getVisibility()!= View.VISIBLE)
            findViewById(R.id.fl_content).setVisibility(View.VISIBLE);
    }
    private void initStatus(){
        // The two layout flags let the window draw behind the status bar, and setStatusBarColor
        // needs API 21. Older versions keep their normal status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 透明状态栏
            int option= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            getWindow().getDecorView().setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Runs on every version. The title bar gets top padding equal to the status bar height, so
        // its contents sit below the transparent bar.
        setStatusHeight();
    }
    private void setStatusHeight() {
        int statusHeight = AppUtils.getStatusHeight(this);
        RelativeLayout rl_title = findViewById(R.id.base_title);
        rl_title.setPadding(0, statusHeight, 0, 0);
    }

    /**
     * 父容器，加载其它控件
     */
    private void init() {
        // Inflated with a null parent, so the root's layout_width and layout_height are not
        // applied. addView then gives it FrameLayout's default match_parent size.
        View view = View.inflate(this, getLayout(), null);
        FrameLayout fl_content = findViewById(R.id.fl_content);
        rl_titleLeft = findById(R.id.rl_titleLeft,true);
        rl_titleRight = findById(R.id.rl_titleRight,true);
        tv_titleName = findById(R.id.tv_titleName);
        tv_titleLeft = findById(R.id.tv_titleLeft);
        tv_titleRight = findById(R.id.tv_titleRight);
        iv_titleLeft = findById(R.id.iv_titleLeft);
        layout_title = findById(R.id.base_title);
        // The back arrow is shown only when AppManager reports there is a screen to go back to;
        // onKeyDown uses the same test for its exit prompt.
        if (AppManager.getAppManager().canBack()) {
            iv_titleLeft.setVisibility(View.VISIBLE);
        } else {
            iv_titleLeft.setVisibility(View.GONE);
        }
        fl_content.addView(view);
        // Binds the subclass's annotated fields and handlers against the inflated child only, so
        // title-bar views must be reached through the protected fields or findById.
        ButterKnife.bind(this, view);
        mContext=this;
    }

    /**
     * Unchecked cast: a wrong T fails with ClassCastException where the result is assigned, and a
     * missing id yields null.
     */
    protected <T> T findById(int id) {
        View view = findViewById(id);
        return (T) view;
    }

    /**
     * With isSetOnClick true, an id missing from the layout makes setOnClickListener throw
     * NullPointerException.
     */
    protected <T extends View> T findById(int id, boolean isSetOnClick) {
        View view = findViewById(id);
        if (isSetOnClick) {
            view.setOnClickListener(this);
        }
        return (T) view;
    }
    @Override
    public void onClick(View v) {
        // Only the left title button is handled, and it closes the screen. A subclass that
        // overrides onClick without calling super loses this back behaviour.
        switch (v.getId()) {
            case R.id.rl_titleLeft:
                finish();
                break;
        }
    }
    /**
     * 显示错误页面
     */
    public void showErrorView() {
        // Hides the subclass content and shows the shared error view; showSucceedView reverses
        // both.
        findViewById(R.id.ll_errer).setVisibility(View.VISIBLE);
        findViewById(R.id.fl_content).setVisibility(View.GONE);
    }
    /**
     * 显示成功页面
     */
    public void showSucceedView(){
        findViewById(R.id.ll_errer).setVisibility(View.GONE);
        findViewById(R.id.fl_content).setVisibility(View.VISIBLE);
    }
    /**
     * Empty hook for subclasses to override.
     */
    protected void shareToThirdEnd() {

    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        // MobclickAgent.onResume and onPause are paired here so the analytics library can track
        // each screen session.
        MobclickAgent.onResume(mContext);

        super.onResume();
    }
    @Override
    protected void onPause() {
        MobclickAgent.onPause(mContext);
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // Removes this activity from AppManager's stack before the framework tears it down.
        AppManager.getAppManager().finishActivity(this);
               super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getPermissions(String... permissionArray) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            for (int i = 0; i < permissionArray.length; i++) {
                addPermission(permissions, permissionArray[i]);
            }
            if (permissions.size() > 0) {
                String[] tempPermissions = permissions.toArray(new String[permissions.size()]);
                requestPermissions(tempPermissions, 123);
            }
        }
    }
    /**
     * 权限控制，防止崩溃
     */

    @TargetApi(Build.VERSION_CODES.M)
    public void getPermissions(String permissionArray) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            addPermission(permissions, permissionArray);

            if (permissions.size() > 0) {
                String[] tempPermissions = permissions.toArray(new String[permissions.size()]);
                requestPermissions(tempPermissions, SDK_PERMISSION_REQUEST);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returns false when the permission was added to the list. It returns true when the
            // permission is already granted or a rationale should be shown; in that case the
            // permission is added too, so a permission denied once is requested again.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
                if (shouldShowRequestPermissionRationale(permission)) {
                    permissionsList.add(permission);
                    return true;
                } else {
                    permissionsList.add(permission);
                    return false;
                }

            } else {
                return true;
            }
        }
        return true;

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !AppManager.getAppManager().canBack()) {
            if (isExit) {
                AppManager.getAppManager().AppExit(this);
            } else {
                isExit = true;
                Toast.makeText(mContext, "再次点击退出", Toast.LENGTH_SHORT).show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        isExit = false;
                    }
                }).start();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void showToast(String tip){
        Toast.makeText(mContext,tip,Toast.LENGTH_SHORT).show();
    }
    public void showToast(int id){
        String tip=getResources().getString(id);
        Toast.makeText(mContext,tip,Toast.LENGTH_SHORT).show();
    }
    public  boolean checkpermission(){
        // Checks camera, both storage permissions and phone state in that order. The first missing
        // one triggers requestAllPermissions() and returns false. Below Marshmallow this always returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(mAct,
                    Manifest.permission.CAMERA);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                // Any single missing permission triggers the full request in
                // requestAllPermissions, not just the one that failed.
                requestAllPermissions();
                return  false;
            }
            permission = ContextCompat.checkSelfPermission(mAct,Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestAllPermissions();
                return  false;
            }
            permission = ContextCompat.checkSelfPermission(mAct, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestAllPermissions();
                return  false;
            }
            permission = ContextCompat.checkSelfPermission(mAct, Manifest.permission.READ_PHONE_STATE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestAllPermissions();
                return  false;
            }
        }
        return true;
    }
    /**
     * Requests twelve permissions at once under code 1003; onRequestPermissionsResult here acts
     * only on code 5.
     */
    public void requestAllPermissions(){
        ActivityCompat.requestPermissions(mAct,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_LOGS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.SET_DEBUG_APP,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.WRITE_APN_SETTINGS,
                        Manifest.permission.CAMERA
                },  1003);
    }
    /**
     * Only checks write and read storage and never requests either; below Marshmallow it returns
     * true.
     */
    public boolean checkStoragePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int  permission = ContextCompat.checkSelfPermission(mAct,Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                return  false;
            }
            permission = ContextCompat.checkSelfPermission(mAct, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return  false;
            }
        }
        return true;
    }
    /**
     * 检查版本更新
     */
    public void checkVersionUpdate(final boolean isSetting) {
        theIsSetting = isSetting;
        if (isSetting) {
            hud_version = ProgressHUD.show(mContext, "", true, null);
        }
        HttpRequestHelper.postVersionUpdate("1", "2", new RequestCallBack<HttpResponseBeanUp>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                AppUtils.dismissDialog(hud_version);
                if (isSetting) {
                    Toast.makeText(mContext, R.string.httprequestfailedtips, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onSuccess(ResponseInfo<HttpResponseBeanUp> responseInfo) {
                AppUtils.dismissDialog(hud_version);
                // The body arrives wrapped twice, and the inner result is the raw JSON string that
                // Gson parses into VersionBeanAll.
                String result = responseInfo.result.responseInfo.result;
                try {
                    Gson gson=new Gson();
                    VersionBeanAll versionBeanAll = gson.fromJson(result, VersionBeanAll.class);
                    // Status 0 is treated as success. Any other status produces a toast only for a
                    // user-started check.
                    if (versionBeanAll.getStatus() == 0) {
                        Message message=new Message();
                        message.what=1;
                        message.obj=versionBeanAll.getData();
                        // Hands the VersionBean to mHandler with what=1. The handler calls
                        // checkVersion with theIsSetting, so a user-started check keeps its branch.
                        mHandler.sendMessage(message);
                    }else {
                        if (isSetting) {
                            Toast.makeText(mContext, R.string.httprequestfailedtips, Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e) {
                    if (isSetting) {
                        Toast.makeText(mContext, R.string.httprequestfailedtips, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    /**
     * Set by mHandler on each successful check and read by clickVersionUpdateSureBt and
     * onRequestPermissionsResult; null until then.
     */
    private VersionBean mVersionBean;
    /**
     * 检查版本，根据上次是否下载并忽略了此版本，进行提示弹窗
     *
     * @param versionBean
     * @param isSetting
     */
    private void checkVersion(VersionBean versionBean, boolean isSetting) {
        if (TextUtils.isEmpty(versionBean.appVersion)) {
            showToast("检查更新接口，服务端返回版本号为空");
            return;
        }
        if (AppUtils.isNewer(versionBean.appVersion, AppUtils.getVersionName(this))) {
            if (isSetting) {
                //主动检查更新
                showVersionUpdateDialog(versionBean, 1, false);
            } else {
                if (versionBean.upgrade == 1) {
                    //强制更新
                    showVersionUpdateDialog(versionBean, 3, false);
                } else {
                    //普通检查
                    String v = (String) SPUtil.get(mContext, "version_updatedata", "");
                    boolean isNew = false;
                    // No stored value means the user has never chosen to skip a version, so the
                    // dialog is due.
                    if (v == null || v.equals("") || v.isEmpty()) {
                        isNew = true;
                    } else {
                        isNew = AppUtils.isNewer(versionBean.appVersion, v);
                    }
                    if (isNew) {
                        // Every branch below shows the same type-1 dialog with a cancel option, so
                        // network state does not change the outcome.
                        if (AppUtils.isNetworkAvailable(mContext)) {
                            if (AppUtils.isWifi(mContext)) {
                                //WiFi网络
                                showVersionUpdateDialog(versionBean, 1, true);
                            } else {
                                //非WiFi网络提示用户
                                showVersionUpdateDialog(versionBean, 1, true);
                            }
                        } else {
                            //网络不存在
                            showVersionUpdateDialog(versionBean, 1, true);
                        }
                    }
                }
            }
        } else {
            // Only a user-started check reports that the app is up to date; automatic checks stay
            // silent.
            if (isSetting) {
                showToast("当前版本已经是最新版本");
            }
        }
    }
    private int showVersionUpdateDialogType;
    /**
     * 版本更新时的弹出提示框
     *
     * @param versionBean
     * @param type        不同的点击监听！1,2,3,4四个常量
     * @param hasCancel
     */
    public void showVersionUpdateDialog(final VersionBean versionBean, final int type, boolean hasCancel) {
        // Confirming needs WRITE_EXTERNAL_STORAGE. If it is granted, clickVersionUpdateSureBt
        // handles the type. If not, the permission is requested with code 5, and a grant makes
        // onRequestPermissionsResult run checkVersion again, which brings the dialog back.
        showVersionUpdateDialogType = type;
        AlertUtils.showConfirmDialogVersion(mContext, versionBean, hasCancel, new VersionUpdateListener() {
            @Override
            public void onConfirm() {
                //权限申请
                String[] needPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (AppUtils.isAllPermissionGranted(mContext, needPermissions)) {//存储权限已申请
                    clickVersionUpdateSureBt(type);
                } else {//存储权限未申请，申请权限
                    ActivityCompat.requestPermissions(mAct, needPermissions, 5);
                }
            }
            @Override
            public void onCancel(boolean isCheck) {
                // For types 1 and 2, cancelling with the box checked stores this version as
                // skipped, and later automatic checks compare against it. Type 3 instead asks
                // again, and declining there ends the process.
                if (type == 1 || type == 2) {
                    if (isCheck) {
                        SPUtil.put(mContext, "version_updatedata", versionBean.appVersion);
                    }
                } else if (type == 3) {
                    AlertUtils.showConfirmDialog(Vue_BaseActivity.this, "更新后才能使用，是否更新？", true, new AlertUtils.IDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            String[] needPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (AppUtils.isAllPermissionGranted(mContext, needPermissions)) {//存储权限已申请
                                // An APK already downloaded for this version is installed, then
                                // the process exits. Otherwise the download starts with a progress
                                // dialog built from mVersionBean, not from the versionBean
                                // argument.
                                if (checkApkIsExist(versionBean)) {
                                    notifyInstall(versionBean);
                                    System.exit(0);
                                } else {
                                    showProgressDialog(mVersionBean);
                                }
                            } else {//存储权限未申请，申请权限
                                ActivityCompat.requestPermissions(Vue_BaseActivity.this, needPermissions, 5);
                            }
                        }
                        @Override
                        public void onCancel() {
                            System.exit(0);
                        }
                    });
                }
            }
        });
    }

    /**
     * 弹出版本更新的dialog后的点击事件
     */
    private void clickVersionUpdateSureBt(int type) {
        // Types 1 and 2 install an existing APK or download with the progress dialog. Type 3 does
        // the same but ends the process after starting the install, so a forced update does not
        // leave the old version running. Type 4 downloads in the background, with progress shown
        // in the notification.
        switch (type) {
            case 1:
            case 2:
                //检查是否存在Apk,存在直接安装,不存在再下载
                if (checkApkIsExist(mVersionBean)) {
                    notifyInstall(mVersionBean);
                } else {
                    showProgressDialog(mVersionBean);
                }
                break;
            case 3:
                //强制更新
                if (checkApkIsExist(mVersionBean)) {
                    notifyInstall(mVersionBean);
                    System.exit(0);
                } else {
                    showProgressDialog(mVersionBean);
                }
                break;
            case 4:
                //检查是否存在Apk,存在直接安装,不存在再下载
                if (checkApkIsExist(mVersionBean)) {
                    notifyInstall(mVersionBean);
                } else {
                    downLoadFile(mVersionBean, true);
                }
                break;
        }
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog(final VersionBean version) {
        // isFinishing() keeps the dialog from being attached to an activity that is already
        // closing.
        if (this != null && !isFinishing()) {
            dialog_progress = new VersionUpdateProgressDialog(mContext, new VersionUpdateProgressDialog.VersionUpdateOperate() {
                @Override
                public void reDownLoad() {
                    dialog_progress.updateState(1, "0.00");
                    downLoadFile(version, false);
                }
                @Override
                public void immediatelyUpdate() {
                    notifyInstall(version);
                }
                @Override
                public void cancel() {
                    if (version.upgrade == 1) {
                        //强制更新
                        dialog_progress.dismiss();
                        httpHandler.cancel();
                        System.exit(0);
                    } else {
                        dialog_progress.dismiss();
                        httpHandler.cancel();
                    }
                }
            });
            dialog_progress.show();
            dialog_progress.updateState(1, "0.00");
            downLoadFile(version, false);
        }
    }

    /**
     * 取消前面的下载
     */
    public static void cancelLastDown() {
        if (httpHandler != null) {
            httpHandler.cancel();
        }
    }

    /**
     * 进行下载，带有progressDialog
     *
     * @param version
     * @param isSetting
     */
    public void downLoadFile(final VersionBean version, final boolean isSetting) {
        // httpHandler is static, so this cancels a download started from any activity instance,
        // not just this one.
        cancelLastDown(); //取消前面下载，清理前面残留
        //删除所有
        File file = new File(mContext.getExternalFilesDir("File_download").getAbsolutePath());
        File[] listFile = file.listFiles();
        for (int i = 0; i < listFile.length; i++) {
            listFile[i].delete();
        }
        String targetUrl = version.downloadUrl;

        // The two false flags in xUtils' download turn off resuming a partial file and renaming
        // the file from the server response, so the fixed target path is kept.
        httpHandler = httpUtils.download(targetUrl,
                mContext.getExternalFilesDir("File_download").getAbsolutePath() + File.separator + mContext.getResources().getString(com.mylibrary.R.string.app_name) + "_down_ing.apk",
                false,
                false,
                new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (isSetting) {
                            builder.setContentTitle("请求下载中");
                            manager.notify(1001, builder.build());
                        } else {
                            dialog_progress.updateState(1, "0.00");
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Percent of bytes received, formatted by AppUtils.getDoubleDigit; 512 of
                        // 2048 bytes gives 25.0 before formatting.
                        String progress = AppUtils.getDoubleDigit((current * 1.0 / total) * 100);
                        if (isSetting) {
                            builder.setContentTitle("下载中");
                            // The formatted string is parsed back and truncated for the progress
                            // bar, so "25.75" shows as 25 out of 100.
                            builder.setProgress(100, (int) Double.valueOf(progress).doubleValue(), false);
                            builder.setContentText(progress + "%");
                            manager.notify(1001, builder.build());
                        } else {
                            dialog_progress.updateState(2, progress);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (isSetting) {
                            builder.setAutoCancel(true);
                            // Auto-cancel lets the failure notification be dismissed by tapping
                            // it; the content intent wraps an empty Intent.
                            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
                            builder.setContentTitle("下载失败");
                            builder.setProgress(0, 0, false);
                            manager.notify(1001, builder.build());
                        } else {
                            dialog_progress.updateState(3, "0.00");
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        if (isSetting) {
                            builder.setContentTitle("下载完成");
                            builder.setProgress(0, 0, false); //隐藏进度条
                            // Notification 1001 is posted with the completed title and then
                            // cancelled straight away, so nothing is left in the notification
                            // shade.
                            manager.notify(1001, builder.build());
                            //取消通知栏显示
                            manager.cancel(1001);
                        } else {
                            dialog_progress.updateState(4, "100.00");
                        }
                        //修改文件名
                        File tempFile = new File(mContext.getExternalFilesDir("File_download").getAbsolutePath() + File.separator + mAct.getResources().getString(com.mylibrary.R.string.app_name) + "_down_ing.apk");
                        // The finished file is renamed and installed only if the temporary file
                        // exists; otherwise nothing further happens.
                        if (tempFile.exists()) {
                            tempFile.renameTo(new File(mContext.getExternalFilesDir("File_download").getAbsolutePath() + File.separator + mAct.getResources().getString(com.mylibrary.R.string.app_name) + "_down_success_" + version.appVersion + ".apk"));
                            notifyInstall(version);
                        }
                    }
                }
        );
    }

    /**
     * 通过版本信息,具体文件，确定本地是否版本已存在
     *
     * @param version
     */
    public boolean checkApkIsExist(VersionBean version) {
        // True only when the file for this exact appVersion exists under the success name
        // downLoadFile gives it.
        File tempFile = new File(mContext.getExternalFilesDir("File_download").getAbsolutePath() + File.separator + mAct.getResources().getString(com.mylibrary.R.string.app_name) + "_down_success_" + version.appVersion + ".apk");
        if (tempFile.exists()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 提示本地安装
     *
     * @param version
     */
    public void notifyInstall(VersionBean version) {
        String apkPath = mContext.getExternalFilesDir("File_download").getAbsolutePath() + File.separator + mAct.getResources().getString(com.mylibrary.R.string.app_name) + "_down_success_" + version.appVersion + ".apk";
        File apkFile = new File(apkPath);
        // An APK that fails the package and signature check is deleted and not installed; no
        // message is shown to the user.
        if (!isSignedLikeThisApp(apkFile)) {
            apkFile.delete();
            return;
        }
        //直接安装
        AppUtils.setupApk(mContext, apkFile);
    }

    /**
     * The archive must parse, carry signatures and have this app's package name. Its signatures
     * are then compared with the installed package's by Arrays.equals, element by element and in
     * order. A package lookup failure counts as a mismatch.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !mContext.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * 权限申请回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 5, the storage request made by the update dialogs, is handled. The grant is
        // judged by AppUtils.isAllPermissionGranted, not by grantResults. When it is granted,
        // checkVersion runs again and the update dialog reappears. When it is denied on an
        // automatic check, a forced update exits after 300 ms and any other update shows the
        // settings prompt. A denial on a user-started check does nothing.
        switch (requestCode) {
            case 5:
                //同时申请多个权限,需确认全部申请的权限都已允许
                if (AppUtils.isAllPermissionGranted(mContext, permissions)) {
                    //检查版本进一步判断是否更新
                    checkVersion(mVersionBean, theIsSetting);
                } else {
                    //权限未通过
                    if (!theIsSetting) {//不是主动检查更新
                        if (mVersionBean.upgrade == 1) {
                            //强制更新，直接退出
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    System.exit(0);
                                }
                            }, 300);
                        } else {
                            //非强制更新的情况
                            //权限未通过提示框
                            showPermissionDialogTips(permissions);
                        }
                    }
                }
                break;
        }
    }
    /**
     * 跳转到系统设置提示框
     * 当前需要的权限未申请获取,是否需要跳转到系统设置界面提示用户手动开启权限
     */
    public void showPermissionDialogTips(final String[] permissions) {
        // The message names the denied permissions through AppUtils.getPermissionNames. Confirming
        // opens this app's system settings page, and cancelling only closes the dialog.
        AlertUtils.showPermissionDialog(this, "您未允许该应用获取" + AppUtils.getPermissionNames(mContext, permissions) + "权限，您可在系统设置中开启", new AlertUtils.IDialogClickListener() {
            @Override
            public void onConfirm() {
                AppUtils.openAppDetailSetting(mContext);
            }
            @Override
            public void onCancel() {

            }
        });
    }
}
