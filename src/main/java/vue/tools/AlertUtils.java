/*
 * Builds and shows three modal dialogs: a general message confirm, a version-update prompt and a
 * permission prompt. Each method creates a Dialog with the CustomAlertDialog style, stretches its
 * window to full width with side padding, inflates its own layout, wires its buttons to a listener
 * and shows the dialog as non-cancelable, so the back key and outside touches do not close it. The
 * version prompt also looks in external storage for an already downloaded APK to choose between
 * install and update wording. The message and permission dialogs report through the nested
 * IDialogClickListener, and the version prompt reports through VersionUpdateListener.
 */
package vue.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetia.chd.android.R;

import java.io.File;

import vue.bean.VersionBean;
import vue.listener.VersionUpdateListener;

public class AlertUtils {

    /**
     * 显示对话框
     *
     * @param iDialogClickListener 点击监听
     */
    @SuppressLint("InflateParams")
    public static void showConfirmDialog(Activity context, String message, boolean showCancel, final IDialogClickListener iDialogClickListener) {

        // For a null or finishing activity no dialog is built and the listener is never called.
        if (context == null || context.isFinishing()) {
            return;
        }

        // 显示dialog
        final Dialog dialog = new Dialog(context, R.style.CustomAlertDialog);
        Window window = dialog.getWindow();
        // 设置窗口边距
        window.getDecorView().setPadding(AppUtils.getDisplayWidth(context) / 10, 0, AppUtils.getDisplayWidth(context) / 10, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // MATCH_PARENT width together with the decor padding makes the dialog span the screen
        // minus those margins, while its height follows the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // 填充布局
        View dialogView = context.getLayoutInflater().inflate(R.layout.vue_layout_message_dialog, null);
        // 设置显示的消息
        TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        tvMessage.setText(message);
        Button btnSubmit = dialogView.findViewById(R.id.bt_confirm);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm dismisses the dialog before calling onConfirm, whereas cancel calls
                // onCancel before dismissing. A null listener only closes the dialog.
                dialog.dismiss();
                if (iDialogClickListener != null) {
                    iDialogClickListener.onConfirm();
                }
            }
        });

        Button btnCancel = dialogView.findViewById(R.id.bt_cacel);
        // This only makes the button visible. When showCancel is false it keeps the visibility set in
        // the layout.
        if(showCancel){
            btnCancel.setVisibility(View.VISIBLE);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iDialogClickListener != null) {
                    iDialogClickListener.onCancel();
                }
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }



    /**
     * 显示对话框
     *
     * @param iDialogClickListener 点击监听
     */
    public static void showConfirmDialogVersion(Context context, VersionBean  versionBean, final boolean hasCancel, final VersionUpdateListener  iDialogClickListener) {
        // versionBean and iDialogClickListener are used without null checks, so both must be non-null.
        if (context == null) {
            return;
        }
        // 显示dialog
        final Dialog dialog = new Dialog(context, R.style.CustomAlertDialog);
        Window window = dialog.getWindow();
        // 设置窗口边距
        window.getDecorView().setPadding(20, 0, 20, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // 填充布局
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_versionupdate, null);
        // 设置显示的消息
        TextView tv_title = dialogView.findViewById(R.id.tv_title);
        TextView tv_apktip = dialogView.findViewById(R.id.tv_apktip);
        TextView tv_content = dialogView.findViewById(R.id.tv_content);
        TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        TextView tv_sure = dialogView.findViewById(R.id.tv_sure);
        final LinearLayout ll_select = dialogView.findViewById(R.id.ll_select);
        final CheckBox cb_select = dialogView.findViewById(R.id.cb_select);
        // The checkbox row shows only when hasCancel is true, but its checked state is passed
        // to onCancel even when hidden.
        if (hasCancel) {
            ll_select.setVisibility(View.VISIBLE);
        } else {
            ll_select.setVisibility(View.GONE);
        }
        // Title and body come straight from versionBean. An appVersion of 2.3 gives the title
        // 有新版本v2.3, and the tips text follows on the line after 更新内容：.
        tv_title.setText("有新版本v"+versionBean.appVersion);
        tv_content.setText("更新内容："+"\n"+versionBean.tips);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener receives the checkbox state.
                dialog.dismiss();
                iDialogClickListener.onCancel(cb_select.isChecked());
            }
        });


        // Makes sure the File_download folder under the app's external files directory exists
        // before the APK path is built.
        File file = new File(context.getExternalFilesDir("File_download").getAbsolutePath());
        if (!file.exists()) {
            file.mkdir();
        }
        // The expected APK path is File_download/<app_name>_down_success_<appVersion>.apk, where
        // app_name is the string resource from com.mylibrary.R. With app name A and version 2.3
        // the file is A_down_success_2.3.apk, so a finished download is recognized by its name
        // alone.
        File apkFile=new File(context.getExternalFilesDir("File_download").getAbsolutePath()+File.separator+context.getResources().getString(com.mylibrary.R.string.app_name)+"_down_success_"+versionBean.appVersion+".apk");
        // 安装包已下载
        if (
                apkFile.exists()
                ) {
            // When the file exists, the button shows install wording and the tip reports the
            // finished download. Otherwise the button asks to update and the tip is hidden.
            tv_sure.setText("立即安装");
            tv_apktip.setText("安装包已下载完成");
        } else {
            tv_sure.setText("立即更新");
            tv_apktip.setVisibility(View.GONE);
        }
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onConfirm is called the same way whether the label says install or update.
                dialog.dismiss();
                iDialogClickListener.onConfirm();
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.show();
    }




    /**
     * 显示对话框
     *
     * @param iDialogClickListener 点击监听
     */
    @SuppressLint("InflateParams")
    public static void showPermissionDialog(Activity context, String message, final IDialogClickListener iDialogClickListener) {

        // This is the same guard as in showConfirmDialog, but here both buttons call the listener
        // without a null check, so it must be non-null.
        if (context == null || context.isFinishing()) {
            return;
        }

        // 显示dialog
        final Dialog dialog = new Dialog(context, R.style.CustomAlertDialog);
        Window window = dialog.getWindow();
        // 设置窗口边距
        window.getDecorView().setPadding(40, 0, 40, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_VERTICAL;
        window.setAttributes(lp);

        // 填充布局
        View dialogView = context.getLayoutInflater().inflate(R.layout.layout_permission_dialog, null);
        // 设置显示的消息
        TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        tvMessage.setText(message);
        Button btnSubmit = dialogView.findViewById(R.id.bt_confirm);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this dialog both buttons run the listener first and dismiss afterwards.
                iDialogClickListener.onConfirm();
                dialog.dismiss();
            }
        });

        Button btCancel = dialogView.findViewById(R.id.bt_cacel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iDialogClickListener.onCancel();
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 弹出Dialog点击监听
     */
    public interface IDialogClickListener {
        //确定按钮事件
        void onConfirm();
        //取消按钮事件
        void onCancel();
    }
}
