/*
 * Process-wide static state on top of BaseSettings: a fixed version code, a typed accessor for the
 * shared settings object, and flags for edit modes, widget scroll lock, hidden apps, the monitor
 * purchase and drawer refresh. Every field is static, with plain getters and setters and no
 * synchronization, so all callers share one copy.
 */
package jp.selmelor.slidelauncherpro.data;

import java.util.HashSet;

import jp.selmelor.slide.data.BaseSettings;
import jp.selmelor.slidelauncherpro.config.LauncherSettings;

public final class AppSettings extends BaseSettings {

	public static int getVersionCode() { return 108071; }

	/**
	 * Casts the inherited settings object, so it throws ClassCastException if that object is not a
	 * LauncherSettings.
	 */
	public static LauncherSettings getSettings() { return (LauncherSettings) settings; }

	private static boolean favoriteEditMode;
	private static boolean widgetEditMode;
	private static boolean widgetScrollLocked;
	/**
	 * Null until setHiddenApps is called; the getter returns the stored set itself, not a copy.
	 */
	private static HashSet<String> hiddenApps;
	private static boolean monitorPurchased;
	private static boolean drawerDirty;
	private static boolean recentlyLaunched;

	public static boolean isFavoriteEditMode() { return favoriteEditMode; }
	public static void setFavoriteEditMode(boolean value) { favoriteEditMode = value; }

	public static boolean isWidgetEditMode() { return widgetEditMode; }
	public static void setWidgetEditMode(boolean value) { widgetEditMode = value; }

	public static boolean isWidgetScrollLocked() { return widgetScrollLocked; }
	public static void setWidgetScrollLocked(boolean value) { widgetScrollLocked = value; }

	public static HashSet<String> getHiddenApps() { return hiddenApps; }
	public static void setHiddenApps(HashSet<String> value) { hiddenApps = value; }

	public static boolean isMonitorPurchased() { return monitorPurchased; }
	public static void setMonitorPurchased(boolean value) { monitorPurchased = value; }

	public static boolean isDrawerDirty() { return drawerDirty; }
	public static void setDrawerDirty(boolean value) { drawerDirty = value; }

	public static void setRecentlyLaunched(boolean value) { recentlyLaunched = value; }

}
