package jp.selmelor.slide.component;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks to fit its width on one line.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8f;

	/** The size set from outside; each resize starts again from it. */
	private float baseTextSize;
	private boolean resizing;

	public AutoResizeTextView(Context context) {
		super(context);
		baseTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		if (!resizing) {
			baseTextSize = getTextSize();
		}
	}

	/** Shrinks the text to fit, once the view has a width. */
	public void autoResize() {
		if (getWidth() > 0) {
			resize();
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					resize();
				}
			});
		}
	}

	private void resize() {
		int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (available <= 0 || getText() == null) {
			return;
		}
		String text = getText().toString();
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
		TextPaint paint = new TextPaint(getPaint());
		float size = baseTextSize;
		paint.setTextSize(size);
		while (size > minSize && paint.measureText(text) > available) {
			size -= 1f;
			paint.setTextSize(size);
		}
		resizing = true;
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		resizing = false;
	}
}
