/*
 * Acts on broadcasts only while the service for the current flavor is running and the app context
 * is set. A locale or timezone change restarts that service by stopping it and then starting it. A
 * pause or resume action sets one option flag in AppState. It is then forwarded to the service
 * when the overall enabled state flipped, or always for a force pause.
 */
package jp.selmelor.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selmelor.base.data.AppState;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.util2.ServiceUtils;

public class SyncReceiver extends BroadcastReceiver {

    /**
     *  Receives global actions
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Do nothing if intent is invalid
        if(intent == null)
            return;

        // Do nothing if service is not started
        if(!ServiceUtils.isServiceRunning(context))
            return;

        // Do nothing if option is not prepared
        if(AppState.getAppContext() == null)
            return;

        // Called when locale or timezone changed
        if(intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED) ||  intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
            // Restart the service
            Intent serviceStop = new Intent(context, DeviceChecks.isFlavorOne() ? PrefKeys.FLAVOR_ONE_SERVICE : PrefKeys.DEFAULT_SERVICE);
            // Stopping first makes the following start a restart rather than a command delivered
            // to the running instance.
            context.stopService(serviceStop);

            Intent serviceStart = new Intent(context, DeviceChecks.isFlavorOne() ? PrefKeys.FLAVOR_ONE_SERVICE : PrefKeys.DEFAULT_SERVICE);
            context.startService(serviceStart);

        // Forward intent action
        } else if(intent.getAction().equals(PrefKeys.ACTION_RESUME) || intent.getAction().equals(PrefKeys.ACTION_PAUSE)) {
            // Captured before any flag changes, so the check below can tell whether this broadcast
            // flipped the overall enabled state.
            boolean prevEnabled = AppState.isAnyOptionEnabled();
            boolean forceChanged = false;

            // Change Option state
            if(intent.getBooleanExtra(PrefKeys.EXTRA_OPTION_ONE, false)) {
                // Only the first matching extra, in this order, is applied: a pause sets the flag
                // to true and a resume sets it to false.
                AppState.setOptionOne(intent.getAction().equals(PrefKeys.ACTION_PAUSE));
            } else if(intent.getBooleanExtra(PrefKeys.EXTRA_OPTION_TWO, false)) {
                AppState.setOptionTwo(intent.getAction().equals(PrefKeys.ACTION_PAUSE));
            } else if(intent.getBooleanExtra(PrefKeys.EXTRA_OPTION_THREE, false)) {
                AppState.setOptionThree(intent.getAction().equals(PrefKeys.ACTION_PAUSE));
            } else if(intent.getBooleanExtra(PrefKeys.EXTRA_OPTION_FOUR, false)) {
                AppState.setOptionFour(intent.getAction().equals(PrefKeys.ACTION_PAUSE));
            } else if(intent.getBooleanExtra(PrefKeys.EXTRA_FORCE, false)) {
                // A force pause is forwarded even when isAnyOptionEnabled() reads the same before
                // and after.
                AppState.setForceFlag(intent.getAction().equals(PrefKeys.ACTION_PAUSE));
                // Forcing a pause always forwards the Intent
                forceChanged = intent.getAction().equals(PrefKeys.ACTION_PAUSE);
            }

            // Forward the Intent if the flag state is changed after change
            if(forceChanged || prevEnabled != AppState.isAnyOptionEnabled()) {
                Intent action = new Intent(context, DeviceChecks.isFlavorOne() ? PrefKeys.FLAVOR_ONE_SERVICE : PrefKeys.DEFAULT_SERVICE);
                // The action string itself becomes a boolean extra key, for example ACTION_PAUSE
                // set to true.
                action.putExtra(intent.getAction(), true);
                context.startService(action);
            }
        }

    }

}
