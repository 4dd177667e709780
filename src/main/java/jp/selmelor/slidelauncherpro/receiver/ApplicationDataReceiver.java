/*
 * Rebuilds the app registry from the receiving context whenever this receiver gets a broadcast,
 * whatever the intent carries.
 */
package jp.selmelor.slidelauncherpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selmelor.slidelauncherpro.drawer.AppRegistry;

public class ApplicationDataReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		AppRegistry.loadApps(context);
	}

}
