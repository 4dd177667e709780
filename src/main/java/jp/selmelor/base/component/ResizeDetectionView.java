/*
 * Keeps AppState's shared screen-size Point equal to this view's size and tells a listener after
 * each change.
 */
package jp.selmelor.base.component;

import android.content.Context;
import android.view.View;

import jp.selmelor.base.data.AppState;
import jp.selmelor.base.listener.ResizeListener;
import jp.selmelor.base.screen.ScreenMetrics;

public final class ResizeDetectionView extends View {

    private ResizeListener listener;

    public ResizeDetectionView(final Context context) {
        super(context);
        // Seeds the point with the window size, so readers see a value before the first layout
        // pass.
        AppState.getScreenSize().set(ScreenMetrics.getWindowSize(context).x, ScreenMetrics.getWindowSize(context).y);
    }

    public final void setOnResizeDetectionListener(final ResizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // Mutates the shared Point in place, so anyone holding the result of getScreenSize sees
        // the new size.
        AppState.getScreenSize().x = w;
        AppState.getScreenSize().y = h;

        if (listener != null)
            listener.onResize();

    }


}
