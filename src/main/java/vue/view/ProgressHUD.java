/*
 * Builds and shows a small centred, lightly dimmed loading dialog with a spinning image and an
 * optional message. Callers use one of the two static show factories. Each factory inflates
 * progress_hud_2 with the ProgressHUD style, sets the message, applies the cancel rules and the
 * window attributes, then shows the dialog. The spinner animation starts only when window focus
 * changes. setMessage can change the text after the dialog is shown.
 */
package vue.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetia.chd.android.R;

public class ProgressHUD extends Dialog {
    public ProgressHUD(Context context) {
        super(context);
    }

    public ProgressHUD(Context context, int theme){
        super(context, theme);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // This runs on every focus change, whether focus is gained or lost. It needs the content
        // view to be set already, and the spinnerImageView background must be an
        // AnimationDrawable, or the cast throws ClassCastException.
        ImageView imageView = this.findViewById(R.id.spinnerImageView);
        AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

    /**
     * 设置提示的文字
     * @param message
     */
    public void setMessage(CharSequence message) {
        // A null or empty message leaves the current text and visibility alone. The view is forced
        // visible because the five-argument show sets it to GONE when it is given no message.
        if (message != null && message.length() > 0) {
            findViewById(R.id.message).setVisibility(View.VISIBLE);
            TextView txt = findViewById(R.id.message);
            txt.setText(message);
            txt.invalidate();
        }
    }

    /**
     * 使用提供的参数和样式创建Dialog
     * @param context
     * @param message
     * @param cancelable
     * @param cancelListener
     * @return
     */
    public static ProgressHUD show(Activity context, CharSequence message, boolean cancelable, OnCancelListener cancelListener){
        try {
            // A null or finishing activity gets no dialog, and the method returns null. Any
            // exception thrown while building or showing is also turned into null, so callers must
            // check the result.
            if (context != null && !context.isFinishing()) {
                ProgressHUD mProgressHUD = new ProgressHUD(context, R.style.ProgressHUD);
                mProgressHUD.setTitle("");
                mProgressHUD.setContentView(R.layout.progress_hud_2);
                // With no message, this overload keeps the layout's own text and visibility
                // instead of hiding the view.
                if (message != null && message.length() != 0) {
                    TextView txt = mProgressHUD.findViewById(R.id.message);
                    txt.setText(message);
                }

                //设置点击Dialog以外区域，是否可以cancel当前ProgressDialog
                mProgressHUD.setCanceledOnTouchOutside(false);
                //设置是否可以cancel该ProgressDialog
                mProgressHUD.setCancelable(cancelable);
                //设置cancel时的触发事件
                mProgressHUD.setOnCancelListener(cancelListener);

                WindowManager.LayoutParams lp = mProgressHUD.getWindow().getAttributes();

                lp.gravity = Gravity.CENTER;

                // Dims the content behind the dialog to 20 percent, on a scale where 0 is no
                // dimming and 1 is fully dark.
                lp.dimAmount = 0.2f;
                mProgressHUD.getWindow().setAttributes(lp);
                mProgressHUD.show();
                return mProgressHUD;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 获取一个文本框加转轮的dialog
     * @param context
     * @param message
     * @param indeterminate
     * @param cancelable
     * @param cancelListener  
     * @return
     */
    public static ProgressHUD show(Activity context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, OnCancelListener cancelListener) {
        // Unlike the four-argument overload, this one has no try block, so an exception from
        // building or showing reaches the caller.
        if (context != null && !context.isFinishing()) {
            ProgressHUD mProgressHUD = new ProgressHUD(context, R.style.ProgressHUD);
            mProgressHUD.setTitle("");
            mProgressHUD.setContentView(R.layout.progress_hud_2);
            // An empty or null message removes the message view from the layout with GONE, so only
            // the spinner takes up space.
            if (message == null || message.length() == 0) {
                mProgressHUD.findViewById(R.id.message).setVisibility(View.GONE);
            } else {
                TextView txt = mProgressHUD.findViewById(R.id.message);
                txt.setText(message);
            }
            mProgressHUD.setCanceledOnTouchOutside(false);
            mProgressHUD.setCancelable(cancelable);
            mProgressHUD.setOnCancelListener(cancelListener);
            // dialog背景透明度
            WindowManager.LayoutParams lp = mProgressHUD.getWindow().getAttributes();

            lp.gravity = Gravity.CENTER;

            lp.dimAmount = 0.2f;
            mProgressHUD.getWindow().setAttributes(lp);
            mProgressHUD.show();
            return mProgressHUD;
        }
        return null;

    }
}
