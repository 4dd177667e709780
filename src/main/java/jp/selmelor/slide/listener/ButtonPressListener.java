package jp.selmelor.slide.listener;

import android.widget.ImageButton;

/** Hears a button's pressed state change (PressDetectionImageButton). */
public interface ButtonPressListener {
	void onButtonPress(ImageButton view);
}
