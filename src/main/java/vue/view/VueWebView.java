package vue.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.elvilio.jsbridge.WVJBWebView;

public class VueWebView extends WVJBWebView {

    public VueWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        // mActivity stays null when the view is created with a non-Activity context.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        // This is process-wide and static, so only a debuggable build turns it on, for every WebView
        // in the app on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public VueWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public VueWebView(Context context) {
        this(context, null);
    }

    /**
     * activity
     */
    private Activity mActivity;
    /**
     * 上下文对象
     */
    private Context mContext;



    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

}
