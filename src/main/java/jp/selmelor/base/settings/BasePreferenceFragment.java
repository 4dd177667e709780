/*
 * Base settings screen that inflates one of two preference resources, chosen by
 * DeviceChecks.isFlavorOne(), and forwards changes to the static preferenceHelper's listener only
 * while resumed. preferenceHelper must be assigned before onResume runs, since both onResume and
 * onPause read its changeListener.
 */
package jp.selmelor.base.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import jp.selmelor.base.ResourceIds;
import jp.selmelor.base.data.DeviceChecks;

@SuppressLint("NewApi")
public abstract class BasePreferenceFragment extends PreferenceFragment {
    public static PreferenceHelper preferenceHelper;
    protected int prefResId = DeviceChecks.isFlavorOne() ? ResourceIds.PreferenceResources.propreferences : ResourceIds.PreferenceResources.preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before addPreferencesFromResource so the preferences inflated next use the
        // multi-process file mode.
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
        addPreferencesFromResource(prefResId);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceHelper.changeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceHelper.changeListener);
    }
}
