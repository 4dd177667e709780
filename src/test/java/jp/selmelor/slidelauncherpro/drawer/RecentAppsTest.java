/*
 * Tests the recent-apps mode on this API level. Usage stats are added through Robolectric's
 * UsageStatsManager shadow and feed the drawer's recent list. The trash button kills the listed
 * apps behind a warning, whose "don't show again" box is kept in AppPreferences and skips the
 * warning the next time. The second test checks that MainActivity warns at its start when a drawer
 * is in recent mode without usage access, and opens the usage access settings from that warning.
 */
package jp.selmelor.slidelauncherpro.drawer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.AlertDialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import jp.selmelor.TestHost;
import jp.selmelor.slidelauncherpro.MainActivity;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.settings.AppPreferences;

/** The recent mode: rows from usage stats on this API level, kill all with its warning, the usage-access warning (issue 7 part 3). */
@RunWith(RobolectricTestRunner.class)
public class RecentAppsTest {

	static void used(String pkg, long at) {
		// Adds a daily usage record whose last use is at, with its first timestamp one second
		// earlier.
		UsageStatsManager usm = (UsageStatsManager) TestHost.context().getSystemService(Context.USAGE_STATS_SERVICE);
		((ShadowUsageStatsManager) shadowOf(usm)).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
				.setPackageName(pkg).setFirstTimeStamp(at - 1000).setLastTimeStamp(at).setLastTimeUsed(at).build());
	}

	@Test
	public void recentListAndKillAll() {
		TestHost.installApp("com.example.alpha", "Alpha");
		TestHost.installApp("com.example.beta", "Beta");
		long now = System.currentTimeMillis();
		used("com.example.alpha", now - 60000);
		used("com.example.beta", now - 30000);
		// Spinner index 2 is the recent mode on both sides.
		AppPreferences.setSelectedSpinnerRight(2);
		AppPreferences.setSelectedSpinnerLeft(2);
		// the drawer opens (as from the edge or a home shortcut), which refreshes the list
		TestHost.startService(new Intent().putExtra(jp.selmelor.slide.config.AppFlags.extraFromShortcut, true));

		// newest first, from the usage stats
		ListView recent = null;
		for (View w : TestHost.windows())
			for (ListView l : TestHost.find(w, ListView.class)) if (l.getAdapter() == AppRegistry.getShortcutAdapter()) recent = l;
		assertNotNull(recent);
		assertEquals(2, recent.getAdapter().getCount());
		// Beta, last used 30 s ago, is newer than Alpha at 60 s, so Beta comes first; each row is
		// an array with the package at index 0.
		assertEquals("com.example.beta", ((Object[]) recent.getAdapter().getItem(0))[0]);
		assertEquals("com.example.alpha", ((Object[]) recent.getAdapter().getItem(1))[0]);

		// the trash button: warning with "don't show again", then every listed app is killed
		View trash = null;
		for (View w : TestHost.windows())
			for (View v : TestHost.find(w, View.class)) if (v.getId() == R.id.menuBtn2 && v.hasOnClickListeners()) trash = v;
		trash.performClick();
		TestHost.idle();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) warning.findViewById(R.id.warningCheckBox)).setChecked(true);
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		ActivityManager am = (ActivityManager) TestHost.context().getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow reports the last package passed to killBackgroundProcesses; the list runs
		// Beta then Alpha, so Alpha is the last one killed.
		assertEquals("com.example.alpha", shadowOf(am).getBackgroundPackage());
		assertTrue(AppPreferences.isNotShowAllKill());

		// next time no warning: the kill runs at once
		ShadowAlertDialog.reset();
		TestHost.installApp("com.example.gamma", "Gamma");
		AppRegistry.loadApps(TestHost.context());
		used("com.example.gamma", now - 90000);
		// Gamma, last used 90 s ago, is the oldest entry, so after the refresh it ends the list
		// and is the last one killed.
		AppRegistry.refreshRunningApps(TestHost.context(), null, true, AppRegistry.getGroupAdapter().callbacks);
		trash.performClick();
		TestHost.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("com.example.gamma", shadowOf(am).getBackgroundPackage());
	}

	/** A drawer in recent mode without usage access: the settings screen warns at its start, until "don't show again". */
	@Test
	public void usageAccessWarningAtSettingsStart() throws Exception {
		TestHost.signWithTestCertificate();
		org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
		AppOpsManager ops = (AppOpsManager) TestHost.context().getSystemService(Context.APP_OPS_SERVICE);
		// Usage access is refused for this app, so only the recent-mode check decides whether the
		// warning appears.
		shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), TestHost.context().getPackageName(), AppOpsManager.MODE_IGNORED);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull("no drawer in recent mode, no warning", ShadowAlertDialog.getLatestAlertDialog());

		// Putting the left drawer in recent mode is enough to trigger the warning at the next
		// start.
		AppPreferences.setSelectedSpinnerLeft(2);
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(warning);
		((CheckBox) warning.findViewById(R.id.warningCheckBox)).setChecked(true);
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(act).getNextStartedActivity().getAction());

		// The stored "don't show again" choice keeps the next start free of the warning.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull("not shown again", ShadowAlertDialog.getLatestAlertDialog());
	}
}
