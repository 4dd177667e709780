/*
 * Watches the drawable-state callback for press changes and keeps the last state, so only real
 * changes act; each change is copied to the linked button and reported to the listener.
 */
package jp.selmelor.slide.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import jp.selmelor.slide.listener.ButtonPressListener;

/**
 * An ImageButton that reports each change of its pressed state and mirrors it on its twin in the
 * other drawer's menu.
 */
public class PressDetectionImageButton extends ImageButton {

	private PressDetectionImageButton linkageButton;
	private ButtonPressListener pressListener;
	private boolean lastPressed;

	public PressDetectionImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinkageButton(PressDetectionImageButton button) {
		linkageButton = button;
	}

	public void setPressListener(ButtonPressListener listener) {
		pressListener = listener;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		boolean pressed = isPressed();
		if (pressed != lastPressed) {
			lastPressed = pressed;
			// The equality test stops an echo: the twin's own callback finds this button already
			// in that state and does not set it back.
			if (linkageButton != null && linkageButton.isPressed() != pressed) {
				linkageButton.setPressed(pressed);
			}
			if (pressListener != null) {
				pressListener.onButtonPress(this);
			}
		}
	}
}
