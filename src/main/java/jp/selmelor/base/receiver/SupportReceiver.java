package jp.selmelor.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selmelor.base.activity.PermissionOverlayActivity;
import jp.selmelor.base.data.AppState;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.base.util2.ServiceUtils;

public class SupportReceiver extends BroadcastReceiver {

    /**
     * Receives service control requests initiated by other apps
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Check empty intent
        if(intent == null)
            return;

        // Check empty action
        if(intent.getAction() == null)
            return;

        // SERVICE_START
        if(intent.getAction().equals("jp.selmelor.intent.action.SERVICE_START")) {
            // Do nothing if the service is running
            if(ServiceUtils.isServiceRunning(context))
                return;

            // Check overlay drawing permission for Android 6.0+
            if(PermissionUtils.canDrawOverlays(context)) {
                Intent action = new Intent(context, DeviceChecks.isFlavorOne() ? PrefKeys.FLAVOR_ONE_SERVICE : PrefKeys.DEFAULT_SERVICE);
                context.startService(action);
            } else {
                Intent grantIntent = new Intent(context, PermissionOverlayActivity.class);
                grantIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(grantIntent);
            }

        // SERVICE_STOP
        } else if(intent.getAction().equals("jp.selmelor.intent.action.SERVICE_STOP")) {

            // Do nothing if the service is stopped
            if(!ServiceUtils.isServiceRunning(context))
                return;

            // Stops the service
            Intent action = new Intent(context, DeviceChecks.isFlavorOne() ? PrefKeys.FLAVOR_ONE_SERVICE : PrefKeys.DEFAULT_SERVICE);
            context.stopService(action);

        // SERVICE_PAUSE
        } else if(intent.getAction().equals("jp.selmelor.intent.action.SERVICE_PAUSE")) {

            // Return the "type" extra as result data
            if(intent.hasExtra("type"))
                setResultData(intent.getStringExtra("type"));

            // If the service is not running, return 0
            if(!ServiceUtils.isServiceRunning(context)) {
                setResultCode(0);
                return;
            }

            setResultCode(-1);

            // Change the flag and notify the service only if the state changed
            boolean prevEnable = AppState.isAnyOptionEnabled();
            AppState.setForceFlag(true);
            if(prevEnable != AppState.isAnyOptionEnabled()) {
                Intent action = new Intent(context, DeviceChecks.isFlavorOne() ? PrefKeys.FLAVOR_ONE_SERVICE : PrefKeys.DEFAULT_SERVICE);
                action.putExtra(PrefKeys.ACTION_PAUSE, true);
                context.startService(action);
            }

        // SERVICE_RESUME
        } else if(intent.getAction().equals("jp.selmelor.intent.action.SERVICE_RESUME")) {

            // Takes effect only while the service is running
            if(ServiceUtils.isServiceRunning(context)) {

                // Change the flag and notify the service only if the state changed
                boolean prevEnable = AppState.isAnyOptionEnabled();
                AppState.setForceFlag(false);
                if(prevEnable != AppState.isAnyOptionEnabled()) {
                    Intent action = new Intent(context, DeviceChecks.isFlavorOne() ? PrefKeys.FLAVOR_ONE_SERVICE : PrefKeys.DEFAULT_SERVICE);
                    action.putExtra(PrefKeys.ACTION_RESUME, true);
                    context.startService(action);
                }

            }

        }

    }

}
