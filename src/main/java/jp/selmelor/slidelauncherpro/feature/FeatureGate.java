/*
 * Reports enabled only for flavor two when DeviceChecks.isBrandMatch is false.
 */
package jp.selmelor.slidelauncherpro.feature;

import jp.selmelor.base.data.DeviceChecks;

public final class FeatureGate {

    public static boolean isEnabled() {
        return DeviceChecks.isFlavorTwo() && !DeviceChecks.isBrandMatch();
    }
}
