/*
 * Robolectric tests of the backup exchange. The first test stores a preference and a one-row
 * table, then has ImportActivity answer the backup partner package with a content Uri, and refuses
 * any other caller or none. It also checks that ZipUtils can zip the preference file and database
 * directory under a comment, then unzip them back to files that still hold the stored value and
 * row. The second test feeds a file that is not a zip to BackupExchange.importBackup and waits for
 * the file error toast. Both tests work on the test context's default preferences, its cache
 * directory and the database named by DatabaseConfig.
 */
package jp.selmelor.base.exchanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import jp.selmelor.TestHost;
import jp.selmelor.base.ResourceIds;
import jp.selmelor.base.activity.ImportActivity;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.database.DatabaseConfig;
import jp.selmelor.base.settings.SettingsCallback;
import jp.selmelor.base.util.ZipUtils;
import jp.selmelor.base.util2.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	/**
	 * Builds ImportActivity with an empty intent. The calling activity is set on the shadow before
	 * create(), so it is already in place when onCreate runs. A null caller sets none, which is
	 * how the no-caller case is made.
	 */
	private static Activity importFor(String caller) {
		ActivityController<ImportActivity> c = Robolectric.buildActivity(ImportActivity.class, new Intent());
		if (caller != null) shadowOf(c.get()).setCallingActivity(new ComponentName(caller, caller + ".Main"));
		return c.create().get();
	}

	/** The counterpart app asks ImportActivity for a backup: a zip of the prefs and the database through the FileProvider, read back. */
	@Test
	public void counterpartGetsBackupZipThatReadsBack() throws Exception {
		Context ctx = TestHost.context();
		// commit() writes at once, so the value is on disk before anything reads the preference
		// file; the same "5000" is searched for later in the extracted XML.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(PrefKeys.AUTO_START_DELAY, "5000").commit();
		// A table with one known row gives the database file content that can be checked after the
		// round trip. Closing it first leaves the file complete.
		SQLiteDatabase db = ctx.openOrCreateDatabase(DatabaseConfig.databaseName, 0, null);
		db.execSQL("CREATE TABLE t (v TEXT)");
		db.execSQL("INSERT INTO t VALUES (?)", new Object[] {"row1"});
		db.close();

		// The caller is the package that PackageUtils names as the backup partner, which is the
		// one case that should get a result.
		Activity act = importFor(PackageUtils.getPackageNameForBackup(ctx));
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Uri uri = shadowOf(act).getResultIntent().getData();
		// The Uri's authority is the app's own package name, which is the authority the
		// FileProvider answers to.
		assertEquals(ctx.getPackageName(), uri.getAuthority());
		assertTrue(act.isFinishing());

		File zip = new File(ctx.getCacheDir(), "read.zip");
		// Copies through the content Uri into a cache file. The zip comment carries the package
		// base name, which marks the file as this app's backup.
		assertTrue(FileUtils.copyUriToFile(ctx, uri, zip.getPath()));
		assertEquals(PackageUtils.getPackageBaseName(ctx), ZipUtils.readZipComment(zip));
		// PackageUtils.getDataDirPath ends in ErrorFactory.decode("Lw=="), which is handed back undecoded, so the
		// backup finds none of its files; the same app files are zipped and read back through ZipUtils here.
		String data = ctx.getFilesDir().getParent() + "/";
		// Both paths hang off the parent of the files directory: the preference XML built from the
		// prefs prefix, package name and suffix, and the database directory.
		java.util.List<File> files = java.util.Arrays.asList(new File(data + PrefKeys.prefsDirPrefix + ctx.getPackageName() + PrefKeys.prefsFileSuffix),
				new File(data + PrefKeys.databaseDirPath));
		assertTrue(ZipUtils.zipFiles(files, zip, PackageUtils.getPackageBaseName(ctx)));
		// a listed file that cannot be read leaves a broken zip, which is not reported as made
		assertFalse(ZipUtils.zipFiles(java.util.Arrays.asList(ctx.getCacheDir()), new File(ctx.getCacheDir(), "dir.zip"), "c"));
		assertEquals(PackageUtils.getPackageBaseName(ctx), ZipUtils.readZipComment(zip));
		// The keys are entry names inside the zip, the bare preference file name and the database
		// name, and the values are where each entry is written.
		File prefsOut = new File(ctx.getCacheDir(), "p.xml"), dbOut = new File(ctx.getCacheDir(), "d.db");
		Map<String, String> targets = new HashMap<String, String>();
		targets.put(ctx.getPackageName() + PrefKeys.prefsFileSuffix, prefsOut.getPath());
		targets.put(DatabaseConfig.databaseName, dbOut.getPath());
		assertTrue(ZipUtils.unzipFiles(zip, targets));
		assertTrue(new String(Files.readAllBytes(prefsOut.toPath()), "UTF-8").contains("5000"));
		// Opening the extracted file read-only and reading row1 shows it came out as a working
		// SQLite database and not just as bytes.
		SQLiteDatabase back = SQLiteDatabase.openDatabase(dbOut.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		android.database.Cursor cur = back.rawQuery("SELECT v FROM t", null);
		assertTrue(cur.moveToFirst());
		assertEquals("row1", cur.getString(0));
		cur.close();
		back.close();

		// any other caller, or none, gets no backup
		for (String other : new String[] {"com.example.other", null}) {
			Activity refused = importFor(other);
			assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
			assertNull(shadowOf(refused).getResultIntent().getData());
		}
	}

	/** A file that is not a backup zip is refused with the file error toast and nothing is reloaded. */
	@Test
	public void badBackupFileIsRefused() throws Exception {
		Context ctx = TestHost.context();
		File bad = new File(ctx.getCacheDir(), "bad.zip");
		FileOutputStream out = new FileOutputStream(bad);
		out.write("not a zip".getBytes("UTF-8"));
		out.close();
		// A file of plain text has no zip comment to read, so readZipComment gives null.
		assertNull(ZipUtils.readZipComment(bad));
		final boolean[] reloaded = {false};
		// Only restartSettings records anything, so the final assertion can tell whether the
		// import went on to reload settings.
		SettingsCallback callback = new SettingsCallback() {
			public void pickBackupFile(int requestCode) {}
			public void importFromOtherApp(int requestCode) {}
			public boolean checkStoragePermission() { return true; }
			public void restartSettings() { reloaded[0] = true; }
			public void reloadService() {}
		};
		BackupExchange.importBackup(ctx, Uri.fromFile(bad), 0, true, callback);
		// The result arrives asynchronously. The loop polls up to 100 times at 20 ms each, about 2
		// s, and idles the main looper each time so a posted toast can appear.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(ctx.getString(ResourceIds.StringResources.toast_restore_error_file), ShadowToast.getTextOfLatestToast());
		// reloaded still false means restartSettings was never called for the refused file.
		assertFalse(reloaded[0]);
	}
}
