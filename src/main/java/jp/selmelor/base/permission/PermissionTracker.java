package jp.selmelor.base.permission;

import android.app.Activity;
import android.content.Intent;

/**
 * Brackets a runtime permission request: the overlays pause while the permission dialog shows,
 * since Android refuses the grant while another app draws over it, and resume after.
 */
public final class PermissionTracker {

    public static void onRequestStart(final Activity activity) {
        activity.sendOrderedBroadcast(new Intent("jp.selmelor.intent.action.SERVICE_PAUSE").setPackage(activity.getPackageName()), null);
    }

    public static void onRequestEnd(final Activity activity) {
        activity.sendOrderedBroadcast(new Intent("jp.selmelor.intent.action.SERVICE_RESUME").setPackage(activity.getPackageName()), null);
    }

}
