/*
 * Settings screen that keeps an overlay service running. On each resume it checks the
 * draw-over-apps permission: if the permission is missing, it sends the user to the system
 * setting; if it is granted and the flavor's service is not running, it starts the service. The
 * setting screen returns with request code 11; a denial finishes the activity and a grant repeats
 * the check. It also gives the restart and reload callbacks real work.
 */
package jp.selmelor.base.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.Defaults;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.base.util2.ServiceUtils;

public abstract class BaseServicePreferenceActivity extends BaseFinishPreferenceActivity {

    protected boolean checkOverlayOnResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(checkOverlayOnResume && !isFinishing())
            checkOverlayPermission();
    }

    private void checkOverlayPermission()
    {
        if(!PermissionUtils.canDrawOverlays(this) || getIntent().getBooleanExtra(PrefKeys.EXTRA_REQUEST_OVERLAY, false)) {
            // Clearing the extra stops a forced request from repeating on every later resume.
            getIntent().putExtra(PrefKeys.EXTRA_REQUEST_OVERLAY, false);
            requestOverlayPermission();
        } else if(!ServiceUtils.isServiceRunning(this))
            startService(new Intent(this, DeviceChecks.isFlavorOne() ? PrefKeys.FLAVOR_ONE_SERVICE : PrefKeys.DEFAULT_SERVICE));
    }

    public final void stopOverlayService()
    {
		stopService(new Intent(this, DeviceChecks.isFlavorOne() ? PrefKeys.FLAVOR_ONE_SERVICE : PrefKeys.DEFAULT_SERVICE));
    }

	@SuppressLint("InlinedApi")
	private void requestOverlayPermission()
	{
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(Defaults.PACKAGE_URI_PREFIX + getPackageName())), 11);
    }

	@Override
	public final void restartSettings(){
	    stopOverlayService();
	    Intent intent = getIntent();
		// Transitions are suppressed both before finish and before the relaunch, so the screen
		// reloads without visible animation. The same intent, extras included, starts the new
		// instance.
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	@Override
	public final void reloadService(){
        // A reload needs the overlay permission. Without it the user is sent to grant it, and
        // onActivityResult then runs the check that starts the service.
        if(PermissionUtils.canDrawOverlays(this)) {
            Intent intent = new Intent(this, DeviceChecks.isFlavorOne() ? PrefKeys.FLAVOR_ONE_SERVICE : PrefKeys.DEFAULT_SERVICE);
            intent.putExtra(PrefKeys.EXTRA_RELOAD, true);
            startService(intent);
        } else
            requestOverlayPermission();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    if(requestCode == 11)
        {
            if(!PermissionUtils.canDrawOverlays(this))
                finish();
            else
                checkOverlayPermission();
        }
        else
	        super.onActivityResult(requestCode, resultCode, data);
	}
}
