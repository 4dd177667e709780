package jp.selmelor.library.common;

import android.content.Context;

import jp.selmelor.library.runtime.LibraryRuntime;

public final class LibraryHelper {

    /**
     * Called by the service when it starts: loads the settings for the first time.
     */
    public static void initialize(final Context context) {
        LibraryRuntime.reload(context);
    }

}
