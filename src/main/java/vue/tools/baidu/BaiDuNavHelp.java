/*
 * Closes the page's loading dialog and builds a Baidu Maps driving-route URI from the two
 * coordinate pairs. It then starts whichever activity resolves the URI, or shows a toast when none
 * does.
 */
package vue.tools.baidu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 导航: hands the route from start to end to a map app on the device (Baidu Maps' direction URI,
 * which carries both points), and tells the user when no map app takes it.
 */
public class BaiDuNavHelp {

    private final Context mContext;
    private final Dialog mDialog;// 页面的加载框, closed before the map app opens

    public BaiDuNavHelp(Context context, Dialog dialog) {
        mContext = context;
        mDialog = dialog;
    }

    /**
     * 路线规划并导航, coordinates as the page gives them (bd09ll)
     */
    public void routeplanToNavi(String startlong, String startlat, String endlong, String endlat) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // The URI wants latitude first, so each pair is written in lat,long order, the reverse of
        // the parameter order.
        Uri uri = Uri.parse("baidumap://map/direction?origin=" + startlat + "," + startlong
                + "&destination=" + endlat + "," + endlong
                + "&coord_type=bd09ll&mode=driving&src=" + mContext.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // This is checked first because startActivity throws ActivityNotFoundException when no app
        // can handle the intent.
        if (intent.resolveActivity(mContext.getPackageManager()) == null) {
            Toast.makeText(mContext, "未安装地图应用，无法导航", Toast.LENGTH_SHORT).show();
            return;
        }
        mContext.startActivity(intent);
    }
}
