/*
 * Callback fired, with no arguments, when a window is resized.
 */
package jp.selmelor.base.listener;

public interface ResizeListener {
    void onResize();
}
