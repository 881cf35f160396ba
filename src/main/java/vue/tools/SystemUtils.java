/*
 * Converts between dp and px at the system density, rounding half up for positive values; at
 * density 2.0, 10 dp gives 20 px.
 */
package vue.tools;

import android.content.res.Resources;

public class SystemUtils {

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
