package jp.selmelor.base.util2;

import android.app.ActivityManager;
import android.content.Context;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.PrefKeys;

public final class ServiceUtils {

    /**
     * Returns whether the service of the current flavor is running
     * @param ctx Context
     * @return true if the service is running
     */
    public static boolean isServiceRunning(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if(DeviceChecks.isFlavorOne()) {
                if (PrefKeys.FLAVOR_ONE_SERVICE.getCanonicalName().equals(service.service.getClassName())) {
                    return true;
                }
            } else {
                if (PrefKeys.DEFAULT_SERVICE.getCanonicalName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

}
