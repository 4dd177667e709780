/*
 * Bundles one item's container, icon, overlay, three auto-resizing text views and badge with the
 * item's position.
 */
package jp.selmelor.slidelauncherpro.data;

import android.view.View;
import android.widget.ImageView;

import jp.selmelor.slide.component.AutoResizeTextView;

public final class ItemViewHolder {

	public int position;

	public View container;
	public ImageView iconView;
	public View overlay;
	public AutoResizeTextView titleView;
	public AutoResizeTextView subtitleView;
	public AutoResizeTextView summaryView;
	public ImageView badgeView;

}
