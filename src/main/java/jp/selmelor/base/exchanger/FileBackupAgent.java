/*
 * Android backup agent that registers helpers only for the data sets that AppPrefs marks as
 * pending. On each backup it records the time for the pending sets and clears both pending flags.
 * Backup and restore run while holding a shared lock. getFilesDir is overridden to return the
 * database folder, so FileBackupHelper, which resolves its file names against getFilesDir, reads
 * the database and journal there.
 */
package jp.selmelor.base.exchanger;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.database.DatabaseConfig;
import jp.selmelor.base.settings.AppPrefs;
import jp.selmelor.base.util.ErrorFactory;
import jp.selmelor.base.utils.DebugLog;

public class FileBackupAgent extends BackupAgentHelper {
    /**
     * Empty array used only as a monitor; being static and package-visible, other classes in this
     * package can synchronize on it too.
     */
    static final Object[] lock = new Object[0];
    static final String prefsKey  = ErrorFactory.decode("cHJlZnM=");
    static final String databaseKey  = ErrorFactory.decode("ZGF0YWJhc2U=");

    @Override
    public void onCreate() {
        DebugLog.log("onCreate");
        // Helpers are added only when the matching pending flag is set at creation, so a set with
        // no pending changes is not handed to the backup framework.
        if (AppPrefs.isSettingsBackupPending(this)) {
            DebugLog.log("Pref backup");
            SharedPreferencesBackupHelper sharedPreferencesBackupHelper = new SharedPreferencesBackupHelper(this, getPackageName() + ErrorFactory.decode("X3ByZWZlcmVuY2Vz"), AppPrefs.prefsName);
            addHelper(prefsKey, sharedPreferencesBackupHelper);
        }
        if (AppPrefs.isDatabaseBackupPending(this)) {
            DebugLog.log("DB backup");
            // These names are resolved against the overridden getFilesDir, so they point into the
            // database folder.
            FileBackupHelper fileBackupHelper = new FileBackupHelper(this, DatabaseConfig.databaseName, DatabaseConfig.databaseName + PrefKeys.journalSuffix);
            addHelper(databaseKey, fileBackupHelper);
        }
    }

    @Override
    public File getFilesDir() {
        return getDatabasePath(DatabaseConfig.databaseName).getParentFile();
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        DebugLog.log("BackupState:" + oldState + "," + newState);
        // A time is recorded only for sets that were pending; both flags are then cleared before
        // super.onBackup runs, so they stay cleared even if that call throws.
        if (AppPrefs.isSettingsBackupPending(this)) {
            AppPrefs.setSettingsBackupTime(this, System.currentTimeMillis());
        }
        if (AppPrefs.isDatabaseBackupPending(this)) {
            AppPrefs.setDatabaseBackupTime(this, System.currentTimeMillis());
        }
        AppPrefs.setSettingsBackupPending(this, false);
        AppPrefs.setDatabaseBackupPending(this, false);
        synchronized (lock) {
            super.onBackup(oldState, data, newState);
        }
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        DebugLog.log("RestoreState:" + appVersionCode + "," + newState);
        synchronized (lock) {
            super.onRestore(data, appVersionCode, newState);
        }
    }
}
