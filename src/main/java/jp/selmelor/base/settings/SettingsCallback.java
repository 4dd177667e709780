/*
 * Operations a settings host implements; PreferenceHelper calls reloadService and restartSettings,
 * and themed dialog preferences receive it.
 */
package jp.selmelor.base.settings;

public interface SettingsCallback {
    boolean checkStoragePermission();
    void reloadService();
    void restartSettings();
    void importFromOtherApp(int restoreMode);
    void pickBackupFile(int restoreMode);
}
