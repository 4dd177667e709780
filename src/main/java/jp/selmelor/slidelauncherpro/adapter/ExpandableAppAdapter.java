/*
 * Drives an expandable list of OptionItem groups, each holding an ordered String-to-Object[] map
 * of children. A child's position is its index in that map's iteration order. In a child entry,
 * element 0 is an activity-map key, element 1 an optional shortcut intent URI, element 2 icon
 * bytes and element 3 an optional custom title. onItemDrop moves an entry between positions by
 * rebuilding the target map. The delete badge calls AppRegistry.removeApp and then
 * callbacks.updateNavigationCounts. Favourite edit mode in AppSettings shows the badges and hides
 * the row being dragged.
 */
package jp.selmelor.slidelauncherpro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.selmelor.base.util.BitmapUtils;
import jp.selmelor.base.util.DensityUtils;
import jp.selmelor.base.util2.ColorUtils;
import jp.selmelor.slide.component.AutoResizeTextView;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.component.DraggableExpandableListView;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.data.AppShortcut;
import jp.selmelor.slidelauncherpro.data.ItemViewHolder;
import jp.selmelor.slidelauncherpro.data.OptionItem;
import jp.selmelor.slidelauncherpro.drawer.AppRegistry;
import jp.selmelor.slidelauncherpro.drawer.LauncherCallbacks;
import jp.selmelor.slidelauncherpro.interfaces.DropListener;
import jp.selmelor.slidelauncherpro.interfaces.ServiceMarker;
import jp.selmelor.slidelauncherpro.usage.UsageViewBinder;

public final class ExpandableAppAdapter extends BaseExpandableListAdapter implements DropListener, ServiceMarker {

	private LayoutInflater inflater;

	private boolean colored = false;

	/**
	 * Indexed 0 to 6 as title, icon, badge, usage container, subtitle, summary and overlay. Of
	 * childLayoutIds only element 0 is used.
	 */
	private int[] childViewIds;

	private int[] childLayoutIds;

	@SuppressWarnings("rawtypes")
	private ArrayList<Map<String, Object[]>> children;

	private ArrayList<OptionItem> groups;

	private Context context;

	public LauncherCallbacks callbacks;

	@SuppressWarnings({ "rawtypes"})
	public ExpandableAppAdapter(Context context, int[] childLayoutIds, int[] childViewIds,
			ArrayList<OptionItem> list, ArrayList<Map<String, Object[]>> children, boolean colored) {

		inflater = LayoutInflater.from(context);
		this.childViewIds = childViewIds;
		this.childLayoutIds = childLayoutIds;
		this.groups = list;
		this.context = context;
		this.children = children;
		this.colored = colored;

	}

	@Override
	public void onItemDrop(DraggableExpandableListView listView, int[] from, int[] to,
			boolean isDropRight) {
		// from and to are {group, child}. Within the same group the source is removed first, so
		// the target index is kept. For another group it is raised by one, so the item lands after
		// the target child: a drop on child 2 inserts at index 3.
		to[1] = (from[0] == to[0]) ? to[1] : to[1] + 1;
		// A drop above the first child gives -1, which is clamped to 0.
		to[1] = (to[1] == -1) ? 0 : to[1];
		// An out-of-range target returns before anything is removed from the source map.
		if (to[0] >= children.size() || to[0] < 0 || to[1] < 0) return;
		// values() and keySet() of the same map iterate in the same order, so index from[1] yields
		// a matching value and key.
		Object[] dragItem = (Object[]) children.get(from[0]).values().toArray()[from[1]];
		String dragKey = (String) children.get(from[0]).keySet().toArray()[from[1]];
		children.get(from[0]).remove(dragKey);

		// 挿入のために順序を再コレクション
		Map<String, Object[]> newMap = Collections.synchronizedMap(new LinkedHashMap<String, Object[]>());

		// counter is the index of the entry about to be copied. The dragged item is put just
		// before the entry at index to[1].
		int counter = 0;
		for (Map.Entry<String, Object[]> entry : children.get(to[0]).entrySet()) {
			System.out.println(entry.getKey() + " : " + entry.getValue());
			if (counter == to[1]) {
				newMap.put(dragKey, dragItem);
			}
			newMap.put(entry.getKey(), entry.getValue());
			counter++;
		}
		// A to[1] equal to the map's size appends the item at the end.
		if (counter == to[1]) {
			newMap.put(dragKey, dragItem);
		}
		// Refilling the existing map keeps the map object inside children unchanged.
		children.get(to[0]).clear();
		children.get(to[0]).putAll(newMap);
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	private Object[] getChildItem(int groupPosition, int childPosition) {
		return (Object[]) children.get(groupPosition).values().toArray()[childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
		ItemViewHolder holder = null;

		View view;
		if ( convertView == null ) {
			// Inflated with no root, so the layout's own root params are not resolved against a
			// parent.
			view = inflater.inflate(childLayoutIds[0], null);
			holder = new ItemViewHolder();
			holder.titleView = (AutoResizeTextView) view.findViewById(childViewIds[0]);
			if(AppSettings.getSettings().appFontSize!=0)holder.titleView.setTextSize(AppSettings.getSettings().appFontSize);
			holder.iconView = (ImageView) view.findViewById(childViewIds[1]);
			holder.badgeView = (ImageView) view.findViewById(childViewIds[2]);
			holder.container = view.findViewById(childViewIds[3]);
			holder.subtitleView = (AutoResizeTextView) view.findViewById(childViewIds[4]);
			holder.summaryView = (AutoResizeTextView) view.findViewById(childViewIds[5]);
			holder.overlay = view.findViewById(childViewIds[6]);
			view.setTag(holder);
		}

		else {
			view = convertView ;
			holder = (ItemViewHolder) view.getTag();
		}

		// Children of an active group get an overlay in the group's colour value, with 5px corners
		// and a 2px stroke of colour 0.
		if(groups.get(groupPosition).isActive()){
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(groups.get(groupPosition).value);
			bg.setCornerRadius(5.0f);
			bg.setStroke(2, 0);
			holder.overlay.setBackgroundDrawable(bg);
		}else{
			holder.overlay.setBackgroundDrawable(null);
		}

		Object[] data = getChildItem(groupPosition, childPosition);
		// With no intent URI the entry is an app, looked up by element 0; element 3, when set,
		// replaces the app's title.
		if(data[1]==null){
			if(AppRegistry.getActivityMap().containsKey(data[0])){
				AppShortcut shortcut = AppRegistry.getActivityMap().get(data[0]);

				holder.titleView.setText((data[3] == null) ? shortcut.title : (String)data[3]);
				holder.iconView.setImageDrawable(shortcut.icon);
				UsageViewBinder.bindUsage(holder, shortcut.packageName);
			}else{
				// Usage views are hidden for unknown apps and for shortcuts, but only the app
				// branch shows them through bindUsage.
				holder.iconView.setImageResource(android.R.color.transparent);
				holder.titleView.setText(context.getString(R.string.txt_unknown_app));
				holder.container.setVisibility(android.view.View.GONE);
				holder.subtitleView.setVisibility(android.view.View.GONE);
				holder.summaryView.setVisibility(android.view.View.GONE);}
		}else{
			Object[] objicon=new Object[2];
			try{
				// The shortcut name comes from the parsed intent's EXTRA_SHORTCUT_NAME extra; the
				// icon is decoded from the bytes in element 2.
				objicon[0] = Intent.parseUri((String)data[1],0)
						.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
				objicon[1]=BitmapUtils.bytesToBitmap((byte[])data[2]);
				// When the intent has no name, the title is empty even if a custom title is set.
				holder.titleView.setText((objicon[0]==null)? "" :(String)( (data[3]==null)? objicon[0] :data[3]));
				holder.iconView.setImageBitmap((Bitmap)objicon[1]);
				holder.container.setVisibility(android.view.View.GONE);
				holder.subtitleView.setVisibility(android.view.View.GONE);
				holder.summaryView.setVisibility(android.view.View.GONE);
			}
			catch(URISyntaxException e){
				e.toString();
				holder.iconView.setImageResource(android.R.color.transparent);
				holder.titleView.setText(context.getString(R.string.txt_unknown_app));
				holder.container.setVisibility(android.view.View.GONE);
				holder.subtitleView.setVisibility(android.view.View.GONE);
				holder.summaryView.setVisibility(android.view.View.GONE);
			}
		}

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.iconView.getLayoutParams();
		params.width=DensityUtils.dpToPx(context, AppSettings.getSettings().appIconSize);
		params.height= DensityUtils.dpToPx(context, AppSettings.getSettings().appIconSize);
		holder.titleView.autoResize();


		if(colored)holder.titleView.setTextColor(AppSettings.getSettings().fontColor);
		// The white remove icon is chosen when the slide background, from its alpha and RGB,
		// counts as dark.
		holder.badgeView.setImageResource(ColorUtils.isDark(AppSettings.getSettings().slideAlpha,AppSettings.getSettings().slideRgb)?R.drawable.ic_action_remove_white:R.drawable.ic_action_remove);
		// The listener captures the positions at bind time. callbacks must be set before any click.
		holder.badgeView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AppRegistry.removeApp(new int[]{groupPosition,childPosition});
				callbacks.updateNavigationCounts();
			}
		});
		if(AppSettings.isFavoriteEditMode())
			holder.badgeView.setVisibility(android.view.View.VISIBLE);
		else
			holder.badgeView.setVisibility(android.view.View.GONE);

		// parent must be a DraggableExpandableListView or this cast throws. The row at the pressed
		// group and child is made INVISIBLE, keeping its space while it is dragged.
		if(AppSettings.isFavoriteEditMode() && ((DraggableExpandableListView)parent).pressedGroup == groupPosition && ((DraggableExpandableListView)parent).pressedChild == childPosition){
			view.setBackgroundColor(0xE07ECCE8);
			view.setVisibility(android.view.View.INVISIBLE);
		}else{
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setVisibility(android.view.View.VISIBLE);
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new view tree is built on every call; convertView is not reused.
		RelativeLayout view = new RelativeLayout(context);
		// The title fills the width at a fixed 40dp height; the 38dp left padding below leaves
		// room for the expand indicator.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 40));
		AutoResizeTextView textView = new AutoResizeTextView(context);
		if(colored)textView.setTextColor(AppSettings.getSettings().fontColor);
		if(AppSettings.getSettings().appFontSize!=0)textView.setTextSize(AppSettings.getSettings().appFontSize);
		textView.setLayoutParams(params);
		textView.setLines(1);
		textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		textView.setPadding(DensityUtils.dpToPx(context, 38), 0, DensityUtils.dpToPx(context, 25), 0);
		textView.setText(groups.get(groupPosition).toString());
		view.addView(textView);

		RelativeLayout.LayoutParams sparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		sparams.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView countView = new TextView(context);
		countView.setLayoutParams(sparams);
		if(colored)countView.setTextColor(AppSettings.getSettings().fontColor);
		// The child-count text is one third of the configured font size.
		if(AppSettings.getSettings().appFontSize!=0)countView.setTextSize(AppSettings.getSettings().appFontSize/3);
		// The count's 5dp right padding applies only from Ice Cream Sandwich on.
		countView.setPadding(0, 0, (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? 0 : DensityUtils.dpToPx(context,5), 0);
		countView.setText(Integer.toString(getChildrenCount(groupPosition)));
		countView.setGravity(Gravity.CENTER_VERTICAL |Gravity.RIGHT);

		view.addView(countView);

		if(groups.get(groupPosition).isActive()){
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(groups.get(groupPosition).value);
			bg.setCornerRadius(5.0f);
			bg.setStroke(2, 0);
			view.setBackgroundDrawable(bg);
		}else{
			view.setBackgroundDrawable(null);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
