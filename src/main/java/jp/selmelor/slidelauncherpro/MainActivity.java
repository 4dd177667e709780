/*
 * Settings screen that, when the app is enabled on Lollipop or later, checks whether the app holds
 * the usage-stats app-op and shows a warning dialog if it does not, unless the device brand check
 * matches. A local broadcast receiver repeats the same check each time a broadcast arrives with
 * the SlideServicePreferenceActivity class name as its action. The receiver is registered in
 * onCreate and removed in onDestroy. The options menu hides the usage-access entry where the check
 * would never run, and selecting that entry opens the system usage-access settings screen.
 */
package jp.selmelor.slidelauncherpro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.DialogParams;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.slide.activity.SlideServicePreferenceActivity;
import jp.selmelor.slidelauncherpro.drawer.ShortcutDialogs;
import jp.selmelor.slidelauncherpro.settings.AppPreferences;
import jp.selmelor.slidelauncherpro.settings.PremiumPreferences;

public class MainActivity extends SlideServicePreferenceActivity {

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below Honeycomb the inherited helper is replaced with PremiumPreferences, built from
        // this activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            helper = new PremiumPreferences(MainActivity.this, this);
        }
        if (AppPreferences.isEnabled()) {
    		// The usage-stats app-op exists only from Lollipop, so hasUsageStatsAccess must not
    		// run on older releases.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    			if (!hasUsageStatsAccess() && !DeviceChecks.isBrandMatch()) ShortcutDialogs.showUsageStatsWarning(MainActivity.this);
    		}
        }

        // The filter's action is a class name, so any local broadcast sent with that action
        // triggers the recheck in usageAccessReceiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(usageAccessReceiver, new IntentFilter(SlideServicePreferenceActivity.class.getName()));
    }

    @SuppressLint("NewApi")
	public final boolean hasUsageStatsAccess() {
		AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
		// checkOpNoThrow reports a mode instead of throwing, and only MODE_ALLOWED counts as
		// access, so a default or ignored mode returns false.
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
		return mode == AppOpsManager.MODE_ALLOWED;
	}
    
    /**
     * Same condition as in onCreate, so granting or revoking access elsewhere and then
     * broadcasting the action re-evaluates the warning.
     */
    private final BroadcastReceiver usageAccessReceiver = new BroadcastReceiver() {

		@Override
		public final void onReceive(Context context, Intent intent) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    			if (!hasUsageStatsAccess() && !DeviceChecks.isBrandMatch()) ShortcutDialogs.showUsageStatsWarning(MainActivity.this);
    		}
		}
    };
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	boolean bool = super.onPrepareOptionsMenu(menu);
    	
        // Hidden under exactly the conditions in which onCreate skips the usage-access check, so
        // the entry only shows where the warning can appear.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || DeviceChecks.isBrandMatch()) menu.findItem(R.id.action_apps_with_usage_access).setVisible(false);
        return bool;
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_apps_with_usage_access:
    		try {
    			// Some devices have no activity for this action; the catch turns that failure into
    			// a dialog instead of a crash.
    			startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    		} catch (Exception e) {
				e.toString();
				DialogParams params = new DialogParams(this);
				params.setTitle(R.string.dialog_title_check);
				params.setMessage(R.string.dialog_message_setting_failed);
				params.setPositiveButton(null);
				DialogHelper.createDialog(params);
    		}
			// Returning true consumes the selection; every other item falls through to the
			// superclass.
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Paired with the registration in onCreate so the receiver no longer refers to this
    	// activity after it is destroyed.
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(usageAccessReceiver);
    }
}
