/*
 * Binds each row of a list of Object[] entries to the app_listview layout. Elements 0 and 1 are
 * joined into one string key for the activity map in AppRegistry, which supplies the title and
 * icon. Element 4 and element 0 go to UsageViewBinder to fill the usage views. Each row view is
 * inflated once and then reused through an ItemViewHolder stored as its tag. The icon size is
 * reapplied from AppSettings on every bind.
 */
package jp.selmelor.slidelauncherpro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import jp.selmelor.base.util.DensityUtils;
import jp.selmelor.slide.component.AutoResizeTextView;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.data.AppShortcut;
import jp.selmelor.slidelauncherpro.data.ItemViewHolder;
import jp.selmelor.slidelauncherpro.drawer.AppRegistry;
import jp.selmelor.slidelauncherpro.usage.UsageViewBinder;

public final class AppEntryAdapter extends ArrayAdapter<Object[]> {

	/**
	 * Overwritten on every getView call, so it only ever refers to the holder of the row bound
	 * most recently.
	 */
	private ItemViewHolder holder;

	private final LayoutInflater inflater;

	public AppEntryAdapter(Context context, List<Object[]> objects) {
		super(context, 0, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object[] item = getItem(position);

		// The key is item[0] followed directly by item[1]. A key with no entry gives null, which
		// selects the unknown-app branch below.
		AppShortcut shortcut = AppRegistry.getActivityMap().get((String)item[0] + (String)item[1]);

		// A recycled view is reused only when it carries a holder tag; otherwise a fresh row is
		// inflated and its holder attached.
		if ( convertView != null && convertView.getTag() != null ) {
			holder = (ItemViewHolder) convertView.getTag();
		}
		else {
			convertView = inflater.inflate(R.layout.app_listview, parent, false);
			holder = new ItemViewHolder();
			holder.iconView = (ImageView)convertView.findViewById(R.id.appImageView);
			holder.titleView = (AutoResizeTextView)convertView.findViewById(R.id.appTextView);
			// A font size of 0 keeps the size defined in the layout.
			if(AppSettings.getSettings().appFontSize!=0)holder.titleView.setTextSize(AppSettings.getSettings().appFontSize);
			holder.titleView.setTextColor(AppSettings.getSettings().fontColor);
			holder.container = convertView.findViewById(R.id.appRunningLayout);
			holder.subtitleView = (AutoResizeTextView)convertView.findViewById(R.id.appCpuMemoryUsageTextView);
			holder.summaryView = (AutoResizeTextView)convertView.findViewById(R.id.appNetworkUsageTextView);
			convertView.setTag(holder);
		}
		// Width and height are set on every bind, not only at inflation, so a changed icon-size
		// setting also reaches recycled rows; the setting is in dp and converted to pixels.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.iconView.getLayoutParams();
		params.width=DensityUtils.dpToPx(getContext(), AppSettings.getSettings().appIconSize);
		params.height= DensityUtils.dpToPx(getContext(), AppSettings.getSettings().appIconSize);
		holder.titleView.autoResize();
		if ( shortcut != null ) {
			holder.titleView.setText(shortcut.title);
			holder.iconView.setImageDrawable(shortcut.icon);
		}
		else {
			holder.titleView.setText(getContext().getString(R.string.txt_unknown_app));
			// Clearing the icon keeps a recycled row from showing the previous app's image.
			holder.iconView.setImageDrawable(null);
		}
		// item[4] must be an Integer, or this cast throws.
		UsageViewBinder.bindUsageForId((Integer)item[4], holder, (String)item[0]);
		return convertView;
	}
}
