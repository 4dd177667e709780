/*
 * Tests the favourites groups in two ways. One test writes a group and an app through
 * GroupAppStore and checks that AppRegistry.loadGroups reads them back. The other drives the
 * drawer's dialogs and long presses, running a service under Robolectric, to create, fill,
 * reorder, rename, collapse, drag and delete groups, and after each step it queries the SQLite
 * tables directly. The latest, item and ok helpers idle the main looper before reading or clicking
 * the newest AlertDialog, so each step acts on the dialog that the previous step opened.
 */
package jp.selmelor.slidelauncherpro.drawer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import jp.selmelor.TestHost;
import jp.selmelor.slide.config.AppFlags;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.SlideLauncherProService;
import jp.selmelor.slidelauncherpro.component.DraggableExpandableListView;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.database.DatabaseHelper;
import jp.selmelor.slidelauncherpro.database.GroupAppStore;

/** Favourites groups (issue 7 part 1) and the store read back by loadGroups (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class GroupFavouritesTest {

	/**
	 * Stored app paths are built by joining the package and the activity class with no separator,
	 * as ALPHA + ALPHA + ".Main" below.
	 */
	static final String ALPHA = "com.example.alpha", BETA = "com.example.beta";

	@Before
	public void setUp() throws Exception {
		// the helper is a process-wide singleton: point it at this test's application
		java.lang.reflect.Field f = DatabaseHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		// The field is static, so set takes null as its target object; the next getInstance call
		// then finds no helper left over from an earlier test.
		f.set(null, null);
	}

	/**
	 * Returns one string per result row, with the columns joined by "|"; for example a group row
	 * of name, position and colour becomes "Work|1|" followed by the colour number.
	 */
	static List<String> rows(String sql) {
		Cursor c = DatabaseHelper.getInstance(TestHost.context()).getReadableDatabase().rawQuery(sql, null);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) {
			StringBuilder sb = new StringBuilder();
			// The first column gets no leading separator; a SQL NULL read through getString is
			// appended by StringBuilder as the text "null".
			for (int i = 0; i < c.getColumnCount(); i++) sb.append(i == 0 ? "" : "|").append(c.getString(i));
			out.add(sb.toString());
		}
		// The cursor is closed here because the helper's database stays open across the test.
		c.close();
		return out;
	}

	static AlertDialog latest() {
		// Dialogs opened by posted work only exist after the looper runs, so idling first makes
		// sure the newest dialog is the one the last action opened.
		TestHost.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void item(int i) {
		// Fails fast if the previous step left no dialog showing, instead of clicking a stale
		// dialog.
		assertTrue(latest().isShowing());
		shadowOf(latest()).clickOnItem(i);
		// Runs whatever the click posted, which can be the next dialog in a chain (menu, then
		// picker, then chooser).
		TestHost.idle();
	}

	static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle();
	}

	static ServiceController<SlideLauncherProService> start() {
		// The shortcut extra starts the service as the app's shortcut does; the loop then clicks
		// each favourites tab that has a click listener, in any window.
		ServiceController<SlideLauncherProService> c = TestHost.startService(new Intent().putExtra(AppFlags.extraFromShortcut, true));
		// switch the drawers to the favourites tab
		for (View w : TestHost.windows())
			for (View tab : TestHost.find(w, View.class))
				if (tab.getId() == R.id.launchMenuFavorite && tab.hasOnClickListeners()) tab.performClick();
		TestHost.idle();
		return c;
	}

	static DraggableExpandableListView groupsView() {
		for (View w : TestHost.windows())
			for (DraggableExpandableListView v : TestHost.find(w, DraggableExpandableListView.class)) return v;
		fail("no favourites list in the drawer");
		return null;
	}

	/** A button of the drawer that shows the favourites. */
	static View button(int id) {
		// Climbs from the favourites list up to its drawer root, so that the search below only
		// returns buttons of that drawer and not a same-id button elsewhere.
		View drawer = groupsView();
		while (drawer.getId() != R.id.drawer) drawer = (View) drawer.getParent();
		for (View v : TestHost.find(drawer, View.class))
			if (v.getId() == id && v.hasOnClickListeners()) return v;
		fail("no button");
		return null;
	}

	@Test
	public void storeInsertAndLoadGroupsReadBack() {
		// Starting and destroying the service first leaves the store with its default group, so
		// loadGroups below finds two groups, with Work at index 1 and an empty index 0.
		TestHost.startService(new Intent()).destroy();
		// insertGroup returns the new group's id, which is then passed as the group of insertApp.
		String group = new GroupAppStore(TestHost.context()).insertGroup("Work", "1", "255");
		String app = new GroupAppStore(TestHost.context()).insertApp(group, ALPHA + ALPHA + ".Main", null, null, "0");
		assertNotNull(app);
		AppRegistry.loadGroups(TestHost.context());
		assertEquals(2, AppRegistry.getGroupList().size());
		assertEquals("Work", AppRegistry.getGroupList().get(1).title);
		assertEquals(255, AppRegistry.getGroupList().get(1).value);
		// groupApps is indexed by group position and maps the id returned by insertApp to an array
		// whose first element is the stored path.
		assertEquals(ALPHA + ALPHA + ".Main", AppRegistry.groupApps.get(1).get(app)[0]);
		assertTrue(AppRegistry.groupApps.get(0).isEmpty());
	}

	@Test
	public void groupsAreMadeFilledEditedAndKept() {
		TestHost.installApp(ALPHA, "Alpha");
		TestHost.installApp(BETA, "Beta");
		// With this pref set, expanding and collapsing a group is written to the opened column,
		// which is checked after collapseGroup below.
		PreferenceManager.getDefaultSharedPreferences(TestHost.context()).edit().putBoolean("list_group_state_save", true).commit();
		// both drawers start on the apps tab; start() switches one to the favourites
		jp.selmelor.slidelauncherpro.settings.AppPreferences.setSelectedSpinnerRight(0);
		jp.selmelor.slidelauncherpro.settings.AppPreferences.setSelectedSpinnerLeft(0);
		ServiceController<SlideLauncherProService> service = start();
		assertNotNull(groupsView());

		// "+" > new group: name and colour
		button(R.id.menuBtn2).performClick();
		// The third entry of the "+" menu opens the group editor.
		item(2);
		AlertDialog editor = latest();
		// a dialog made while the editor shows leaves the editor's OK to the editor's own text
		jp.selmelor.base.dialog.DialogHelper.createDialog(new jp.selmelor.base.data.DialogParams(TestHost.context())).dismiss();
		((EditText) editor.findViewById(android.R.id.edit)).setText("Work");
		// OK is enabled once the name box holds text.
		assertTrue(editor.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		((android.widget.CheckBox) editor.findViewById(android.R.id.checkbox)).setChecked(true);
		((SeekBar) editor.findViewById(R.id.SeekBarRed)).setProgress(200);
		ok(editor);
		// The expected colour comes from the red bar's 200, with green and blue left at 0 and an
		// alpha of 0x96; the default group is stored as "Group|0|0".
		int color = android.graphics.Color.argb(0x96, 200, 0, 0);
		assertEquals(java.util.Arrays.asList("Group|0|0", "Work|1|" + color), rows("SELECT name, position, group_color FROM Groups ORDER BY position"));

		// "+" > add app > Beta > chooser (two groups) > Work
		button(R.id.menuBtn2).performClick();
		item(0);
		// Finds Beta's index in the registry's app list, which this picker is expected to follow
		// row for row.
		int beta = 0;
		while (!AppRegistry.getAppList().get(beta).label.equals("Beta")) beta++;
		item(beta);
		// The chooser lists both groups; index 1 is Work.
		item(1);
		// long press Alpha in the apps list > add to group > chooser > Work
		for (View w : TestHost.windows())
			for (ListView apps : TestHost.find(w, ListView.class))
				if (apps.getAdapter() == AppRegistry.getAppAdapter()) {
					int at = 0;
					while (!((jp.selmelor.slidelauncherpro.data.ItemInfo) apps.getAdapter().getItem(at)).label.equals("Alpha")) at++;
					// The apps list is the one whose adapter is the registry's app adapter, and
					// Alpha's row is found by its label.
					apps.getOnItemLongClickListener().onItemLongClick(apps, apps.getChildAt(at), at, at);
					break;
				}
		item(0);
		item(1);
		// Apps take positions in the order they were added: Beta at 0, then Alpha at 1.
		assertEquals(java.util.Arrays.asList(BETA + BETA + ".Main|1|0", ALPHA + ALPHA + ".Main|1|1"),
				rows("SELECT package_path, opened, a.position FROM Apps a JOIN Groups g ON g.id = a.group_id ORDER BY a.position"));

		// the group's long press: move Work up, then edit it
		ExpandableListView list = groupsView();
		// The long press is given Work's flat position, converted from its packed group position;
		// menu item 0 then moves Work above the default group.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), ExpandableListView.getPackedPositionForGroup(1));
		item(0);
		assertEquals(java.util.Arrays.asList("Work", "Group"), rows("SELECT name FROM Groups ORDER BY position"));

		// rename the first app of Work, then restore its default name in the dialog
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, ExpandableListView.getPackedPositionForChild(0, 0));
		item(2);
		AlertDialog rename = latest();
		((EditText) rename.findViewById(android.R.id.edit)).setText("Mine");
		ok(rename);
		assertEquals(java.util.Arrays.asList("Mine"), rows("SELECT name FROM Apps WHERE name IS NOT NULL"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, ExpandableListView.getPackedPositionForChild(0, 0));
		item(2);
		rename = latest();
		// The neutral button puts the app's default label back into the box and leaves the dialog
		// open.
		rename.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals("Beta", ((EditText) rename.findViewById(android.R.id.edit)).getText().toString());
		assertTrue(rename.isShowing());

		// collapse Work: the state is stored
		list.collapseGroup(0);
		// Collapsing Work stores 0 in its opened column; the default group is also 0.
		assertEquals(java.util.Arrays.asList("Work|0", "Group|0"), rows("SELECT name, opened FROM Groups ORDER BY position"));
		list.expandGroup(0);

		// edit mode: drag Alpha above Beta, then remove Beta with its badge
		AppSettings.setFavoriteEditMode(true);
		// Rebuilding the rows shows the edit-mode badges; measure and layout then give the
		// children real bounds, so that getChildAt and getTop work.
		AppRegistry.getGroupAdapter().notifyDataSetChanged();
		TestHost.idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 400, 1000);
		// Child 0 is the Work header, child 1 is Beta and child 2 is Alpha.
		View beta0 = list.getChildAt(1), alpha1 = list.getChildAt(2);
		list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, alpha1.getTop() + 2, 0));
		// Pressing on Alpha's row and lifting on Beta's drags Alpha above Beta, which swaps their
		// stored positions.
		list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, beta0.getTop() + 2, 0));
		assertEquals(java.util.Arrays.asList(ALPHA + ALPHA + ".Main", BETA + BETA + ".Main"), rows("SELECT package_path FROM Apps ORDER BY position"));
		// Laying out again rebinds the rows to the new order, so child 2 is now Beta and its
		// delete badge is clicked.
		list.layout(0, 0, 400, 1000);
		list.getChildAt(2).findViewById(R.id.appDeleteImageButton).performClick();
		assertEquals(java.util.Arrays.asList(ALPHA + ALPHA + ".Main"), rows("SELECT package_path FROM Apps"));
		// Edit mode is a static setting, so it is switched off before the restart.
		AppSettings.setFavoriteEditMode(false);

		// restart: everything is read back
		service.destroy();
		start();
		assertEquals("Work", AppRegistry.getGroupList().get(0).title);
		// After the restart, the colour and the enabled flag are read back from the store.
		assertEquals(color, AppRegistry.getGroupList().get(0).value);
		assertTrue(AppRegistry.getGroupList().get(0).enabled);
		assertEquals(1, AppRegistry.groupApps.get(0).size());

		// delete Work; the last group cannot be deleted
		list = groupsView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, ExpandableListView.getPackedPositionForGroup(0));
		// Menu item 3 deletes the group after the confirmation; Work's apps go with it, as the
		// next two asserts check.
		item(3);
		ok(latest());
		assertEquals(java.util.Arrays.asList("Group|0"), rows("SELECT name, position FROM Groups"));
		assertEquals(0, rows("SELECT id FROM Apps").size());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, ExpandableListView.getPackedPositionForGroup(0));
		// With only one group left, the delete item of its menu is disabled.
		assertFalse(((ListView) latest().getListView()).getAdapter().isEnabled(3));
	}
}
