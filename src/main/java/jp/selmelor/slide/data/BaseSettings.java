package jp.selmelor.slide.data;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ActionBarContainer;
import android.view.View;

import jp.selmelor.base.data.AppState;
import jp.selmelor.slide.preference.model.SlideConfig;

/**
 * The app's state as the slide layer reads it: AppState plus the drawer's own part.
 * common.AppSettings, config.AppSettings and config.SlideSettings are this class under the names
 * the slide code uses.
 */
public abstract class BaseSettings extends AppState {

	/** The running service. */
	public static Context getContext() {
		return appContext;
	}

	/** The loaded settings as the drawer reads them. */
	public static SlideConfig prefs() {
		return (SlideConfig) settings;
	}

	// Captured by SlideActivity for the overlay: its action bar and the sub-decor holding it
	private static ActionBarContainer actionBarContainer;
	private static View contentRoot;
	private static ActionBar actionBar;

	public static void setActionBarContainer(ActionBarContainer container) {
		actionBarContainer = container;
	}

	public static void setContentRoot(View root) {
		contentRoot = root;
	}

	public static void setActionBar(ActionBar bar) {
		actionBar = bar;
	}

	/** The content root captured by SlideActivity, or null before it ran. */
	public static View getContentRoot() {
		return contentRoot;
	}

	/** A close asked for (system dialogs closed) while a drawer was showing. */
	private static boolean closeRequested;

	public static boolean isCloseRequested() {
		return closeRequested;
	}

	public static void setCloseRequested(boolean requested) {
		closeRequested = requested;
	}

	/** A pause request does not remove the windows while a drawer is showing. */
	public static boolean canPauseWhileShowing() {
		return false;
	}
}
