/*
 * A plain View used as a colour swatch: setColor fills its whole background with the given ARGB
 * colour.
 */
package jp.selmelor.base.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch showing one colour.
 */
public class ViewColor extends View {

    public ViewColor(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(final int color) {
        setBackgroundColor(color);
    }

}
