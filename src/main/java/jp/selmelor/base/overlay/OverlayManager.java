/*
 * Places two detection views as system-overlay windows and routes their size and full-screen
 * events to one OverlayListener. attach must run first, since it creates and adds both views.
 * removeViews(false) takes the windows off screen but keeps the views for reattachViews.
 * removeViews(true) also drops them, so a later reattach adds nothing. detachListener only stops
 * the callbacks and leaves the windows in place.
 */
package jp.selmelor.base.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import jp.selmelor.base.component.FullScreenDetectionView;
import jp.selmelor.base.component.ResizeDetectionView;
import jp.selmelor.base.listener.FullScreenListener;
import jp.selmelor.base.listener.ResizeListener;

public class OverlayManager {

    /**
     * Hears both windows: size changes and full-screen changes.
     */
    public interface OverlayListener extends ResizeListener, FullScreenListener {
    }

    protected final Context context;
    protected final WindowManager windowManager;
    private ResizeDetectionView resizeView;
    protected FullScreenDetectionView fullScreenView;
    /**
     * Covers the whole screen, is laid out in screen coordinates and never takes key focus.
     */
    private final LayoutParams resizeParams = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            LayoutParams.TYPE_SYSTEM_OVERLAY,
            LayoutParams.FLAG_LAYOUT_IN_SCREEN|LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
    );
    /**
     * Zero width and full height, pinned to the top-left in attach; unlike the resize window, it
     * lacks FLAG_LAYOUT_IN_SCREEN.
     */
    protected LayoutParams fullScreenParams = new LayoutParams(
            0,
            LayoutParams.MATCH_PARENT,
            LayoutParams.TYPE_SYSTEM_OVERLAY,
            LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
    );
    private OverlayListener listener;
    public OverlayManager(Context c){
        context = c;
        windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Each call adds a new pair of windows without removing the previous ones, so call it once, or
     * again only after removeViews(true).
     */
    public final void attach(OverlayListener observer)
    {
        listener = observer;
        resizeView = new ResizeDetectionView(context);
        resizeView.setOnResizeDetectionListener(listener);
        windowManager.addView(resizeView, resizeParams);

        fullScreenView = new FullScreenDetectionView(context);
        fullScreenView.setOnFullScreenDetectionListener(listener);
        fullScreenParams.gravity = Gravity.LEFT|Gravity.TOP;
        windowManager.addView(fullScreenView, fullScreenParams);
    }

    public final void detachListener()
    {
        if(resizeView != null)
            resizeView.setOnResizeDetectionListener(null);
        if(fullScreenView != null)
            fullScreenView.setOnFullScreenDetectionListener(null);
    }

    // When end is true the views are dropped and can no longer be re-attached
    public final void removeViews(boolean end)
    {
        // The parent check skips views that are not in a window, because WindowManager.removeView
        // rejects those.
        if(resizeView != null && resizeView.getParent() != null)
            windowManager.removeView(resizeView);
        if(fullScreenView != null && fullScreenView.getParent() != null)
            windowManager.removeView(fullScreenView);
        if(end)
        {
            resizeView = null;
            fullScreenView = null;
        }
    }

    public void reattachViews()
    {
        // Only views that still exist and are not already shown are added, so repeated calls are
        // harmless.
        if(resizeView != null && resizeView.getParent() == null)
            windowManager.addView(resizeView, resizeParams);
        if(fullScreenView != null && fullScreenView.getParent() == null)
            windowManager.addView(fullScreenView, fullScreenParams);
    }


}
