/*
 * Fills the manual screen with sample launcher content. It queries launcher activities and puts
 * the first result's icon and label on five sample rows; row 4 gets a remove button and row 5 a
 * running indicator. It then builds one adapter with a single empty group and attaches it to three
 * disabled DraggableExpandableListViews. The six widget sections are hidden unless flavor one
 * applies or FeatureGate is enabled.
 */
package jp.selmelor.slidelauncherpro.drawer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.util.DensityUtils;
import jp.selmelor.slide.activity.ManualActivity;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.adapter.ExpandableAppAdapter;
import jp.selmelor.slidelauncherpro.feature.FeatureGate;
import jp.selmelor.slidelauncherpro.component.DraggableExpandableListView;
import jp.selmelor.slidelauncherpro.data.OptionItem;

public final class ManualPopulator extends jp.selmelor.slide.drawer.ManualContent {
    @Override
    public final void populate(Activity manual) {

        PackageManager packageManager = manual.getPackageManager();
        Intent query = new Intent(Intent.ACTION_MAIN, null);
        query.addCategory(Intent.CATEGORY_LAUNCHER);

        // The first launcher activity found supplies the icon and label for every sample row.
        // Index 0 is read directly, so the query must return at least one activity.
        ResolveInfo sheet = packageManager.queryIntentActivities(query, 0).get(0);
        ManualActivity manualActivity = (ManualActivity) manual;

        LinearLayout layout;

        ImageView imageView;
        TextView textView;
        // Rows app_list1 to app_list5 are looked up by name at run time. Each must exist in the
        // layout, because the result is used without a null check.
        for (int i = 1; i <= 5; i++) {
            Resources resources = manual.getResources();
            layout = (LinearLayout) manualActivity.findViewById(resources.getIdentifier("app_list" + i, "id", manual.getPackageName()));
            imageView = (ImageView) layout.findViewById(R.id.appImageView);
            textView = (TextView) layout.findViewById(R.id.appTextView);

            imageView.setImageDrawable(sheet.loadIcon(packageManager));
            textView.setText(sheet.loadLabel(packageManager).toString());

            if (i == 4) {
                ImageButton button = (ImageButton) layout.findViewById(R.id.appDeleteImageButton);
                button.setVisibility(View.VISIBLE);
                button.setImageResource(R.drawable.ic_action_remove);
                // The remove button is shown but can't be clicked.
                button.setClickable(false);
            }
            if (i == 5) {
                layout.findViewById(R.id.appRunningLayout).setVisibility(View.VISIBLE);
            }
        }

        ArrayList<OptionItem> list = new ArrayList<>();
        // One child map per group: here a single empty LinkedHashMap for the single group.
        ArrayList _children = new ArrayList<>();
        // The group has an empty first argument and the group label from resources.
        list.add(new OptionItem("", manual.getString(R.string.txt_group)));
        _children.add(new LinkedHashMap<String, String>());

        ExpandableAppAdapter adapter = new ExpandableAppAdapter(manual, new int[]{R.layout.app_listview}, new int[]{R.id.appTextView, R.id.appImageView, R.id.appDeleteImageButton},
                list, _children, false);

        // The three lists share one adapter; each is added to manualListviewLinearLayout1 to 3,
        // found by name like the rows above.
        for (int i = 1; i <= 3; i++) {

            DraggableExpandableListView expandableListView = new DraggableExpandableListView(manual);
            expandableListView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? DensityUtils.dpToPx(manual, 40) : ViewGroup.LayoutParams.WRAP_CONTENT));
            expandableListView.setEnabled(false);
            expandableListView.setAdapter(adapter);
            LinearLayout linearLayout = (LinearLayout) manualActivity.findViewById(manual.getResources().getIdentifier("manualListviewLinearLayout" + i, "id", manual.getPackageName()));
            linearLayout.addView(expandableListView);
        }

        // The widget sections stay visible only when isFlavorOne or FeatureGate.isEnabled is true;
        // otherwise all six are hidden.
        if (!DeviceChecks.isFlavorOne() && !FeatureGate.isEnabled()) {
            manualActivity.findViewById(R.id.manualWidgetLayout1).setVisibility(View.GONE);
            manualActivity.findViewById(R.id.manualWidgetLayout2).setVisibility(View.GONE);
            manualActivity.findViewById(R.id.manualWidgetLayout3).setVisibility(View.GONE);
            manualActivity.findViewById(R.id.manualWidgetLayout4).setVisibility(View.GONE);
            manualActivity.findViewById(R.id.manualWidgetLayout5).setVisibility(View.GONE);
            manualActivity.findViewById(R.id.manualWidgetLayout6).setVisibility(View.GONE);
        }
    }
}
