/*
 * Reads the platform's status_bar_height dimension in pixels. getIdentifier gives 0 when that
 * resource is not found, and the height is then 0.
 */
package jp.selmelor.base.screen;

import android.content.Context;

public final class ScreenUtils {

    public static int getStatusBarHeight(final Context context) {
        final int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

}
