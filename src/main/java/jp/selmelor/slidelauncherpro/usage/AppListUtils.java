/*
 * Turns app and process lists into rows of maps for list adapters, and queries the launchable
 * activities. Each row map uses the keys in ROW_FIELDS, which pair by index with the view ids in
 * ROW_VIEW_IDS or APP_VIEW_IDS.
 */
package jp.selmelor.slidelauncherpro.usage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.drawer.AppRegistry;
import jp.selmelor.slidelauncherpro.data.AppShortcut;
import jp.selmelor.slidelauncherpro.data.ItemInfo;

public final class AppListUtils {
    public final static String[] ROW_FIELDS = {"app_image", "app_name"};
    public final static int[] ROW_VIEW_IDS = {android.R.id.text1, android.R.id.text1};
    public final static int[] APP_VIEW_IDS = {R.id.appImageView, R.id.appTextView};

    public static List<Map<String, ?>> toAppMaps(List<AppShortcut> apps) {
        List<Map<String, ?>> map = new ArrayList<>();
        for (AppShortcut app : apps) {
            Map<String, ?> m = new HashMap<>();
            ((Map<String, Object>) m).put("app_image", app.icon);
            ((Map<String, String>) m).put("app_name", app.title);
            map.add(m);
        }
        return map;
    }

    /**
     * Returns the activities that match ACTION_MAIN with CATEGORY_LAUNCHER, which are the entries
     * a launcher lists.
     */
    public static List<ResolveInfo> queryLauncherActivities(PackageManager pm) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return pm.queryIntentActivities(launchIntent, 0);
    }

    public static List<Map<String, ?>> toProcessMaps(List<ItemInfo> processes) {
        List<Map<String, ?>> map = new ArrayList<>();
        for (ItemInfo process : processes) {
            Map<String, ?> m = new HashMap<>();
            ((Map<String, Object>) m).put("app_image", AppRegistry.getActivityMap().get(process.packageName).icon);
            ((Map<String, String>) m).put("app_name", process.label);
            map.add(m);
        }
        return map;
    }
}
