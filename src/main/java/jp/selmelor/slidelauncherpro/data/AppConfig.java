/*
 * Fills in the app-specific configuration held by BaseConfig fields: the main activity, settings
 * and service classes, the preference rules, the drawer populator and whether this is a lite
 * build. All values are set in the constructor, so they exist only once an AppConfig has been
 * built, as App.onCreate does.
 */
package jp.selmelor.slidelauncherpro.data;

import android.os.Build;

import jp.selmelor.base.util.ErrorFactory;
import jp.selmelor.slide.data.BaseConfig;
import jp.selmelor.slidelauncherpro.MainActivity;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.SlideLauncherProService;
import jp.selmelor.slidelauncherpro.SlideLauncherService;
import jp.selmelor.slidelauncherpro.drawer.ManualPopulator;
import jp.selmelor.slidelauncherpro.settings.SettingsFragment;
import jp.selmelor.slidelauncherpro.config.LauncherSettings;

public final class AppConfig extends BaseConfig {

	public AppConfig() {

		super();

		mainActivityClass = MainActivity.class;
		settingsClass = LauncherSettings.class;
		// The fragment name is set only from Honeycomb on; on older releases the field keeps
		// whatever BaseConfig gives it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			settingsFragmentName = SettingsFragment.class.getName();

		liteVersion = false;

		// Each rule maps a preference key to an array whose first element is a kind code: code 0
		// entries carry an array resource, and codes 2 and 3 carry another preference key.
		this.preferenceRules.put("app_icon_size", new Integer[] { 0, R.array.entries_icon_size_preference });
		this.preferenceRules.put("app_font_size", new Integer[] { 0, R.array.entries_font_size_preference });
		this.preferenceRules.put("theme_change", new Integer[] { 0, R.array.theme_change_entries });

		this.preferenceRules.put("app_underline", new Object[] { 2, "app_underline_color" });
		this.preferenceRules.put("list_group_select_all_auto_close", new Object[] { 3, "list_group_select_auto_close" });

		populator = new ManualPopulator();

		licenseKey = "";
		licenseSalt = new byte[] {};

		proServiceClass = SlideLauncherProService.class;
		serviceClass = SlideLauncherService.class;

	}

	public static final String decodedKey = ErrorFactory.decode("");

	public static String appReloadAction = "APP_RELOAD";

}
