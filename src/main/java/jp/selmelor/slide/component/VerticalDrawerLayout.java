package jp.selmelor.slide.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A strip whose child drawer slides in from the bottom (or the top): the part of an edge drawer
 * shown over the navigation bar. The drawer shows as far as the offset set by its edge drawer.
 */
public class VerticalDrawerLayout extends FrameLayout {

	private float offset;
	private int scrimColor = Color.TRANSPARENT;

	public VerticalDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setScrimColor(int color) {
		scrimColor = color;
		invalidate();
	}

	/** 0 = hidden, 1 = fully shown. */
	public void setDrawerOffset(float offset) {
		this.offset = offset;
		refresh();
	}

	/** Lays the drawer out again at its current offset. */
	public void refresh() {
		requestLayout();
		applyOffset();
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyOffset();
	}

	private void applyOffset() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK;
			if (gravity == Gravity.BOTTOM) {
				child.setTranslationY((1 - offset) * child.getHeight());
			} else if (gravity == Gravity.TOP) {
				child.setTranslationY(-(1 - offset) * child.getHeight());
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (offset > 0 && Color.alpha(scrimColor) > 0) {
			canvas.drawColor(Color.argb((int) (Color.alpha(scrimColor) * offset), Color.red(scrimColor), Color.green(scrimColor), Color.blue(scrimColor)));
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/** gravity (BOTTOM, RIGHT|BOTTOM), width and height of the drawer. */
	public static class LayoutParams extends FrameLayout.LayoutParams {

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
