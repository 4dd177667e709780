/*
 * Lets the user pick a shortcut and hands it to the launcher service over a bound ServiceMethod
 * connection. It binds to the pro or regular service class depending on the flavor, then runs two
 * activities for result: a chooser for apps that answer ACTION_CREATE_SHORTCUT (code 256), then
 * the chosen app itself (code 512). A shortcut whose intent is ACTION_CALL waits for the
 * CALL_PHONE permission before delivery. Every path ends in finish, and onDestroy releases the
 * binding.
 */
package jp.selmelor.slidelauncherpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import jp.selmelor.base.activity.BaseFinishActivity;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.permission.PermissionTracker;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.slidelauncherpro.interfaces.ServiceMethod;

public class ShortcutSelectionActivity extends BaseFinishActivity {
	/**
	 * Holds the whole shortcut result, not just its inner intent, while the permission prompt is
	 * shown.
	 */
	private Intent pendingIntent;

	/**
	 * Set and cleared by serviceConnection; it stays null until the bind completes.
	 */
	ServiceMethod service;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        useActionBar = false;
    	super.onCreate(savedInstanceState);
    	
    	// The action is the service class name; setPackage keeps the bind within this app's own
    	// package.
    	Intent intent = new Intent((DeviceChecks.isFlavorOne() ? SlideLauncherProService.class : SlideLauncherService.class).getName());
    	intent.setPackage(this.getPackageName());
    	this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        Intent pickShortcutIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickShortcutIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        // The title comes from the launching intent and is null when the caller passed none.
        pickShortcutIntent.putExtra(Intent.EXTRA_TITLE, this.getIntent().getStringExtra("title"));
        this.startActivityForResult(pickShortcutIntent, 256);
    }

    @SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
        // A cancel or missing data at either step closes the activity without adding anything.
        if (data == null || resultCode != RESULT_OK) {
            finish();
            return;
        }
        
        Intent chooseIntent;
        
        switch (requestCode) {
        case 256:
        	// The chooser returns the chosen app's intent; starting it asks that app to build the
        	// shortcut, and its result comes back as 512.
        	this.startActivityForResult(data, 512);
        	return;
        case 512:
        	chooseIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        	// Only call shortcuts need the permission; any other shortcut, or a missing inner
        	// intent, is delivered at once.
        	if (chooseIntent != null && Intent.ACTION_CALL.equals(chooseIntent.getAction()) && !PermissionUtils.hasPermission(this, Manifest.permission.CALL_PHONE)) {
    			PermissionTracker.onRequestStart(this);
    			// The full result is kept because addShortcut takes the whole result intent.
    			pendingIntent = data;
    			requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 12);
        	} else {
        		deliverShortcut(data);
        	}
        	return;
        }
        // Any other request code ends the activity.
        finish();
    }
    
    private void deliverShortcut(Intent data) {
    	try {
			// A RemoteException is dropped; the activity finishes either way.
			service.addShortcut(data);
		} catch (RemoteException e) {
			e.toString();
		}
		finish();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with bindService in onCreate.
		this.unbindService(serviceConnection);
	}

    private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			service = ServiceMethod.Stub.asInterface(binder);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			service = null;
		}
    };
    
    @Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    	switch (requestCode) {
    	case 12:
    		PermissionTracker.onRequestEnd(this);

    		// The result arrays are empty when the request was cancelled.
    		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingIntent != null) {
    			deliverShortcut(pendingIntent);
    			return;
    		} finish(); return;
    	default:
    		break;
    	}
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
