/*
 * Short-lived activity that requests CALL_PHONE and, if granted, starts whatever intent the static
 * pendingIntent holds, then closes. When pendingIntent is null or the permission is refused,
 * nothing is started. It finishes on every result with request code 12.
 */
package jp.selmelor.slidelauncherpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import jp.selmelor.base.activity.BaseFinishActivity;
import jp.selmelor.base.permission.PermissionTracker;

public class PermissionActivity extends BaseFinishActivity {
	/**
	 * Static and shared by all instances; it is only read here, so it keeps its value after this
	 * activity finishes.
	 */
	public static Intent pendingIntent;

    @SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		useActionBar = false;
		super.onCreate(savedInstanceState);

		// Request code 12 must match the case in onRequestPermissionsResult, or the result goes to
		// the superclass and the activity stays open.
		requestPermissions(new String[] {
				Manifest.permission.CALL_PHONE
		}, 12);
	}
    
    @SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    	switch (requestCode) {
    	case 12:
    		// Reported whether the permission was granted or not.
    		PermissionTracker.onRequestEnd(this);

    		// The result arrays are empty when the request was cancelled.
    		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingIntent != null) {
        		try {
        			startActivity(pendingIntent);
        		} catch (Exception e) {
    				e.toString();
        			// A failed launch is reported to the user as a toast rather than crashing.
        			Toast.makeText(this, R.string.txt_not_found_app, Toast.LENGTH_SHORT).show();
        		}
    		}
    		// Finishes on grant, refusal and cancel alike.
    		finish(); return;
    	default:
    		break;
    	}
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
