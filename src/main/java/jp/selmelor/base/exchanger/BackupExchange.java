/*
 * Builds a zip archive of the app's preference and database files in a scratch folder under the
 * files directory. It then shares the archive through a chooser, copies it to external storage, or
 * returns a content Uri for it. createBackupFile is the first step of all three export paths, and
 * each call wipes and recreates the scratch folder, which deletes any archive made earlier.
 * importBackup reverses the flow on a worker thread: it copies the chosen Uri into that same
 * folder, checks the archive comment, extracts the selected entries over the live data files, then
 * reports back through mainHandler.
 */
package jp.selmelor.base.exchanger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.selmelor.base.ResourceIds;
import jp.selmelor.base.data.Defaults;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.database.DatabaseConfig;
import jp.selmelor.base.settings.SettingsCallback;
import jp.selmelor.base.util.ErrorFactory;
import jp.selmelor.base.util.ZipUtils;
import jp.selmelor.base.util2.FileUtils;

public final class BackupExchange {
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that loads
	 * this class; importBackup posts its toast and callback through it.
	 */
	private static final Handler mainHandler = new Handler();
	/**
	 * Supplies the timestamp part of each archive name, formatted in the device's default locale.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(ErrorFactory.decode(""), Locale.getDefault());
	private static final String pathSeparator      = ErrorFactory.decode("");
	private static final String fieldSeparator     = ErrorFactory.decode("");
	private static final String fileExtension      = ErrorFactory.decode("");
	private static final String fileNamePrefix     = ErrorFactory.decode("");
	/**
	 * Scratch folder path, appended to the files directory; export and import both clear and reuse
	 * it.
	 */
	private static final String tempDirPath        = pathSeparator+fileNamePrefix+pathSeparator;
	/**
	 * Name under which an imported archive is copied into the scratch folder before it is read.
	 */
	private static final String tempFileName       = fileNamePrefix+fileExtension;
	/**
	 * バックアップを作成する
	 */
	private static File createBackupFile(Context context) {
		// Deleting and then recreating the folder leaves it empty, so only the new archive is in
		// it.
		File tmpDir = new File(context.getFilesDir() + tempDirPath);
		FileUtils.deleteRecursive(tmpDir);
		tmpDir.mkdir();

		// Archive name is the prefix, the package name with packagePrefix and flavorSuffix
		// removed, the device model, and the current time, joined by fieldSeparator.
		File backupFile = new File(tmpDir, fileNamePrefix + fieldSeparator +
		                                   context.getPackageName().replaceAll(Defaults.packagePrefix, "").replaceAll(Defaults.flavorSuffix, "") + fieldSeparator +
		                                   Build.MODEL + fieldSeparator +
		                                   dateFormat.format(new Date()) + fileExtension);
		// バックアップ対象のファイルパスを指定
		final String dataDirPath = PackageUtils.getDataDirPath(context);
		final List<File> files = new ArrayList<>();
		// The four sources are the package-named preferences file, a second preferences file, the
		// database and its journal, all under the data folder; importBackup writes back to these
		// same destinations.
		files.add(new File(dataDirPath + PrefKeys.prefsDirPrefix + context.getPackageName() + PrefKeys.prefsFileSuffix));
		files.add(new File(dataDirPath + PrefKeys.prefsFilePath));
		files.add(new File(dataDirPath + PrefKeys.databaseDirPath));
		files.add(new File(dataDirPath + PrefKeys.databaseJournalPath));

		// The package base name is stored as the zip comment, and importBackup rejects any archive
		// whose comment differs; a failed zip returns null.
		if(ZipUtils.zipFiles(files, backupFile, PackageUtils.getPackageBaseName(context))) return backupFile;

		return null;
	}

	/**
	 * バックアップを共有する
	 */
	public static void shareBackup(Context context) {
		File backupFile = createBackupFile(context);

		// A null archive means zipping failed, so only an error toast is shown and nothing is
		// shared.
		if(backupFile == null) {
			Toast.makeText(context, ResourceIds.StringResources.toast_backup_error, Toast.LENGTH_LONG).show();
			return;
		}

		// 作成したバックアップのUriを取得
		Uri attachmentUri = FileProvider.getUriForFile(context, context.getPackageName(), backupFile);
		// 共有の準備
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType(Defaults.mimeType);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
		// The flag alone is not relied on: read access to the FileProvider Uri is also granted
		// explicitly below to every package that can handle the intent, so whichever app is picked
		// can open it.
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// 添付ファイルのアクセス許可を付与
		List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for(ResolveInfo resolveInfo : resInfoList) {
			context.grantUriPermission(resolveInfo.activityInfo.packageName, attachmentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// 共有
		context.startActivity(Intent.createChooser(sharingIntent, null));
	}

	/**
	 * バックアップを保存する
	 */
	public static void saveBackupToStorage(Context context) {
		File backupFile = BackupExchange.createBackupFile(context);
		// The copy goes to the root of external storage under the archive's own name; saveFile
		// stays null when no archive was built.
		File saveFile = (backupFile != null ? new File(Environment.getExternalStorageDirectory().getPath() +
				pathSeparator + backupFile.getName()) : null);
		// Short-circuit evaluation keeps copyFile from being called with a null source.
		boolean success = (backupFile != null && FileUtils.copyFile(backupFile, saveFile));
		// saveFile.getPath() runs only when success is true, and that implies saveFile is
		// non-null.
		String message = (success ? context.getString(ResourceIds.StringResources.toast_backup_save, saveFile.getPath()) : context.getString(ResourceIds.StringResources.toast_backup_error));
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns a FileProvider Uri under the package-name authority, or null if zipping failed;
	 * unlike shareBackup it grants no Uri permissions.
	 */
	public static Uri getBackupUri(Context context) {
		File backupFile = createBackupFile(context);

		if(backupFile == null) {
			return null;
		} else {
			// 作成したバックアップのUriを取得
			return FileProvider.getUriForFile(context, context.getPackageName(), backupFile);
		}
	}

	/**
	 * バックアップファイルから復元する
	 */
	public static void importBackup(final Context context, final Uri uri, final int restoreMode, final boolean fromFile, final SettingsCallback callback) {
		// Copying, checking and extracting all run off the calling thread; only the result is
		// posted back through mainHandler.
		new Thread(new Runnable() {
			@Override
			public final void run() {
				boolean success = false;
				File tmpDir = new File(context.getFilesDir() + tempDirPath);
				FileUtils.deleteRecursive(tmpDir);
				tmpDir.mkdir();
				File tmpFile = new File(context.getFilesDir() + tempDirPath + tempFileName);

				// Both the copy result and the file's presence must hold; otherwise success stays
				// false and the error toast is shown.
				if(FileUtils.copyUriToFile(context, uri, tmpFile.getPath()) && tmpFile.exists()) {
					String zipComment = ZipUtils.readZipComment(tmpFile);

					// A missing or different comment marks the archive as foreign, and nothing is
					// extracted from it.
					if(zipComment != null && zipComment.equals(PackageUtils.getPackageBaseName(context))) {
						// zipファイルを解凍し、アプリデータフォルダに配置
						final String dataDirPath = PackageUtils.getDataDirPath(context);
						// Maps each archive entry name to the absolute path it is written to.
						Map<String, String> zipFiles = new HashMap<>();
						// restoreMode 0 restores preferences and database, 1 preferences only, 2
						// database only; any other value leaves the map empty.
						if(restoreMode == 0 || restoreMode == 1) {
							// 現フレーバーのSharedPreferenceのバックアップキーでの復元
							zipFiles.put(context.getPackageName().replace(Defaults.flavorSuffix, "") + PrefKeys.prefsFileSuffix, dataDirPath + PrefKeys.prefsDirPrefix + context.getPackageName() + PrefKeys.prefsFileSuffix);
							// 現フレーバーのSharedPreferenceのパッケージキーでの復元
							zipFiles.put(PackageUtils.getPackageNameForBackup(context)  + PrefKeys.prefsFileSuffix, dataDirPath + PrefKeys.prefsDirPrefix + context.getPackageName() + PrefKeys.prefsFileSuffix);
							// 共通SharedPreferenceのバックアップキーでの復元
							zipFiles.put(PackageUtils.getSharedPackageKey(context) + PrefKeys.prefsFileSuffix, dataDirPath + PrefKeys.prefsDirPrefix + context.getPackageName() + PrefKeys.prefsFileSuffix);
							// 共通SharedPreferenceのパッケージキーでの復元
							String bkBasePack = PackageUtils.getSharedPackageKey(context) + Defaults.packageSuffix;
							// All four naming variants map to this package's preferences file, so
							// an archive made under any of those names restores into the current
							// one.
							zipFiles.put(bkBasePack + PrefKeys.prefsFileSuffix, dataDirPath + PrefKeys.prefsDirPrefix + context.getPackageName() + PrefKeys.prefsFileSuffix);
							// SharedPreferenceファイルの復元
							zipFiles.put(PrefKeys.legacyPrefsKey, dataDirPath + PrefKeys.prefsFilePath);
						}
						if(restoreMode == 0 || restoreMode == 2) {
							// The database and its journal are restored as a pair so the two files
							// match.
							zipFiles.put(DatabaseConfig.databaseName, dataDirPath + PrefKeys.databaseDirPath);
							zipFiles.put(DatabaseConfig.databaseName + PrefKeys.journalSuffix, dataDirPath + PrefKeys.databaseJournalPath);
						}

						if(ZipUtils.unzipFiles(tmpFile, zipFiles)) success = true;
					}
				}

				// 一時ファイルを削除
				FileUtils.deleteRecursive(tmpDir);

				// Copied into a final local so the posted Runnable can read it.
				final boolean finalSuccess = success;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Success shows the completed message; on failure fromFile picks the
						// file-restore error, otherwise the generic import error.
						Toast.makeText(context,
								(finalSuccess ? ResourceIds.StringResources.toast_completed :
										(fromFile ? ResourceIds.StringResources.toast_restore_error_file : ResourceIds.StringResources.toast_import_error)),
						               Toast.LENGTH_LONG).show();
						// インポートの表示更新
						if(finalSuccess) callback.restartSettings();
					}
				});
			}
		}).start();
	}
}
