package jp.selmelor.slide.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

/**
 * The edge drawer: the support library's DrawerLayout, fed with the touches of the small edge
 * windows, and moving the navigation-bar strips kept in its tag with the drawer.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps the focus that an opened drawer asks for (the support class passes it to a descendant), so
		// that BACK reaches the support class's own handling and closes the open drawer
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		addDrawerListener(new SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The tag holds {bottom strip of this side, right strip or null} (SlideDrawerController)
				if (getTag() instanceof VerticalDrawerLayout[]) {
					VerticalDrawerLayout[] strips = (VerticalDrawerLayout[]) getTag();
					strips[0].setDrawerOffset(slideOffset);
					if (strips[1] != null && ((LayoutParams) drawerView.getLayoutParams()).gravity == Gravity.RIGHT) {
						strips[1].setDrawerOffset(slideOffset);
					}
				}
			}
		});
	}

	/**
	 * Touches forwarded from an edge window come in that window's coordinates; they are moved to
	 * this layout's own by their screen position, so that a swipe at the right edge is seen there.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int[] location = new int[2];
		getLocationOnScreen(location);
		MotionEvent event = MotionEvent.obtain(ev);
		event.setLocation(ev.getRawX() - location[0], ev.getRawY() - location[1]);
		boolean handled = super.onTouchEvent(event);
		event.recycle();
		return handled;
	}
}
