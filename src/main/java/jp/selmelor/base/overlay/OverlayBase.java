package jp.selmelor.base.overlay;

/**
 * Listener of OverlayManager's windows: a full-screen change is a visibility change, and a resize
 * stops what is running.
 */
public abstract class OverlayBase implements OverlayManager.OverlayListener {

    public abstract void onVisibilityChanged(boolean hidden);

    public abstract void onStopped();

    @Override
    public void onFullScreenChanged(final boolean isFullScreen) {
        onVisibilityChanged(isFullScreen);
    }

    @Override
    public void onResize() {
        onStopped();
    }

}
