/*
 * Keeps the launcher's shared in-memory data in static collections: launcher activities for the
 * app drawer, running or recent apps, user groups of apps, and home widgets. Each collection is
 * bound to an adapter built over the same list, so changes reach the screen after
 * notifyDataSetChanged. loadApps builds the activity maps and hidden uids first;
 * refreshRunningApps matches running packages against those maps, so it adds rows only for apps
 * that loadApps already found. Group and widget edits write to GroupAppStore or WidgetStore first
 * and change the in-memory lists only when the write succeeds. Launch and kill helpers all go
 * through the AppSettings context.
 */
package jp.selmelor.slidelauncherpro.drawer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.selmelor.base.data.DialogParams;
import jp.selmelor.base.data.SystemInfo;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.util.BitmapUtils;
import jp.selmelor.base.process.ProcessList;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.slidelauncherpro.PermissionActivity;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.adapter.AppEntryAdapter;
import jp.selmelor.slidelauncherpro.adapter.AppSearchAdapter;
import jp.selmelor.slidelauncherpro.adapter.ExpandableAppAdapter;
import jp.selmelor.slidelauncherpro.data.AppShortcut;
import jp.selmelor.slidelauncherpro.data.App;
import jp.selmelor.slidelauncherpro.data.ItemInfo;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.data.BroadcastActions;
import jp.selmelor.slidelauncherpro.data.OptionItem;
import jp.selmelor.slidelauncherpro.data.WidgetInfo;
import jp.selmelor.slidelauncherpro.database.GroupAppStore;
import jp.selmelor.slidelauncherpro.database.WidgetStore;
import jp.selmelor.slidelauncherpro.settings.AppPreferences;
import jp.selmelor.slidelauncherpro.usage.AppLabelComparator;
import jp.selmelor.slidelauncherpro.usage.AppPrimaryComparator;
import jp.selmelor.slidelauncherpro.usage.AppSecondaryComparator;
import jp.selmelor.slidelauncherpro.usage.DescendingLongComparator;
import jp.selmelor.slidelauncherpro.usage.RowComparator;
import jp.selmelor.slidelauncherpro.usage.RowValueComparator;

/**
 * 提供執行中程式與應用程式抽屜的資料儲存集中管理與相關操作的工具類別。
 */
public class AppRegistry {
    protected static String selectedPackage;
    /**
     * Maps a process name to its pid. refreshRunningApps fills it below Android N, and only while
     * memory or CPU usage display is on. Being a TreeMap, it iterates in process-name order.
     */
    private final static Map<String, Integer> processPids = new TreeMap<String, Integer>();
    /**
     * Keyed by pid and kept in ascending pid order by the TreeMap. This class only clears nothing
     * here and hands the map out through getCpuUsages.
     */
    private final static Map<Integer, String> cpuUsages = new TreeMap<Integer, String>();
    /**
     * Visible launcher activities in query order. Each item's position equals its index, and its
     * packageName field holds the joined package-plus-activity key.
     */
    protected static final List<ItemInfo> appList = new ArrayList<ItemInfo>();
    /**
     * Holds the same items as appList, reordered by sortApps. appAdapter shows this list, so
     * appList keeps the original query order.
     */
    protected static final List<ItemInfo> sortedAppList = new ArrayList<ItemInfo>();
    /**
     * 執行中程式的識別碼與 UID 集合。
     */
    protected static final Map<String, Integer> processUids = new HashMap<String, Integer>();
    /**
     * Each row is {package name, activity name, running flag, order value, uid}. The uid is an
     * Integer that may be null when the package was not found among running processes.
     */
    protected static final List<Object[]> shortcutRows = new ArrayList<Object[]>();
    /**
     * 已安裝程式的捷徑資料集合。
     */
    protected static final Map<String, AppShortcut> activityMap = new HashMap<String, AppShortcut>();
    /**
     * Maps a package to its launcher activity names in query order, hidden ones included. When a
     * running package's first declared activity is not a launcher entry, the first name here is
     * used for its row instead.
     */
    protected static final Map<String, List<String>> packageActivities = new HashMap<String, List<String>>();

    /**
     * Built during class initialisation, so App.getAppContext() must already return a context when
     * AppRegistry is first touched. It renders sortedAppList directly.
     */
    protected static final AppSearchAdapter appAdapter = new AppSearchAdapter(App.getAppContext(), sortedAppList);
    /**
     * Renders shortcutRows directly. sortShortcuts notifies it after reordering the rows.
     */
    protected static final AppEntryAdapter shortcutAdapter = new AppEntryAdapter(App.getAppContext(), shortcutRows);

    /**
     * 群組的資料集合。
     */
    protected final static ArrayList<OptionItem> groupList = new ArrayList<OptionItem>();

    /**
     * 各群組內程式的識別碼集合。
     *
     * @see #groupList
     */
    protected final static ArrayList<Map<String, Object[]>> groupApps = new ArrayList<Map<String, Object[]>>();

    /**
     * Group headers come from groupList and children from groupApps. The two lists are matched by
     * index, so entry i of groupApps belongs to group i.
     */
    protected static final ExpandableAppAdapter groupAdapter = new ExpandableAppAdapter(App.getAppContext(),
            new int[] { R.layout.app_listview }, new int[] { R.id.appTextView, R.id.appImageView, R.id.appDeleteImageButton, R.id.appRunningLayout, R.id.appCpuMemoryUsageTextView, R.id.appNetworkUsageTextView, R.id.appColorLayout },
            groupList, groupApps, true);

    /**
     * Kept in stored position order. removeWidget and swapWidgets rewrite the stored positions
     * from the list order.
     */
    protected final static ArrayList<WidgetInfo> widgetList = new ArrayList<WidgetInfo>();

    /**
     * Uids of apps that have at least one hidden launcher activity. Running-app rows check it so
     * that every process with that uid stays out of the list.
     */
    protected final static Set<Integer> hiddenUids = new HashSet<Integer>();

    /**
     * 取得應用程式抽屜、群組、執行中程式與桌面小工具各區域項目數量的最大值。
     *
     * @return 前述的數量。
     */
    public static int maxItemCount() {
        // Compares the drawer, all groups together, the running rows and the widgets. For example,
        // sizes 40, 12, 7 and 3 give 40.
        final int[] ints = new int[] { appList.size(), totalGroupAppCount(), shortcutRows.size(),  widgetList.size() };
        int result = ints[0];
        for (int i = 1; i < ints.length; i++) result = Math.max(result, ints[i]);
        return result;
    }

    /**
     * 取得所有群組內的程式數量。
     *
     * @return 前述的程式數量。
     */
    public static int totalGroupAppCount() {
        int result = 0;
        // Adds up the child counts of every group. Three groups holding 2, 0 and 5 apps give 7.
        for (Map<String, Object[]> m : groupApps) result += m.size();
        return result;
    }

    /**
     * 取得執行中程式的行程名稱與行程識別號對照表。
     *
     * @return 前述的對照表。
     */
    public static Map<String, Integer> getProcessPids() {
        // Returns the live map itself, so anything a caller changes is what refreshRunningApps
        // later clears and refills.
        return processPids;
    }

    /**
     * 取得行程識別號與CPU使用率對照表。
     *
     * @return 前述的對照表。
     */
    public static Map<Integer, String> getCpuUsages() {
        return cpuUsages;
    }

    /**
     * 取得應用程式抽屜區的資料介面卡。
     *
     * @return 前述的介面卡。
     */
    public static AppSearchAdapter getAppAdapter() {
        return appAdapter;
    }

    /**
     * 取得執行中程式區的資料介面卡。
     *
     * @return 前述的介面卡。
     */
    public static AppEntryAdapter getShortcutAdapter() {
        return shortcutAdapter;
    }

    /**
     * 取得內建程式資料集合。
     *
     * @return 前述的資料集合。
     */
    public static List<ItemInfo> getAppList() {
        // Returns the live list, not a copy. Reordering it would break the position-equals-index
        // rule that loadApps sets up.
        return appList;
    }

    /**
     * 取得排序後的內建程式資料集合。
     *
     * @return 前述的資料集合。
     */
    public static List<ItemInfo> getSortedAppList() {
        return sortedAppList;
    }

    /**
     * 取得執行中程式的資料集合。
     *
     * @return 前述的資料集合。
     */
    public static List<Object[]> getShortcutRows() {
        // Returns the list that shortcutAdapter displays. Callers that change it must notify the
        // adapter themselves.
        return shortcutRows;
    }

    /**
     * 取得執行中程式的封包名稱與 UID 對照表。
     *
     * @return 前述的對照表。
     */
    public static Map<String, Integer> getProcessUids() {
        return processUids;
    }

    /**
     * 取得已安裝程式的捷徑資料對照表。
     *
     * @return 前述的對照表。
     */
    public static Map<String, AppShortcut> getActivityMap() {
        return activityMap;
    }

    /**
     * 取得群組（箱）的資料介面卡。
     *
     * @return 前述的介面卡。
     */
    public static ExpandableAppAdapter getGroupAdapter() {
        return groupAdapter;
    }

    /**
     * 取得群組的資料集合。
     *
     * @return 前述的資料集合。
     */
    public static ArrayList<OptionItem> getGroupList() {
        return groupList;
    }

    /**
     * 取得桌面小工具的資料集合。
     *
     * @return 前述的資料集合。
     */
    public static ArrayList<WidgetInfo> getWidgetList() {
        return widgetList;
    }

    /**
     * 確認指定的程式元件是否為隱藏項目。
     *
     * @param key 前述的封包名稱與類別路徑字串。
     * @return 當為隱藏項目時，將傳回真值。
     */
    private static boolean isHidden(String key) {
        // A null exclusionApps set means nothing is hidden.
        return AppSettings.getSettings().exclusionApps != null && AppSettings.getSettings().exclusionApps.contains(key);
    }

    /**
     * Rebuilds the drawer from the package manager's launcher activities. Hidden activities still
     * go into activityMap and packageActivities, but not into appList. The resulting list is then
     * copied and sorted using the saved drawer sort.
     */
    public static void loadApps(Context context) {
        final PackageManager pm = context.getPackageManager();

        List<ResolveInfo> myAppList;
        // Asks for every MAIN/LAUNCHER activity in one query. If that query throws, the catch
        // block rebuilds the same kind of list one package at a time and may show a warning.
        try {
            // create intent for apps
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            myAppList = pm.queryIntentActivities(mainIntent, 0);
        } catch (Exception ex) {
            final List<ResolveInfo> result = new ArrayList<ResolveInfo>();
            // Fallback path: resolves each installed package's launch intent separately. Packages
            // without a launch intent add nothing, and a package can add several ResolveInfo
            // entries.
            for (PackageInfo packageInfo : pm.getInstalledPackages(PackageManager.GET_META_DATA)) {
                final Intent intent = pm.getLaunchIntentForPackage(packageInfo.packageName);
                if (intent != null) for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) result.add(resolveInfo);
            }

            // show warning dialog
            if (!AppPreferences.isNotShowTransactionTooLarge()) {
                // The dialog appears only while the user has not ticked its "don't show again"
                // box. Its view is built from R.layout.dialog_warning, and the warning text and
                // checkbox are found inside it.
                final DialogParams builder = new DialogParams(AppSettings.getContext());
                builder.setTitle(R.string.dialog_title_check);
                builder.setCustomView(R.layout.dialog_warning);

                LinearLayout layout = (LinearLayout) builder.contentView;
                ((TextView) layout.findViewById(R.id.warningTextView)).setText(R.string.dialog_message_transaction_too_large_exception_app);
                final CheckBox cb = (CheckBox) layout.findViewById(R.id.warningCheckBox);
                cb.setText(R.string.dialog_checkbox_not_show_again);

                builder.windowType = AppSettings.getSettings().slideForeground ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

                // The positive button gets the checkbox, so the listener can read the user's
                // choice when the dialog is confirmed.
                builder.setPositiveButton(new NotShowTransactionListener(cb));
                DialogHelper.createDialog(builder);
            }

            // Whether the dialog is shown or not, the rest of the method works on the list
            // assembled one package at a time.
            myAppList = result;
        }
        // When the query returns null, nothing is cleared and the previously loaded data stays in
        // place.
        if (myAppList != null) {
            // All four structures are rebuilt together. Later lookups rely on activityMap,
            // packageActivities and hiddenUids describing the same query.
            appList.clear();
            activityMap.clear();
            packageActivities.clear();
            hiddenUids.clear();
            // id advances only for entries that are not hidden, so ItemInfo.position runs 0..n-1 over
            // the visible apps in query order.
            for (int i = 0, id = 0; i < myAppList.size(); i++) {
                ResolveInfo resolve = myAppList.get(i);

                // create data object
                AppShortcut app = new AppShortcut();
                app.icon = resolve.loadIcon(pm);
                app.title = resolve.loadLabel(pm).toString();
                app.packageName = resolve.activityInfo.applicationInfo.packageName;
                app.className = resolve.activityInfo.name;

                // Keys are package name and activity name joined with no separator. isHidden,
                // ItemInfo.packageName and the running-app lookups all build keys the same way.
                activityMap.put(resolve.activityInfo.applicationInfo.packageName + resolve.activityInfo.name, app);
                // Collects every launcher activity under its package, in the order the query
                // returned them.
                if (packageActivities.containsKey(resolve.activityInfo.applicationInfo.packageName)) {
                    packageActivities.get(resolve.activityInfo.applicationInfo.packageName).add(resolve.activityInfo.name);
                } else {
                    final List<String> list = new ArrayList<String>();
                    list.add(resolve.activityInfo.name);
                    packageActivities.put(resolve.activityInfo.applicationInfo.packageName, list);
                }

                // Hidden activities stay in both maps, so running-app rows can still resolve them.
                // Their uid is recorded so other processes of that app are hidden too.
                if (isHidden(resolve.activityInfo.applicationInfo.packageName + resolve.activityInfo.name)) {
                    hiddenUids.add(resolve.activityInfo.applicationInfo.uid);
                    continue;
                }

                // The timestamp is the last-modified time of the app's public APK path.
                // File.lastModified returns 0 when the file cannot be read.
                File file = new File(resolve.activityInfo.applicationInfo.publicSourceDir);

                ItemInfo item = new ItemInfo();
                item.position = id++;
                item.label = app.title;
                item.packageName = resolve.activityInfo.applicationInfo.packageName + resolve.activityInfo.name;
                item.timestamp = file.lastModified();
                appList.add(item);
            }
            // The sorted copy is refreshed from appList on every load. sortApps then notifies
            // appAdapter.
            sortedAppList.clear();
            sortedAppList.addAll(appList);
            sortApps(AppPreferences.getApplicationSort());

            AppSettings.setHiddenApps(AppSettings.getSettings().exclusionApps);
        }
    }

    /**
     * 重新整理在背景執行中程式。
     *
     * @param context           應用程式環境資料。
     * @param pkg               選取的封包名稱。
     * @param resort            是否於載入後依設定重新排序。
     * @param launcherCallbacks 載入完成時通知的回呼。
     * @see #loadApps(Context)
     */
    @SuppressLint("NewApi")
    public static void refreshRunningApps(Context context, String pkg, boolean resort, final LauncherCallbacks launcherCallbacks) {
        // Holds packages already handled by the fallback branch, so a package whose first activity
        // is not a launcher entry gets at most one row that way.
        final Set<String> checked = new HashSet<String>();
        // Packages seen running that have not yet been listed. Each listing pass removes the names
        // it handles, and listRecentAll adds rows for whatever is left.
        final Set<String> packageNames = new HashSet<String>();
        final PackageManager pm = context.getPackageManager();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Used only by the branch for API 22 and older. Later branches read ProcessList, or
        // nothing at all.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        processUids.clear();
        processPids.clear();
        // API 22 and below, except release "5.1.1", read ActivityManager processes. "5.1.1" and
        // API 23 to 24-minus-one use ProcessList. From N on, no processes are collected, so
        // processUids and packageNames stay empty.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && !"5.1.1".equals(Build.VERSION.RELEASE)) {
            boolean warned = false;
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Strips any ":suffix" from a process name. For example, "com.example:remote"
                // becomes "com.example", so all processes of a package share one key.
                final int indexOfColon = process.processName.indexOf(":");
                final String packageName = indexOfColon == -1 ? process.processName : process.processName.substring(0, indexOfColon);
                // warned makes the selected-package callback fire at most once per refresh, even when
                // the package has several processes.
                if (pkg != null && pkg.equals(packageName) && !warned) {
                    ShortcutDialogs.showTaskKillWarning();
                    warned = true;
                }

                // A package with several processes writes its uid once per process. The last one
                // written is what stays.
                processUids.put(packageName, process.uid);
                packageNames.add(packageName);
                // Pids are only collected when memory or CPU usage display is enabled.
                if (AppSettings.getSettings().appMemoryUsage || AppSettings.getSettings().appCpuUsage) processPids.put(process.processName, process.pid);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            boolean warned = false;
            // ProcessList names are used as package names as they are, with no colon trimming.
            for (ProcessList.ProcessInfo process : ProcessList.getRunningProcesses()) {
                if (pkg != null && pkg.equals(process.name) && !warned) {
                    ShortcutDialogs.showTaskKillWarning();
                    warned = true;
                }
                processUids.put(process.name, process.uid);
                packageNames.add(process.name);
                if (AppSettings.getSettings().appMemoryUsage || AppSettings.getSettings().appCpuUsage) processPids.put(process.name, process.pid);
            }
        }
        // Rows are cleared on every refresh, including on N and later where no process data was
        // gathered.
        shortcutRows.clear();

        // count becomes element 3 of each row and grows with each row added, so it records the
        // order in which rows were found.
        int count = 0;
        // Lollipop and later build rows either from processUids or from usage stats. Older
        // releases use the recent-task list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (SystemInfo.hasProcessAccess()) {
                for (Map.Entry<String, Integer> processUid : processUids.entrySet()) {
                    try {
                        // Removing the name marks the package as already listed, so the
                        // listRecentAll pass below does not add it again. This also happens
                        // for packages that are skipped.
                        packageNames.remove(processUid.getKey());
                        // The package's first declared activity is tried as the key. Unknown
                        // packages throw NameNotFoundException and are skipped by the catch below.
                        PackageInfo p = pm.getPackageInfo(processUid.getKey(), PackageManager.GET_ACTIVITIES);
                        // A package with no activities is skipped. Its name has already left
                        // packageNames, so listRecentAll will not add it either.
                        if (p.activities == null || p.activities.length == 0) continue;
                        if (!isHidden(processUid.getKey() + p.activities[0].name) && !hiddenUids.contains(processUid.getValue())) {
                            // Uses the exact activity row when it is a loaded launcher activity.
                            // Otherwise it falls back, once per package, to the package's first
                            // launcher activity.
                            if (activityMap.containsKey(processUid.getKey() + p.activities[0].name)) {
                                shortcutRows.add(new Object[] { processUid.getKey(), p.activities[0].name, processUid.getValue() != null, count, processUid.getValue() });
                                count++;
                            } else if (packageActivities.containsKey(processUid.getKey()) && !checked.contains(processUid.getKey())) {
                                shortcutRows.add(new Object[] { processUid.getKey(), packageActivities.get(processUid.getKey()).get(0), processUid.getValue() != null, count, processUid.getValue() });
                                count++;
                            }
                            checked.add(processUid.getKey());
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.toString();
                    }
                }
            } else {
                // Looks at usage stats from the last 10 minutes: 10 × 60 × 1000 = 600000 ms before
                // now.
                final UsageStatsManager usageStatsManager = (UsageStatsManager) AppSettings.getContext().getSystemService(Context.USAGE_STATS_SERVICE);
                final long time = System.currentTimeMillis();
                final List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 10 * 60 * 1000, time);
                if (stats != null) {
                    // The stats are keyed by last-used time and ordered with
                    // DescendingLongComparator. Stats that the comparator reports as equal
                    // collapse to one entry, and the later one replaces the earlier.
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>(new DescendingLongComparator());
                    for (UsageStats usageStats : stats) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (!mySortedMap.isEmpty()) {
                        for (Map.Entry<Long, UsageStats> entry : mySortedMap.entrySet()) {
                            // uid is null when the package is not in processUids, which is always
                            // the case on N and later. Element 2 of the row, uid != null, then
                            // marks the row as not running.
                            Integer uid = processUids.get(entry.getValue().getPackageName());
                            try {
                                packageNames.remove(entry.getValue().getPackageName());
                                PackageInfo p = pm.getPackageInfo(entry.getValue().getPackageName(), PackageManager.GET_ACTIVITIES);
                                if (p.activities == null || p.activities.length == 0) continue;
                                if (!isHidden(entry.getValue().getPackageName() + p.activities[0].name) && !hiddenUids.contains(uid)) {
                                    if (activityMap.containsKey(entry.getValue().getPackageName() + p.activities[0].name)) {
                                        shortcutRows.add(new Object[] { entry.getValue().getPackageName(), p.activities[0].name, uid != null, count, uid });
                                        count++;
                                    } else if (packageActivities.containsKey(entry.getValue().getPackageName()) && !checked.contains(entry.getValue().getPackageName())) {
                                        shortcutRows.add(new Object[] { entry.getValue().getPackageName(), packageActivities.get(entry.getValue().getPackageName()).get(0), uid != null, count, uid });
                                        count++;
                                    }
                                    checked.add(entry.getValue().getPackageName());
                                }
                            } catch (Exception ex) {
                                ex.toString();
                            }
                        }
                    }
                }
            }
        } else {
            // Goes through every recent task with flags 0. Each task's base intent component
            // becomes a row candidate.
            for (ActivityManager.RecentTaskInfo recentTask : am.getRecentTasks(Integer.MAX_VALUE, 0)) {
                try {
                    // A task whose component can no longer be resolved throws
                    // NameNotFoundException and is skipped.
                    ActivityInfo activityInfo = pm.getActivityInfo(recentTask.baseIntent.getComponent(), 0);
                    packageNames.remove(activityInfo.applicationInfo.packageName);
                    Integer uid = processUids.get(activityInfo.applicationInfo.packageName);
                    // A row is hidden if its activity key is hidden, or if either the app's own
                    // uid or its running process uid is in hiddenUids.
                    if (isHidden(activityInfo.applicationInfo.packageName + activityInfo.name) || hiddenUids.contains(activityInfo.applicationInfo.uid) || hiddenUids.contains(uid)) continue;
                    if (activityMap.get(activityInfo.applicationInfo.packageName + activityInfo.name) != null) {
                        shortcutRows.add(new Object[] { activityInfo.applicationInfo.packageName, activityInfo.name, uid != null, count, uid });
                        count++;
                    } else if (packageActivities.containsKey(activityInfo.applicationInfo.packageName) && !checked.contains(activityInfo.applicationInfo.packageName)) {
                        shortcutRows.add(new Object[] { activityInfo.applicationInfo.packageName, packageActivities.get(activityInfo.applicationInfo.packageName).get(0), uid != null, count, uid });
                        count++;
                    }
                    checked.add(activityInfo.applicationInfo.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.toString();
                }
            }
        }

        // 加入尚未列出的其餘執行中程式，同一封包的元件共用一個順序值
        if (AppSettings.getSettings().listRecentAll) {
            // Adds the running packages no pass has listed yet, with one row per launcher
            // activity. On N and later packageNames is empty, so this adds nothing.
            for (String s : packageNames) {
                if (packageActivities.containsKey(s)) {
                    for (String activity : packageActivities.get(s)) {
                        // Every name in packageNames was put into processUids in the same loop, so
                        // this unboxing always finds a value.
                        final int uid = processUids.get(s);
                        if (!isHidden(s + activity) && !hiddenUids.contains(uid)) {
                            shortcutRows.add(new Object[] { s, activity, true, count, uid });
                        }
                    }
                    // count moves on once per package, so all activities of one package share the
                    // same order value. It moves on even when every activity of the package was
                    // hidden.
                    count++;
                }
            }
        }

        // Listeners are told before sorting. Rows are sorted only when resort is set, and
        // sortShortcuts notifies the adapter itself.
        launcherCallbacks.updateNavigationCounts();
        if (resort) sortShortcuts(AppPreferences.getRecentSort());
    }

    /**
     * 自資料庫載入群組及各群組內的程式。
     *
     * @param context 應用程式環境資料。
     */
    public static void loadGroups(Context context) {
        {
            // Both lists are cleared first. If a query fails, they stay empty or partly filled,
            // and groupApps may end up shorter than groupList.
            AppRegistry.groupList.clear();
            AppRegistry.groupApps.clear();


            // Each block opens its own store and releases it in its own finally clause.
            GroupAppStore db = new GroupAppStore(context);
            final ArrayList<OptionItem> groupList = AppRegistry.groupList;
            Cursor cursor = null;
            try {
                // The stored opened state is used only when listGroupStateSave is on; otherwise every
                // group loads closed (0).
                cursor = db.database.rawQuery("SELECT id, name, opened, group_color FROM Groups ORDER BY position ASC", null);
                // For an empty result, isAfterLast is already true, so the loop adds nothing.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // The first argument is the group id, used below as group.key to look up the
                    // group's apps. A saved group with listGroupStateSave off therefore always
                    // loads closed.
                    groupList.add(new OptionItem(cursor.getString(0), cursor.getString(1), AppSettings.getSettings().listGroupStateSave ? cursor.getInt(2) : 0, cursor.getInt(3)));
                    cursor.moveToNext();
                }
            } catch (SQLException ex) {
                ex.toString();
            } finally {
                db.releaseDatabase();
                if (cursor != null) cursor.close();
            }
        }

        {
            GroupAppStore db = new GroupAppStore(context);
            final ArrayList<OptionItem> groupList = AppRegistry.groupList;
            final ArrayList<Map<String, Object[]>> groupApps = AppRegistry.groupApps;
            Cursor c = null;
            try {
                for (OptionItem group : groupList) {
                    // The LinkedHashMap keeps apps in stored position order, and removeApp relies
                    // on that when it indexes into keySet. Keys are app row ids.
                    Map<String, Object[]> map = Collections.synchronizedMap(new LinkedHashMap<String, Object[]>());
                    c = db.database.rawQuery("SELECT id, package_path, shortcut_name, shortcut_icon, name FROM Apps WHERE group_id = ? ORDER BY position ASC", new String[] { group.key });
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        // Each value is {package_path, shortcut_name, icon blob, name}. The blob
                        // may be null.
                        map.put(c.getString(0), new Object[] { c.getString(1), c.getString(2), c.getBlob(3), c.getString(4) });
                        c.moveToNext();
                    }
                    c.close();
                    // Maps are added in groupList order, which keeps the index match that
                    // groupAdapter and removeApp depend on.
                    groupApps.add(map);
                }
            } catch (SQLException ex) {
                ex.toString();
            } finally {
                db.releaseDatabase();
                if (c != null) c.close();
            }
        }
    }

    /**
     * Replaces widgetList with every stored widget row, in position order. Each row is turned into
     * a WidgetInfo by WidgetStore.fromCursor.
     */
    public static void loadWidgets(Context context) {
        widgetList.clear();


        WidgetStore db = new WidgetStore(context);
        final ArrayList<WidgetInfo> list = widgetList;
        Cursor c = null;
        try {
            c = db.database.rawQuery("SELECT * FROM Widgets ORDER BY position ASC", null);
            c.moveToFirst();
            while (!c.isAfterLast()) {
                list.add(WidgetStore.fromCursor(c));
                c.moveToNext();
            }
        } catch (SQLException ex) {
            ex.toString();
        } finally {
            db.releaseDatabase();
            if (c != null) c.close();
        }
    }

    /**
     * Stores the new widget at position widgetList.size(), so it goes to the end. A null insert
     * result leaves the list and views unchanged. Otherwise the list grows, the widget views are
     * rebuilt, and widget mode is switched off.
     */
    public static void addWidget(LauncherCallbacks callbacks, int appWidgetId, int appWidth, boolean wrapHeight, int appHeight, int appHeightCustom, boolean closeSlide, int topPadding, int bottomPadding) {
        WidgetInfo info = new WidgetStore(AppSettings.getContext())
                .insertWidget(appWidgetId, appWidth, wrapHeight, appHeight, appHeightCustom, closeSlide, widgetList.size(), topPadding, bottomPadding);

        if (info == null) return;

        widgetList.add(info);
        callbacks.buildWidgetViews();
        callbacks.setWidgetMode(false);
    }

    /**
     * Gets the shortcut icon from the bitmap extra, or failing that from a resource in another
     * package. It stores the icon as PNG bytes, or null when neither gives one. Then it hands both
     * intent URIs to the group dialog.
     */
    public static void addShortcut(LauncherCallbacks callbacks, Intent shortcut) {
        Parcelable extra = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Bitmap icon;
        if (extra != null && extra instanceof Bitmap) {
            icon = BitmapUtils.drawableToBitmap(new BitmapDrawable(AppSettings.getContext().getResources(), (Bitmap) extra));
        } else {
            extra = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (extra != null && extra instanceof Intent.ShortcutIconResource) {
                try {
                    final Intent.ShortcutIconResource iconResource = ((Intent.ShortcutIconResource) extra);
                    final Resources resources = AppSettings.getContext().getPackageManager().getResourcesForApplication(iconResource.packageName);
                    if (resources != null) {
                        // getIdentifier gets the full resource name with null type and package. It
                        // returns 0 when nothing matches, getDrawable(0) then throws
                        // Resources.NotFoundException, and the catch leaves the icon null.
                        final int id = resources.getIdentifier(iconResource.resourceName, null, null);
                        icon = BitmapUtils.drawableToBitmap(resources.getDrawable(id));
                    } else icon = null;
                } catch (PackageManager.NameNotFoundException | Resources.NotFoundException nameNotFoundException) {
                    nameNotFoundException.toString();
                    icon = null;
                }
            } else icon = null;
        }
        final byte[] iconData;
        if (icon != null) {
            iconData = BitmapUtils.bitmapToPngBytes(icon);
        } else iconData = null;
        // The first URI is the target intent from EXTRA_SHORTCUT_INTENT. The second is the whole
        // shortcut request intent, serialised with toUri(0).
        ShortcutDialogs.addShortcutToGroup(callbacks, ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).toUri(0), shortcut.toUri(0), iconData);
    }

    /**
     * 依據指定的排序方式，以便重設應用程式抽屜內所有程式的順序。
     *
     * @param sort 排序方式的常數。
     * @see AppPreferences#getApplicationSort()
     * @see #sortShortcuts(int)
     */
    public static void sortApps(int sort) {
        // Codes go in pairs: 0/1 use AppPrimaryComparator, 2/3 use AppLabelComparator, and 4/5 use
        // AppSecondaryComparator, with the even code passing 1 and the odd code passing -1. For
        // example, 3 sorts by label with -1. Any other code leaves the order unchanged but still
        // notifies the adapter.
        switch (sort) {
            case 0:
                Collections.sort(sortedAppList, new AppPrimaryComparator(1));
                break;
            case 1:
                Collections.sort(sortedAppList, new AppPrimaryComparator(-1));
                break;
            case 2:
                Collections.sort(sortedAppList, new AppLabelComparator(1));
                break;
            case 3:
                Collections.sort(sortedAppList, new AppLabelComparator(-1));
                break;
            case 4:
                Collections.sort(sortedAppList, new AppSecondaryComparator(1));
                break;
            case 5:
                Collections.sort(sortedAppList, new AppSecondaryComparator(-1));
                break;
        }

        appAdapter.notifyDataSetChanged();
    }

    /**
     * 依據指定的排序方式，以便重設執行中程式區內所有程式的順序。
     *
     * @param sort 排序方式的常數。
     * @see AppPreferences#getRecentSort()
     * @see RowComparator
     * @see RowValueComparator
     * @see #sortApps(int)
     */
    public static void sortShortcuts(int sort) {
        // 0/1 use RowComparator and 2/3 use RowValueComparator, with 1 for the even code and -1
        // for the odd one. Only shortcutRows is reordered, and other codes only notify.
        switch (sort) {
            case 0:
                Collections.sort(shortcutRows, new RowComparator(1));
                break;
            case 1:
                Collections.sort(shortcutRows, new RowComparator(-1));
                break;
            case 2:
                Collections.sort(shortcutRows, new RowValueComparator(1));
                break;
            case 3:
                Collections.sort(shortcutRows, new RowValueComparator(-1));
                break;
        }

        shortcutAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a short toast through the AppSettings context. Both launch helpers call it when an
     * intent cannot be built or started.
     */
    public static void showAppNotFound() {
        Toast.makeText(AppSettings.getContext(),
                AppSettings.getContext().getString(R.string.txt_not_found_app),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * position must be a valid groupList index. The in-memory opened flag changes only when the
     * database update reports success.
     */
    public static void setGroupOpened(int position, boolean value) {
        GroupAppStore db = new GroupAppStore(AppSettings.getContext());
        if (db.updateGroupOpened(groupList.get(position).key, value))
            groupList.get(position).enabled = value;
    }

    /**
     * Writes the current iteration order of each group's app map as stored positions. When both
     * indexes are the same, the group is written only once.
     */
    public static void swapGroups(int firstPosition, int secondPosition) {
        GroupAppStore db = new GroupAppStore(AppSettings.getContext());
        db.updateAppPositions(groupApps.get(firstPosition), groupList.get(firstPosition).key);
        if (firstPosition != secondPosition) {
            db = new GroupAppStore(AppSettings.getContext());
            db.updateAppPositions(groupApps.get(secondPosition), groupList.get(secondPosition).key);
        }
    }

    /**
     * ids[0] is the group index and ids[1] the child index into that group's key order. After a
     * successful delete, the entry is removed, the adapter is notified, and the remaining apps get
     * new positions.
     */
    public static void removeApp(int[] ids) {
        final String key = (String) groupApps.get(ids[0]).keySet().toArray()[ids[1]];
        GroupAppStore db = new GroupAppStore(AppSettings.getContext());
        if (db.deleteApp(key)) {
            groupApps.get(ids[0]).remove(key);
            groupAdapter.notifyDataSetChanged();

            db = new GroupAppStore(AppSettings.getContext());
            db.updateAppPositions(groupApps.get(ids[0]), groupList.get(ids[0]).key);
        }
    }

    /**
     * Shows or hides the delete and settings buttons on every widget whose host view exists.
     * Widgets without a view are skipped.
     */
    public static void setWidgetButtonsVisible(boolean visible) {
        for (WidgetInfo widgetInfo : widgetList)
            if (widgetInfo.hostView != null) {
                widgetInfo.hostView.findViewById(R.id.widgetDeleteImageButton).setVisibility(visible ? View.VISIBLE : View.GONE);
                widgetInfo.hostView.findViewById(R.id.widgetSettingsImageButton).setVisibility(visible ? View.VISIBLE : View.GONE);
            }
    }

    /**
     * Finds the widget by its database id. If none matches, nothing happens. After a successful
     * delete, its app widget id is released from the host, the list entry is removed, stored
     * positions are renumbered, and widget mode is switched off.
     */
    public static void removeWidget(LauncherCallbacks callbacks, int widgetId) {
        int x = 0;
        boolean found = false;
        for (WidgetInfo widgetInfo : widgetList) {
            if (widgetInfo.id == widgetId) {
                found = true;
                break;
            }
            x++;
        }
        if (!found) return;

        WidgetStore db = new WidgetStore(AppSettings.getContext());
        if (db.deleteWidget(widgetList.get(x).id)) {
            callbacks.getAppWidgetHost().deleteAppWidgetId(widgetList.get(x).appWidgetId);
            widgetList.remove(x);

            db = new WidgetStore(AppSettings.getContext());
            db.updateWidgetPositions(widgetList);

            callbacks.setWidgetMode(false);
        }
    }

    /**
     * Widget ids come from the tag on each view's delete button. This is a move, not a swap. For
     * [A,B,C], dragging A onto C gives p1=0 and p2=2, and removing then inserting at 2 yields
     * [B,C,A]. Dragging C onto A yields [C,A,B].
     */
    public static void swapWidgets(LauncherCallbacks callbacks, RelativeLayout dragged, RelativeLayout target) {
        int draggedId = (Integer) dragged.findViewById(R.id.widgetDeleteImageButton).getTag();
        int targetId = (Integer) target.findViewById(R.id.widgetDeleteImageButton).getTag();
        if (draggedId == targetId) return;

        int x = 0;
        int p1 = -1;
        int p2 = -1;
        for (WidgetInfo widgetInfo : widgetList) {
            if (widgetInfo.id == draggedId) p1 = x;
            if (widgetInfo.id == targetId) p2 = x;
            x++;
        }
        if (p1 == -1 || p2 == -1) return;

        WidgetInfo moved = widgetList.get(p1);
        widgetList.remove(p1);
        widgetList.add(p2, moved);

        callbacks.setWidgetMode(false);

        WidgetStore db = new WidgetStore(AppSettings.getContext());
        db.updateWidgetPositions(widgetList);
    }

    /**
     * Opens the settings dialog for the first widget with the given id, passing its current
     * values. An unknown id does nothing.
     */
    public static void reconfigureWidget(LauncherCallbacks callbacks, int widgetId) {
        for (WidgetInfo widgetInfo : widgetList)
            if (widgetInfo.id == widgetId) {
                ShortcutDialogs.showWidgetSettings(callbacks, widgetInfo, widgetInfo.appWidgetId, widgetInfo.appWidth, widgetInfo.appHeight, widgetInfo.appHeightCustom, widgetInfo.wrapHeight, widgetInfo.closeSlide, widgetInfo.topPadding, widgetInfo.bottomPadding);
                return;
            }
    }

    /**
     * 點擊後，啟動指定的程式。可啟動的程式是有代表性的單一程序。
     *
     * @param packageName 程式封包名稱字串。
     * @param name        程式元件名稱字串。
     */
    public static void launchComponent(String packageName, String name) {
        // Starts the exact component as a launcher entry in a new task, resetting that task if
        // needed. Any failure to start it shows the not-found toast.
        ComponentName componentName = new ComponentName(packageName, name);

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AppSettings.getContext().startActivity(intent);
        } catch (Exception ex) {
            ex.toString();
            showAppNotFound();
        }
    }

    /**
     * Parses a stored intent URI and starts it with CLEAR_TOP and NEW_TASK. A URI that does not
     * parse shows the not-found toast.
     */
    public static void launchIntentUri(String uri) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(uri, 0);
        } catch (URISyntaxException e) {
            e.toString();
        }
        if (intent == null) {
            showAppNotFound();
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // 撥號需要 CALL_PHONE 權限，未取得時先轉至權限要求畫面
        if (Intent.ACTION_CALL.equals(intent.getAction()) && !PermissionUtils.hasPermission(AppSettings.getContext(), Manifest.permission.CALL_PHONE)) {
            // For a call intent without CALL_PHONE permission, it sends a local PERMISSION_REQUEST
            // broadcast and parks the real intent in PermissionActivity.pendingIntent. It then
            // opens PermissionActivity instead of placing the call.
            LocalBroadcastManager.getInstance(AppSettings.getContext()).sendBroadcast(new Intent(BroadcastActions.PERMISSION_REQUEST));
            PermissionActivity.pendingIntent = intent;
            intent = new Intent(AppSettings.getContext(), PermissionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            AppSettings.getContext().startActivity(intent);
            return;
        }
        try {
            AppSettings.getContext().startActivity(intent);
        } catch (Exception ex) {
            ex.toString();
            showAppNotFound();
        }
    }

    /**
     * Below N it kills every package in processUids. From N on, processUids is empty, so it kills
     * the package of each running-app row instead. A worker thread then posts a refresh 100 ms
     * later, which re-sorts rows and passes no selected package.
     */
    public static void refreshAll(final LauncherCallbacks launcherCallbacks) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) for (Map.Entry<String, Integer> packageNameAndUserId : processUids.entrySet()) killProcess(packageNameAndUserId.getKey());
        else for (Object[] objects : shortcutRows) killProcess((String) objects[0]);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread only posts the refresh. It then runs on AppSettings's handler
                // after 100 ms.
                AppSettings.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshRunningApps(AppSettings.getContext(), null, true, launcherCallbacks);
                    }
                }, 100);
            }
        }).start();
    }

    /**
     * 停止指定的程式。指定為自己時，將不執行任何操作。
     *
     * @param packageName 目標程式封包名稱字串。
     */
    public static void killProcess(String packageName) {
        // The launcher's own package is never killed. Other packages go to
        // ActivityManager.killBackgroundProcesses, which acts only on background processes.
        if (packageName.equals(AppSettings.getContext().getPackageName())) return;
        ActivityManager am = (ActivityManager) AppSettings.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
    }
}
