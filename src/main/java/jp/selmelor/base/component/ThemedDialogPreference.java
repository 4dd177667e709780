/*
 * A DialogPreference that, below API level 11, puts its context on the black platform theme while
 * its dialog view is built. After the dialog closes, it restores the app theme chosen from the
 * stored enabled setting. It also holds a SettingsCallback for subclasses.
 */
package jp.selmelor.base.component;

import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import jp.selmelor.base.data.Defaults;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.settings.SettingsCallback;
import jp.selmelor.base.util2.ThemeUtils;

public class ThemedDialogPreference extends DialogPreference {

    protected SettingsCallback callback;

    public ThemedDialogPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setCallback(final SettingsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected View onCreateDialogView() {
        // Set before calling super, so the view built there sees the black theme.
        if (Build.VERSION.SDK_INT < 11)
            getContext().setTheme(android.R.style.Theme_Black);
        return super.onCreateDialogView();
    }

    @Override
    public void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // The setting is stored as a string. Boolean.parseBoolean yields true only for "true" in
        // any letter case, and the default string depends on DeviceChecks.isFlavorTwo.
        if (Build.VERSION.SDK_INT < 11)
            getContext().setTheme(ThemeUtils.getThemeResId(Boolean.parseBoolean(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(PrefKeys.KEY_ENABLED, DeviceChecks.isFlavorTwo() ? Defaults.SWITCH_DEFAULT_AMAZON : Defaults.SWITCH_DEFAULT))));
    }

}
