package jp.selmelor.slide.config;

/**
 * Values of the list preferences slide_indication (drawer sides) and menu_indication (menu rows).
 */
public final class DrawerMode {

	public static final String RIGHT_ONLY = "right";
	public static final String LEFT_ONLY = "left";

	public static final String MENU_TOP_ONLY = "top";
	public static final String MENU_BOTTOM_ONLY = "bottom";

	private DrawerMode() {
	}
}
