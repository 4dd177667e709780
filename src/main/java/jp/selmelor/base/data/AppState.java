/*
 * A process-wide static store shared by the service, views and dialogs. It holds the context and
 * settings, a Handler, option flags, cached and live screen sizes, and service state flags. Views
 * such as ResizeDetectionView and FullScreenDetectionView write into it during layout, while
 * readers query it without locking. The orientation and option queries dereference appContext, so
 * initialize must run before them.
 */
package jp.selmelor.base.data;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.preference.PreferenceManager;

import jp.selmelor.base.screen.ScreenMetrics;
import jp.selmelor.base.settings2.ModuleSettings;

/**
 * アプリの状態をやり取りするためのユーティリティ群。
 * */
public abstract class AppState {

    /**
     * Set by initialize. While it is null, the orientation getters and isAnyOptionEnabled throw
     * NullPointerException.
     */
    protected static Context appContext;
    protected static ModuleSettings settings;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(final Context appContext) {
        AppState.appContext = appContext;
    }

    /**
     * Called by the service when it starts.
     */
    public static void initialize(final Context context) {
        setAppContext(context);
    }

    public static ModuleSettings getSettings() {
        return settings;
    }

    public static void setSettings(final ModuleSettings settings) {
        AppState.settings = settings;
    }

    /**
     * Created when the class is first loaded, so it is bound to that thread's Looper; loading the
     * class on a thread without a Looper throws.
     */
    protected static final Handler handler = new Handler();

    public static Handler getHandler() {
        return handler;
    }

    private static boolean optionOne;

    public static void setOptionOne(final boolean isOptionEnabled) {
        AppState.optionOne = isOptionEnabled;
    }

    private static boolean optionTwo;

    public static void setOptionTwo(final boolean isOptionEnabled) {
        AppState.optionTwo = isOptionEnabled;
    }

    private static boolean optionThree;

    public static void setOptionThree(final boolean isOptionEnabled) {
        AppState.optionThree = isOptionEnabled;
    }

    private static boolean optionFour;

    public static void setOptionFour(final boolean isOptionEnabled) {
        AppState.optionFour = isOptionEnabled;
    }


    private static boolean forceFlag;

    public static boolean isForceFlag() {
        return forceFlag;
    }

    /**
     * ユーザーの設定値と各フラグを判定
     * */
    public static boolean isAnyOptionEnabled() {
        return (PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext()).getBoolean(PrefKeys.OPTION_ONE, false) && optionOne) ||
                (PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext()).getBoolean(PrefKeys.OPTION_TWO, false) && optionTwo) ||
                (PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext()).getBoolean(PrefKeys.OPTION_THREE, false) && optionThree) ||
                (PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext()).getBoolean(PrefKeys.OPTION_FOUR, false) && optionFour) ||
                forceFlag;
    }

    public static void setForceFlag(final boolean isOptionEnabled) {
        AppState.forceFlag = isOptionEnabled;
    }

    public static int getWindowWidth() {
        return ScreenMetrics.getWindowSize(appContext).x;
    }

    public static int getWindowHeight() {
        return ScreenMetrics.getWindowSize(appContext).y;
    }

    /**
     * Returned by reference and written by ResizeDetectionView, unlike the window getters, which
     * recompute on every call.
     */
    private static final Point screenSize = new Point();

    public static Point getScreenSize() {
        return screenSize;
    }

    public static int getCachedWidth() {
        return screenSize.x;
    }

    public static int getCachedHeight() {
        return screenSize.y;
    }

    public static int getDisplayWidth() {
        return ScreenMetrics.getDisplaySize(appContext).x;
    }

    public static int getDisplayHeight() {
        return ScreenMetrics.getDisplaySize(appContext).y;
    }

    /**
     * Uses the display width in portrait and the display height in any other orientation;
     * getOrientedHeight does the reverse.
     */
    public static int getOrientedWidth() {
        return appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? getDisplayWidth() : getDisplayHeight();
    }

    public static int getOrientedHeight() {
        return appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? getDisplayHeight() : getDisplayWidth();
    }

    /**
     * Set by FullScreenDetectionView on every size change: true while that view is at least as
     * tall as the window.
     */
    private static boolean overrideFlag;

    public static boolean isOverrideFlag() {
        return overrideFlag;
    }

    public static void setOverrideFlag(final boolean overrideFlag) {
        AppState.overrideFlag = overrideFlag;
    }

    /**
     * Service states; BaseService clears them all when it ends.
     */
    private static boolean running, showing, active, enabled;

    public static void setRunning(final boolean running) {
        AppState.running = running;
    }

    public static void setShowing(final boolean showing) {
        AppState.showing = showing;
    }

    public static boolean isShowing() {
        return showing;
    }

    public static void setActive(final boolean active) {
        AppState.active = active;
    }

    public static void setEnabled(final boolean enabled) {
        AppState.enabled = enabled;
    }

}
