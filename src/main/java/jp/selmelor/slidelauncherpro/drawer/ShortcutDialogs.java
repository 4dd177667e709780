/*
 * Builds and shows the drawer's popup dialogs for managing favorite groups, installed apps,
 * shortcuts and widgets, and applies each choice to the group state inherited from AppRegistry.
 * groupList and groupApps are parallel lists indexed by group position, and each groupApps entry
 * maps an app id to a row of {key, intent URI, icon, custom name}. Handlers that change a group or
 * its apps also write the change through GroupAppStore and then call
 * groupAdapter.notifyDataSetChanged() so the list redraws. Most dialogs are built on the context
 * from AppSettings and given a system overlay window type: TYPE_SYSTEM_ERROR when slideForeground
 * is set, TYPE_SYSTEM_ALERT otherwise. Menu choices often lead into further dialogs, for example
 * from the app list into addShortcutToGroup, or from the detail menu into showRenameDialog.
 */
package jp.selmelor.slidelauncherpro.drawer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.DialogParams;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.ShortcutSelectionActivity;
import jp.selmelor.slidelauncherpro.adapter.EnabledItemAdapter;
import jp.selmelor.slidelauncherpro.component.DraggableExpandableListView;
import jp.selmelor.slidelauncherpro.data.AppConfig;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.data.AppShortcut;
import jp.selmelor.slidelauncherpro.data.FlaggedName;
import jp.selmelor.slidelauncherpro.data.ItemInfo;
import jp.selmelor.slidelauncherpro.data.OptionItem;
import jp.selmelor.slidelauncherpro.data.WidgetInfo;
import jp.selmelor.slidelauncherpro.database.GroupAppStore;
import jp.selmelor.slidelauncherpro.database.WidgetStore;
import jp.selmelor.slidelauncherpro.settings.AppPreferences;
import jp.selmelor.slidelauncherpro.usage.AppListUtils;
import jp.selmelor.slidelauncherpro.usage.NumberPatterns;

/**
 * Holds only static dialog builders; extending AppRegistry lets them use the shared group lists,
 * adapters and helpers such as setGroupOpened and sortApps by their bare names.
 */
public final class ShortcutDialogs extends AppRegistry {

    /**
     * ショートカットのお気に入り追加操作ダイアログを表示する
     */
    public static void showFavoriteOperations(final LauncherCallbacks launcher) {

        // A different string array is used when DeviceChecks.isBrandMatch() is true, and the
        // switch below matches on the tapped index only, so the case numbers follow whichever
        // array was loaded.
        final CharSequence[] items =
                AppSettings.getContext().getResources().getStringArray(
                        DeviceChecks.isBrandMatch() ? R.array.favorite_operation_amazon : R.array.favorite_operation);

        AlertDialog.Builder builder = new AlertDialog.Builder(AppSettings.getContext());
        builder.setTitle(AppSettings.getContext().getString(R.string.dialog_title_selection));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped entry in items, so 0 is the first label of the
                // loaded array.
                switch (which) {
                    case 0:
                        showAppListDialog(launcher, items[which].toString());
                        break;
                    case 1:
                        // When the brand check matches, this block is skipped and there is no
                        // break before case 2, so index 1 runs the new-group code below instead of
                        // opening ShortcutSelectionActivity.
                        if (!DeviceChecks.isBrandMatch()) {
                            // The broadcast and closeDrawers() run before the selection activity
                            // starts.
                            LocalBroadcastManager.getInstance(AppSettings.getContext())
                                    .sendBroadcast(new Intent(AppConfig.broadcastAction));
                            launcher.closeDrawers();
                            // FLAG_ACTIVITY_NEW_TASK is required for startActivity from a context
                            // that is not an activity, and CLEAR_TOP brings back an existing
                            // ShortcutSelectionActivity instead of stacking a second one.
                            Intent intent = new Intent(AppSettings.getContext(), ShortcutSelectionActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The tapped label is passed as the "title" extra, so the selection
                            // screen can show the same wording as the menu.
                            intent.putExtra("title", items[which]);
                            AppSettings.getContext().startActivity(intent);
                            break;
                        }
                    case 2:
                        final String title = items[which].toString();
                        // item is fixed to null here, so the editor starts empty, the colour
                        // picker starts at 0 and the OK handler always takes the insert branch.
                        final OptionItem item = null;
                        DialogParams params = new DialogParams(AppSettings.getContext());
                        params.title = title;
                        params.enableEditText(item == null ? "" : item.toString());
                        params.enterSubmits = false;
                        params.setCustomView(R.layout.dialog_edit_group);
                        // ColorPicker is bound to params.contentView, which only exists after
                        // setCustomView above, so that call must come first.
                        final ColorPicker colorPicker = new ColorPicker(params.contentView,
                                (item != null && item.isActive()) ? item.value : 0);
                        final DialogParams editParams = params;
                        editParams.windowType = AppSettings.getSettings().slideForeground ?
                                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        editParams.setPositiveButton(new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                // Name and colour are read when OK is pressed, not when the dialog
                                // opens, so the user's last edits are what gets stored.
                                String name = editParams.editor.getText().toString();
                                GroupAppStore store = new GroupAppStore(AppSettings.getContext());
                                if (item == null) {  // insert
                                    // The new group's position is the current group count, so it
                                    // is placed after all others; with 3 groups the stored
                                    // position is "3".
                                    String id = store.insertGroup(name,
                                            Integer.toString(groupList.size()),
                                            Integer.toString(colorPicker.getColor()));
                                    // A null id means the database insert did not succeed; the
                                    // in-memory lists are then left as they are so they keep
                                    // matching the store.
                                    if (id == null) return;
                                    // groupList and groupApps are grown together so index n in
                                    // both refers to the same group; the empty map is a
                                    // synchronized LinkedHashMap, so apps keep the order they were
                                    // added in.
                                    groupList.add(new OptionItem(id, name, 0,
                                            colorPicker.getColor()));
                                    groupApps.add(Collections.synchronizedMap(
                                            new LinkedHashMap<String, Object[]>()));
                                    groupAdapter.notifyDataSetChanged();
                                } else { // rename
                                    if (store.updateGroup(item.key, name,
                                            Integer.toString(colorPicker.getColor()))) {
                                        item.title = name;
                                        item.value = colorPicker.getColor();
                                        groupAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                        editParams.setNegativeButton(null);
                        DialogHelper.createDialog(editParams);
                        break;

                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog is built on the context from AppSettings, so it is shown as a system overlay
        // window; the type must be set after create() and before show().
        dialog.getWindow().setType(AppSettings.getSettings().slideForeground ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * アプリのソート変更ダイアログを表示する
     */
    public static void showSortAppsDialog() {

        final String[] items =
                AppSettings.getContext().getResources().getStringArray(
                        R.array.app_sort_operation);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(AppSettings.getContext());
        builder.setTitle(AppSettings.getContext().getString(R.string.dialog_title_sort));
        // The stored sort index is preselected; picking an entry saves it, re-sorts the app list
        // through sortApps and closes the dialog, so the saved value and the visible order change
        // together.
        builder.setSingleChoiceItems(items, AppPreferences.getApplicationSort(),
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        AppPreferences.setApplicationSort(which);
                        sortApps(which);
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(AppSettings.getSettings().slideForeground ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * 履歴のソート変更ダイアログを表示する
     */
    public static void showSortRecentDialog() {

        final String[] items =
                AppSettings.getContext().getResources().getStringArray(
                        R.array.recent_sort_operation);

        AlertDialog.Builder builder = new AlertDialog.Builder(AppSettings.getContext());
        builder.setTitle(AppSettings.getContext().getString(R.string.dialog_title_sort));
        // Same flow as the app sort dialog, but the index is saved as the recent sort and applied
        // through sortShortcuts.
        builder.setSingleChoiceItems(items, AppPreferences.getRecentSort(),
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        AppPreferences.setRecentSort(which);
                        sortShortcuts(which);
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(AppSettings.getSettings().slideForeground ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * グループ操作ダイアログを表示する
     */
    public static void showGroupOperations(final DraggableExpandableListView listView, final int groupPosition) {

        // Each menu entry is wrapped in a FlaggedName that carries whether it may be chosen at the
        // current groupPosition.
        EnabledItemAdapter adapter = new EnabledItemAdapter(AppSettings.getContext());
        final CharSequence[] items =
                AppSettings.getContext().getResources().getStringArray(R.array.group_operation);
        for (int i = 0; i < items.length; i++) {
            // disable moving past either end and deleting the only group
            boolean enabled = true;
            // Index 0 moves up, 1 moves down and 3 deletes. For example, with 3 groups and
            // groupPosition 2, entry 1 is flagged off because size - 1 equals 2; with a single
            // group, entry 3 is flagged off as well.
            if ((i == 0 && groupPosition == 0)
                    || (i == 1 && groupList.size() - 1 == groupPosition)
                    || (i == 3 && groupList.size() == 1)) {
                enabled = false;
            }
            adapter.add(new FlaggedName(items[i].toString(), enabled));
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(AppSettings.getContext());
        builder.setTitle(AppSettings.getContext().getString(R.string.dialog_title_selection));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {         // グループ上移動
                        // groupPosition - 1 is only a valid index because entry 0 is flagged off
                        // for the first group; the groupApps swap below mirrors this one so the
                        // two lists stay aligned.
                        OptionItem tmp = groupList.get(groupPosition);
                        groupList.set(groupPosition, groupList.get(groupPosition - 1));
                        groupList.set(groupPosition - 1, tmp);
                        // アプリも移動
                        Map<String, Object[]> apps = groupApps.get(groupPosition);
                        groupApps.set(groupPosition, groupApps.get(groupPosition - 1));
                        groupApps.set(groupPosition - 1, apps);
                        // DBも更新
                        new GroupAppStore(AppSettings.getContext())
                                .updateGroupPositions(groupList);
                        break;
                    }
                    case 1: {         // グループ下移動
                        // groupPosition + 1 stays in range because entry 1 is flagged off for the
                        // last group.
                        OptionItem tmp = groupList.get(groupPosition);
                        groupList.set(groupPosition, groupList.get(groupPosition + 1));
                        groupList.set(groupPosition + 1, tmp);
                        // アプリも移動
                        Map<String, Object[]> apps = groupApps.get(groupPosition);
                        groupApps.set(groupPosition, groupApps.get(groupPosition + 1));
                        groupApps.set(groupPosition + 1, apps);
                        // DBも更新
                        new GroupAppStore(AppSettings.getContext()).updateGroupPositions(groupList);

                        break;
                    }
                    case 2: {
                        final String title = items[2].toString();
                        // The editor starts with the group's current name, and the picker with its
                        // stored value when the item isActive(), otherwise 0.
                        final OptionItem item = groupList.get(groupPosition);
                        DialogParams params = new DialogParams(AppSettings.getContext());
                        params.title = title;
                        params.enableEditText(item == null ? "" : item.toString());
                        params.enterSubmits = false;
                        params.setCustomView(R.layout.dialog_edit_group);
                        final ColorPicker colorPicker = new ColorPicker(params.contentView,
                                (item != null && item.isActive()) ? item.value : 0);
                        final DialogParams editParams = params;
                        editParams.windowType = AppSettings.getSettings().slideForeground ?
                                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        editParams.setPositiveButton(new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                String name = editParams.editor.getText().toString();
                                GroupAppStore store = new GroupAppStore(AppSettings.getContext());
                                // Only a null entry in groupList leads to the insert branch; a
                                // real group is renamed in place.
                                if (item == null) {  // insert
                                    String id = store.insertGroup(name,
                                            Integer.toString(groupList.size()),
                                            Integer.toString(colorPicker.getColor()));
                                    if (id == null) return;
                                    groupList.add(new OptionItem(id, name, 0,
                                            colorPicker.getColor()));
                                    groupApps.add(Collections.synchronizedMap(
                                            new LinkedHashMap<String, Object[]>()));
                                    groupAdapter.notifyDataSetChanged();
                                } else { // rename
                                    // The in-memory title and colour change only when updateGroup
                                    // reports success, so the list never shows a name the database
                                    // did not store.
                                    if (store.updateGroup(item.key, name,
                                            Integer.toString(colorPicker.getColor()))) {
                                        item.title = name;
                                        item.value = colorPicker.getColor();
                                        groupAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                        editParams.setNegativeButton(null);
                        DialogHelper.createDialog(editParams);
                        // Returning here skips the expand/collapse refresh at the end, because
                        // nothing changes until the edit dialog's OK is pressed.
                        return;
                    }
                    case 3: {      // グループ削除
                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(AppSettings.getContext());
                        builder.setTitle(AppSettings.getContext().getString(R.string.dialog_title_check));
                        // The confirmation message names the group at groupPosition, formatted
                        // into the string resource.
                        builder.setMessage(AppSettings.getContext().getString(R.string.dialog_message_group_delete_check, groupList.get(groupPosition).toString()));
                        builder.setPositiveButton(AppSettings.getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                GroupAppStore store = new GroupAppStore(AppSettings.getContext());
                                // The database row is deleted first; only on success is the same
                                // index removed from both lists, and the positions are rewritten
                                // so the remaining groups are numbered without a gap.
                                if (store.deleteGroup(groupList.get(groupPosition).key)) {
                                    groupList.remove(groupPosition);
                                    groupApps.remove(groupPosition);
                                    groupAdapter.notifyDataSetChanged();
                                    // 変更をDBに即反映
                                    new GroupAppStore(AppSettings.getContext())
                                            .updateGroupPositions(groupList);
                                }
                            }

                        });
                        builder.setNegativeButton(AppSettings.getContext().getString(android.R.string.cancel), null);
                        AlertDialog confirmDialog = builder.create();
                        confirmDialog.getWindow().setType(AppSettings.getSettings().slideForeground
                                ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        confirmDialog.show();
                        // The confirmation dialog does its own refresh, so the shared refresh
                        // below is skipped.
                        return;
                    }
                }

                // グループの開閉状態を反映する
                groupAdapter.notifyDataSetChanged();
                // Only the move cases reach this loop; each group's enabled flag travels with it
                // in the swap, and the loop expands or collapses every index of the list view to
                // match.
                for (int i = 0; i < groupList.size(); i++) {
                    if (groupList.get(i).enabled) //open しておくべき
                        listView.expandGroup(i);
                    else
                        listView.collapseGroup(i);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(AppSettings.getSettings().slideForeground ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * インストール済みアプリのリストダイアログを表示する
     */
    public static void showAppListDialog(final LauncherCallbacks launcher, final String title) {

        // prepare the dialog
        Context context = AppSettings.getContext();
        // Before Honeycomb the rows are inflated with a light theme wrapper; addShortcutToGroup
        // applies the same version check to make its text black.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            context = new ContextThemeWrapper(context, android.R.style.Theme_Light);
        }
        // Rows come from appList through AppListUtils.toProcessMaps, and each ROW_FIELDS key is
        // bound to the view with the matching position in APP_VIEW_IDS inside
        // list_app_simple_adapter.
        SimpleAdapter simpleAdapter = new SimpleAdapter(context,
                AppListUtils.toProcessMaps(appList),
                R.layout.list_app_simple_adapter,
                AppListUtils.ROW_FIELDS,
                AppListUtils.APP_VIEW_IDS);
        simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            // Drawable values for ImageViews are set here; returning false for any other pair
            // leaves the binding to SimpleAdapter's default handling.
            public final boolean setViewValue(View view, Object data, String textRepresentation) {
                if ((view instanceof ImageView) && (data instanceof Drawable)) {
                    ImageView iv = (ImageView) view;
                    Drawable d = (Drawable) data;
                    iv.setImageDrawable(d);
                    return true;
                } else {
                    return false;
                }
            }
        });
        Context appContext = AppSettings.getContext();
        // The dialog itself uses the plain context, while the themed one above is only used to
        // inflate the list rows.
        DialogParams params = new DialogParams(appContext);
        params.title = title;
        DialogInterface.OnClickListener listener =
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // which is used directly as an index into appList, so the adapter's rows
                        // must be in the same order as appList.
                        ItemInfo item = appList.get(which);
                        // Only the package name is given as the key, with no intent URI or icon,
                        // which stores the entry as an app; showFavoriteDetailOperations treats a
                        // non-null row[1] as a shortcut instead.
                        ShortcutDialogs.addShortcutToGroup(launcher, item.packageName, null, null);
                    }
                };
        params.adapter = simpleAdapter;
        params.itemListener = listener;
        params.setNegativeButton(null);
        params.windowType = AppSettings.getSettings().slideForeground ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        DialogHelper.createDialog(params);
    }

    /**
     * ショートカットをグループに追加する
     */
    public static void addShortcutToGroup(final LauncherCallbacks launcher, final String key, final String intentUri, final byte[] icon) {

        // When there is only one group already, we don't need to show
        // the select group dialog.
        if (groupList.size() == 1) {
            GroupAppStore store = new GroupAppStore(
                    AppSettings.getContext());
            // The new app's position is the current size of group 0's map, so it goes last; a
            // group holding 4 apps gives "4".
            String appId = store.insertApp(
                    groupList.get(0).key, key, intentUri, icon,
                    Integer.toString(groupApps.get(0).size()));
            // If the insert fails, nothing in memory or on screen changes.
            if (appId == null) return;
            // Group 0 is opened so the newly added entry is visible.
            setGroupOpened(0, true);
            // The row is {key, intent URI, icon, custom name}; the name slot starts as null and is
            // filled later by showRenameDialog.
            groupApps.get(0).put(appId,
                    new Object[]{key, intentUri, icon, null});
            groupAdapter.notifyDataSetChanged();
            // The drop target is cleared and updateNavigationCounts() is called only after a successful insert.
            launcher.syncGroupExpansion(null);
            launcher.updateNavigationCounts();
            return;
        }

        final ArrayAdapter<OptionItem> adapter = new ArrayAdapter<OptionItem>(
                AppSettings.getContext(),
                android.R.layout.simple_list_item_1) {
            @Override
            public final View getView(int position, View convertView,
                                      ViewGroup parent) {
                TextView view = (TextView)
                        super.getView(position, convertView, parent);
                // Before Honeycomb the text colour is forced to black, matching the light theme
                // used for rows in showAppListDialog.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    view.setTextColor(Color.BLACK);
                }
                return view;
            }
        };

        // Groups are added in groupList order, so the tapped index is both the adapter position
        // and the index into groupApps.
        for (OptionItem groupItem : groupList) {
            adapter.add(groupItem);
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(AppSettings.getContext());
        builder.setTitle(AppSettings.getContext().getString(R.string.dialog_title_group_selection));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                // item is the group chosen in the ArrayAdapter.
                OptionItem item = adapter.getItem(which);
                GroupAppStore store = new GroupAppStore(
                        AppSettings.getContext());
                // The position is the size of the chosen group's map, so the app is appended at
                // the end of that group.
                String appId = store.insertApp(
                        item.key, key, intentUri, icon,
                        Integer.toString(groupApps.get(which).size()));
                // A failed insert leaves the lists and the open state of the groups untouched.
                if (appId == null) return;
                // With listGroupAutoClose, every other group is closed first and the target is then
                // opened, so only the target stays open.
                if (AppSettings.getSettings().listGroupAutoClose) {
                    for (int group = 0; group < groupList.size(); group++) {
                        if (which == group) continue;
                        AppRegistry.setGroupOpened(group, false);
                    }
                }
                // The chosen group is opened whether or not auto-close is enabled.
                AppRegistry.setGroupOpened(which, true);
                groupApps.get(which).put(appId,
                        new Object[]{key, intentUri, icon, null});
                groupAdapter.notifyDataSetChanged();
                launcher.syncGroupExpansion(null);
                launcher.updateNavigationCounts();
            }
        });
        // Cancel only closes the dialog, and nothing is stored.
        builder.setNegativeButton(AppSettings.getContext().getString(android.R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(AppSettings.getSettings().slideForeground ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * アプリ操作ダイアログを表示する
     */
    public static void showAppOperations(final LauncherCallbacks launcher, final String packageName, final String key) {

        final String[] items =
                AppSettings.getContext().getResources().getStringArray(R.array.app_operation);

        // When processUids has no entry for the package, only the first three entries are offered,
        // so case 3 (killProcess) can only be chosen for packages present in processUids.
        final CharSequence[] options =
                (processUids.containsKey(packageName)) ?
                        items :
                        new CharSequence[]{items[0], items[1], items[2]};

        AlertDialog.Builder builder = new AlertDialog.Builder(AppSettings.getContext());
        builder.setTitle(AppSettings.getContext().getString(R.string.dialog_title_app_operation));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @SuppressLint("InlinedApi")
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        ShortcutDialogs.addShortcutToGroup(launcher, key, null, null);
                        break;
                    case 1: {
                        // From Gingerbread on, the public ACTION_APPLICATION_DETAILS_SETTINGS with
                        // a package: URI is used; older versions address the InstalledAppDetails
                        // component directly and pass the package under "pkg" on Froyo or
                        // "com.android.settings.ApplicationPkgName" below that.
                        int apiLevel = Build.VERSION.SDK_INT;
                        Intent intent = new Intent();
                        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + packageName);
                            intent.setData(uri);
                        } else {
                            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" :
                                    "com.android.settings.ApplicationPkgName");
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings",
                                    "com.android.settings.InstalledAppDetails");
                            intent.putExtra(appPkgName, packageName);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppSettings.getContext().startActivity(intent);
                        // The drawers are closed after the settings screen is started, so they do
                        // not remain over it.
                        launcher.closeDrawers();
                        break;
                    }
                    case 2: {
                        // ACTION_DELETE with a package: URI asks the system to uninstall that
                        // package; the system shows its own confirmation.
                        Uri packageURI = Uri.fromParts("package", packageName, null);
                        Intent uninstallIntent =
                                new Intent(Intent.ACTION_DELETE, packageURI);
                        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppSettings.getContext().startActivity(uninstallIntent);
                        launcher.closeDrawers();
                        break;
                    }
                    case 3: {
                        // The process is killed first; the worker thread only posts a Runnable to
                        // AppSettings.getHandler() with a 100 ms delay, so refreshRunningApps and
                        // the adapter refresh run on the handler's thread, not on the worker.
                        killProcess(packageName);
                        // worker
                        new Thread(new Runnable() {
                            public final void run() {
                                // wait a little
                                AppSettings.getHandler().postDelayed(new Runnable() {
                                    public final void run() {
                                        // This path passes true and refreshes appAdapter, while
                                        // the favorites path passes false and refreshes
                                        // groupAdapter.
                                        refreshRunningApps(AppSettings.getContext(), packageName, true, launcher);
                                        appAdapter.notifyDataSetChanged();
                                    }
                                }, 100);
                            }
                        }).start();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(AppSettings.getSettings().slideForeground ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * お気に入り詳細操作ダイアログを表示する
     */
    public static void showFavoriteDetailOperations(final LauncherCallbacks launcher, final int[] position) {

        // position[0] is the group index and position[1] the entry within that group; the row is
        // picked by turning the map's values into an array and indexing it.
        final Object[] row = (Object[]) groupApps.get(position[0]).values()
                .toArray()[position[1]];
        // A null row ends the method before any dialog is built.
        if (row == null) return;
        // check the type of the item (app or shortcut)
        if (row[1] != null) {   // shortcut info
            String intentUri = (String) row[1];
            Intent i = null;
            try {
                // Flags 0 means the URI is parsed as a plain intent URI; its EXTRA_SHORTCUT_NAME
                // becomes the default name that the rename dialog's neutral button restores.
                i = Intent.parseUri(intentUri, 0);
                String title =
                        i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                // The key is taken from keySet() at the same index as the row; both views of the
                // same map iterate in the same order, so the key matches the row.
                showRenameDialog((String) groupApps.get(position[0]).keySet().toArray()[position[1]], row, title);
            } catch (URISyntaxException use) {
            }
            return;
        }
        // application info
        final AppShortcut shortcut = getActivityMap().get(row[0]);
        if (shortcut == null) { // Not found
            showAppNotFound();
            return;
        }

        final String[] items =
                AppSettings.getContext().getResources().getStringArray(R.array.favorite_detail_operation);

        // As in showAppOperations, the kill entry (index 3) is only offered when processUids
        // contains the package.
        final CharSequence[] options =
                (processUids.containsKey(shortcut.packageName)) ?
                        items :
                        new CharSequence[]{items[0], items[1], items[2]};

        AlertDialog.Builder builder = new AlertDialog.Builder(AppSettings.getContext());
        builder.setTitle(AppSettings.getContext().getString(R.string.dialog_title_app_operation));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @SuppressLint("InlinedApi")
            public final void onClick(DialogInterface dialog, int which) {
                // Indexes here differ from showAppOperations: 0 opens details, 1 uninstalls, 2
                // renames and 3 kills.
                switch (which) {
                    case 0: {
                        int apiLevel = Build.VERSION.SDK_INT;
                        Intent intent = new Intent();
                        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:"
                                    + shortcut.packageName);
                            intent.setData(uri);
                        } else {
                            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" :
                                    "com.android.settings.ApplicationPkgName");
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings",
                                    "com.android.settings.InstalledAppDetails");
                            intent.putExtra(appPkgName, shortcut.packageName);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppSettings.getContext().startActivity(intent);
                        launcher.closeDrawers();
                        break;
                    }
                    case 1: {
                        Uri packageURI = Uri.fromParts("package",
                                shortcut.packageName, null);
                        Intent uninstallIntent =
                                new Intent(Intent.ACTION_DELETE, packageURI);
                        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppSettings.getContext().startActivity(uninstallIntent);
                        launcher.closeDrawers();
                        break;
                    }
                    case 2: {
                        // The app's own title is passed as the default that the rename dialog's
                        // neutral button restores.
                        showRenameDialog((String) groupApps.get(position[0]).keySet().toArray()[position[1]], row, shortcut.title);
                        break;
                    }
                    case 3: {
                        killProcess(shortcut.packageName);
                        // worker
                        new Thread(new Runnable() {
                            public final void run() {
                                // wait a little
                                AppSettings.getHandler().postDelayed(new Runnable() {
                                    public final void run() {
                                        // The favorites view is refreshed through groupAdapter,
                                        // since this menu is opened from a group entry.
                                        refreshRunningApps(AppSettings.getContext(), shortcut.packageName, false, launcher);
                                        groupAdapter.notifyDataSetChanged();
                                    }
                                }, 100);
                            }
                        }).start();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(AppSettings.getSettings().slideForeground ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

    }

    /**
     * ウィジェット設定ダイアログを表示する
     */
    public static void showWidgetSettings(final LauncherCallbacks launcher,
                                          final WidgetInfo widget,
                                          final int appWidgetId,
                                          final int appWidth,
                                          final int min_height,
                                          int height,
                                          boolean autoHeight,
                                          boolean rootDismiss,
                                          int topPadding,
                                          int bottomPadding) {

        DialogParams params =
                new DialogParams(AppSettings.getContext());

        params.setTitle(R.string.dialog_title_widget_settings);

        params.setCustomView(R.layout.dialog_widget_settings);

        // The custom layout's root must be a ScrollView for this cast to work; all fields are
        // looked up inside it.
        ScrollView v = (ScrollView) params.contentView;
        final EditText heightTv = (EditText) v.findViewById(R.id.widgetHeightEditText);
        // setSelection with the text length places the cursor at the end of the prefilled number.
        heightTv.setText(Integer.toString(height));
        heightTv.setSelection(Integer.toString(height).length());
        // The height field can only be edited while automatic height is off.
        heightTv.setEnabled(!autoHeight);

        final CheckBox autoCb = (CheckBox) v.findViewById(R.id.widgetAutoCheckBox);
        autoCb.setChecked(autoHeight);

        final CheckBox closeCb = (CheckBox) v.findViewById(R.id.widgetCloseCheckBox);
        closeCb.setChecked(rootDismiss);

        final EditText topPaddingTv = (EditText) v.findViewById(R.id.widgetTopPaddingEditText);
        topPaddingTv.setText(Integer.toString(topPadding));
        topPaddingTv.setSelection(Integer.toString(topPadding).length());

        final EditText bottomPaddingTv = (EditText) v.findViewById(R.id.widgetBottomPaddingEditText);
        bottomPaddingTv.setText(Integer.toString(bottomPadding));
        bottomPaddingTv.setSelection(Integer.toString(bottomPadding).length());

        // This dialog uses TYPE_SYSTEM_ALERT only below KitKat when slideForeground is off; from
        // KitKat on it is always TYPE_SYSTEM_ERROR.
        params.windowType = (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) && !AppSettings.getSettings().slideForeground ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT :
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        DialogInterface.OnClickListener addLis;

        // A null widget means a new widget is being added through addWidget; a non-null widget is
        // edited in place. In both paths, height text that NumberPatterns.isInteger rejects falls
        // back to min_height, and rejected padding text falls back to 0.
        addLis = (widget == null ? new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                addWidget(launcher, appWidgetId, appWidth, autoCb.isChecked(), min_height, NumberPatterns.isInteger(heightTv.getText().toString()) ? Integer.parseInt(heightTv.getText().toString()) : min_height, closeCb.isChecked(),
                        NumberPatterns.isInteger(topPaddingTv.getText().toString()) ? Integer.parseInt(topPaddingTv.getText().toString()) : 0,
                        NumberPatterns.isInteger(bottomPaddingTv.getText().toString()) ? Integer.parseInt(bottomPaddingTv.getText().toString()) : 0);
            }
        }
                :
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {

                        // The widget object is changed field by field, saved with
                        // WidgetStore.updateWidget, and the widget views are then rebuilt so the
                        // new sizes show.
                        widget.appHeightCustom = NumberPatterns.isInteger(heightTv.getText().toString()) ? Integer.parseInt(heightTv.getText().toString()) : min_height;
                        widget.closeSlide = closeCb.isChecked();
                        widget.wrapHeight = autoCb.isChecked();
                        widget.topPadding = NumberPatterns.isInteger(topPaddingTv.getText().toString()) ? Integer.parseInt(topPaddingTv.getText().toString()) : 0;
                        widget.bottomPadding = NumberPatterns.isInteger(bottomPaddingTv.getText().toString()) ? Integer.parseInt(bottomPaddingTv.getText().toString()) : 0;
                        new WidgetStore(AppSettings.getContext())
                                .updateWidget(widget);
                        launcher.buildWidgetViews();
                    }
                });
        params.setPositiveButton(addLis);

        // Cancel on the add path deletes appWidgetId from the launcher's widget host.
        params.setNegativeButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (widget == null) launcher.getAppWidgetHost().deleteAppWidgetId(appWidgetId);
            }
        });

        // The dialog must exist before the listeners below are attached, because they enable or
        // disable its positive button.
        final AlertDialog dialog = DialogHelper.createDialog(params);
        // When the height field gains focus, the dialog window's soft input mode is set to always
        // hidden.
        heightTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        // Each watcher sets or clears only its own field's error, but OK is enabled only when
        // hasNoErrors finds no error on all three fields, so fixing one field does not enable OK
        // while another is still wrong.
        heightTv.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!NumberPatterns.isInteger(s.toString())) {
                    heightTv.setError(AppSettings.getContext().getString(R.string.validation_number_only));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else if (Integer.parseInt(s.toString()) < min_height) {
                    heightTv.setError(AppSettings.getContext().getString(R.string.validation_lower, min_height));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    heightTv.setError(null);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(hasNoErrors(heightTv, topPaddingTv, bottomPaddingTv));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        });

        // The padding fields are only checked for being integers; there is no lower or upper bound
        // on them.
        topPaddingTv.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!NumberPatterns.isInteger(s.toString())) {
                    topPaddingTv.setError(AppSettings.getContext().getString(R.string.validation_number_only));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    topPaddingTv.setError(null);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(hasNoErrors(heightTv, topPaddingTv, bottomPaddingTv));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        });

        bottomPaddingTv.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!NumberPatterns.isInteger(s.toString())) {
                    bottomPaddingTv.setError(AppSettings.getContext().getString(R.string.validation_number_only));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    bottomPaddingTv.setError(null);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(hasNoErrors(heightTv, topPaddingTv, bottomPaddingTv));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        });

        autoCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning automatic height on disables the field and clears its error; turning it
                // off checks the current text the same way the height watcher does, because that
                // text may have been left invalid.
                heightTv.setEnabled(!isChecked);
                if (!isChecked)
                    if (!NumberPatterns.isInteger(heightTv.getText().toString())) {
                        heightTv.setError(AppSettings.getContext().getString(R.string.validation_number_only));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        // Returning leaves OK disabled until the height text is valid again.
                        return;
                    } else if (Integer.parseInt(heightTv.getText().toString()) < min_height) {
                        heightTv.setError(AppSettings.getContext().getString(R.string.validation_lower, min_height));
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        return;
                    }
                // Reached when automatic height is on or the height is valid; OK still depends on
                // the padding fields having no errors.
                heightTv.setError(null);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(hasNoErrors(heightTv, topPaddingTv, bottomPaddingTv));

            }
        });

    }

    /**
     * タスク終了に関する警告ダイアログを表示する
     */
    public static void showTaskKillWarning() {

        // check
        if (AppPreferences.isNotShowKillFail()) return;

        // This is skipped entirely once the user has opted out.
        DialogParams params = new DialogParams(AppSettings.getContext());
        params.setTitle(R.string.dialog_title_check);
        params.setCustomView(R.layout.dialog_warning);
        LinearLayout layout = (LinearLayout) params.contentView;
        ((TextView) layout.findViewById(R.id.warningTextView)).setText(R.string.dialog_message_not_task_kill);
        final CheckBox cb = (CheckBox) layout.findViewById(R.id.warningCheckBox);
        cb.setText(R.string.dialog_checkbox_not_show_again);
        params.windowType = AppSettings.getSettings().slideForeground ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        // The opt-out is saved only when OK is pressed with the box ticked.
        params.setPositiveButton(new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                if (cb.isChecked())
                    AppPreferences.setNotShowKillFail();
            }
        });

        DialogHelper.createDialog(params);
    }

    /**
     * アプリ一括終了時の警告ダイアログを表示する
     */
    public static void showTaskKillAllWarning(final LauncherCallbacks launcher) {

        // After an opt-out, refreshAll runs at once without asking.
        if (AppPreferences.isNotShowAllKill()) {
            refreshAll(launcher);
        } else {

            DialogParams params = new DialogParams(AppSettings.getContext());
            params.setTitle(R.string.dialog_title_check);
            params.setCustomView(R.layout.dialog_warning);
            LinearLayout layout = (LinearLayout) params.contentView;
            ((TextView) layout.findViewById(R.id.warningTextView)).setText(R.string.dialog_message_task_kill_all);
            final CheckBox cb = (CheckBox) layout.findViewById(R.id.warningCheckBox);
            cb.setText(R.string.dialog_checkbox_not_show_again);
            params.windowType = AppSettings.getSettings().slideForeground ?
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            // Only the positive button runs refreshAll; the negative button closes the dialog
            // without doing anything.
            params.setPositiveButton(new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    refreshAll(launcher);
                }
            });
            params.setNegativeButton(null);

            // The opt-out is saved on dismiss, so it takes effect whichever way the dialog was
            // closed.
            params.dismissListener = new DialogInterface.OnDismissListener() {
                public final void onDismiss(DialogInterface dialog) {
                    if (cb.isChecked())
                        AppPreferences.setNotShowAllKill();
                }
            };
            DialogHelper.createDialog(params);

        }
    }

    /**
     * 名称変更ダイアログを表示する
     */
    public static void showRenameDialog(final String key, final Object[] row, final String title) {

        // params is final because the OK handler and the neutral button read params.editor after
        // the dialog is created.
        final DialogParams params = new DialogParams(AppSettings.getContext());
        params.setTitle(R.string.dialog_title_name_change);
        // The editor starts with the stored custom name in row[3] when one exists, otherwise with
        // the default title.
        params.enableEditText(row[3] == null ? title : ((String) row[3]));
        params.windowType = AppSettings.getSettings().slideForeground ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.setPositiveButton(new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                GroupAppStore store = new GroupAppStore(
                        AppSettings.getContext());
                // The name is saved through renameApp first; row[3] and the list change only when
                // the store reports success.
                if (store.renameApp(key, params.editor.getText().toString())) {
                    row[3] = params.editor.getText().toString();
                    groupAdapter.notifyDataSetChanged();
                }
            }
        });
        params.neutralTextRes = R.string.dialog_button_default;
        params.hasNeutral = true;
        params.neutralListener = null;
        params.setNegativeButton(null);
        final AlertDialog dialog = DialogHelper.createDialog(params);
        // Setting a View.OnClickListener on the neutral button replaces the dialog's own handler,
        // so pressing it refills the default title and moves the cursor to its end without closing
        // the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                .setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        // set the default
                        params.editor.setText(title);
                        params.editor.setSelection(title.length());
                    }
                });

    }

    /**
     * 使用状況アクセス警告ダイアログを表示する
     */
    public static void showUsageStatsWarning(final Context context) {

        // check
        if (AppPreferences.isNotShowUsageStats()) return;

        // Inflating with a temporary LinearLayout parent and attachToRoot false lets the root's
        // layout params resolve without attaching it anywhere.
        LinearLayout layout = (LinearLayout)
                LayoutInflater.from(context).inflate(R.layout.dialog_warning, new LinearLayout(context), false);
        // DeviceChecks.isFlavorOne() selects which app name string is placed into the message.
        String message = context.getString(R.string.dialog_message_enable_usagestats, context.getString(DeviceChecks.isFlavorOne() ? R.string.app_name_pro : R.string.app_name));
        ((TextView) layout.findViewById(R.id.warningTextView)).setText(message);
        final CheckBox cb = (CheckBox) layout.findViewById(R.id.warningCheckBox);
        cb.setText(context.getString(R.string.dialog_checkbox_not_show_again));
        // This dialog uses the caller's context and sets no window type.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_title_check));
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @SuppressLint("InlinedApi")
            public final void onClick(DialogInterface dialog, int which) {
                if (cb.isChecked())
                    AppPreferences.setNotShowUsageStats();
                try {
                    // If the usage access settings screen cannot be started, the exception is
                    // caught and a short failure notice is shown instead.
                    context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                } catch (Exception e) {
                    e.toString();
                    DialogParams params = new DialogParams(context);
                    params.setTitle(R.string.dialog_title_check);
                    params.setMessage(R.string.dialog_message_setting_failed);
                    params.setPositiveButton(null);
                    DialogHelper.createDialog(params);
                }
            }
        });
        // Cancel also saves the opt-out when ticked; closing the dialog without pressing a button
        // does not.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (cb.isChecked())
                    AppPreferences.setNotShowUsageStats();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * TransactionTooLargeExceptionについてのダイアログを表示する
     */
    public static void showTransactionTooLargeDialog() {

        DialogParams params = new DialogParams(AppSettings.getContext());

        params.setTitle(R.string.dialog_title_check);
        params.setMessage(R.string.dialog_message_transaction_too_large_exception_widget);
        // The message text size is set to 15 for this dialog.
        params.messageTextSize = 15;
        params.setPositiveButton(null);

        params.windowType = AppSettings.getSettings().slideForeground ?
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        DialogHelper.createDialog(params);
    }

    // True when none of the fields shows an error
    private static boolean hasNoErrors(TextView... fields) {
        // Returns false at the first field that shows an error, and true when none do or when no
        // fields are given.
        for (TextView field : fields)
            if (field.getError() != null)
                return false;
        return true;
    }

}
