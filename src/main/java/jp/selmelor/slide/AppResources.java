/*
 * Republishes the app's resource ids that the slide package refers to, under nested classes named
 * like R's own (array, color, drawable, id, layout, menu, string, style), so slide code can import
 * this class instead of the app's R. Each field is set from the R field of the same kind and name
 * and holds the same int, so these ids compare equal to R's and can be passed to any API that
 * takes a resource id. A resource added to the app and needed by the slide code must be added here
 * too, under the matching nested class.
 */
package jp.selmelor.slide;

import jp.selmelor.slidelauncherpro.R;

/**
 * The app's resource ids that the slide package uses, under the names it uses; each one is R's.
 */
public final class AppResources {
	/**
	 * String-array ids: one shortcut list for horizontal drawers, one for vertical ones.
	 */
	public static final class array {
		public static final int shortcut_open_slide_horizontal = R.array.shortcut_open_slide_horizontal;
		public static final int shortcut_open_slide_vertical = R.array.shortcut_open_slide_vertical;
	}

	public static final class color {
		public static final int shadow = R.color.shadow;
	}

	/**
	 * The arrow icons come in a plain and a _white form, so next and previous have two ids each.
	 */
	public static final class drawable {
		public static final int ic_action_next_item = R.drawable.ic_action_next_item;
		public static final int ic_action_next_item_white = R.drawable.ic_action_next_item_white;
		public static final int ic_action_previous_item = R.drawable.ic_action_previous_item;
		public static final int ic_action_previous_item_white = R.drawable.ic_action_previous_item_white;
		public static final int ic_swipe_left = R.drawable.ic_swipe_left;
		public static final int ic_swipe_right = R.drawable.ic_swipe_right;
		public static final int mark_frame = R.drawable.mark_frame;
	}

	/**
	 * View and menu-item ids; a name may recur in another nested class, as activity_contents is
	 * both an id and a layout, but those are separate constants and cannot be swapped.
	 */
	public static final class id {
		public static final int action_finish = R.id.action_finish;
		public static final int action_mark_display = R.id.action_mark_display;
		public static final int action_mark_hide = R.id.action_mark_hide;
		public static final int activity_contents = R.id.activity_contents;
		public static final int drawer = R.id.drawer;
		public static final int menuBottom = R.id.menuBottom;
		public static final int menuBtn1 = R.id.menuBtn1;
		public static final int menuBtn2 = R.id.menuBtn2;
		public static final int menuBtn3 = R.id.menuBtn3;
		public static final int menuBtn4 = R.id.menuBtn4;
		public static final int menuBtn5 = R.id.menuBtn5;
		public static final int menuOpenCloseTextView = R.id.menuOpenCloseTextView;
		public static final int menuOperationBottom = R.id.menuOperationBottom;
		public static final int menuOperationLine = R.id.menuOperationLine;
		public static final int menuOperationTextView = R.id.menuOperationTextView;
		public static final int menuOperationTop = R.id.menuOperationTop;
		public static final int menuTop = R.id.menuTop;
		public static final int popupEnd = R.id.popupEnd;
		public static final int popupMarkDisplay = R.id.popupMarkDisplay;
		public static final int popupMarkHide = R.id.popupMarkHide;
		public static final int popupSettings = R.id.popupSettings;
	}

	public static final class layout {
		public static final int activity_contents = R.layout.activity_contents;
		public static final int activity_manual = R.layout.activity_manual;
		public static final int slide_drawer = R.layout.slide_drawer;
		public static final int slide_menu_left = R.layout.slide_menu_left;
		public static final int slide_menu_right = R.layout.slide_menu_right;
		public static final int slide_navigation_drawer = R.layout.slide_navigation_drawer;
		public static final int slide_navigation_drawer_right = R.layout.slide_navigation_drawer_right;
	}

	/**
	 * Four menu resources: a main and a popup menu, each in a display and a hide form.
	 */
	public static final class menu {
		public static final int main_display = R.menu.main_display;
		public static final int main_hide = R.menu.main_hide;
		public static final int popup_display = R.menu.popup_display;
		public static final int popup_hide = R.menu.popup_hide;
	}

	public static final class string {
		public static final int title_create_shortcut = R.string.title_create_shortcut;
		public static final int toast_cannot_open_slide = R.string.toast_cannot_open_slide;
		public static final int txt_demo = R.string.txt_demo;
		public static final int txt_minus = R.string.txt_minus;
		public static final int txt_plus = R.string.txt_plus;
		public static final int txt_view_manual = R.string.txt_view_manual;
	}

	/**
	 * Theme_AppCompat and Theme_AppCompat_Light are the AppCompat library's themes, reached here
	 * through the app's R next to the two slide themes.
	 */
	public static final class style {
		public static final int SlideBaseTheme = R.style.SlideBaseTheme;
		public static final int SlideBaseThemeLight = R.style.SlideBaseThemeLight;
		public static final int Theme_AppCompat = R.style.Theme_AppCompat;
		public static final int Theme_AppCompat_Light = R.style.Theme_AppCompat_Light;
	}
}
