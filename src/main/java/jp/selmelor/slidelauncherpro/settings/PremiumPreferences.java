/*
 * Settings controller for the pro app that removes preferences the device or platform cannot use
 * and keeps the CPU and network monitor options locked until they are purchased. On the second
 * device flavor, shouldNotify catches a monitor checkbox being turned on, unticks it and starts a
 * purchase; onResult then records the purchase and re-ticks the pending box. The pendingPreference
 * and billingHelper fields carry that state between the two calls, so a second request before a
 * result overwrites the first.
 */
package jp.selmelor.slidelauncherpro.settings;

import android.net.TrafficStats;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.amazon.device.iap.model.PurchaseResponse;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.settings.SettingsCallback;
import jp.selmelor.library.amazon.PurchaseManager;
import jp.selmelor.slide.preference.LegacyPreferenceCleaner;
import jp.selmelor.slidelauncherpro.data.AppConfig;
import jp.selmelor.slidelauncherpro.data.AppSettings;

public final class PremiumPreferences extends LegacyPreferenceCleaner implements PurchaseManager.PurchaseResponseCallback {

	protected PurchaseManager billingHelper;
	protected CheckBoxPreference pendingPreference;

	@SuppressWarnings("deprecation")
	public PremiumPreferences(PreferenceActivity activity, SettingsCallback callback) {
		super(activity, callback);

		// The activity-based constructor always removes kill_prevention from the other category.
		PreferenceCategory cat = (PreferenceCategory) getPreferenceScreen().findPreference("other");
		cat.removePreference(getPreferenceScreen().findPreference("kill_prevention"));

	}

	public PremiumPreferences(PreferenceFragment fragment, SettingsCallback callback) {
		super(fragment, callback);

		// With a fragment, kill_prevention is removed only below API 14.
		if (Build.VERSION.SDK_INT < 14) {

			PreferenceCategory cat = (PreferenceCategory) getPreferenceScreen().findPreference("other");
			cat.removePreference(getPreferenceScreen().findPreference("kill_prevention"));
		}
	}

	@SuppressWarnings("deprecation")
	@Override public final void bindAll() {
		super.bindAll();

		if (DeviceChecks.isFlavorOne() || DeviceChecks.isFlavorTwo()) {

			// If the platform reports UNSUPPORTED for either total byte counter, network usage is
			// forced off in the stored prefs and its entry is removed, so the setting cannot stay
			// on without data.
			boolean disabled =
					TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED
							|| TrafficStats.getTotalTxBytes() == TrafficStats.UNSUPPORTED;

			if (disabled) {

				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("app_network_usage", false).commit();
				PreferenceCategory cat = (PreferenceCategory) getPreferenceScreen().findPreference("monitor");
				cat.removePreference(getPreferenceScreen().findPreference("app_network_usage"));
			}
		}

		// Above API 24 the whole monitor category is dropped, including any entry already handled
		// above.
		if (Build.VERSION.SDK_INT > 24) {

			PreferenceCategory cat = (PreferenceCategory) getPreferenceScreen().findPreference("monitor");
			getPreferenceScreen().removePreference(cat);
		}
	}

	@Override
	public final boolean shouldNotify(Preference p, String key) {

		// Monitor options stay off until the purchase completes
		if (DeviceChecks.isFlavorTwo()
				&& (key.equals("app_cpu_usage") || key.equals("app_network_usage"))
				&& !AppSettings.isMonitorPurchased()) {

			// The cast assumes both monitor keys are CheckBoxPreference entries.
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference) p;

			if (checkBoxPreference.isChecked()) {

				pendingPreference = checkBoxPreference;
				pendingPreference.setChecked(false);

				billingHelper = new PurchaseManager(AppSettings.getContext());
				billingHelper.startPurchase(AppConfig.decodedKey, this);
			}

			// Returns false for these keys whether or not the box was checked; other keys, other
			// flavors and purchased monitors return true.
			return false;
		}

		return true;
	}

	@Override public final void onResult(boolean success, PurchaseResponse response) {

		// The helper is dropped on every result; a failure leaves the box unchecked and only
		// clears pendingPreference.
		if (billingHelper != null)
			billingHelper = null;

		if (success) {

			AppSettings.setMonitorPurchased(success);
			if (pendingPreference != null)
				pendingPreference.setChecked(success);
		}

		pendingPreference = null;
	}
}
