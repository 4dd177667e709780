/*
 * Invisible activity that opens this package's draw-over-apps setting as soon as it is created. On
 * return it starts the flavor's overlay service if the permission is now granted, then finishes
 * either way.
 */
package jp.selmelor.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.Defaults;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.util2.PermissionUtils;

public class PermissionOverlayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(Defaults.PACKAGE_URI_PREFIX + getPackageName())), 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The permission is read again here; resultCode is not used.
        if(requestCode == 11 && PermissionUtils.canDrawOverlays(this))
            startService(new Intent(this, DeviceChecks.isFlavorOne() ? PrefKeys.FLAVOR_ONE_SERVICE : PrefKeys.DEFAULT_SERVICE));
        finish();
    }
}
