/*
 * Checks the licence gate that guards the usage monitor options and the widget tab of this build.
 * One test turns the two monitor options on, starts the service and expects the refused licence to
 * switch them off and show the licence error dialog. The other opens the drawer from a shortcut,
 * opens the widget tab and its add button, and expects the same dialog each time, with no widgets
 * and no widget selection started. settle() has to follow each trigger, because the results arrive
 * through a worker thread and then the main looper.
 */
package jp.selmelor.slidelauncherpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.selmelor.TestHost;
import jp.selmelor.slide.config.AppFlags;
import jp.selmelor.slidelauncherpro.data.AppSettings;

/**
 * The licence gate of this build (flavour one) in front of the usage monitor and the widgets; the
 * licence server stand-in always refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class GateTest {

	/**
	 * Returns the latest dialog's message as a string, or null when no dialog has been shown.
	 */
	private static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Runs what the licence callbacks hand to a worker thread before posting to the main looper. */
	private static void settle() throws InterruptedException {
		TestHost.idle();
		Thread.sleep(200);
		TestHost.idle();
	}

	@Test
	public void refusedLicenceTurnsMonitorOptionsOffAtStart() throws Exception {
		// Both monitor options start on, so turning them off can only come from the refused
		// licence.
		PreferenceManager.getDefaultSharedPreferences(TestHost.context()).edit()
				.putBoolean("app_cpu_usage", true).putBoolean("app_network_usage", true).commit();
		TestHost.startService(new Intent());
		settle();
		assertFalse(AppSettings.getSettings().appCpuUsage);
		assertFalse(AppSettings.getSettings().appNetworkUsage);
		assertEquals(TestHost.context().getString(R.string.dialog_message_license_error), latestMessage());
	}

	@Test
	public void refusedLicenceKeepsWidgetTabEmptyAndAddButtonClosed() throws Exception {
		// The from-shortcut extra makes the service open the drawer at start.
		TestHost.startService(new Intent().putExtra(AppFlags.extraFromShortcut, true));
		View drawer = null;
		// Looks through all windows for the one holding the widget tab button; if several match,
		// the last one wins.
		for (View w : TestHost.windows())
			if (w.findViewById(R.id.launchMenuWidget) != null) drawer = w;
		assertNotNull(drawer);
		drawer.findViewById(R.id.launchMenuWidget).performClick();
		settle();
		assertEquals(TestHost.context().getString(R.string.dialog_message_license_error), latestMessage());
		View widgets = drawer.findViewById(R.id.widgetLinearLayout);
		// A refused licence leaves the widget layout with no child views.
		assertEquals(0, ((LinearLayout) widgets).getChildCount());

		// the add button of the drawer that shows the widget tab
		View side = widgets;
		while (side.getId() != R.id.drawer) side = (View) side.getParent();
		// Clearing the dialogs and draining the started activities, among them the first-run
		// intro, means the checks below see only what the add button does.
		ShadowAlertDialog.reset();
		while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the first-run intro
		side.findViewById(R.id.menuBtn2).performClick();
		settle();
		assertEquals(TestHost.context().getString(R.string.dialog_message_license_error), latestMessage());
		assertNull("no widget selection without a licence", shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
