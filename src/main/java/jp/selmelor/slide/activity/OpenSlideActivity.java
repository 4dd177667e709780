/*
 * Shortcut target that checks the app may draw overlays and then either starts the slide service
 * with the shortcut's index or opens the main activity, finishing afterwards. Without permission
 * it opens the system overlay settings screen for this package. On return it re-checks under
 * request code 11 and just finishes if permission is still missing.
 */
package jp.selmelor.slide.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import jp.selmelor.base.data.Defaults;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.slide.config.AppFlags;
import jp.selmelor.slide.data.BaseConfig;
import jp.selmelor.slide.preference.FlagPreferences;

public class OpenSlideActivity extends Activity {

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PermissionUtils.canDrawOverlays(this)) {
			launchSlide();
		} else {
			// Request code 11 must match the check in onActivityResult, or the return from
			// settings is passed to super and the activity stays open.
			startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(Defaults.packageUriPrefix
				+ getPackageName())), 11);
		}
	}

	private void launchSlide() {
		if (FlagPreferences.isFourthEnabled()) {
			// The service class depends on DeviceChecks.isFlavorOne, as in the other activities
			// that start it.
			Intent intent = new Intent(this, DeviceChecks.isFlavorOne() ? PrefKeys.flavorOneService : PrefKeys.defaultService);
			intent.putExtra(AppFlags.extraFromShortcut, true);
			// Defaults to 0 when the launching intent carries no index, for example when it was
			// not built by CreateShortcutActivity.
			intent.putExtra(AppFlags.extraSlideIndex, getIntent().getIntExtra(AppFlags.extraSlideIndex, 0));
			startService(intent);
		} else {
			startActivity(new Intent(this, BaseConfig.getInstance().mainActivityClass));
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11) {
			if (PermissionUtils.canDrawOverlays(this)) {
				launchSlide();
			} else {
				finish();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
