/*
 * Handles four custom broadcast actions that start, stop, pause or resume the overlay service.
 * Both start/stop and pause/resume pick the service class by flavor. Pause and resume toggle a
 * global force flag in AppState, and only tell the service when that toggle changes whether any
 * option is enabled. Pause also answers an ordered-broadcast sender through a result code.
 */
package jp.selmelor.slide.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selmelor.base.activity.PermissionOverlayActivity;
import jp.selmelor.base.data.AppState;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.base.util2.ServiceUtils;
import jp.selmelor.slide.common.AppSettings;

public class SupportReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with no action are ignored, and so is everything while the application
		// context is not yet available.
		if (intent != null && intent.getAction() != null && AppState.getAppContext() != null) {
			if (intent.getAction().equals("jp.selmelor.intent.action.SERVICE_START")) {
				if (!ServiceUtils.isServiceRunning(context)) {
					if (PermissionUtils.canDrawOverlays(context)) {
						context.startService(new Intent(context, DeviceChecks.isFlavorOne() ? PrefKeys.PRIMARY_SERVICE_CLASS : PrefKeys.SECONDARY_SERVICE_CLASS));
					} else {
						// Without overlay permission, the permission screen is opened instead of
						// the service. NEW_TASK is needed because a receiver's context is not an
						// activity.
						Intent permissionIntent = new Intent(context, PermissionOverlayActivity.class);
						permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(permissionIntent);
					}
				}
			} else if (intent.getAction().equals("jp.selmelor.intent.action.SERVICE_STOP")) {
				if (ServiceUtils.isServiceRunning(context)) {
					context.stopService(new Intent(context, DeviceChecks.isFlavorOne() ? PrefKeys.PRIMARY_SERVICE_CLASS : PrefKeys.SECONDARY_SERVICE_CLASS));
				}
			} else if (intent.getAction().equals("jp.selmelor.intent.action.SERVICE_PAUSE")) {
				if (intent.hasExtra("type")) {
					// The sender's "type" extra is echoed back as the result data, whether or not
					// the pause succeeds.
					setResultData(intent.getStringExtra("type"));
				}
				// RESULT_OK reports that the pause was accepted. A stopped service or a showing
				// settings screen yields RESULT_CANCELED.
				if (ServiceUtils.isServiceRunning(context) && !AppSettings.isShowing()) {
					setResultCode(Activity.RESULT_OK);
					// The aggregate state is compared before and after the flag change. A second
					// pause while already paused changes nothing, so no intent is sent.
					boolean before = AppState.isAnyOptionEnabled();
					AppState.setForceFlag(true);
					if (before != AppState.isAnyOptionEnabled()) {
						Intent serviceIntent = new Intent(context, DeviceChecks.isFlavorOne() ? PrefKeys.PRIMARY_SERVICE_CLASS : PrefKeys.SECONDARY_SERVICE_CLASS);
						serviceIntent.putExtra(PrefKeys.EXTRA_PAUSE, true);
						context.startService(serviceIntent);
					}
				} else {
					setResultCode(Activity.RESULT_CANCELED);
				}
			} else if (intent.getAction().equals("jp.selmelor.intent.action.SERVICE_RESUME")) {
				// Mirrors pause: the service gets EXTRA_RESUME only when clearing the force flag
				// changes the aggregate state.
				if (ServiceUtils.isServiceRunning(context)) {
					boolean before = AppState.isAnyOptionEnabled();
					AppState.setForceFlag(false);
					if (before != AppState.isAnyOptionEnabled()) {
						Intent serviceIntent = new Intent(context, DeviceChecks.isFlavorOne() ? PrefKeys.PRIMARY_SERVICE_CLASS : PrefKeys.SECONDARY_SERVICE_CLASS);
						serviceIntent.putExtra(PrefKeys.EXTRA_RESUME, true);
						context.startService(serviceIntent);
					}
				}
			}
		}
	}
}
