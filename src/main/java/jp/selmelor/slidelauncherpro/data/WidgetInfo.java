package jp.selmelor.slidelauncherpro.data;

import android.view.View;

/**
 * One row of the Widgets table (see WidgetStore), plus the frame the drawer shows for it.
 */
public final class WidgetInfo {

	public int id;
	public int appWidgetId;
	public int appWidth;
	public boolean wrapHeight;
	public int appHeight;
	public int appHeightCustom;
	public boolean closeSlide;
	public int topPadding;
	public int bottomPadding;

	public View hostView;

}
