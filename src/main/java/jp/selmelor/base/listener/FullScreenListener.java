/*
 * Callback fired when a window's full-screen state changes, with the new state.
 */
package jp.selmelor.base.listener;

public interface FullScreenListener {
    void onFullScreenChanged(boolean isFullScreen);
}
