/*
 * Reads the string stored under PrefKeys.KEY_ENABLED in a multi-process file named from the
 * package name plus a decoded suffix, and parses it with Boolean.parseBoolean, so only "true" in
 * any letter case yields true. When unset, the default depends on DeviceChecks.isFlavorTwo().
 */
package jp.selmelor.base.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.Defaults;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.util.ErrorFactory;

public final class PrefLoader {
    @SuppressLint("InlinedApi")
    public static boolean readFlag(Activity activity) {
        return Boolean.parseBoolean(activity.getSharedPreferences(activity.getPackageName() + ErrorFactory.decode(""), Context.MODE_MULTI_PROCESS)
                .getString(PrefKeys.KEY_ENABLED, DeviceChecks.isFlavorTwo() ? Defaults.SWITCH_DEFAULT_AMAZON : Defaults.SWITCH_DEFAULT));
    }
}
