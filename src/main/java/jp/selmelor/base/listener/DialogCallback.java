package jp.selmelor.base.listener;

import android.app.Dialog;
import android.content.Context;

/**
 * Called once a dialog is shown, with the delay and message id its caller set.
 */
public interface DialogCallback {
    void onShown(Context context, Dialog dialog, long delay, int messageId);
}
