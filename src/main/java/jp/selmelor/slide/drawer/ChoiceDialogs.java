/*
 * Static holder for the single-choice dialog shown during vertical slide gestures and its list
 * view, plus the mapping from gesture steps to a list position.
 */
package jp.selmelor.slide.drawer;

import android.app.AlertDialog;
import android.widget.ListView;

import jp.selmelor.slide.config.AppFlags;

public final class ChoiceDialogs {
	static AlertDialog dialog;
	public static ListView listView;

	public static boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * With 5 items, moving 2 steps gives 3 upward and 1 downward; 7 steps exceeds the count, so it
	 * clamps to 0 upward and 4 downward.
	 */
	static int getSelectionIndex(boolean upward, int stepCount) {
		if (AppFlags.choiceItems.length >= stepCount) {
			return upward ? AppFlags.choiceItems.length - stepCount : (stepCount - 1);
		} else {
			return upward ? 0 : (AppFlags.choiceItems.length - 1);
		}
	}
}
