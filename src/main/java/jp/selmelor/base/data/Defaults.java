package jp.selmelor.base.data;

/**
 * Default values and fixed strings of the app.
 */
public final class Defaults {

    // Package name pieces: the pro package is the free one plus packageSuffix, and the Amazon
    // packages carry flavorSuffix after packagePrefix. They are used as regular expressions.
    public static final String packagePrefix = "jp.selmelor.";
    public static final String packageSuffix = "pro";
    public static final String flavorSuffix = "amazon.";

    /** Found in the package name of flavor one (pro). */
    public static final String FLAVOR_ONE_PACKAGE = packageSuffix;
    /** Found in the package name of flavor two (Amazon). */
    public static final String FLAVOR_TWO_PACKAGE = "amazon";

    /** Build.BRAND of Amazon's devices. */
    public static final String TARGET_BRAND = "Amazon";

    public static final String DIGEST_ALGORITHM = "SHA";

    public static final String BACKUP_MIME_TYPE = "application/zip";
    public static final String mimeType = BACKUP_MIME_TYPE;

    public static final String PACKAGE_URI_PREFIX = "package:";
    public static final String packageUriPrefix = PACKAGE_URI_PREFIX;

    /** Loaded on the main thread so that its static handler binds to the main looper. */
    public static final String PRELOAD_CLASS_NAME = "android.os.AsyncTask";

    public static final String STORE_URI = "market://details?id=";
    public static final String STORE_URI_AMAZON = "amzn://apps/android?p=";

    /** Default of the dark theme preference. */
    public static final String SWITCH_DEFAULT = "false";
    public static final String SWITCH_DEFAULT_AMAZON = "true";

    /** Milliseconds, as the String the preference holds. */
    public static final String AUTO_START_DELAY = "0";

}
