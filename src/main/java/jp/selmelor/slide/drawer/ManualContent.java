package jp.selmelor.slide.drawer;

import android.app.Activity;

/**
 * Fills the manual screen (ManualActivity) with the app's own demo rows.
 */
public abstract class ManualContent {

	public abstract void populate(Activity activity);

	public void setup(Activity activity) {
		populate(activity);
	}
}
