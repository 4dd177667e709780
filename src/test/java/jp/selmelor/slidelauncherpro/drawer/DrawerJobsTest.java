package jp.selmelor.slidelauncherpro.drawer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.selmelor.TestHost;
import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slide.config.AppFlags;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.SlideLauncherProService;
import jp.selmelor.slidelauncherpro.settings.AppPreferences;

/** The drawer's jobs, each from the service started as the app starts it (issue 6). */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

	@Before
	public void apps() {
		// the flag prefs are held in a static field: bind them to this test's application
		jp.selmelor.base.settings.AppPrefs.prefs = TestHost.context().getSharedPreferences(jp.selmelor.base.settings.AppPrefs.prefsName, 0);
		// and so is the last dialog, which screen-off respects: none is up at a test's start
		jp.selmelor.base.dialog.DialogHelper.dialog = null;
		TestHost.installApp("com.example.alpha", "Alpha");
		TestHost.installApp("com.example.beta", "beta");
		TestHost.installApp("com.example.gamma", "Gamma");
	}

	static Intent open(int side) {
		return new Intent().putExtra(AppFlags.extraFromShortcut, true).putExtra(AppFlags.extraSlideIndex, side);
	}

	static void pref(String key, Object value) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(TestHost.context()).edit();
		if (value instanceof Boolean) e.putBoolean(key, (Boolean) value); else e.putString(key, (String) value);
		e.commit();
	}

	/** The drawer window's wrappers: right at 0, left at 1. */
	static DrawerLayout drawer(int index) {
		for (View v : TestHost.windows())
			if (v instanceof RelativeLayout && ((RelativeLayout) v).getChildAt(0) instanceof DrawerLayout)
				return (DrawerLayout) ((RelativeLayout) v).getChildAt(index);
		return null;
	}

	/** The edge touch windows (plain Views), right first. */
	static List<View> touchAreas() {
		List<View> found = new ArrayList<View>();
		for (View v : TestHost.windows()) if (v.getClass() == View.class) found.add(v);
		return found;
	}

	/** Lets 1 s of frames pass: the clock moves and the drawer window is drawn, as a device's frames would. */
	static void frames() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (drawer(0) != null) ((View) drawer(0).getParent()).draw(canvas);
		}
	}

	/** Runs what the code posts from its worker threads and filters. */
	static void settle() {
		for (int i = 0; i < 5; i++) {
			try { Thread.sleep(40); } catch (InterruptedException e) { }
			ShadowLooper.idleMainLooper();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		frames();
	}

	static boolean isOpen(DrawerLayout d) {
		return d.isDrawerOpen(d.getChildAt(1));
	}

	static ListView list(DrawerLayout d) {
		return TestHost.find(d.findViewById(R.id.contents), ListView.class).get(0);
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
		return rows;
	}

	static View button(DrawerLayout d, int bar, int id) {
		return d.findViewById(bar).findViewById(id);
	}

	static ServiceController<SlideLauncherProService> startOpen(int side) {
		ServiceController<SlideLauncherProService> service = TestHost.startService(open(side));
		frames();
		return service;
	}

	static void swipe(View area, float fromX, float toX, float y) {
		long t = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			area.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		}
		area.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
		frames();
	}

	/** 1: the list shows the launcher apps but the hidden ones; a long press offers the app operations, which close the drawer; a tap closes and launches. */
	@Test
	public void appsListLaunchesAndOffersOperations() {
		pref("exclusion_apps", "[\"com.example.betacom.example.beta.Main\"]");
		ServiceController<SlideLauncherProService> service = startOpen(2);
		DrawerLayout right = drawer(0);
		assertTrue(isOpen(right));
		ListView list = list(right);
		assertEquals("[Alpha, Gamma, Slide Launcher]", rows(list).toString());

		Application app = RuntimeEnvironment.getApplication();
		int width = right.getChildAt(1).getLayoutParams().width;
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(1);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.alpha", details.getDataString());
		settle();
		assertFalse(isOpen(right));
		assertEquals(width, right.getChildAt(1).getLayoutParams().width);

		service.withIntent(open(2)).startCommand(0, 2);
		frames();
		shadowOf(app).clearNextStartedActivities();
		list.performItemClick(list.getChildAt(1), 1, 1);
		settle();
		assertFalse(isOpen(right));
		assertEquals("com.example.gamma.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// an app gone since the list was loaded: the launch fails with the not-found toast
		shadowOf(app).checkActivities(true);
		shadowOf(app.getPackageManager()).removePackage("com.example.alpha");
		list.performItemClick(list.getChildAt(0), 0, 0);
		settle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** 2: the search box filters case-insensitively; its stop button and BACK restore the list, and a further BACK closes the drawer. */
	@Test
	public void searchFiltersAndCloses() {
		startOpen(2);
		DrawerLayout right = drawer(0);
		button(right, R.id.menuBottom, R.id.menuBtn2).performClick();
		settle();
		android.widget.EditText box = (android.widget.EditText) right.findViewById(R.id.searchEditText);
		box.setText("gAM");
		settle();
		assertEquals("[Gamma]", rows(list(right)).toString());
		right.findViewById(R.id.searchStopImageButton).performClick();
		settle();
		assertNull(right.findViewById(R.id.searchEditText));
		assertEquals(4, list(right).getAdapter().getCount());

		button(right, R.id.menuBottom, R.id.menuBtn2).performClick();
		settle();
		box = (android.widget.EditText) right.findViewById(R.id.searchEditText);
		box.setText("ALP");
		settle();
		assertEquals("[Alpha]", rows(list(right)).toString());
		// BACK as the drawer window gets it: the first closes the keyboard, the second the search, the third the drawer
		View window = (View) right.getParent();
		for (int press = 1; press <= 3; press++) {
			for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
				KeyEvent back = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				// the shown keyboard takes the first press, which passes pre-IME to it
				if (!window.dispatchKeyEventPreIme(back) && press > 1) window.dispatchKeyEvent(back);
			}
			settle();
			assertEquals(press < 3, isOpen(right));
		}
		assertNull(right.findViewById(R.id.searchEditText));
		assertEquals(4, list(right).getAdapter().getCount());
	}

	/** 3: the sort dialogs reorder by the choice and keep it. */
	@Test
	public void sortDialogsReorderAndKeep() {
		ServiceController<SlideLauncherProService> service = startOpen(2);
		DrawerLayout right = drawer(0);
		button(right, R.id.menuBottom, R.id.menuBtn4).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("[Slide Launcher, Gamma, beta, Alpha]", rows(list(right)).toString());
		assertEquals(3, AppPreferences.getApplicationSort());

		// the recent list: its sort button sits on the other bar
		right.findViewById(R.id.menuBottom).findViewById(R.id.launchMenuRecent).performClick();
		settle();
		button(right, R.id.menuTop, R.id.menuBtn4).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, AppPreferences.getRecentSort());

		service.destroy();
		right.findViewById(R.id.menuBottom).findViewById(R.id.launchMenuApps).performClick();
		startOpen(2);
		assertEquals("[Slide Launcher, Gamma, beta, Alpha]", rows(list(drawer(0))).toString());
	}

	/** 4: collapse to icons and full width change that side's drawer only, and are kept.
	 * (The full-width flags of both sides share one hidden pref key, so full width is checked on the right only.) */
	@Test
	public void collapseAndFullWidthPerSideKept() {
		ServiceController<SlideLauncherProService> service = startOpen(2);
		View right = drawer(0).getChildAt(1), left = drawer(1).getChildAt(1);
		button(drawer(0), R.id.menuBottom, R.id.menuBtn1).performClick();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, right.getLayoutParams().width);
		button(drawer(0), R.id.menuBottom, R.id.menuBtn3).performClick();
		int icons = jp.selmelor.base.util.DensityUtils.dpToPx(TestHost.context(), jp.selmelor.slidelauncherpro.data.AppSettings.getSettings().appIconSize + 20);
		assertEquals(icons, right.getLayoutParams().width);
		assertEquals(View.GONE, button(drawer(0), R.id.menuBottom, R.id.menuBtn2).getVisibility());
		assertNotEquals(icons, left.getLayoutParams().width);

		service.destroy();
		startOpen(1);
		assertEquals(icons, drawer(0).getChildAt(1).getLayoutParams().width);
		assertNotEquals(icons, drawer(1).getChildAt(1).getLayoutParams().width);
		button(drawer(0), R.id.menuBottom, R.id.menuBtn3).performClick();
		assertEquals(icons, drawer(0).getChildAt(1).getLayoutParams().width);
		assertEquals(icons, drawer(1).getChildAt(1).getLayoutParams().width);
	}

	/** Clicks the item of the drawer's mark popup menu that has the given id. */
	static void popup(int itemId) {
		List<View> before = TestHost.windows();
		// a finger's tap on the button, through the drawer window
		View button = button(drawer(0), R.id.menuBottom, R.id.menuBtn5);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		button.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2, 0));
		button.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2, 0));
		TestHost.idle();
		for (View w : TestHost.windows()) {
			if (before.contains(w)) continue;
			for (ListView menu : TestHost.find(w, ListView.class))
				for (int i = 0; i < menu.getAdapter().getCount(); i++)
					if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
						menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
						TestHost.idle();
						return;
					}
		}
		fail("no popup item " + itemId);
	}

	static List<View> marks() {
		List<View> found = new ArrayList<View>();
		for (View v : TestHost.windows()) if (v instanceof jp.selmelor.slide.component.MarkBarView) found.add(v);
		return found;
	}

	/** 5: the mark menu hides and shows the marks, opens the settings screen and ends the service. */
	@Test
	public void markMenuHideDisplaySettingsEnd() {
		ServiceController<SlideLauncherProService> service = startOpen(2);
		// the bar opens from its "+" row
		drawer(0).findViewById(R.id.menuOperationBottom).performClick();
		frames();
		popup(R.id.popupMarkHide);
		assertEquals(View.INVISIBLE, marks().get(0).getVisibility());
		assertEquals(View.INVISIBLE, marks().get(1).getVisibility());
		popup(R.id.popupMarkDisplay);
		assertEquals(View.VISIBLE, marks().get(1).getVisibility());

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearNextStartedActivities();
		popup(R.id.popupSettings);
		frames();
		assertFalse(isOpen(drawer(0)));
		assertEquals(jp.selmelor.slidelauncherpro.MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		service.withIntent(open(2)).startCommand(0, 2);
		frames();
		popup(R.id.popupEnd);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	/** 6: both sides open by a swipe from their edge; the system's close and screen-off close them. */
	@Test
	public void bothSidesOpenBySwipeAndClose() {
		ServiceController<SlideLauncherProService> service = TestHost.startService(new Intent());
		frames();
		int w = drawer(0).getWidth();
		swipe(touchAreas().get(1), 1, w / 2, 100);
		assertTrue(isOpen(drawer(1)));
		service.withIntent(new Intent().putExtra(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, true)).startCommand(0, 2);
		frames();
		assertFalse(isOpen(drawer(1)));
		swipe(touchAreas().get(0), w - 1, w / 2, 100);
		assertTrue(isOpen(drawer(0)));
		service.withIntent(new Intent().putExtra(Intent.ACTION_SCREEN_OFF, true)).startCommand(0, 3);
		frames();
		assertFalse(isOpen(drawer(0)));
	}

	/** 6: on a fresh start, a tap outside the open right drawer closes it. */
	@Test
	public void tapOutsideClosesOnFreshStart() {
		startOpen(2);
		assertTrue(isOpen(drawer(0)));
		View window = (View) drawer(0).getParent();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 100, 0));
		frames();
		assertFalse(isOpen(drawer(0)));
	}

	/** 6: a side that the drawer-side setting disables is not shown and can't be opened; a tap opens when set. */
	@Test
	public void disabledSideAndTapToOpen() {
		pref("slide_indication", "right");
		pref("slide_touch_open", true);
		ServiceController<SlideLauncherProService> service = startOpen(1);
		assertEquals(TestHost.context().getString(R.string.toast_cannot_open_slide), ShadowToast.getTextOfLatestToast());
		assertFalse(isOpen(drawer(1)));
		assertEquals(View.INVISIBLE, marks().get(1).getVisibility());
		assertEquals(View.INVISIBLE, touchAreas().get(1).getVisibility());
		int w = drawer(0).getWidth();
		long t = SystemClock.uptimeMillis();
		touchAreas().get(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 1, 100, 0));
		touchAreas().get(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w - 1, 100, 0));
		frames();
		assertTrue(isOpen(drawer(0)));
		service.withIntent(new Intent().putExtra(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, true)).startCommand(0, 2);
		frames();
		service.withIntent(open(0)).startCommand(0, 3);
		frames();
		assertTrue(isOpen(drawer(0)));
	}

	/** 7: a vertical swipe on the edge shows the choice dialog, which switches the drawer's list live. */
	@Test
	public void verticalSwipeChoiceSwitchesMode() {
		pref("slide_item_switching", true);
		TestHost.startService(new Intent());
		frames();
		View area = touchAreas().get(0);
		int w = drawer(0).getWidth();
		long t = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 1, 200, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w - 1, 200 - 65, 0));
		assertTrue(jp.selmelor.slide.drawer.ChoiceDialogs.isDialogShowing());
		assertEquals(2, AppPreferences.getSelectedSpinnerRight());
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w - 1, 200 - 35, 0));
		assertEquals(3, AppPreferences.getSelectedSpinnerRight());
		area.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w - 1, 200 - 35, 0));
		frames();
		assertFalse(jp.selmelor.slide.drawer.ChoiceDialogs.isDialogShowing());
		assertTrue(isOpen(drawer(0)));
	}
}
