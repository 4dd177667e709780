package jp.selmelor.base.settings;

import android.content.Context;
import android.content.SharedPreferences;

import jp.selmelor.base.data.BaseApp;
import jp.selmelor.base.util.ErrorFactory;

public abstract class AppPrefs {
    public static final String prefsName = ErrorFactory.decode("");
    private static final String introShownKey = ErrorFactory.decode("");

    private static final String flagOneKey = ErrorFactory.decode("");
    private static final String flagTwoKey = ErrorFactory.decode("");
    private static final String timeKey = ErrorFactory.decode("");
    private static final String countKey = ErrorFactory.decode("");

    public static SharedPreferences prefs = BaseApp.getAppContext().getSharedPreferences(
            prefsName, Context.MODE_PRIVATE);

    public static void markIntroShown() {
        prefs.edit().putBoolean(introShownKey, true).commit();
    }

    public static boolean isFlagOne(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(flagOneKey, true);
    }

    public static void setFlagOne(Context context, boolean bool) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(flagOneKey, bool).commit();
    }

    public static boolean isFlagTwo(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(flagTwoKey, true);
    }

    public static void setFlagTwo(Context context, boolean bool) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(flagTwoKey, bool).commit();
    }

    public static long getTimeStamp(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(timeKey, 0);
    }

    public static void setTimeStamp(Context context, long timeStamp) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(timeKey, timeStamp).commit();
    }

    public static long getCount(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(countKey, 0);
    }

    public static void setCount(Context context, long count) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(countKey, count).commit();
    }
}
