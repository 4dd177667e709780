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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.selmelor.TestHost;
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
		ServiceController<SlideLauncherProService> service = TestHost.startService(new Intent());
		Intent bind = new Intent(SlideLauncherProService.class.getName());
		jp.selmelor.slidelauncherpro.interfaces.ServiceMethod.Stub.asInterface(service.get().onBind(bind)).setBounds(9, 120, 80);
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
	}
}
