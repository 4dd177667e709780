package jp.selmelor.base.data;

import android.app.Service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import jp.selmelor.base.database.DatabaseConfig;
import jp.selmelor.base.settings.AppPrefs;
import jp.selmelor.slidelauncherpro.SlideLauncherProService;
import jp.selmelor.slidelauncherpro.SlideLauncherService;
import jp.selmelor.slidelauncherpro.settings.SettingsFragment;

/**
 * Service classes, intent actions and extras, preference keys and backup paths shared by the
 * modules. Where one thing has several names, the later names point at the first.
 */
public final class PrefKeys {

    // Services of each flavor
    public static final Class<? extends Service> FLAVOR_ONE_SERVICE = SlideLauncherProService.class;
    public static final Class<? extends Service> DEFAULT_SERVICE = SlideLauncherService.class;
    public static final Class<? extends Service> flavorOneService = FLAVOR_ONE_SERVICE;
    public static final Class<? extends Service> defaultService = DEFAULT_SERVICE;
    public static final Class<? extends Service> PRIMARY_SERVICE_CLASS = FLAVOR_ONE_SERVICE;
    public static final Class<? extends Service> SECONDARY_SERVICE_CLASS = DEFAULT_SERVICE;
    public static final Class<? extends Service> PURCHASE_SERVICE_FLAVOR_ONE = FLAVOR_ONE_SERVICE;
    public static final Class<? extends Service> PURCHASE_SERVICE_OTHER = DEFAULT_SERVICE;

    // Actions; ACTION_PAUSE and ACTION_RESUME are also the boolean extras sent to the service
    public static final String ACTION_FINISH = "jp.selmelor.intent.action.FINISH";
    public static final String ACTION_PAUSE = "jp.selmelor.intent.action.PAUSE";
    public static final String ACTION_RESUME = "jp.selmelor.intent.action.RESUME";
    public static final String ACTION_DELAYED_START = "jp.selmelor.intent.action.DELAYED_START";
    public static final String ACTION_SERVICE_CREATED = "jp.selmelor.intent.action.SERVICE_CREATED";
    public static final String ACTION_RELOADED = "jp.selmelor.intent.action.RELOADED";

    // Extras
    public static final String EXTRA_PAUSE = ACTION_PAUSE;
    public static final String EXTRA_RESUME = ACTION_RESUME;
    public static final String EXTRA_OPTION_ONE = "jp.selmelor.intent.extra.OPTION_ONE";
    public static final String EXTRA_OPTION_TWO = "jp.selmelor.intent.extra.OPTION_TWO";
    public static final String EXTRA_OPTION_THREE = "jp.selmelor.intent.extra.OPTION_THREE";
    public static final String EXTRA_OPTION_FOUR = "jp.selmelor.intent.extra.OPTION_FOUR";
    public static final String EXTRA_FORCE = "jp.selmelor.intent.extra.FORCE";
    /** Settings changed: the service reloads them. */
    public static final String EXTRA_RELOAD = "jp.selmelor.intent.extra.RELOAD";
    public static final String EXTRA_REQUEST_OVERLAY = "jp.selmelor.intent.extra.REQUEST_OVERLAY";
    public static final String EXTRA_SKU = "jp.selmelor.intent.extra.SKU";
    public static final String EXTRA_PURCHASED = "jp.selmelor.intent.extra.PURCHASED";

    // Preference keys (the settings bean's setters carry the same names, e.g. setAuto_start)
    public static final String AUTO_START = "auto_start";
    /** Stored as a String holding milliseconds. */
    public static final String AUTO_START_DELAY = "auto_start_delay";
    /** Dark theme on/off, stored as the String "true" or "false". */
    public static final String KEY_ENABLED = "theme_change";
    // Options that need the companion module; each counts together with its runtime flag in AppState
    public static final String KEY_MODULE_FEATURE = "module_keyboard";
    public static final String KEY_MODULE_OPTION = "module_on_off";
    public static final String KEY_MODULE_SETTING = "module_specified_apps";
    public static final String KEY_LOLLIPOP_OPTION = "module_lollipop";
    public static final String KEY_ICS_OPTION = "ics_option";
    public static final String OPTION_ONE = KEY_MODULE_FEATURE;
    public static final String OPTION_TWO = KEY_MODULE_OPTION;
    public static final String OPTION_THREE = KEY_MODULE_SETTING;
    public static final String OPTION_FOUR = KEY_LOLLIPOP_OPTION;
    /** The list value that disables the dependent preferences. */
    public static final String VALUE_NONE = "none";

    /**
     * Preference key to {type code, ...}; see PreferenceHelper.bindAll. Filled by the app's
     * configuration.
     */
    public static final Map<String, Object[]> DEPENDENCIES = new HashMap<String, Object[]>();

    // Companion module packages
    public static final String MODULE_PACKAGE = Defaults.packagePrefix + "module";
    public static final String MODULE_PACKAGE_AMAZON = Defaults.packagePrefix + Defaults.flavorSuffix + "module";

    public static final String PREFERENCE_FRAGMENT = SettingsFragment.class.getName();

    /**
     * Base64 digests of the signing certificates allowed to open the settings. The project adds
     * none; only a test may add its own certificate's digest.
     */
    public static final Collection<String> VALID_SIGNATURES = new ArrayList<String>();

    // Public keys for in-app billing; the project holds none
    public static final String BILLING_KEY_FLAVOR_ONE = "";
    public static final String BILLING_KEY_OTHER = "";

    // Backup paths, relative to the data directory
    public static final String prefsDirPrefix = "shared_prefs/";
    public static final String prefsFileSuffix = "_preferences.xml";
    public static final String legacyPrefsKey = AppPrefs.prefsName + ".xml";
    public static final String prefsFilePath = prefsDirPrefix + legacyPrefsKey;
    public static final String journalSuffix = "-journal";
    public static final String databaseDirPath = "databases/" + DatabaseConfig.databaseName;
    public static final String databaseJournalPath = databaseDirPath + journalSuffix;

}
