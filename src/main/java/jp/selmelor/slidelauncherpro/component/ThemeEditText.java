/*
 * An EditText whose AppCompat theme, dark or light, follows the slide panel's color settings, and
 * whose back key works with a SlideMenuPanel. keyboardShown is set by a single tap or
 * setKeyboardShown and cleared by the first back release. When a controller is set, a back release
 * with keyboardShown false calls resetTransientState and is consumed. Touches feed a
 * GestureDetector, which is used only to catch the single tap, and then get normal EditText
 * handling.
 */
package jp.selmelor.slidelauncherpro.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import jp.selmelor.base.util2.ColorUtils;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.drawer.SlideMenuPanel;

public class ThemeEditText
        extends EditText
        implements GestureDetector.OnGestureListener {
    public boolean keyboardShown;
    private GestureDetector gestureDetector;

    public SlideMenuPanel listenerController;

    public ThemeEditText(Context context) {
        // ColorUtils.isDark on the panel's alpha and RGB picks Theme_AppCompat when true,
        // otherwise Theme_AppCompat_Light. The view is styled from this wrapper, while the gesture
        // detector gets the unwrapped context.
        super(new ContextThemeWrapper(context,
                ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb) ? R.style.Theme_AppCompat : R.style.Theme_AppCompat_Light));
        keyboardShown = false;
        listenerController = null;
        gestureDetector = new GestureDetector(context, this);
    }

    public ThemeEditText(Context context, AttributeSet attrs) {
        // Same setup as the other constructor, used for inflation with XML attributes.
        super(new ContextThemeWrapper(context,
                ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb) ? R.style.Theme_AppCompat : R.style.Theme_AppCompat_Light), attrs);
        keyboardShown = false;
        listenerController = null;
        gestureDetector = new GestureDetector(context, this);
    }


    public void setKeyboardShown(boolean value) {
        keyboardShown = value;
    }

    public void setListenerController(SlideMenuPanel value) {
        listenerController = value;
    }

    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is handled here, so the press of the same back key passes on
        // unchanged.
        if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                (event.getAction() == KeyEvent.ACTION_UP)) {

            if (listenerController != null) {
                // The first back press goes on to the keyboard, which closes
                if (keyboardShown) {
                    keyboardShown = false;
                    // Default handling lets the IME close the keyboard; the next back release
                    // reaches resetTransientState.
                    return super.onKeyPreIme(keyCode, event);
                }
                listenerController.resetTransientState();
                return true;
            }
        }
        // Other keys, and back without a controller, get the default handling.
        return super.onKeyPreIme(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored; it is used only to reach onSingleTapUp.
        this.gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap counts as opening the keyboard, so the next back release is left to the IME.
        // Returning false leaves the tap unconsumed.
        keyboardShown = true;
        return false;
    }
}
