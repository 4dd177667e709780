package jp.selmelor.base.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public final class PermissionUtils {

    /**
     * Returns whether the specified permission is granted<br />
     * On Android 5.1 and lower, this will always return true
     * @param ctx Context for call permission check
     * @param permission Permission to check
     * @return True if granted
     */
    @SuppressLint("NewApi")
    public static boolean hasPermission(Context ctx, String permission) {
        return Build.VERSION.SDK_INT <= 22 || ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns whether the specified Context is allowed to Draw Overlays<br />
     * On Android 5.1 and lower, this will always return true
     * @param ctx Context for call permission check
     * @return True if granted
     */
    @SuppressLint("NewApi")
    public static boolean canDrawOverlays(Context ctx) {
        return Build.VERSION.SDK_INT <= 22 || Settings.canDrawOverlays(ctx);
    }

}
