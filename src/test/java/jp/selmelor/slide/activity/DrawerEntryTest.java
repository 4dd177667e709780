/*
 * Robolectric tests of the two ways into the drawer. One is the home shortcut: its picker, then
 * OpenSlideActivity, which either asks for overlay permission or starts the service for a side.
 * The other is the first run: the swipe intro the service opens, its button into ManualActivity,
 * and the intro closing once a drawer has opened. setUp points AppPrefs at the test context's
 * preferences and installs one app, which the manual then lists.
 */
package jp.selmelor.slide.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import jp.selmelor.TestHost;
import jp.selmelor.base.settings.AppPrefs;
import jp.selmelor.slide.config.AppFlags;
import jp.selmelor.slidelauncherpro.R;

/** Entries to the drawer: the home shortcut and the first run (issue 6, jobs 8 and 9). */
@RunWith(RobolectricTestRunner.class)
public class DrawerEntryTest {

	@Before
	public void setUp() {
		// AppPrefs.prefs is static, so it is set to the test context's preference file before each
		// test.
		AppPrefs.prefs = TestHost.context().getSharedPreferences(AppPrefs.prefsName, 0);
		TestHost.installApp("com.example.alpha", "Alpha");
	}

	/** 8: the shortcut picker offers the sides; the shortcut's activity asks for overlay permission, else opens that side. */
	@Test
	public void homeShortcutOpensSide() {
		// The shortcut picker is an AlertDialog whose list holds three entries.
		Robolectric.buildActivity(CreateShortcutActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).create();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, picker.getListView().getAdapter().getCount());
		picker.dismiss();

		Application app = RuntimeEnvironment.getApplication();
		// Side index 2 goes with the shortcut intent and must reach the service unchanged.
		Intent shortcut = new Intent(app, OpenSlideActivity.class).putExtra(AppFlags.extraSlideIndex, 2);
		ShadowSettings.setCanDrawOverlays(false);
		// With overlays refused, opening the shortcut starts the overlay permission settings
		// screen instead.
		Robolectric.buildActivity(OpenSlideActivity.class, shortcut).create();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());

		ShadowSettings.setCanDrawOverlays(true);
		// Marking the intro as shown keeps the first-run intro out of the way, so the shortcut
		// goes straight to the service.
		AppPrefs.markIntroShown();
		Activity open = Robolectric.buildActivity(OpenSlideActivity.class, shortcut).create().get();
		Intent service = shadowOf(app).getNextStartedService();
		// The service intent carries the from-shortcut flag and side 2, and the shortcut activity
		// finishes.
		assertTrue(service.getBooleanExtra(AppFlags.extraFromShortcut, false));
		assertEquals(2, service.getIntExtra(AppFlags.extraSlideIndex, 0));
		assertTrue(open.isFinishing());
	}

	/** 9: the swipe intro shows until the first drawer open; its button opens the manual, filled with an installed app. */
	@Test
	public void firstRunIntroAndManual() {
		Application app = RuntimeEnvironment.getApplication();
		// The intro has not been shown yet, so starting the service opens SwipeImageActivity
		// first.
		org.robolectric.android.controller.ServiceController<?> service = TestHost.startService(new Intent());
		Intent intro = shadowOf(app).getNextStartedActivity();
		assertEquals(SwipeImageActivity.class.getName(), intro.getComponent().getClassName());
		Activity swipe = Robolectric.buildActivity(SwipeImageActivity.class, intro).setup().get();
		// The intro's first Button is the one that opens the manual.
		Button manual = TestHost.find(swipe.getWindow().getDecorView(), Button.class).get(0);
		manual.performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ManualActivity.class.getName(), next.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(ManualActivity.class, next).setup().get();
		// The first row of the manual's app list takes its label from an installed app, so it must
		// not be empty.
		TextView label = (TextView) page.findViewById(R.id.app_list1).findViewById(R.id.appTextView);
		assertFalse(label.getText().toString().isEmpty());

		// A second intro instance is opened; it should close once the service opens a drawer from
		// the shortcut command with side 2.
		Activity again = Robolectric.buildActivity(SwipeImageActivity.class, intro).setup().get();
		service.withIntent(new Intent().putExtra(AppFlags.extraFromShortcut, true).putExtra(AppFlags.extraSlideIndex, 2)).startCommand(0, 2);
		TestHost.idle();
		// 50 rounds of idling the main looper for 20 ms each. Each round draws every window onto a
		// 1×1 bitmap, so work that runs during drawing gets its turn.
		for (int i = 0; i < 50; i++) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			for (View w : TestHost.windows()) w.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
		}
		assertTrue(again.isFinishing());
	}
}
