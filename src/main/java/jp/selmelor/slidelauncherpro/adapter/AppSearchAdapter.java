/*
 * Shows ItemInfo entries as app rows and provides a Filter for live search. performFiltering keeps
 * every entry of AppRegistry.getAppList whose lowercased toString contains the lowercased query.
 * publishResults copies that result into AppRegistry.getSortedAppList and notifies observers. The
 * query is stored in the static searchText, which getView reads to highlight matching parts of
 * each label. Row views are reused through an ItemViewHolder tag, as in the other app adapters.
 */
package jp.selmelor.slidelauncherpro.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.selmelor.base.util.DensityUtils;
import jp.selmelor.slide.component.AutoResizeTextView;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.data.AppShortcut;
import jp.selmelor.slidelauncherpro.data.ItemInfo;
import jp.selmelor.slidelauncherpro.data.ItemViewHolder;
import jp.selmelor.slidelauncherpro.drawer.AppRegistry;
import jp.selmelor.slidelauncherpro.usage.UsageViewBinder;

public final class AppSearchAdapter extends ArrayAdapter<ItemInfo> implements Filterable  {

	/**
	 * Static, so one value is shared by every instance. It is written by performFiltering and read
	 * by getView. A null or empty value means no highlighting.
	 */
	private static CharSequence searchText;

	/**
	 * The constructor sets this to true, so new rows take the font colour from the settings.
	 */
	private boolean coloredText=false;

	private LayoutInflater inflater;

	private ItemViewHolder holder;

	public AppSearchAdapter(Context context,List<ItemInfo> item) {
		super(context, 0, item);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		coloredText=true;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemInfo item = getItem(position);
		if ( convertView != null && convertView.getTag() != null ) {
			holder = (ItemViewHolder) convertView.getTag();
		}
		else {
			convertView = inflater.inflate(R.layout.app_listview, parent,false);
			holder = new ItemViewHolder();
			holder.iconView = (ImageView)convertView.findViewById(R.id.appImageView);
			holder.titleView = (AutoResizeTextView)convertView.findViewById(R.id.appTextView);
			if (coloredText){
				holder.titleView.setTextColor(AppSettings.getSettings().fontColor);
			}
			if(AppSettings.getSettings().appFontSize!=0)holder.titleView.setTextSize(AppSettings.getSettings().appFontSize);
			holder.container = convertView.findViewById(R.id.appRunningLayout);
			holder.subtitleView = (AutoResizeTextView)convertView.findViewById(R.id.appCpuMemoryUsageTextView);
			holder.summaryView = (AutoResizeTextView)convertView.findViewById(R.id.appNetworkUsageTextView);
			convertView.setTag(holder);
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.iconView.getLayoutParams();
		params.width= DensityUtils.dpToPx(getContext() , AppSettings.getSettings().appIconSize);
		params.height=DensityUtils.dpToPx(getContext(), AppSettings.getSettings().appIconSize);
		holder.titleView.autoResize();
		// Without a query the plain label is shown; otherwise it is wrapped in a Spannable with
		// background spans.
		holder.titleView.setText(((searchText == null || searchText.toString().equals(""))? item.label
				: highlightMatches(item.label, searchText.toString())));
		// Looked up by package name alone. Only entries found in the map get an icon and usage
		// binding.
		AppShortcut shortcut=AppRegistry.getActivityMap().get(item.packageName);
		if ( shortcut != null ) {
			holder.iconView.setImageDrawable(shortcut.icon);
			UsageViewBinder.bindUsage(holder, shortcut.packageName);
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
				// The shared sorted list is cleared and refilled in place. When the query was
				// empty, results.values is the full app list itself, and its entries are copied
				// in.
				AppRegistry.getSortedAppList().clear();
				AppRegistry.getSortedAppList().addAll((List<ItemInfo>) results.values);
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results=new FilterResults();
				// The raw constraint is stored before lowercasing; highlightMatches lowercases it
				// again on its own.
				searchText = constraint;
				List<ItemInfo> filtered = new ArrayList<ItemInfo>();
				// A null or zero-length constraint returns every app, with count equal to the app
				// list size.
				if (constraint != null && constraint.length() != 0) {
					constraint = constraint.toString().toLowerCase(Locale.getDefault());
					for (int i = 0; i < AppRegistry.getAppList().size(); i++) {
						ItemInfo info = AppRegistry.getAppList().get(i);
						// A substring test after lowercasing both sides. For example, the query
						// "Cam" becomes "cam" and matches an entry whose toString is "Camera".
						if (info.toString().toLowerCase(Locale.getDefault()).indexOf(constraint.toString()) != -1) {
							filtered.add(info);
						}
					}
					results.count = filtered.size();
					results.values = filtered;
				} else {
					results.count = AppRegistry.getAppList().size();
					results.values = AppRegistry.getAppList();
				}
				return results;
			}
		};
	}

	// Highlights every occurrence of the search word in the name, ignoring case
	private CharSequence highlightMatches(CharSequence name , String word){
		if(word == null || word.equals(""))return name;
		final String source=word.toLowerCase(Locale.getDefault());
		final String target=name.toString().toLowerCase(Locale.getDefault());
		// Matching runs on a lowercased copy, but spans are set on the original name. Math.min
		// below keeps span bounds inside the name if lowercasing changed the length.
		int pos = target.indexOf(source);
		if (pos >= 0) {
			final Spannable spn = new SpannableString(name);
			// Example: name "Photo Photos" and word "photo" give spans 0–5 and 6–11, then indexOf
			// returns -1 and the loop ends.
			while (pos >= 0) {
				int begin = Math.min(pos, name.length());
				int end = Math.min(begin + source.length(), name.length());
				spn.setSpan(new BackgroundColorSpan(0xE07ECCE8), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The next search starts at the end of the current match, so matches never
				// overlap: "aa" in "aaa" highlights only 0–2.
				pos = target.indexOf(source, end);
			}
			return spn;
		}
		return name;
	}

}
