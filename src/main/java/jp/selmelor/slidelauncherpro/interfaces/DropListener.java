/*
 * Callback for a drop in DraggableExpandableListView, with the source and target positions as int
 * arrays.
 */
package jp.selmelor.slidelauncherpro.interfaces;

import jp.selmelor.slidelauncherpro.component.DraggableExpandableListView;

public interface DropListener {
	void onItemDrop(DraggableExpandableListView parent, int[] from, int[] to, boolean dropRight);
}
