package jp.selmelor.slidelauncherpro.data;

import java.util.HashSet;

import jp.selmelor.slide.data.BaseSettings;
import jp.selmelor.slidelauncherpro.config.LauncherSettings;

public final class AppSettings extends BaseSettings {

	public static int getAppCode() { return 108071; }

	public static LauncherSettings getSettings() { return (LauncherSettings) settings; }

	private static boolean rightVisible;
	private static boolean leftVisible;
	private static boolean overlayVisible;
	private static HashSet<String> hiddenApps;
	private static boolean monitorPurchased;

	public static boolean isRightVisible() { return rightVisible; }
	public static void setRightVisible(boolean value) { rightVisible = value; }

	public static boolean isLeftVisible() { return leftVisible; }
	public static void setLeftVisible(boolean value) { leftVisible = value; }

	public static boolean isOverlayVisible() { return overlayVisible; }
	public static void setOverlayVisible(boolean value) { overlayVisible = value; }

	public static HashSet<String> getHiddenApps() { return hiddenApps; }
	public static void setHiddenApps(HashSet<String> value) { hiddenApps = value; }

	public static boolean isMonitorPurchased() { return monitorPurchased; }
	public static void setMonitorPurchased(boolean value) { monitorPurchased = value; }

}
