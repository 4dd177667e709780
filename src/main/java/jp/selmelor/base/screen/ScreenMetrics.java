package jp.selmelor.base.screen;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public final class ScreenMetrics {

    /**
     * The size apps can use, without the navigation bar.
     */
    public static Point getWindowSize(final Context context) {
        final Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The whole display, navigation bar included; (0, 0) below API 17, where it is unknown.
     */
    public static Point getDisplaySize(final Context context) {
        final Point size = new Point();
        if (Build.VERSION.SDK_INT >= 17)
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

}
