/*
 * Drives shortcut creation end to end under Robolectric. pick runs ShortcutSelectionActivity
 * through the activity picker and the shortcut creator's results, rows reads back the Apps table,
 * and tapChild clicks entries of the drawer's favourites list and collects what each tap started.
 * The single test binds the running service so the selection activity's saves reach it. It then
 * stores a web shortcut, a call shortcut that waits for CALL_PHONE, and an app, and restarts the
 * service before tapping each entry in order. setUp clears the database helper's singleton before
 * every test, so each test opens the database for its own application.
 */
package jp.selmelor.slidelauncherpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jp.selmelor.TestHost;
import jp.selmelor.slidelauncherpro.component.DraggableExpandableListView;
import jp.selmelor.slidelauncherpro.database.DatabaseHelper;
import jp.selmelor.slidelauncherpro.drawer.AppRegistry;

/** Shortcuts through ShortcutSelectionActivity and the service binder; taps on stored entries (issue 7 part 2). */
@RunWith(RobolectricTestRunner.class)
public class ShortcutGroupTest {

	@Before
	public void setUp() throws Exception {
		// The static instance field is reset by reflection; without this, a helper built for an
		// earlier test's application would be handed out again.
		java.lang.reflect.Field f = DatabaseHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/**
	 * The cast is needed because shadowOf on an Application exposes the started-activity queue and
	 * the bind-service registration used below.
	 */
	static Application app() {
		return (Application) TestHost.context();
	}

	/** Runs the picker and the creator of ShortcutSelectionActivity; returns the activity after the creator's result. */
	static ShortcutSelectionActivity pick(Intent shortcut) {
		ShortcutSelectionActivity a = Robolectric.buildActivity(ShortcutSelectionActivity.class, new Intent().putExtra("title", "Add")).setup().get();
		TestHost.idle();
		ShadowActivity sa = shadowOf(a);
		// The first activity started for a result must be the system activity picker, with a
		// CREATE_SHORTCUT intent as its EXTRA_INTENT.
		ShadowActivity.IntentForResult picker = sa.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK_ACTIVITY, picker.intent.getAction());
		assertEquals(Intent.ACTION_CREATE_SHORTCUT, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Intent creator = new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(new ComponentName("com.example.maker", "com.example.maker.Create"));
		// Answering the picker with a creator component makes the activity start that creator for
		// a result; the next assertion checks that it targets the same component.
		sa.receiveResult(picker.intent, Activity.RESULT_OK, creator);
		ShadowActivity.IntentForResult make = sa.getNextStartedActivityForResult();
		assertEquals(creator.getComponent(), make.intent.getComponent());
		// The creator's result carries the shortcut extras under test, and the returned activity
		// lets callers check isFinishing or a permission request.
		sa.receiveResult(make.intent, Activity.RESULT_OK, shortcut);
		TestHost.idle();
		return a;
	}

	/**
	 * The query must select three columns with a blob third; each row becomes
	 * "first|second|hasBlob", for example "<intent uri>|Site|true" for a shortcut with a bitmap
	 * icon.
	 */
	static List<String> rows(String sql) {
		android.database.Cursor c = DatabaseHelper.getInstance(TestHost.context()).getReadableDatabase().rawQuery(sql, null);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) out.add(c.getString(0) + "|" + c.getString(1) + "|" + (c.getBlob(2) != null));
		c.close();
		return out;
	}

	/** Taps a child of the first group; returns the activities it started. */
	static List<Intent> tapChild(int child) {
		// Draining the queue first drops earlier launches, so the returned list holds only this
		// tap's activities.
		started();
		for (View w : TestHost.windows())
			for (DraggableExpandableListView list : TestHost.find(w, DraggableExpandableListView.class)) {
				// Expanding group 0 gives its children flat positions that can be clicked.
				list.expandGroup(0);
				list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
				// the tap hands the launch to a worker thread that posts it back
				try { Thread.sleep(300); } catch (InterruptedException e) { }
				TestHost.idle();
				return started();
			}
		// Reached only when no window holds a DraggableExpandableListView; otherwise the loop
		// returns after the first list it finds.
		fail("no favourites list");
		return null;
	}

	/** The started activities since the last call, newest last. */
	static List<Intent> started() {
		List<Intent> out = new ArrayList<Intent>();
		// Pops the shadow's queue until it yields null, so each call also empties it.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) out.add(i);
		return out;
	}

	@Test
	public void shortcutsAreAddedThroughTheServiceAndLaunched() {
		TestHost.installApp("com.example.alpha", "Alpha");
		ServiceController<SlideLauncherProService> service = TestHost.startService(new Intent());
		// Registering the started service's binder under its component makes the selection
		// activity's bindService connect to this same instance.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SlideLauncherProService.class),
				service.get().onBind(new Intent(SlideLauncherProService.class.getName())));

		// a web shortcut with a bitmap icon
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"));
		Intent result = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, web).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Site")
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertTrue(pick(result).isFinishing());
		List<String> stored = rows("SELECT package_path, shortcut_name, shortcut_icon FROM Apps ORDER BY position");
		assertEquals(1, stored.size());
		// package_path holds the web intent in toUri(0) form, and the icon column is filled
		// because a bitmap was supplied.
		assertTrue(stored.get(0), stored.get(0).startsWith(web.toUri(0) + "|") && stored.get(0).endsWith("|true"));
		assertTrue(stored.get(0).contains("Site"));
		assertEquals(1, AppRegistry.getGroupAdapter().getChildrenCount(0));
		assertTrue(AppRegistry.getGroupList().get(0).enabled);

		// a call shortcut without CALL_PHONE asks first; granted, it is stored, without the icon that its resource name does not find
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:123"));
		Intent.ShortcutIconResource gone = new Intent.ShortcutIconResource();
		gone.packageName = app().getPackageName();
		gone.resourceName = app().getPackageName() + ":drawable/gone";
		ShortcutSelectionActivity a = pick(new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, call).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum").putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, gone));
		// Before the permission is answered, the call shortcut is not stored and the table still
		// has one row.
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(1, rows("SELECT package_path, shortcut_name, shortcut_icon FROM Apps").size());
		// The grant is delivered with request code 12, and after it the row count becomes two.
		a.onRequestPermissionsResult(12, new String[] { Manifest.permission.CALL_PHONE }, new int[] { PackageManager.PERMISSION_GRANTED });
		TestHost.idle();
		assertEquals(2, rows("SELECT package_path, shortcut_name, shortcut_icon FROM Apps").size());

		// an app added to the same group
		AppRegistry.getGroupAdapter().callbacks.syncGroupExpansion((DraggableExpandableListView) null);
		// Package and class name are joined with no separator, and the later tap of child 2
		// expects com.example.alpha.Main to start.
		jp.selmelor.slidelauncherpro.drawer.ShortcutDialogs.addShortcutToGroup(AppRegistry.getGroupAdapter().callbacks, "com.example.alphacom.example.alpha.Main", null, null);

		// the drawer on the favourites tab: tap each entry
		service.destroy();
		// The service is destroyed first, and a new one is started only after both spinner
		// preferences are set to 1.
		jp.selmelor.slidelauncherpro.settings.AppPreferences.setSelectedSpinnerRight(1);
		jp.selmelor.slidelauncherpro.settings.AppPreferences.setSelectedSpinnerLeft(1);
		TestHost.startService(new Intent());
		List<Intent> s = tapChild(0);
		assertTrue(s.toString(), has(s, "http://example.com/"));
		s = tapChild(1);
		// Tapping the call shortcut starts PermissionActivity rather than the call, and its static
		// pendingIntent holds the call intent with the tel data.
		assertEquals(call.getData(), PermissionActivity.pendingIntent.getData());
		assertTrue(s.toString(), has(s, PermissionActivity.class.getName()));
		s = tapChild(2);
		assertTrue(s.toString(), has(s, "com.example.alpha.Main"));

		// the app is gone: its tap shows txt_not_found_app
		shadowOf(app().getPackageManager()).removePackage("com.example.alpha");
		// After the package is removed and the registry reloaded, the stored entry stays at child
		// 2, and its tap shows a toast instead of launching.
		AppRegistry.loadApps(app());
		tapChild(2);
		assertEquals(app().getString(R.string.txt_not_found_app), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Matches either an intent's data string (the web shortcut) or its component's class name (an
	 * app or PermissionActivity launch).
	 */
	static boolean has(List<Intent> intents, String dataOrClass) {
		for (Intent i : intents)
			if (dataOrClass.equals(i.getDataString()) || (i.getComponent() != null && i.getComponent().getClassName().equals(dataOrClass))) return true;
		return false;
	}
}
