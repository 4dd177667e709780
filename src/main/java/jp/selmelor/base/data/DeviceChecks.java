/*
 * Static checks of the installed package name and the device brand. The flavor checks match a
 * substring anywhere in the package name and need BaseApp.onCreate to have run. The brand check is
 * an exact, case-sensitive comparison.
 */
package jp.selmelor.base.data;

import android.os.Build;

public final class DeviceChecks {

    public static boolean isFlavorOne() {
        return BaseApp.getAppContext().getPackageName().indexOf(Defaults.FLAVOR_ONE_PACKAGE) != -1;
    }

    public static boolean isFlavorTwo() {
        return BaseApp.getAppContext().getPackageName().indexOf(Defaults.FLAVOR_TWO_PACKAGE) != -1;
    }

    public static boolean isBrandMatch() {
        return Defaults.TARGET_BRAND.equals(Build.BRAND);
    }

}
