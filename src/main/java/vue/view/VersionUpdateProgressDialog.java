/*
 * Shows a full-width, non-cancelable dialog that walks the user through fetching an upgrade
 * package. The steps are requesting, downloading with progress, failure with retry, and complete
 * with an update button. The owner passes a VersionUpdateOperate and then drives the UI with
 * updateState. Button clicks go back through that callback. The view fields are set only in
 * onCreate, so updateState must not be called before the dialog has been shown.
 */
package vue.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranetia.chd.android.R;

/**
 * update dialog  (升级包获取、下载ing、更新失败、下载完成、远程更新)
 */
public class VersionUpdateProgressDialog extends Dialog {

    /**
     * 执行更新操作的接口（下载进行中的取消,升级失败时的重新下载,升级包下载完成时的立即更新）
     */
    private VersionUpdateOperate operate_interface;

    private TextView tv_cancel ;// 取消、关闭dialog
    private TextView tv_msg ;// 当前版本更新状态提示信息
    private TextView tv_reDown ;// 升级失败时，显示重新下载进行
    private ProgressBar pb_download ;// 下载升级包进度
    private TextView tv_pb ;// 下载升级包进度数字显示
    private TextView tv_immediatelyUpdate ;// 执行更新操作开始远程更新流程

    public VersionUpdateProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Only this constructor stores the callback. A dialog built with the two-argument constructor
     * has a null callback, and any button click on it would throw.
     */
    public VersionUpdateProgressDialog(Context context,VersionUpdateOperate inf){
        this(context, R.style.CustomAlertDialog);
        operate_interface = inf;
        // dialog横向铺满屏幕宽
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The padding is in raw pixels, so the side margin looks narrower on denser screens.
        window.getDecorView().setPadding(20, 0, 20, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // With both back and outside taps disabled, tv_cancel is the only way the user can close
        // the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must be inflated before initView looks up views, and
        // initView must run before initData uses them.
        setContentView(R.layout.dialog_versionupdate);
        initView();
        initData();
    }

    private void initView() {
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_msg = findViewById(R.id.tv_message);
        tv_reDown = findViewById(R.id.tv_redownload);
        pb_download = findViewById(R.id.pb_download);
        tv_pb = findViewById(R.id.tv_pb);
        tv_immediatelyUpdate = findViewById(R.id.tv_imediatelyupdate);
    }

    public void initData(){
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss dialog and call cancel interface
                dismiss() ;
                // The dialog is dismissed before the owner is told, so the callback cannot make it
                // visible again unless it calls show.
                operate_interface.cancel();
            }
        });

        tv_reDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry neither dismisses the dialog nor changes its state, so the owner must call
                // updateState to move it on.
                operate_interface.reDownLoad();
            }
        });

        tv_immediatelyUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // immediately update
                operate_interface.immediatelyUpdate();
            }
        });

    }



    /**
     *
     * 	0x01 // requesting download
     *  0x02	// downloading
     *  0x03	// downloading fail
     *  0x04	// download complete
     * @param updateState
     */
    public void updateState(int updateState,String progress){

        // A state outside 1 to 4 matches no case and leaves every view as it was.
        switch(updateState){
            case 1 :
                // request
                tv_msg.setText("请求下载中，请等待") ;
                tv_reDown.setVisibility(View.GONE) ;
                pb_download.setVisibility(View.GONE) ;
                tv_pb.setVisibility(View.GONE) ;
                tv_immediatelyUpdate.setVisibility(View.GONE) ;
                break ;
            case 2 :
                // downloading
                tv_msg.setText("下载中") ;
                tv_reDown.setVisibility(View.GONE) ;
                pb_download.setVisibility(View.VISIBLE) ;
                // set progress for pb
                pb_download.setProgress((int)Double.valueOf(progress).doubleValue());
                tv_pb.setVisibility(View.VISIBLE) ;
                tv_pb.setText(progress+"%") ;
                tv_immediatelyUpdate.setVisibility(View.GONE) ;
                break ;
            case 3 :
                // download failure
                tv_msg.setText("下载失败，请重试") ;
                tv_reDown.setVisibility(View.VISIBLE) ;
                pb_download.setVisibility(View.GONE) ;
                tv_pb.setVisibility(View.GONE) ;
                tv_immediatelyUpdate.setVisibility(View.GONE) ;
                break ;
            case 4 :
                // download complete and immediately update
                tv_msg.setText("下载完成，请更新") ;
                tv_reDown.setVisibility(View.GONE) ;
                pb_download.setVisibility(View.VISIBLE) ;
                // set progress for pb
                pb_download.setProgress((int)Double.valueOf(progress).doubleValue());
                tv_pb.setVisibility(View.VISIBLE) ;
                tv_pb.setText(progress+"%") ;
                // This is the only state that shows the update button, and the progress bar stays
                // visible with the final value.
                tv_immediatelyUpdate.setVisibility(View.VISIBLE) ;
                break ;
        }
    }

    /**
     * operate
     */
    public interface VersionUpdateOperate{

        /**
         * The dialog's click listeners call these methods on the UI thread. cancel is called after
         * the dialog is dismissed.
         */
        void cancel();

        void reDownLoad() ;

        void immediatelyUpdate() ;

    }
}
