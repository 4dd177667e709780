/*
 * Adds a home-screen widget to the launcher service. It binds to the pro or regular service by
 * flavor, allocates a widget id from an AppWidgetHost whose host id is the app version code, and
 * opens the system widget picker. After a pick, it starts the widget's configure activity if the
 * widget has one. Otherwise it feeds the pick result straight into the configure step. That step
 * looks up the provider and sends the id and minimum size to the service. A cancelled step deletes
 * its widget id through a host with the same host id.
 */
package jp.selmelor.slidelauncherpro;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.widget.Toast;

import java.util.ArrayList;

import jp.selmelor.base.activity.BaseFinishActivity;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.slidelauncherpro.interfaces.ServiceMethod;
import jp.selmelor.slidelauncherpro.data.AppSettings;

@SuppressLint("Registered")
public class WidgetSelectionActivity extends BaseFinishActivity {

	/**
	 * Set and cleared by connection; it stays null until the bind completes.
	 */
	ServiceMethod service;
	
	AppWidgetHost appWidgetHost;
	AppWidgetManager appWidgetManager;

	/**
	 * These codes tell the steps apart in onActivityResult.
	 */
	private final int requestPick = 1;
	private final int requestConfigure = 2;
	private final int requestCreate = 3;
	
    /**
     * 0 stands for no widget chosen, and the configure step finishes when it sees it.
     */
    int selectedWidgetId = 0;
    AppWidgetProviderInfo providerInfo;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        useActionBar = false;
        super.onCreate(savedInstanceState);

        Intent intent = new Intent((DeviceChecks.isFlavorOne() ? SlideLauncherProService.class : SlideLauncherService.class).getName());
        intent.setPackage(this.getPackageName());
    	this.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    	
        // Using the version code as the host id lets the cancel path build a second host with the
        // same id and delete ids allocated here.
        appWidgetHost = new AppWidgetHost(this, AppSettings.getVersionCode());
        
        appWidgetManager = AppWidgetManager.getInstance(this);
        
        // The empty custom lists add no extra entries to the picker beyond the installed
        // providers.
        startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK).
        		putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetHost.allocateAppWidgetId()).
        		putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, new ArrayList<Parcelable>()).
        		putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, new ArrayList<Parcelable>()),
        requestPick);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unbindService(connection);
	}
	
    @SuppressLint("NewApi")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is checked first; the request code only matters inside RESULT_OK and
        // RESULT_CANCELED.
        switch (resultCode) {
        case RESULT_OK:
        	if (data == null) {
        		Toast.makeText(this, R.string.toast_widget_error_add, Toast.LENGTH_LONG).show();
        		finish();
        		return;
        	}
        	
        	switch(requestCode) {
        	case requestPick:
        		// A missing id comes back as -1.
        		int widgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        		ComponentName configure = appWidgetManager.getAppWidgetInfo(widgetId).configure;
        		if (configure != null) {
        			startActivityForResult(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
        						.setComponent(configure)
        						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId),
        			requestConfigure);
        		} else {
        			// The pick result already carries EXTRA_APPWIDGET_ID, so re-entering with
        			// requestConfigure runs the add step directly for widgets without a configure
        			// screen.
        			onActivityResult(requestConfigure, RESULT_OK, data);
        		}
        		return;
        	case requestConfigure:
        		// Here a missing id defaults to 0, which the next check treats as no widget.
        		selectedWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        		if (selectedWidgetId == 0) {
        			finish();
        			return;
        		}
        		providerInfo = appWidgetManager.getAppWidgetInfo(selectedWidgetId);
                
                try {
                	// The widget's minimum width and height go to the service with its id; a
                	// RemoteException is dropped and the activity still finishes.
                	service.addWidget(selectedWidgetId, providerInfo.minWidth, providerInfo.minHeight);
    			} catch (RemoteException e) {
    				e.toString();
    			}
        		
        		finish();
        		return;
        		
        	// These codes return without finishing the activity.
        	case requestCreate:
        	default:
        		return;
        	}
        	
        case RESULT_CANCELED:
            // Release the widget id that was allocated for the cancelled selection.
            if ((requestCode == requestPick || requestCode == requestConfigure || requestCode == requestCreate) && data != null) {
                int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                // Built with the same host id as in onCreate, so it releases an id that the first
                // host allocated.
                AppWidgetHost widgetHost = new AppWidgetHost(this, AppSettings.getVersionCode());
                if (appWidgetId != 0) widgetHost.deleteAppWidgetId(appWidgetId);
            }
            finish();
            break;
        // Other result codes neither finish the activity nor release the id.
        default:
        	break;
        }
    }

    private ServiceConnection connection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			service = ServiceMethod.Stub.asInterface(binder);
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			service = null;
		}
    };
}
