/*
 * Runs the launcher's drawer as a long-lived service that keeps its app list current through one
 * reload action. onCreate registers a local receiver for that action and fires it once, then
 * builds the drawer view and its panel. Later reloads come from package or media flags in start
 * intents and from onServiceReady when exclusions change. When kill prevention is on, each start
 * schedules a one-shot restart alarm, and onDestroy cancels it along with every registration made
 * in onCreate. Bound clients that use one of two accepted actions get a binder that adds shortcuts
 * or widgets and then opens the drawer.
 */
package jp.selmelor.slidelauncherpro.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.receiver.ActionReceiver;
import jp.selmelor.base.util.ErrorFactory;
import jp.selmelor.library.license.LicenseChecker;
import jp.selmelor.slide.service.SlideService;
import jp.selmelor.slidelauncherpro.SlideLauncherProService;
import jp.selmelor.slidelauncherpro.SlideLauncherService;
import jp.selmelor.slidelauncherpro.interfaces.ServiceMethod;
import jp.selmelor.slidelauncherpro.data.AppConfig;
import jp.selmelor.slidelauncherpro.config.LauncherSettings;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.drawer.AppRegistry;
import jp.selmelor.slidelauncherpro.drawer.MenuDrawerView;
import jp.selmelor.slidelauncherpro.drawer.ShortcutDialogs;
import jp.selmelor.slidelauncherpro.drawer.SlideMenuPanel;
import jp.selmelor.slidelauncherpro.receiver.ApplicationDataReceiver;
import jp.selmelor.slidelauncherpro.usage.CpuUsageMonitor;

@SuppressLint("Registered")
public class LauncherService extends SlideService
{
    protected MenuDrawerView launcher;
	private BroadcastReceiver dataReceiver = new ApplicationDataReceiver();
	private BroadcastReceiver packageReceiver = new ActionReceiver();
	private PendingIntent restartIntent;

	@Override
	public void onCreate()
    {
		super.onCreate();

		// The receiver is registered before the broadcast below so that this first reload actually
		// reaches AppRegistry.loadApps.
		LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(dataReceiver, new IntentFilter(AppConfig.appReloadAction));
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AppConfig.appReloadAction));

		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		packageFilter.addDataScheme(ErrorFactory.resolve(""));
		registerReceiver(packageReceiver, packageFilter);

		getSystemService(WINDOW_SERVICE);
		LayoutInflater lif = LayoutInflater.from(this);
        launcher = new MenuDrawerView(this, lif);
        // The drawer view is also kept in the inherited controller field, so the base service
        // drives the same object.
        controller = launcher;

        SlideMenuPanel mainPanel = new SlideMenuPanel(launcher);

        // The panel wraps the drawer and also listens to it, so drawer events reach the panel that
        // owns the license callback.
        launcher.setListener(mainPanel);

        launcher.updateLayout();

		// The license check runs only on this flavor, and only when CPU or network usage display
		// is switched on.
		if(DeviceChecks.isFlavorOne()) {
			final LauncherSettings settings = AppSettings.getSettings();
			if(settings.appCpuUsage || settings.appNetworkUsage)
				LicenseChecker.getInstance().check(AppSettings.getContext(), mainPanel.mainLicenseCallback);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
    {
		super.onStartCommand(intent, flags, startId);
		// The extras are read as booleans keyed by action names, and any one set to true triggers
		// a reload. A null intent skips this block and the next, falling through to cancel any
		// pending restart.
		if(intent != null && (
				intent.getBooleanExtra(Intent.ACTION_PACKAGE_ADDED, false)
				|| intent.getBooleanExtra(Intent.ACTION_PACKAGE_REMOVED, false)
				|| intent.getBooleanExtra(Intent.ACTION_PACKAGE_CHANGED, false)
				|| intent.getBooleanExtra(Intent.ACTION_MEDIA_SCANNER_FINISHED, false)
				|| intent.getBooleanExtra(Intent.ACTION_MEDIA_UNMOUNTED, false)
		)) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AppConfig.appReloadAction));
		}
		if(intent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && AppSettings.getSettings().killPrevention) {
			// The pending intent is built once and reused. The local variable only shadows the
			// field while the target intent is built.
			if(restartIntent == null) {
				Intent restartIntent = new Intent(getApplicationContext(), this.getClass());
				restartIntent.setPackage(getPackageName());
				this.restartIntent = PendingIntent.getService(getApplicationContext(), 1, restartIntent, PendingIntent.FLAG_ONE_SHOT);
			}
			try {
				AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
				// The alarm fires 5000 ms after now on the boot-relative clock. For example,
				// elapsedRealtime 120000 gives a trigger at 125000.
				long triggerAt = SystemClock.elapsedRealtime() + 5000;
				alarmService.set(AlarmManager.ELAPSED_REALTIME, triggerAt, restartIntent);
				super.onTaskRemoved(intent);
			} catch (Exception ignore) { }
		} else if(restartIntent != null) {
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(restartIntent);
			restartIntent = null;
		}
		// Sticky restarts can arrive with a null intent, which the checks above account for.
		return START_STICKY;
	}

	@Override
	public final void onServiceReady()
	{
		final LauncherSettings settings = AppSettings.getSettings();
		// A null exclusion list never triggers a reload. Otherwise a reload happens only when the
		// list differs from the hidden apps currently applied.
		if(settings.exclusionApps != null && !settings.exclusionApps.equals(AppSettings.getHiddenApps()))
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(AppConfig.appReloadAction));
	}

	@Override
	public IBinder onBind(Intent intent)
    {
		// Any other action gets null, so that bind is refused.
		if(SlideLauncherProService.class.getName().equals(intent.getAction())
                || SlideLauncherService.class.getName().equals(intent.getAction()))
			return serviceBinder;
		else
			return null;
	}
	
	@Override
	public void onDestroy()
    {
		super.onDestroy();
        CpuUsageMonitor.stop();
        // The widget host may never have been created.
        if(launcher.widgetHost != null)
            launcher.widgetHost.stopListening();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);
		unregisterReceiver(packageReceiver);
		if(restartIntent != null) {
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(restartIntent);
			restartIntent = null;
		}
	}
	
	private ServiceMethod.Stub serviceBinder = new ServiceMethod.Stub(){
		@Override
		public final void addShortcut(Intent intent)
		{
			AppRegistry.addShortcut(launcher, intent);
			launcher.openConfiguredDrawer();
		}

		@Override
		public final void addWidget(int appWidgetId, int minWidth, int minHeight)
		{
			ShortcutDialogs.showWidgetSettings(launcher, null, appWidgetId, minWidth, minHeight, minHeight, true, false, 0, 0);
			launcher.openConfiguredDrawer();
		}
	};
}
