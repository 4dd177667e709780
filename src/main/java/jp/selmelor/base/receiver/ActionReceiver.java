package jp.selmelor.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selmelor.base.data.AppState;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.util2.ServiceUtils;

public class ActionReceiver extends BroadcastReceiver {

    /**
     *  Receives global actions and forwards them to the service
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

        // Forward intent action
        Intent action = new Intent(context, DeviceChecks.isFlavorOne() ? PrefKeys.FLAVOR_ONE_SERVICE : PrefKeys.DEFAULT_SERVICE);
        action.putExtra(intent.getAction(), true);
        context.startService(action);

    }

}
