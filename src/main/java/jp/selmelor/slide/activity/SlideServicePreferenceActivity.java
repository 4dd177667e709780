/*
 * Base for the overlay service's preference screens. The options menu is rebuilt on each prepare
 * from one of two menu resources, chosen by FlagPreferences.isFirstEnabled. Its items either flip
 * that flag and ask the service to reload, or stop the service and close the screen.
 */
package jp.selmelor.slide.activity;

import android.content.Intent;
import android.view.Menu;

import jp.selmelor.base.activity.BaseServicePreferenceActivity;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.slide.AppResources;
import jp.selmelor.slide.config.AppFlags;
import jp.selmelor.slide.preference.FlagPreferences;

public abstract class SlideServicePreferenceActivity extends BaseServicePreferenceActivity {

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs each time the menu is shown; clearing first stops the items
		// from being inflated again on top of the old ones.
		menu.clear();
		int resId = FlagPreferences.isFirstEnabled() ? AppResources.menu.main_display : AppResources.menu.main_hide;
		getMenuInflater().inflate(resId, menu);
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		int id = item.getItemId();
		if (id == AppResources.id.action_mark_hide || id == AppResources.id.action_mark_display) {
			Intent intent = new Intent(this, DeviceChecks.isFlavorOne() ? PrefKeys.flavorOneService : PrefKeys.defaultService);
			// The hide item stores true and the display item stores false; the flag is saved
			// before the service is asked to reload through EXTRA_RELOAD.
			FlagPreferences.setFirstEnabled(id == AppResources.id.action_mark_hide);
			intent.putExtra(PrefKeys.EXTRA_RELOAD, true);
			startService(intent);
		} else if (id == AppResources.id.action_finish) {
			stopOverlayService();
			finish();
		} else return false;
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything; the items are supplied in onPrepareOptionsMenu.
		return true;
	}
}
