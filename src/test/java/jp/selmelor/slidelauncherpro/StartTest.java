/*
 * Follows the app's start as Android runs it. launch resolves the manifest's launcher activity
 * through the package manager, and the service is built from the intent that activity queued. edge
 * and swipeFromRight then find the touchable edge window and feed it a synthetic swipe. The first
 * test needs installed apps, overlay permission and the test certificate before launch. The other
 * two each change one precondition, a refused overlay permission or an unknown signature, and
 * check that no service starts. edge depends on the service having added its windows, so it must
 * follow startCommand and idle.
 */
package jp.selmelor.slidelauncherpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import jp.selmelor.TestHost;
import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slidelauncherpro.data.App;
import jp.selmelor.slidelauncherpro.settings.SettingsFragment;

/** The app's start as Android runs it: manifest, settings screen, overlay service, edge swipe, open drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the manifest's launcher activity as the home screen does. */
	static ActivityController<? extends Activity> launch() throws Exception {
		// A missing launcher activity gives null here, and the next line then throws on
		// getComponent.
		Intent launch = TestHost.context().getPackageManager().getLaunchIntentForPackage(TestHost.context().getPackageName());
		// setup() runs create through resume, so whatever the activity does in those steps has
		// happened by the time it returns.
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
	}

	/** The edge window of the given side that takes touches. */
	static View edge(int gravity) {
		for (View window : TestHost.windows()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
			// The tag must be the DrawerLayout, the gravity must contain every requested bit, and
			// FLAG_NOT_TOUCHABLE must be clear; the first such window is returned, or null if none
			// matches.
			if (window.getTag() instanceof DrawerLayout && (lp.gravity & gravity) == gravity && (lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) return window;
		}
		return null;
	}

	/** A finger on the right edge window, swiping to screen x toX: events in the window's coordinates, raw ones on the screen. */
	static void swipeFromRight(View window, int toX) {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
		// The window is taken to sit flush with the screen's right edge; for example, a display
		// 1080 wide and lp.width 40 give left 1040, and y is the window's vertical middle.
		int left = TestHost.context().getResources().getDisplayMetrics().widthPixels - lp.width, y = lp.y + lp.height / 2;
		long t = SystemClock.uptimeMillis();
		// With those numbers the positions are 1060, 1020, 980 and then toX.
		int[] xs = {left + lp.width / 2, left - 20, left - 60, toX};
		// Five events are sent: DOWN at xs[0], MOVEs at xs[1..3], and UP reusing the last x
		// through Math.min, each 16 ms after the previous.
		for (int i = 0; i <= xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(t, t + 16 * i, action, xs[Math.min(i, xs.length - 1)], y, 0);
			// Positions left of the window become negative window coordinates.
			event.offsetLocation(-left, -lp.y);
			window.dispatchTouchEvent(event);
			// One frame after each event lets the drawer respond between steps.
			TestHost.frames(1);
		}
	}

	@Test
	public void startsFromManifestToOpenDrawerListingApps() throws Exception {
		TestHost.installApp("com.example.alpha", "Alpha");
		TestHost.installApp("com.example.beta", "Beta");
		ShadowSettings.setCanDrawOverlays(true);
		TestHost.signWithTestCertificate();
		// The application context must be the app's own App class.
		assertTrue(TestHost.context() instanceof App);

		Activity main = launch().get();
		assertFalse(main.isFinishing());
		// The settings screen is the first fragment of the activity and must carry the
		// slide_indication preference.
		PreferenceFragment settings = (PreferenceFragment) main.getFragmentManager().getFragments().get(0);
		assertTrue(settings instanceof SettingsFragment);
		assertNotNull(settings.getPreferenceScreen().findPreference("slide_indication"));

		Intent started = shadowOf((Application) TestHost.context()).getNextStartedService();
		// Resolving the queued intent proves the service is declared in the manifest; Robolectric
		// only records startService, so the service is built and started by hand.
		assertNotNull("service declared in the manifest", TestHost.context().getPackageManager().resolveService(started, 0));
		Service service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().startCommand(0, 1).get();
		assertTrue(service instanceof SlideLauncherProService);
		TestHost.idle();

		View edge = edge(Gravity.RIGHT);
		DrawerLayout wrapper = (DrawerLayout) edge.getTag();
		View drawer = wrapper.findViewById(R.id.drawer);
		assertFalse(wrapper.isDrawerOpen(drawer));
		swipeFromRight(edge, 100);
		// Thirty frames give the drawer time to finish opening before isDrawerOpen is read.
		TestHost.frames(30);
		assertTrue(wrapper.isDrawerOpen(drawer));
		assertEquals(View.VISIBLE, drawer.getVisibility());

		ListView list = TestHost.find(drawer, ListView.class).get(0);
		List<String> labels = new ArrayList<String>();
		// Only rows currently laid out are read, so both labels must fit on screen.
		for (int i = 0; i < list.getChildCount(); i++) labels.add(((TextView) list.getChildAt(i).findViewById(R.id.appTextView)).getText().toString());
		assertTrue(labels.toString(), labels.contains("Alpha") && labels.contains("Beta"));
	}

	@Test
	public void withoutOverlayPermissionAsksAndClosesWhenRefused() throws Exception {
		ShadowSettings.setCanDrawOverlays(false);
		TestHost.signWithTestCertificate();
		Activity main = launch().get();
		ShadowActivity shadow = shadowOf(main);
		ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
		// The request's data names this app's package as its scheme-specific part.
		assertEquals(main.getPackageName(), ask.intent.getData().getSchemeSpecificPart());
		assertNull(shadowOf((Application) TestHost.context()).getNextStartedService());
		// Cancelling the overlay settings screen must make the activity finish.
		shadow.receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void unknownCertificateEndsTheApp() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		// The package's signatures are replaced by one that is not the test certificate.
		shadowOf(TestHost.context().getPackageManager()).getInternalMutablePackageInfo(TestHost.context().getPackageName()).signatures = new Signature[] {new Signature("0102030405")};
		final int[] exit = {-1};
		SecurityManager before = System.getSecurityManager();
		// This manager allows everything except System.exit, whose status it records and turns
		// into a SecurityException so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) { exit[0] = status; throw new SecurityException("exit"); }
		});
		try {
			launch();
			fail("the settings screen opened for an unknown certificate");
		} catch (SecurityException expected) {
		} finally {
			// The earlier manager is restored even on failure, so later tests run without this
			// one.
			System.setSecurityManager(before);
		}
		// Exit status 0 was requested, and no service was started.
		assertEquals(0, exit[0]);
		assertNull(shadowOf((Application) TestHost.context()).getNextStartedService());
	}
}
