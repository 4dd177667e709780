/*
 * Callback pair for click and long-click events on a view.
 */
package jp.selmelor.slidelauncherpro.interfaces;

import android.view.View;

public interface ViewActionListener {
	void onViewClick(View v);
	void onViewLongClick(View v);
}
