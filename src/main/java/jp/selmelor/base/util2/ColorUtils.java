package jp.selmelor.base.util2;

import android.graphics.Color;

public final class ColorUtils {
    /**
     * Judges the color is dark or not<br />
     * Judges by the following conditions:<br />
     * <ul>
     *     <li>The alpha is smaller than 128</li>
     *     <li>The average of RGB is smaller than 128</li>
     * </ul>
     * The color bias is not considered.
     * @param alpha The alpha value of target color
     * @param color The target color to judge
     * @return Whether the target color is dark
     */
    public static boolean isDark( int alpha, int color ) {
        if(alpha < 128)
            return true;

        int total = Color.red( color ) + Color.green( color ) + Color.blue( color );
        int average = total / 3;

        return average < 128;
    }

}
