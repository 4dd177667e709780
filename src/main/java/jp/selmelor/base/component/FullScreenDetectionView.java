/*
 * Reports whether this view is at least as tall as the window size from ScreenMetrics, stores that
 * result in AppState's override flag and notifies a listener. On each size change it also caps the
 * edit field of a showing DialogHelper dialog so the whole dialog fits the new height.
 */
package jp.selmelor.base.component;

import android.content.Context;
import android.view.View;

import jp.selmelor.base.data.AppState;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.listener.FullScreenListener;
import jp.selmelor.base.screen.ScreenMetrics;

public final class FullScreenDetectionView extends View {

    private final Context context;
    private FullScreenListener listener;

    public FullScreenDetectionView(final Context context) {
        super(context);
        this.context = context;
    }

    public final void setOnFullScreenDetectionListener(final FullScreenListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // Only height decides, and a view exactly as tall as the window counts as full screen.
        final boolean isFullScreen = h >= ScreenMetrics.getWindowSize(context).y;

        AppState.setOverrideFlag(isFullScreen);

        if (DialogHelper.isDialogShowing() && DialogHelper.editText != null) {
            // The cap is the height left after the dialog's other parts: with h 800, a decor of
            // 500 and an editor of 200, the other parts take 300 and the editor may grow to 500.
            DialogHelper.editText.setMaxHeight(h-(DialogHelper.dialog.getWindow().getDecorView().getHeight()-DialogHelper.editText.getHeight()));
        } else {
            // Cleared when no dialog shows, so later size changes do not touch a stale editor.
            DialogHelper.editText = null;
        }

        if (listener != null)
            listener.onFullScreenChanged(isFullScreen);

    }

}
