package jp.selmelor.slide.data;

import android.app.Activity;
import android.app.Service;

import java.util.Map;

import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.slide.drawer.ManualContent;

/**
 * The app's configuration. The app makes one (App.onCreate), whose constructor fills the fields;
 * the code reads it through getInstance().
 */
public abstract class BaseConfig {

	private static BaseConfig instance;

	public static BaseConfig getInstance() {
		return instance;
	}

	/** Local broadcast that closes the open selection screens before a new one starts. */
	public static final String broadcastAction = PrefKeys.ACTION_FINISH;
	public static final String widgetUpdateAction = PrefKeys.ACTION_FINISH;

	/** The settings screen, the start of the app. */
	public Class<? extends Activity> mainActivityClass;
	/** The settings bean class that the preferences are loaded into. */
	public Class<?> settingsClass;
	public String settingsFragmentName;
	public boolean liteVersion;
	/** Preference dependencies, preference key to {type code, ...}; the map PreferenceHelper reads. */
	public final Map<String, Object[]> preferenceRules = PrefKeys.DEPENDENCIES;
	/** Fills the manual screen. */
	public ManualContent populator;
	/** Licence check key and salt. */
	public String licenseKey;
	public byte[] licenseSalt;
	public Class<? extends Service> proServiceClass;
	public Class<? extends Service> serviceClass;

	protected BaseConfig() {
		instance = this;
	}
}
