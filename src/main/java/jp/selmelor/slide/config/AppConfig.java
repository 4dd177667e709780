package jp.selmelor.slide.config;

/**
 * Fixed choices of the drawer controller.
 */
public final class AppConfig {

	/** The drawers carry the menu rows (menuTop / menuBottom). */
	public static final boolean MENU_ENABLED = true;

	/** The full-width toggle works per side (ViewInfo keeps one flag for each). */
	public static final boolean TOGGLE_BOTH_SIDES = false;

	private AppConfig() {
	}
}
