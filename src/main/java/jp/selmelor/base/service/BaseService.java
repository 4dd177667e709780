/*
 * Base for an unbound Android service that tries to run in the foreground, sets up shared app
 * state and library helpers, listens for system-dialog-close and screen on/off broadcasts, and
 * announces its creation with a broadcast. On destruction it clears the AppState flags,
 * unregisters its receiver and drops the foreground notification.
 */
package jp.selmelor.base.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import jp.selmelor.base.data.AppState;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.receiver.ActionReceiver;
import jp.selmelor.library.common.LibraryHelper;

public abstract class BaseService extends Service {


	private BroadcastReceiver actionReceiver;

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onCreate() {
		super.onCreate();

		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			// Notification priority is only set on API levels above JELLY_BEAN.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
				// lowest notification priority
				builder.setPriority(NotificationCompat.PRIORITY_MIN);
			}
			// Uses notification id 1. Any failure is caught so that onCreate still goes on to
			// initialize state and register the receiver.
			startForeground(1, builder.build());
		} catch (Exception e) {
			// the service keeps running without the foreground notification
		}

		AppState.initialize(this);
		LibraryHelper.initialize(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		actionReceiver = new ActionReceiver();
		// The receiver is kept in a field so onDestroy can unregister this same instance.
		registerReceiver(actionReceiver, filter);

		// The broadcast is sent last, so state is initialized and the receiver registered before
		// listeners hear of it.
		sendBroadcast(new Intent(PrefKeys.ACTION_SERVICE_CREATED));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AppState.setRunning(false);
		AppState.setShowing(false);
		AppState.setActive(false);
		AppState.setEnabled(false);
		// The field is still null if onCreate threw before registration, and unregistering a null
		// receiver would fail.
		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
		}
		stopForeground(true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service only runs when started.
		return null;
	}

}
