package jp.selmelor.slide.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.LinearLayout;

/**
 * The drawn edge mark: a bar along the given edge, a frame of one colour round a fill of another,
 * each with its own alpha. The drawn twin of the simple mark.
 */
public class MarkBarView extends LinearLayout {

	public enum Side {
		RIGHT, LEFT
	}

	private final int barWidth, barHeight;
	private final Side side;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public MarkBarView(Context context, int width, int height, int frameColor, int frameAlpha, int fillColor, int fillAlpha, Side side) {
		super(context);
		this.barWidth = width;
		this.barHeight = height;
		this.side = side;
		framePaint.setColor(Color.argb(frameAlpha, Color.red(frameColor), Color.green(frameColor), Color.blue(frameColor)));
		fillPaint.setColor(Color.argb(fillAlpha, Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float width = getWidth() > 0 ? getWidth() : barWidth;
		float height = getHeight() > 0 ? getHeight() : barHeight;
		float line = Math.min(5 * density, width);
		float inset = density;
		float left = side == Side.RIGHT ? width - line : 0;
		rect.set(left, 0, left + line, height);
		canvas.drawRoundRect(rect, line / 2, line / 2, framePaint);
		rect.inset(inset, inset);
		canvas.drawRoundRect(rect, line / 2, line / 2, fillPaint);
	}
}
