/*
 * Derives the name strings that tag and match backups by removing or adding Defaults suffixes on
 * the package name, and resolves the app's data folder. replaceAll treats each Defaults value as a
 * regular expression.
 */
package jp.selmelor.base.exchanger;

import android.content.Context;
import android.content.pm.PackageManager;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.Defaults;
import jp.selmelor.base.util.ErrorFactory;

public final class PackageUtils {
	/** バックアップの識別名を取得 */
	public static String getPackageBaseName(Context context) {
		// Flavor one removes both flavorSuffix and packageSuffix; other flavors remove only
		// flavorSuffix.
		if (DeviceChecks.isFlavorOne()) {
			return context.getPackageName().replaceAll(Defaults.flavorSuffix, "").replaceAll(Defaults.packageSuffix, "");
		}
		return context.getPackageName().replaceAll(Defaults.flavorSuffix, "");
	}

	/** バックアップID名を取得 */
	public static String getPackageNameForBackup(Context context) {
		if (DeviceChecks.isFlavorOne()) {
			return context.getPackageName().replaceAll(Defaults.flavorSuffix, "").replaceAll(Defaults.packageSuffix, "");
		}
		// For flavors other than flavor one this adds packageSuffix, so it differs from
		// getPackageBaseName by that suffix.
		return context.getPackageName().replaceAll(Defaults.flavorSuffix, "") + Defaults.packageSuffix;
	}

	/** 共通SharedPreference名を取得 */
	public static String getSharedPackageKey(Context context) {
		// Removes prefix, flavor and package suffixes, then puts packagePrefix plus flavorSuffix
		// in front of what remains.
		return Defaults.packagePrefix + Defaults.flavorSuffix + context.getPackageName().replaceAll(Defaults.packagePrefix, "").replaceAll(Defaults.flavorSuffix, "").replaceAll(Defaults.packageSuffix, "");
	}

	/** データフォルダパス */
	public static String getDataDirPath(Context context) {
		String str;
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		try {
			str = packageManager.getPackageInfo(packageName, 0).applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, the bare package name is used as the folder, and the
			// result is not an absolute path.
			str = packageName;
			e.toString();
		}
		return str + ErrorFactory.decode("Lw==");
	}
}
