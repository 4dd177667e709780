/*
 * Tells a listener when scrolling comes to rest: every scroll change restarts a 100 ms check, and
 * the check calls onScrollStop once it finds the offset unchanged. Touch scrolling can be switched
 * off, and then touches are neither intercepted from children nor consumed.
 */
package jp.selmelor.slide.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import jp.selmelor.slide.listener.ScrollStopListener;

/**
 * A ScrollView that tells when its scrolling has come to rest, and whose touch scrolling can be
 * switched off.
 */
public class ObservableScrollView extends ScrollView {

	private static final int STOP_CHECK_DELAY = 100;

	private ScrollStopListener listener;
	private boolean scrollingEnabled = true;
	private int lastScrollY;

	private final Runnable stopCheck = new Runnable() {
		@Override
		public void run() {
			// If the offset moved, the check records it and polls again instead of reporting.
			if (getScrollY() == lastScrollY) {
				if (listener != null) {
					listener.onScrollStop();
				}
			} else {
				lastScrollY = getScrollY();
				postDelayed(this, STOP_CHECK_DELAY);
			}
		}
	};

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollStopListener listener) {
		this.listener = listener;
	}

	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		lastScrollY = t;
		// Removing first leaves a single pending check, so a fling of many steps gives one stop
		// call, 100 ms after its last step.
		removeCallbacks(stopCheck);
		postDelayed(stopCheck, STOP_CHECK_DELAY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollingEnabled && super.onTouchEvent(ev);
	}
}
