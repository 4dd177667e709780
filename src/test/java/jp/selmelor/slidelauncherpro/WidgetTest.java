package jp.selmelor.slidelauncherpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.appwidget.AppWidgetHost;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.selmelor.TestHost;
import jp.selmelor.slide.config.AppFlags;
import jp.selmelor.slidelauncherpro.interfaces.ServiceMethod;
import jp.selmelor.slidelauncherpro.database.WidgetStore;
import jp.selmelor.slidelauncherpro.drawer.AppRegistry;

/**
 * Adding a widget. This build is flavour one, whose widget support the drawer builds without asking
 * the licence (the refusing licence only empties the widget tab and keeps the add button closed, see
 * GateTest), so the selection activity is started directly as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void selectionHandsBoundsToServiceAndOkStoresWidget() {
		ServiceController<SlideLauncherProService> service = TestHost.startService(new Intent());
		Intent bind = new Intent(SlideLauncherProService.class.getName()).setPackage(TestHost.context().getPackageName());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(TestHost.context(), SlideLauncherProService.class), service.get().onBind(bind));

		AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
		provider.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
		provider.minWidth = 120;
		provider.minHeight = 80;
		shadowOf(AppWidgetManager.getInstance(TestHost.context())).addInstalledProvider(provider);

		Activity activity = Robolectric.buildActivity(WidgetSelectionActivity.class).create().get();
		TestHost.idle();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
		// an id is allocated for the picker (Robolectric's host hands out 0 unless told otherwise)
		assertTrue(pick.intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID));
		int id = 7;

		// the picker binds the chosen provider to the id and answers
		shadowOf(AppWidgetManager.getInstance(TestHost.context())).bindAppWidgetId(id, provider.provider);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		TestHost.idle();
		assertTrue(activity.isFinishing());

		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("the service shows the widget settings", settings);
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();

		WidgetStore store = new WidgetStore(TestHost.context());
		Cursor c = store.database.rawQuery("SELECT app_widget_id, app_width, app_height FROM Widgets", null);
		assertTrue(c.moveToFirst());
		assertEquals(id, c.getInt(0));
		assertEquals(120, c.getInt(1));
		assertEquals(80, c.getInt(2));
		c.close();
		assertEquals(1, AppRegistry.getWidgetList().size());
		assertNotNull("shown in the drawer", AppRegistry.getWidgetList().get(0).hostView);

		// the stored widget comes back after a restart
		service.destroy();
		TestHost.startService(new Intent());
		assertEquals(1, AppRegistry.getWidgetList().size());
		assertEquals(id, AppRegistry.getWidgetList().get(0).appWidgetId);
		assertNotNull(AppRegistry.getWidgetList().get(0).hostView);
	}

	@Test
	public void settingsDialogValidatesAndCancelStoresNothing() throws Exception {
		List<Integer> freed = freedIds();
		ServiceController<SlideLauncherProService> service = TestHost.startService(new Intent());
		Intent bind = new Intent(SlideLauncherProService.class.getName());
		jp.selmelor.slidelauncherpro.interfaces.ServiceMethod.Stub.asInterface(service.get().onBind(bind)).addWidget(9, 120, 80);
		TestHost.idle();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.Button ok = settings.getButton(DialogInterface.BUTTON_POSITIVE);
		android.widget.EditText height = (android.widget.EditText) settings.findViewById(R.id.widgetHeightEditText);
		android.widget.EditText top = (android.widget.EditText) settings.findViewById(R.id.widgetTopPaddingEditText);
		height.setText("79");
		assertFalse("below the provider's minimum height", ok.isEnabled());
		height.setText("80");
		assertTrue(ok.isEnabled());
		top.setText("x");
		assertFalse("padding must be a number", ok.isEnabled());
		settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.idle();
		Cursor c = new WidgetStore(TestHost.context()).database.rawQuery("SELECT * FROM Widgets", null);
		assertEquals(0, c.getCount());
		c.close();
		assertEquals(0, AppRegistry.getWidgetList().size());
		assertEquals("Cancel frees the id", "[9]", freed.toString());
	}

	@Test
	public void cancelledPickerFreesTheId() throws Exception {
		List<Integer> freed = freedIds();
		Activity activity = Robolectric.buildActivity(WidgetSelectionActivity.class).create().get();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// the picker hands back the id it was given (Robolectric's host allocates 0, which the code skips)
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		assertEquals("[7]", freed.toString());
		assertTrue(activity.isFinishing());
	}

	/** The system's widget service as AppWidgetHost reaches it (Robolectric gives the host none): records the freed ids. */
	private static List<Integer> freedIds() throws Exception {
		final List<Integer> freed = new ArrayList<Integer>();
		Class<?> type = Class.forName("com.android.internal.appwidget.IAppWidgetService");
		ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, m, args) -> { if (m.getName().equals("deleteAppWidgetId")) freed.add((Integer) args[1]); return null; }));
		return freed;
	}

	@Before @After
	public void fresh() {
		// the database helper is a process-wide singleton: point it at this test's application
		ReflectionHelpers.setStaticField(jp.selmelor.slidelauncherpro.database.DatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", null);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		TestHost.idle();
	}

	/** Issue 8: in the drawer's widget tab the edit toggle, drag reorder, reconfigure, remove and scroll lock. */
	@Test
	public void widgetTabEditsReordersRemovesAndLocks() throws Exception {
		List<Integer> freed = freedIds();
		ServiceController<SlideLauncherProService> service = TestHost.startService(new Intent()
				.putExtra(AppFlags.extraFromShortcut, true).putExtra(AppFlags.extraSlideIndex, 2));
		TestHost.frames(60);
		View drawer = null;
		for (View w : TestHost.windows())
			if (w.findViewById(R.id.launchMenuWidget) != null) drawer = ((ViewGroup) w).getChildAt(0);
		View bar = drawer.findViewById(R.id.menuBottom);
		bar.findViewById(R.id.launchMenuWidget).performClick();
		// the refusing licence empties the tab (GateTest); let it land before adding, which refills it
		TestHost.idle();
		Thread.sleep(200);
		TestHost.idle();

		AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
		provider.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
		provider.minHeight = 80;
		ServiceMethod binder = ServiceMethod.Stub.asInterface(service.get().onBind(new Intent(SlideLauncherProService.class.getName())));
		for (int id = 7; id <= 8; id++) {
			shadowOf(AppWidgetManager.getInstance(TestHost.context())).addBoundWidget(id, provider);
			binder.addWidget(id, 120, 80);
			TestHost.idle();
			AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
			((android.widget.CheckBox) add.findViewById(R.id.widgetAutoCheckBox)).setChecked(false);
			((EditText) add.findViewById(R.id.widgetHeightEditText)).setText("100");
			add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			TestHost.idle();
		}
		TestHost.frames(10);
		ViewGroup lay = (ViewGroup) drawer.findViewById(R.id.widgetLinearLayout);
		assertEquals(2, lay.getChildCount());

		// the edit toggle shows each widget's delete and settings buttons
		touch(bar.findViewById(R.id.menuBtn4), MotionEvent.ACTION_DOWN, 1, 1);
		touch(bar.findViewById(R.id.menuBtn4), MotionEvent.ACTION_UP, 1, 1);
		for (int i = 0; i < 4; i++)
			assertEquals(View.VISIBLE, lay.getChildAt(i / 2).findViewById(i % 2 == 0 ? R.id.widgetDeleteImageButton : R.id.widgetSettingsImageButton).getVisibility());

		// drag the second widget (beside its buttons) onto the first: it moves up, the stored positions follow
		Rect from = new Rect(), to = new Rect();
		lay.getChildAt(1).getGlobalVisibleRect(from);
		lay.getChildAt(0).getGlobalVisibleRect(to);
		touch(drawer, MotionEvent.ACTION_DOWN, from.left + 10, from.centerY());
		touch(drawer, MotionEvent.ACTION_UP, to.left + 10, to.centerY());
		assertEquals(8, AppRegistry.getWidgetList().get(0).appWidgetId);
		assertEquals("[8, 7]", ids("SELECT app_widget_id FROM Widgets ORDER BY position"));

		// the settings button opens the dialog with the widget's values; OK stores the changes
		lay.getChildAt(1).findViewById(R.id.widgetSettingsImageButton).performClick();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		EditText height = (EditText) settings.findViewById(R.id.widgetHeightEditText);
		assertEquals("100", height.getText().toString());
		height.setText("150");
		((EditText) settings.findViewById(R.id.widgetTopPaddingEditText)).setText("4");
		((EditText) settings.findViewById(R.id.widgetBottomPaddingEditText)).setText("6");
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
		assertEquals("[150, 4, 6]", ids("SELECT app_height_custom, top_padding, bottom_padding FROM Widgets WHERE app_widget_id = 7"));
		// Cancel there keeps the placed widget's id (none is freed before the delete below)
		lay.getChildAt(1).findViewById(R.id.widgetSettingsImageButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// the delete button removes the row, frees the id and drops the widget from the drawer
		lay.getChildAt(0).findViewById(R.id.widgetDeleteImageButton).performClick();
		TestHost.idle();
		assertEquals("[7]", ids("SELECT app_widget_id FROM Widgets"));
		assertEquals("[8]", freed.toString());
		assertEquals(1, lay.getChildCount());

		// the lock button stops the widgets' scrolling and frees it again
		android.widget.ScrollView scroll = (android.widget.ScrollView) lay.getParent();
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		for (boolean locked : new boolean[] {true, false}) {
			touch(bar.findViewById(R.id.menuBtn3), MotionEvent.ACTION_DOWN, 1, 1);
			touch(bar.findViewById(R.id.menuBtn3), MotionEvent.ACTION_UP, 1, 1);
			assertEquals(!locked, scroll.onTouchEvent(down));
		}
	}

	/** The values of a query over Widgets, row by row. */
	private static String ids(String sql) {
		Cursor c = new WidgetStore(TestHost.context()).database.rawQuery(sql, null);
		List<Integer> found = new ArrayList<Integer>();
		while (c.moveToNext()) for (int i = 0; i < c.getColumnCount(); i++) found.add(c.getInt(i));
		c.close();
		return found.toString();
	}
}
