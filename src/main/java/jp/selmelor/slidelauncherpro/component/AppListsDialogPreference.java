/*
 * Lets the user tick launcher activities in a dialog and stores the ticked ones as a serialized
 * HashSet of keys under this preference's key. The constructor starts a worker thread that queries
 * launcher activities and builds the shortcuts, keys and row maps, then posts them to the handler,
 * so the shared lists grow only on the handler's thread. onBindDialogView attaches the adapter and
 * re-checks rows whose key is in the stored set. onDialogClosed writes the checked keys back on
 * OK, and the neutral button stores an empty set. The code treats list row i, packageKeys index i
 * and appInfos index i as the same activity.
 */
package jp.selmelor.slidelauncherpro.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.selmelor.base.component.ThemedDialogPreference;
import jp.selmelor.base.util.DensityUtils;
import jp.selmelor.library.util.Serializer;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.data.AppShortcut;
import jp.selmelor.slidelauncherpro.usage.AppListUtils;

public class AppListsDialogPreference
        extends ThemedDialogPreference{

    /**
     * Last list view bound to the dialog, or null until the first bind; the posted loader uses it
     * to re-apply checks once the keys exist.
     */
    private ListView listView;

    /**
     * Backing list of the SimpleAdapter; it is appended to only inside the posted runnable, right
     * before notifyDataSetChanged.
     */
    private final List<Map<String, ?>> listItems = new ArrayList<>();
    /**
     * Created in the constructor, so it posts to the looper of the thread that constructs this
     * preference.
     */
    private final Handler handler = new Handler();
    private final List<AppShortcut> appInfos;
    /**
     * Key per activity: package name directly followed by activity class name, with no separator,
     * e.g. "a.b" + "a.b.Main" gives "a.ba.b.Main".
     */
    private final List<String> packageKeys;
    private final SimpleAdapter adapter;


    public AppListsDialogPreference(Context context, AttributeSet attrs){
        super(context, attrs);

        this.appInfos = new ArrayList<>();
        this.packageKeys = new ArrayList<>();

        // Icon edge in pixels for 40dp, used for both width and height of every row icon.
        final int iconSize = DensityUtils.dpToPx(getContext(), 40);
        adapter = new SimpleAdapter(context, listItems, R.layout.list_checkbox_simple_adapter,
                AppListUtils.ROW_FIELDS, AppListUtils.ROW_VIEW_IDS);
        // Handles only a Drawable bound to a CheckedTextView, showing it as the left compound
        // drawable. Returning true stops SimpleAdapter's default binding for that field even when
        // no bitmap could be made. Other fields return false and get the default binding.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String s) {
                if(view instanceof CheckedTextView && data instanceof android.graphics.drawable.Drawable) {
                    CheckedTextView ctv = (CheckedTextView) view;
                    Drawable drawable = (Drawable) data;
                    Bitmap bmp = null;
                    // A BitmapDrawable's own bitmap is reused. Any other drawable is drawn at its
                    // intrinsic size onto a new ARGB_8888 bitmap. A drawable without a positive
                    // intrinsic width and height gets no icon.
                    if (drawable instanceof BitmapDrawable) {
                        bmp = ((BitmapDrawable) drawable).getBitmap();
                    } else if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                        bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(),
                                Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bmp);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                    }
                    if (bmp != null) {
                        // Scaled to an iconSize square without keeping aspect ratio, so a 96x48
                        // icon ends up as square as a 48x48 one.
                        ctv.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getContext().getResources(), Bitmap.createScaledBitmap(bmp, iconSize, iconSize, true)), null, null, null);
                    }
                    return true;
                }
                return false;
            }
        });

        // Load the launcher activities in the background, then refresh the list on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = getContext().getPackageManager();
                AppListsDialogPreference.this.getContext();
                final List<AppShortcut> loadedApps = new ArrayList<>();
                final List<String> loadedKeys = new ArrayList<>();
                // Icons and labels are loaded here, on the worker thread, not on the UI thread.
                for (ResolveInfo info : AppListUtils.queryLauncherActivities(pm)) {
                    AppShortcut appInfo = new AppShortcut();
                    appInfo.icon = info.loadIcon(pm);
                    appInfo.title = info.loadLabel(pm).toString();
                    appInfo.packageName = info.activityInfo.applicationInfo.packageName;
                    appInfo.className = info.activityInfo.name;
                    loadedApps.add(appInfo);
                    loadedKeys.add(info.activityInfo.applicationInfo.packageName + info.activityInfo.name);
                }
                final List<Map<String, ?>> loadedItems = AppListUtils.toAppMaps(loadedApps);
                // The lists that the dialog reads change only on the UI thread. A dialog bound
                // before they were filled gets its checks again.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        appInfos.addAll(loadedApps);
                        packageKeys.addAll(loadedKeys);
                        listItems.addAll(loadedItems);
                        adapter.notifyDataSetChanged();
                        // A dialog bound while packageKeys was still empty had nothing to check;
                        // binding again now matches the stored keys against the loaded rows.
                        if (listView != null) onBindDialogView(listView);
                    }
                });
            }
        }).start();

    }

    /**
     * Attaches the shared adapter and checks each row whose key is in the stored set. A null
     * result or an empty set leaves the check states untouched. Stored keys of activities that are
     * no longer listed match no row.
     */
    protected void onBindDialogView(final View view) {
        super.onBindDialogView(view);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        SharedPreferences preferences = getSharedPreferences();
        String packedExcludeApps = preferences.getString(getKey(), null);
        Set<String> excludeApps = (HashSet<String>) Serializer.deserialize(packedExcludeApps, HashSet.class);
        if (excludeApps != null && excludeApps.size() != 0) {
            for (int i = 0; i < packageKeys.size(); i++) {
                boolean flag = excludeApps.contains(packageKeys.get(i));
                listView.setItemChecked(i, flag);
            }
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // OK before the apps are loaded keeps the stored choice
        if (positiveResult && !packageKeys.isEmpty()) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            String key = getKey();

            Set<String> excludeApps = new HashSet<>();
            SparseBooleanArray checkedItemPositions = listView
                    .getCheckedItemPositions();
            for (int i = 0; i < packageKeys.size(); i++)
                if (checkedItemPositions.get(i))
                    excludeApps.add(packageKeys.get(i));
            editor.putString(key, Serializer.serialize(excludeApps));
            // commit writes synchronously before the method returns.
            editor.commit();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Uncheck all writes an empty set at once, so the next bind finds nothing to check.
        if(which == DialogInterface.BUTTON_NEUTRAL) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(getKey(), Serializer.serialize(new HashSet<String>()));
            editor.commit();
            return;
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Adds the uncheck-all button, wired to this preference's onClick.
        builder.setNeutralButton(R.string.dialog_button_uncheck_all, this);
    }


}
