/*
 * Stores a few app-level flags and backup bookkeeping in one private SharedPreferences file named
 * by prefsName. markIntroShown writes through the static prefs instance, while the backup methods
 * open the same file through the Context they are given, so both paths read and write the same
 * keys. Every setter uses commit(), which writes synchronously on the calling thread. Unset
 * pending flags read as true and unset backup times read as 0.
 */
package jp.selmelor.base.settings;

import android.content.Context;
import android.content.SharedPreferences;

import jp.selmelor.base.data.BaseApp;
import jp.selmelor.base.util.ErrorFactory;

public abstract class AppPrefs {
    public static final String prefsName = ErrorFactory.decode("");
    private static final String introShownKey = ErrorFactory.decode("");

    private static final String settingsBackupKey = ErrorFactory.decode("");
    private static final String databaseBackupKey = ErrorFactory.decode("");
    private static final String settingsBackupTimeKey = ErrorFactory.decode("");
    private static final String databaseBackupTimeKey = ErrorFactory.decode("");

    /**
     * Created while the class initializes, so BaseApp.getAppContext() must already return a usable
     * context the first time any AppPrefs member is touched.
     */
    public static SharedPreferences prefs = BaseApp.getAppContext().getSharedPreferences(
            prefsName, Context.MODE_PRIVATE);

    public static void markIntroShown() {
        prefs.edit().putBoolean(introShownKey, true).commit();
    }

    /**
     * Until setSettingsBackupPending(context, false) has been stored, this returns true, so a
     * fresh install counts as having a settings backup pending.
     */
    public static boolean isSettingsBackupPending(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(settingsBackupKey, true);
    }

    public static void setSettingsBackupPending(Context context, boolean pending) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(settingsBackupKey, pending).commit();
    }

    /**
     * Defaults to true in the same way as the settings flag, so the two flags are tracked
     * independently.
     */
    public static boolean isDatabaseBackupPending(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(databaseBackupKey, true);
    }

    public static void setDatabaseBackupPending(Context context, boolean pending) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(databaseBackupKey, pending).commit();
    }

    /**
     * A result of 0 means no time has been stored yet; the unit is whatever the caller passed to
     * setSettingsBackupTime.
     */
    public static long getSettingsBackupTime(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(settingsBackupTimeKey, 0);
    }

    public static void setSettingsBackupTime(Context context, long time) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(settingsBackupTimeKey, time).commit();
    }

    public static long getDatabaseBackupTime(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(databaseBackupTimeKey, 0);
    }

    public static void setDatabaseBackupTime(Context context, long time) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(databaseBackupTimeKey, time).commit();
    }
}
