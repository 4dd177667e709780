package jp.selmelor.base.util2;

import android.annotation.SuppressLint;
import android.os.Build;

public final class ThemeUtils {

    /**
     * Gets the integer resource id of the theme<br />
     * Considers Holo themes are used for Android 3.0+ and Material themes are used for Android 5.0+
     * @param isDark Whether the dark theme is wanted
     */
    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
    public static int getThemeResId(boolean isDark) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                isDark ? android.R.style.Theme_Black : android.R.style.Theme_Light :
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                        isDark ?
                                android.R.style.Theme_Holo :
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                                    android.R.style.Theme_Holo_Light : android.R.style.Theme_Holo_Light_DarkActionBar :
                        isDark ?
                                android.R.style.Theme_Material :
                                android.R.style.Theme_Material_Light_DarkActionBar;
    }

}
