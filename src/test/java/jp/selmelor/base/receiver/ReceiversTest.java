/*
 * Robolectric tests of the broadcast receivers that start, stop, pause, resume and restart
 * SlideLauncherProService. setRunning fills the ActivityManager shadow's running-service list, and
 * the results change with it: the same broadcast starts a service or does nothing depending on
 * that list. Shared state is AppState's static flags, which setUp resets before each test, the
 * default preferences, and the shadow application's queues of started and stopped services and
 * activities. The assertions drain those queues in order, so each check sees only what the step
 * before it caused.
 */
package jp.selmelor.base.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

import jp.selmelor.TestHost;
import jp.selmelor.base.activity.PermissionOverlayActivity;
import jp.selmelor.base.data.AppState;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.slidelauncherpro.SlideLauncherProService;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private Application app;

	/**
	 * AppState is static and outlives a test, so its context and flags are reset each time;
	 * overlays are allowed unless a test turns them off.
	 */
	@Before
	public void setUp() {
		app = (Application) TestHost.context();
		ShadowSettings.setCanDrawOverlays(true);
		// the running service has set the app context (BaseService.onCreate)
		AppState.setAppContext(app);
		AppState.setForceFlag(false);
		AppState.setOptionOne(false);
		AppState.setOptionTwo(false);
	}

	/**
	 * A running service is faked as one RunningServiceInfo naming the service component; not
	 * running is an empty list.
	 */
	private void setRunning(boolean running) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, SlideLauncherProService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(running ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
	}

	/** Boot: nothing without auto start; at once with no delay; by the delayed alarm; the permission screen when overlays are refused. */
	@Test
	public void bootStartsServiceWhenAutoStartIsOn() {
		// With AUTO_START unset, a boot broadcast starts nothing.
		setRunning(false);
		BootReceiver boot = new BootReceiver();
		Intent booted = new Intent(Intent.ACTION_BOOT_COMPLETED);
		boot.onReceive(app, booted);
		assertNull(shadowOf(app).getNextStartedService());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefKeys.AUTO_START, true).commit();
		boot.onReceive(app, booted);
		// Auto start on and no delay set: the service is started straight away, and nextService
		// takes that start off the queue.
		TestHost.nextService();

		// A delay of "5000" ms replaces the direct start with an alarm.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PrefKeys.AUTO_START_DELAY, "5000").commit();
		boot.onReceive(app, booted);
		assertNull(shadowOf(app).getNextStartedService());
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertNotNull(alarm);
		// The alarm must fire at least 4000 ms ahead. That keeps 1000 ms of the 5000 ms delay as
		// room for the time spent between scheduling and this check.
		assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() + 4000);
		// The intent saved in the alarm's PendingIntent carries ACTION_DELAYED_START; handing it
		// back to the receiver stands for the alarm going off.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PrefKeys.ACTION_DELAYED_START, fired.getAction());
		boot.onReceive(app, fired);
		TestHost.nextService();

		// With overlays refused, the delayed start opens PermissionOverlayActivity instead of
		// starting the service.
		ShadowSettings.setCanDrawOverlays(false);
		boot.onReceive(app, fired);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(PermissionOverlayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A service that already runs is not started again.
		setRunning(true);
		boot.onReceive(app, fired);
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** Sends an action to the manifest's receivers as another app does; ordered, it returns the result code. */
	private int send(String action, boolean ordered) {
		// setPackage keeps delivery to this app's manifest receivers. The "type" extra is t1.
		Intent intent = new Intent("jp.selmelor.intent.action." + action).setPackage(app.getPackageName()).putExtra("type", "t1");
		// result starts at 7, the same as the initial code passed in. A plain send therefore
		// returns 7, while an ordered send returns whatever code the app's receiver left. The
		// initial data is null, so result data of "t1" means the receiver copied the type extra
		// into it.
		final int[] result = {7};
		if (ordered) app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				result[0] = getResultCode();
				assertEquals("t1", getResultData());
			}
		}, null, 7, null, null);
		else app.sendBroadcast(intent);
		// Delivery is queued, so TestHost.idle runs it before the result is read.
		TestHost.idle();
		return result[0];
	}

	/** Other apps start, stop, pause and resume the service through the manifest: each request is carried out once, and the pause answers the ordered broadcast. */
	@Test
	public void supportReceiversControlService() {
		// a process where the service never ran
		AppState.setAppContext(null);
		setRunning(false);
		// With no app context, START starts the service exactly once, as the following null check
		// confirms.
		send("SERVICE_START", false);
		TestHost.nextService();
		assertNull(shadowOf(app).getNextStartedService());
		// STOP while nothing runs stops nothing.
		send("SERVICE_STOP", false);
		assertNull(shadowOf(app).getNextStoppedService());

		AppState.setAppContext(app);
		// The receiver turns the initial 7 into 0 when there is no running service to pause.
		assertEquals(0, send("SERVICE_PAUSE", true));
		setRunning(true);
		// the drawer shows: the pause is refused
		AppState.setShowing(true);
		// While the drawer shows, the pause answers 0, enables no option and starts nothing.
		assertEquals(0, send("SERVICE_PAUSE", true));
		assertFalse(AppState.isAnyOptionEnabled());
		assertNull(shadowOf(app).getNextStartedService());
		AppState.setShowing(false);
		// An accepted pause answers -1 and starts the service once with the ACTION_PAUSE extra
		// set.
		assertEquals(-1, send("SERVICE_PAUSE", true));
		assertTrue(TestHost.nextService().getBooleanExtra(PrefKeys.ACTION_PAUSE, false));
		assertNull(shadowOf(app).getNextStartedService());
		send("SERVICE_RESUME", false);
		assertTrue(TestHost.nextService().getBooleanExtra(PrefKeys.ACTION_RESUME, false));
		// START while the service runs starts nothing, and STOP stops it exactly once.
		send("SERVICE_START", false);
		assertNull(shadowOf(app).getNextStartedService());
		send("SERVICE_STOP", false);
		assertEquals(SlideLauncherProService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStoppedService());
	}

	/** Locale/time zone changes restart the running service; pause/resume options forward only on a change; screen off is forwarded. */
	@Test
	public void syncAndActionReceiversForwardToService() {
		setRunning(true);
		AppState.setForceFlag(false);
		// A locale change while running first stops the service and then starts it again.
		new SyncReceiver().onReceive(app, new Intent(Intent.ACTION_LOCALE_CHANGED));
		assertNotNull(shadowOf(app).getNextStoppedService());
		TestHost.nextService();

		// Option one is on in the preferences and option two is not. That is why a pause for
		// option one is forwarded while a pause for option two starts nothing.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PrefKeys.OPTION_ONE, true).commit();
		SyncReceiver sync = new SyncReceiver();
		sync.onReceive(app, new Intent(PrefKeys.ACTION_PAUSE).putExtra(PrefKeys.EXTRA_OPTION_ONE, true));
		assertTrue(TestHost.nextService().getBooleanExtra(PrefKeys.ACTION_PAUSE, false));
		sync.onReceive(app, new Intent(PrefKeys.ACTION_PAUSE).putExtra(PrefKeys.EXTRA_OPTION_TWO, true));
		assertNull(shadowOf(app).getNextStartedService());
		// A forced pause is forwarded no matter which options are set.
		sync.onReceive(app, new Intent(PrefKeys.ACTION_PAUSE).putExtra(PrefKeys.EXTRA_FORCE, true));
		TestHost.nextService();
		// Resuming option one or two forwards nothing here; only resuming the force flag sends
		// ACTION_RESUME.
		sync.onReceive(app, new Intent(PrefKeys.ACTION_RESUME).putExtra(PrefKeys.EXTRA_OPTION_ONE, true));
		sync.onReceive(app, new Intent(PrefKeys.ACTION_RESUME).putExtra(PrefKeys.EXTRA_OPTION_TWO, true));
		assertNull(shadowOf(app).getNextStartedService());
		sync.onReceive(app, new Intent(PrefKeys.ACTION_RESUME).putExtra(PrefKeys.EXTRA_FORCE, true));
		assertTrue(TestHost.nextService().getBooleanExtra(PrefKeys.ACTION_RESUME, false));

		// Screen off reaches the service as a boolean extra named after the action.
		new ActionReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(TestHost.nextService().getBooleanExtra(Intent.ACTION_SCREEN_OFF, false));
		// Once the service is not running, neither the close-dialogs nor the time zone broadcast
		// starts it.
		setRunning(false);
		new ActionReceiver().onReceive(app, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		new SyncReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
