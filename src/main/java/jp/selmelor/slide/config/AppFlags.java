package jp.selmelor.slide.config;

/**
 * Switches and intent extras of the slide layer.
 */
public final class AppFlags {

	/** The service first bounces through SlideActivity to capture an action bar; this app does not. */
	public static final boolean LAUNCH_ACTIVITY_FIRST = false;

	/** The drawers open from the sides, so the shortcut list names the horizontal sides. */
	public static final boolean verticalLayout = false;

	/** boolean extra: open a drawer (home shortcut, binder calls). */
	public static final String extraFromShortcut = "jp.selmelor.intent.extra.OPEN_SLIDE";
	/** int extra: the side to open, 0 = the last or preferred one, 1 = first (left), 2 = second (right). */
	public static final String extraSlideIndex = "jp.selmelor.intent.extra.OPEN_SIDE";

	/** Preference keys of options that need a navigation bar, KitKat's translucent bars. */
	public static final String KEY_REQUIRES_NAVIGATION_BAR = "slide_in_navigationbar";
	public static final String KEY_REQUIRES_KITKAT = "slide_foreground_on_statusbar";

	/** The entries of the vertical-swipe choice dialog; set by the panel before it shows the dialog. */
	public static CharSequence[] choiceItems = new CharSequence[0];

	/** The operation row's open/close toggle is mirrored in the other drawer. */
	public static final boolean syncBothDrawers = true;

	private AppFlags() {
	}
}
