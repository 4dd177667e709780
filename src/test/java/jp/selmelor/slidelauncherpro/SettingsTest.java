/*
 * Robolectric tests of MainActivity, the settings screen. They check that it shows the custom
 * preferences, starts the service and sends it a reload on each change, and that a theme change
 * restarts the screen and the service. They also cover the menu items, closing when overlays stay
 * refused, and the colour and app-list dialogs. The app-list value is followed into the service's
 * drawer list. The shadow application's started and stopped service queues are drained in order,
 * so each assertion sees only the effect of the step just before it.
 */
package jp.selmelor.slidelauncherpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;


import jp.selmelor.TestHost;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.slide.preference.FlagPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;

	/** The test's own certificate signs the app and its hash is let in; the signing check stays in force. */
	@Before
	public void signWithTestCertificate() throws Exception {
		app = (Application) TestHost.context();
		TestHost.signWithTestCertificate();
		ShadowSettings.setCanDrawOverlays(true);
	}

	/**
	 * Opens the screen through its whole start-up and idles the main looper, so posted work such
	 * as the service start is done before returning.
	 */
	private ActivityController<MainActivity> open() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	/**
	 * The preference fragment is taken as the first fragment the activity holds.
	 */
	private static PreferenceFragment fragment(Activity a) {
		return (PreferenceFragment) a.getFragmentManager().getFragments().get(0);
	}

	/** The screen shows propreferences, starts the service, applies changes to it, and its menu items work. */
	@Test
	public void settingsScreenShowsPreferencesAndAppliesChanges() {
		MainActivity act = open().get();
		PreferenceFragment f = fragment(act);
		assertTrue(f.findPreference("slide_rgb") instanceof jp.selmelor.base.component.RgbDialogPreference);
		assertTrue(f.findPreference("exclusion_apps") instanceof jp.selmelor.slidelauncherpro.component.AppListsDialogPreference);
		// Opening the screen starts the service; that start is taken off the queue so the next one
		// is the reload.
		TestHost.nextService();

		// summaries and dependencies, and the running service reloads
		ListPreference icon = (ListPreference) f.findPreference("app_icon_size");
		// Choosing the second entry value makes the summary show the second entry label and sends
		// the running service a reload.
		icon.setValue(icon.getEntryValues()[1].toString());
		assertEquals(app.getResources().getStringArray(R.array.entries_icon_size_preference)[1], icon.getSummary().toString());
		assertTrue(TestHost.nextService().getBooleanExtra(PrefKeys.EXTRA_RELOAD, false));
		((CheckBoxPreference) f.findPreference("list_group_select_all_auto_close")).setChecked(true);
		assertFalse(f.findPreference("list_group_select_auto_close").isEnabled());
		TestHost.nextService();

		// a theme change restarts the screen
		((ListPreference) f.findPreference(PrefKeys.KEY_ENABLED)).setValue("true");
		assertTrue(act.isFinishing());
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		MainActivity menuAct = open().get();
		// The new screen starts the service too; clearing the queue means the next start checked
		// is the menu's reload.
		shadowOf(app).clearStartedServices();
		org.robolectric.shadows.ShadowActivity menu = shadowOf(menuAct);
		// The mark-hide item turns on FlagPreferences' first flag and reloads the service.
		assertTrue(menu.clickMenuItem(R.id.action_mark_hide));
		assertTrue(FlagPreferences.isFirstEnabled());
		assertTrue(TestHost.nextService().getBooleanExtra(PrefKeys.EXTRA_RELOAD, false));
		assertTrue(menu.clickMenuItem(R.id.action_apps_with_usage_access));
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// The finish item both stops the service and closes the screen.
		assertTrue(menu.clickMenuItem(R.id.action_finish));
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertTrue(menuAct.isFinishing());
	}

	/** Overlays refused: the screen asks for the permission and closes when it is still refused. */
	@Test
	public void refusedOverlayPermissionClosesScreen() {
		ShadowSettings.setCanDrawOverlays(false);
		MainActivity act = open().get();
		// With overlays refused, the screen starts the permission settings for a result and does
		// not start the service.
		org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
		assertNull(shadowOf(app).getNextStartedService());
		// Answering that request with RESULT_CANCELED closes the screen.
		shadowOf(act).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertTrue(act.isFinishing());
	}

	/**
	 * Calls the preference's protected onClick through reflection to show its dialog, then returns
	 * that dialog.
	 */
	private static android.app.AlertDialog openDialog(android.preference.DialogPreference pref) {
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(pref, "onClick");
		return (android.app.AlertDialog) pref.getDialog();
	}

	/** The colour dialog stores a colour; the app list dialog stores the checked launcher apps, which the drawer hides, and "uncheck all" clears them. */
	@Test
	public void preferenceDialogsStoreValues() throws Exception {
		TestHost.installApp("com.example.alpha", "Alpha");
		TestHost.installApp("com.example.beta", "Beta");
		MainActivity act = open().get();
		// Waits 300 ms and idles, so work started while the screen opened can post back before the
		// preferences are read.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		PreferenceFragment f = fragment(act);
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

		android.preference.DialogPreference rgb = (android.preference.DialogPreference) f.findPreference("slide_rgb");
		android.app.AlertDialog dialog = openDialog(rgb);
		((android.widget.SeekBar) dialog.findViewById(R.id.SeekBarRed)).setProgress(255);
		((android.widget.SeekBar) dialog.findViewById(R.id.SeekBarGreen)).setProgress(0);
		((android.widget.SeekBar) dialog.findViewById(R.id.SeekBarBlue)).setProgress(0);
		// With red at 255 and green and blue at 0, OK stores Color.rgb(255, 0, 0) as an int.
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(android.graphics.Color.rgb(255, 0, 0), prefs.getInt("slide_rgb", 0));

		android.preference.DialogPreference apps = (android.preference.DialogPreference) f.findPreference("exclusion_apps");
		dialog = openDialog(apps);
		android.widget.ListView list = (android.widget.ListView) dialog.findViewById(android.R.id.list);
		assertTrue(list.getCount() >= 2);
		int alpha = -1;
		// Each list item is a Map; the row whose values contain "Alpha" is the one to check.
		for (int i = 0; i < list.getCount(); i++)
			if (String.valueOf(((java.util.Map<?, ?>) list.getItemAtPosition(i)).values()).contains("Alpha")) alpha = i;
		assertTrue(alpha >= 0);
		// each row shows its app's icon, whatever kind of drawable the app gives
		assertNotNull(((android.widget.TextView) list.getAdapter().getView(alpha, null, list)).getCompoundDrawables()[0]);
		list.setItemChecked(alpha, true);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The preference holds a serialized HashSet. Each entry is the package name joined to the
		// activity class name with no separator, here "com.example.alpha" +
		// "com.example.alpha.Main".
		java.util.Set<?> hidden = (java.util.Set<?>) jp.selmelor.library.util.Serializer.deserialize(prefs.getString("exclusion_apps", null), java.util.HashSet.class);
		assertEquals(java.util.Collections.singleton("com.example.alpha" + "com.example.alpha.Main"), hidden);
		// the screen hands the change to the service, whose drawer then leaves the app out
		Intent reload = null;
		// Drains the started-service queue and keeps the last intent, which is the reload sent
		// after the dialog closed.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) reload = i;
		assertTrue(reload.getBooleanExtra(PrefKeys.EXTRA_RELOAD, false));
		// Handing that reload to the service rebuilds AppRegistry's list without Alpha but still
		// with Beta.
		TestHost.startService(reload);
		assertFalse(String.valueOf(jp.selmelor.slidelauncherpro.drawer.AppRegistry.getAppList()).contains("Alpha"));
		assertTrue(String.valueOf(jp.selmelor.slidelauncherpro.drawer.AppRegistry.getAppList()).contains("Beta"));

		dialog = openDialog(apps);
		// The neutral button unchecks every app, which stores an empty set.
		dialog.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		hidden = (java.util.Set<?>) jp.selmelor.library.util.Serializer.deserialize(prefs.getString("exclusion_apps", null), java.util.HashSet.class);
		assertTrue(hidden.isEmpty());
	}
}
