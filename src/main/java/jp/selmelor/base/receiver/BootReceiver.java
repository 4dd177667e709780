package jp.selmelor.base.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import jp.selmelor.base.activity.PermissionOverlayActivity;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.Defaults;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.base.util2.ServiceUtils;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Starts the service on Android boot time, right away or after the configured delay
     */
    @Override
    public void onReceive(Context context, final Intent orgIntent) {
        if(orgIntent == null)
            return;

        // Check the option state
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if(!pref.getBoolean(PrefKeys.AUTO_START, false))
            return;

        // Do nothing if the service is already started
        if(ServiceUtils.isServiceRunning(context))
            return;

        // Read delay
        int delay = Integer.parseInt(pref.getString(PrefKeys.AUTO_START_DELAY, Defaults.AUTO_START_DELAY));

        // Retrieve Intent action
        boolean isBoot = Intent.ACTION_BOOT_COMPLETED.equals(orgIntent.getAction());

        // Start the service right away if no delay is set or the delayed alarm fired, schedule the alarm otherwise
        if(delay == 0 && isBoot || PrefKeys.ACTION_DELAYED_START.equals(orgIntent.getAction())) {
            // Start the service if overlays may be drawn, ask for the permission otherwise
            if(PermissionUtils.canDrawOverlays(context)) {
                Intent intent = new Intent(context, DeviceChecks.isFlavorOne() ? PrefKeys.FLAVOR_ONE_SERVICE : PrefKeys.DEFAULT_SERVICE);
                context.startService(intent);
            } else {
                Intent intent = new Intent(context, PermissionOverlayActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } else if(Intent.ACTION_BOOT_COMPLETED.equals(orgIntent.getAction())){
            // Delayed start
            Intent intent = new Intent(context, BootReceiver.class);
            intent.setAction(PrefKeys.ACTION_DELAYED_START);

            final PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, 0);
            final Calendar time = Calendar.getInstance();
            time.setTimeInMillis(System.currentTimeMillis());
            time.add(Calendar.MILLISECOND, delay);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC, time.getTimeInMillis(), pending);
        }
    }

}
