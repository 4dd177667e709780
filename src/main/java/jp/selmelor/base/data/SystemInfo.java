package jp.selmelor.base.data;

import android.os.Build;

public final class SystemInfo {

    /**
     * True while other apps' processes can be listed (ActivityManager or /proc). From N on /proc
     * hides them, so callers fall back to UsageStats.
     */
    public static boolean hasProcessAccess() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

}
