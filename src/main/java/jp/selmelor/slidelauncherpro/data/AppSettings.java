package jp.selmelor.slidelauncherpro.data;

import java.util.HashSet;

import jp.selmelor.slide.data.BaseSettings;
import jp.selmelor.slidelauncherpro.config.LauncherSettings;

public final class AppSettings extends BaseSettings {

	public static int getVersionCode() { return 108071; }

	public static LauncherSettings getSettings() { return (LauncherSettings) settings; }

	private static boolean rightVisible;
	private static boolean leftVisible;
	private static boolean overlayVisible;
	private static HashSet<String> hiddenApps;
	private static boolean monitorPurchased;
	private static boolean drawerDirty;
	private static boolean recentlyLaunched;

	public static boolean isVisibleA() { return rightVisible; }
	public static void setVisibleA(boolean value) { rightVisible = value; }

	public static boolean isVisibleB() { return leftVisible; }
	public static void setVisibleB(boolean value) { leftVisible = value; }

	public static boolean isVisibleC() { return overlayVisible; }
	public static void setVisibleC(boolean value) { overlayVisible = value; }

	public static HashSet<String> getHiddenApps() { return hiddenApps; }
	public static void setHiddenApps(HashSet<String> value) { hiddenApps = value; }

	public static boolean isMonitorPurchased() { return monitorPurchased; }
	public static void setMonitorPurchased(boolean value) { monitorPurchased = value; }

	public static boolean isDrawerDirty() { return drawerDirty; }
	public static void setDrawerDirty(boolean value) { drawerDirty = value; }

	public static void setRecentlyLaunched(boolean value) { recentlyLaunched = value; }

}
