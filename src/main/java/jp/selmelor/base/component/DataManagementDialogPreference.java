/*
 * Runs one preference dialog whose behaviour depends on which of four decoded keys its key equals:
 * backup, restore, reset, or import through another app. showDialog does the pre-checks first: it
 * lets the user pick a backup or restore method, requires a secure setting for the account method,
 * runs file and share backups at once, and requires the other app's package. Only after that does
 * it open the dialog with the settings and database check boxes. onClick turns the ticked boxes
 * into a choice code and acts on it. hasAccount, useAccount and useFile carry the chosen method
 * from the selection list, through the re-entered showDialog, to onClick.
 */
package jp.selmelor.base.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import jp.selmelor.base.R;
import jp.selmelor.base.data.Defaults;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.DialogParams;
import jp.selmelor.base.database.DatabaseConfig;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.exchanger.BackupExchange;
import jp.selmelor.base.exchanger.PackageUtils;
import jp.selmelor.base.listener.DialogCallback;
import jp.selmelor.base.settings.AppPrefs;
import jp.selmelor.base.util.ErrorFactory;

/**
 * データ管理で使用するダイアログの実装。
 * バックアップやリストア、リセット、外部アプリ連携のメニューを実装します。
 */
public class DataManagementDialogPreference extends ThemedDialogPreference {

    /**
     * 外部アプリ連携プリファレンスのキー名定義。
     */
    private static final String exchangerKey = ErrorFactory.decode(
            "");

    /**
     * バックアッププリファレンスのキー名定義。
     */
    private static final String backupKey = ErrorFactory.decode("");

    /**
     * リセットプリファレンスのキー名定義。
     */
    private static final String resetKey = ErrorFactory.decode("");

    /**
     * リストアプリファレンスのキー名定義。
     */
    private static final String restoreKey = ErrorFactory.decode("");

    /**
     * バックアップ・リストアの方法が選択済みかどうか。
     */
    private boolean hasAccount = DeviceChecks.isFlavorTwo();

    /**
     * データ管理にアカウントを使用するかどうか。
     */
    private boolean useAccount = false;

    /**
     * データ管理にファイル形式を使用するかどうか。
     */
    private boolean useFile = DeviceChecks.isFlavorTwo();

    /**
     * チェックボックスのチェックが変化した時のリスナー実装。
     * どちらかのチェックボックスにチェックがある時のみOKが押下できるようにします。
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
                // Runs on every tick change of either box. Both boxes and button1, the positive
                // button, are looked up in the current dialog each time rather than held in
                // fields.
                public final void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    Dialog dialog = getDialog();
                    Button button = (Button) dialog
                            .findViewById(android.R.id.button1);
                    CheckBox settingsCheckBox = (CheckBox) dialog
                            .findViewById(android.R.id.text1); // 設定
                    CheckBox databaseCheckBox = (CheckBox) dialog
                            .findViewById(android.R.id.text2); // データベース
                    // Example: settings unticked and database ticked gives true, so OK stays
                    // usable; only when both boxes are unticked is it disabled.
                    button.setEnabled(settingsCheckBox.isChecked() || databaseCheckBox.isChecked());
                }
            };

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     * @param attrs 属性セット
     */
    public DataManagementDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void showDialog(final Bundle savedState) {
        // Backup and restore first need a method; reset and the import skip straight to their own
        // checks or to the dialog.
        if (getKey().equals(backupKey) || getKey().equals(restoreKey)) {
            // hasAccount false means no method has been picked for this opening, so a list is
            // shown instead of the dialog. The pick is stored before showDialog is called again
            // with the same saved state.
            if (!hasAccount) {
                DialogParams params = new DialogParams(getContext());
                params.setTitle(getKey().equals(backupKey)
                        ? R.string.dialog_title_select_backup_method
                        : R.string.dialog_title_select_restore_method);
                params.items = getContext().getResources().getStringArray(
                        getKey().equals(backupKey)
                        ? R.array.entries_backup_preference
                        : R.array.entries_restore_preference);
                params.itemListener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog,
                            int which) {
                        // Index 0 selects the account method and index 1 the file method. Any
                        // other index leaves both flags false, which for backup means sharing and
                        // for restore means picking a file.
                        useAccount = which == 0;
                        useFile = which == 1;
                        hasAccount = true;
                        // The re-entered call now sees hasAccount true and continues past the
                        // list.
                        showDialog(savedState);
                    }
                };
                params.setNegativeButton(null);
                DialogHelper.createDialog(params);
                return;
            }
            // Resetting here consumes the pick, so the next opening asks again unless
            // DeviceChecks.isFlavorTwo() is true. In that case hasAccount starts true, useFile
            // true and useAccount false, and the list is never shown.
            hasAccount = DeviceChecks.isFlavorTwo();
            if (useAccount) {
                // A missing value reads as 0, so the account method stops here with a prompt whose
                // positive button opens the system privacy settings, and the check box dialog is
                // not opened.
                if (Settings.Secure.getInt(
                        getContext().getContentResolver(), ErrorFactory.decode(
                        ""), 0) == 0) {
                    DialogParams params = new DialogParams(getContext());
                    params.setTitle(R.string.dialog_title_check);
                    params.setMessage(R.string.dialog_message_backup_enable);
                    params.setPositiveButton(new DialogInterface.OnClickListener() {
                        public final void onClick(
                                DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(
                                    Settings.ACTION_PRIVACY_SETTINGS);
                            getContext().startActivity(intent);
                        }
                    });
                    params.setNegativeButton(null);
                    DialogHelper.createDialog(params);
                    return;
                }
            } else if (getKey().equals(backupKey)) {
                // Backups by file or by sharing finish here without the check box dialog. The file
                // save runs only when callback.checkStoragePermission() returns true.
                if (useFile) {
                    if (callback.checkStoragePermission()) {
                        BackupExchange.saveBackupToStorage(getContext());
                    }
                } else {
                    BackupExchange.shareBackup(getContext());
                }
                return;
            }
        } else if (getKey().equals(exchangerKey)) {
            // getApplicationInfo throws NameNotFoundException when the package is absent. That
            // case offers a store page whose address is Defaults.STORE_URI followed by the package
            // name, then returns.
            PackageManager packageManager = getContext().getPackageManager();
            try {
                packageManager.getApplicationInfo(
                        PackageUtils.getPackageNameForBackup(getContext()), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // 連携アプリが未インストールの場合はストアへの案内を表示する
                DialogParams params = new DialogParams(getContext());
                params.setTitle(R.string.dialog_title_check);
                params.setMessage(R.string.dialog_message_app_not_found);
                params.setPositiveButton(new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog,
                            int which) {
                        Uri uri = Uri.parse(Defaults.STORE_URI
                                + PackageUtils.getPackageNameForBackup(getContext()));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    }
                });
                params.setNegativeButton(null);
                DialogHelper.createDialog(params);
                return;
            }
        }
        // The dialog and its views exist only after super.showDialog, so every lookup below must
        // follow it.
        super.showDialog(savedState);
        Dialog dialog = getDialog();
        CheckBox settingsCheckBox = (CheckBox) dialog
                .findViewById(android.R.id.text1); // 設定
        CheckBox databaseCheckBox = (CheckBox) dialog
                .findViewById(android.R.id.text2); // データベース
        // Both boxes share one listener, so a change to either one re-evaluates the OK button.
        settingsCheckBox.setOnCheckedChangeListener(checkChangeListener);
        databaseCheckBox.setOnCheckedChangeListener(checkChangeListener);
        if (getKey().equals(backupKey)) {
            // A stored time of 0 means no backup has been recorded, so nothing is appended.
            // Otherwise the last time is added to the box label, formatted with date, year and
            // time in abbreviated form.
            if (AppPrefs.getSettingsBackupTime(getContext()) != 0) {
                String appendix = getContext()
                        .getString(R.string.dialog_message_backup_lasttime,
                                DateUtils.formatDateTime(getContext(),
                                        AppPrefs
                                                .getSettingsBackupTime(getContext()),
                                        DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_YEAR
                                        | DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_ABBREV_ALL));
                settingsCheckBox.setText(settingsCheckBox.getText() + appendix);
            }
            if (AppPrefs.getDatabaseBackupTime(getContext()) != 0) {
                String appendix = getContext()
                        .getString(R.string.dialog_message_backup_lasttime,
                                DateUtils.formatDateTime(getContext(),
                                        AppPrefs.getDatabaseBackupTime(getContext()),
                                        DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_YEAR
                                        | DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_ABBREV_ALL));
                databaseCheckBox.setText(databaseCheckBox.getText() + appendix);
            }
            if (Build.VERSION.SDK_INT >= 21
                    && Build.VERSION.SDK_INT <= 22) {
                // Android 5.0〜5.1 のみ注意書きを表示する
                dialog.findViewById(android.R.id.hint)
                        .setVisibility(View.VISIBLE);
            }
        } else if (getKey().equals(restoreKey)) {
            ((TableRow) dialog.findViewById(R.id.restoreAccountTableRow))
                    .setVisibility(useAccount ? View.VISIBLE : View.GONE);
        }
        TextView exchangerTextView = (TextView) dialog
                .findViewById(R.id.dataExchangerTextView);
        if (exchangerTextView.getText().toString().equals("")) {
            // 外部アプリ連携の表示が無い場合はデータベースの選択肢を隠す
            settingsCheckBox.setEnabled(false);
            // Unticking before hiding makes onClick read the database as unselected. The settings
            // box is only disabled, so whatever tick it has carries through to onClick unchanged.
            databaseCheckBox.setChecked(false);
            databaseCheckBox.setVisibility(View.GONE);
            exchangerTextView.setVisibility(View.GONE);
        }
        Button button = (Button) dialog.findViewById(android.R.id.button1);
        // For a restore without the account method a file picker follows, so the positive button
        // reads as choosing a file; in every other case it shows the preference title.
        CharSequence text = getKey().equals(restoreKey) && !useAccount
                ? getContext().getString(R.string.dialog_button_choose_file)
                : getTitle();
        button.setText(text);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Only the positive button acts here; the check box listener keeps it enabled only while
        // at least one box is ticked.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Dialog preferenceDialog = getDialog();
            CheckBox settingsCheckBox = (CheckBox) preferenceDialog.findViewById(android.R.id.text1); // 設定
            CheckBox databaseCheckBox = (CheckBox) preferenceDialog.findViewById(android.R.id.text2); // データベース
            // Choice code: 0 when both boxes are ticked, 1 for settings only, and 2 whenever
            // settings is unticked. For example, settings ticked and database unticked gives 1.
            int choice = 0;
            if (!settingsCheckBox.isChecked()) {
                choice = 2;
            } else if (!databaseCheckBox.isChecked()) {
                choice = 1;
            }
            // The import and the file restore receive only this code, while the reset branch reads
            // the boxes directly.
            if (getKey().equals(exchangerKey)) {
                // 外部アプリ連携
                callback.importFromOtherApp(choice);
            } else if (getKey().equals(resetKey)) {
                // データ消去
                if (settingsCheckBox.isChecked()) {
                    // After the default preferences are cleared, setDefaultValues with readAgain
                    // true rewrites the defaults from the preference XML chosen by
                    // DeviceChecks.isFlavorOne(). Without readAgain, defaults applied once before
                    // would not be read again. AppPrefs.prefs is cleared after that.
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(
                                    getContext()).edit();
                    editor.clear().commit();
                    PreferenceManager
                            .setDefaultValues(
                                    getContext(),
                                    DeviceChecks
                                            .isFlavorOne()
                                            ? R.xml.propreferences
                                            : R.xml.preferences,
                                    true);
                    AppPrefs.prefs
                            .edit().clear().commit();
                }
                if (databaseCheckBox.isChecked()) {
                    // deleteDatabase removes the database named by DatabaseConfig.databaseName
                    // from the app's private storage.
                    getContext().deleteDatabase(DatabaseConfig.databaseName);
                }
                Toast.makeText(getContext(), R.string.toast_completed,
                        Toast.LENGTH_LONG).show();
                if (callback != null) {
                    callback.restartSettings();
                }
            } else {
                if (useAccount) {
                    // The pending flags copy the ticked boxes and are stored before dataChanged or
                    // requestRestore is called. The restore timeout below clears both of them
                    // again.
                    AppPrefs.setSettingsBackupPending(getContext(),
                            settingsCheckBox.isChecked());
                    AppPrefs.setDatabaseBackupPending(getContext(),
                            databaseCheckBox.isChecked());
                    final BackupManager backupManager = new BackupManager(getContext());
                    // For backup, dataChanged only tells the system backup service that data has
                    // changed. The backup itself runs later, so no wait dialog is shown.
                    if (getKey().equals(backupKey)) {
                        // アカウント同期（保存）
                        backupManager.dataChanged();
                    } else {
                        // アカウント同期（読み込み）
                        DialogParams params = new DialogParams(getContext());
                        params.setTitle(R.string.dialog_title_restore);
                        params.setMessage(R.string.dialog_message_wait);
                        // Not cancelable, so Back cannot close the wait dialog; it closes only
                        // through restoreFinished or the timeout.
                        params.cancelable = false;
                        // 一定時間経っても終わらない場合はダイアログを閉じてエラーを表示する
                        params.callback = new DialogCallback() {
                            @Override
                            public final void onShown(final Context context,
                                    final Dialog shownDialog, long delay,
                                    final int messageId) {
                                // The Handler binds to the looper of the thread delivering this
                                // click. After delay milliseconds, if the dialog is still showing,
                                // it cancels it, clears both pending flags and shows messageId.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (shownDialog.isShowing()) {
                                            shownDialog.cancel();
                                            AppPrefs.setSettingsBackupPending(getContext(), false);
                                            AppPrefs.setDatabaseBackupPending(getContext(), false);
                                            Toast.makeText(context, messageId,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }, delay);
                            }
                        };
                        // With 20000 the timer set in onShown waits 20 seconds before giving up
                        // with the account restore error message.
                        params.timeout = 20000;
                        params.timeoutMessage = R.string.toast_restore_error_account;
                        // The progress dialog is built field by field from params and stored in
                        // DialogHelper.progressDialog. After it is shown, onShown is called
                        // directly with the timeout and its message, which starts the timer.
                        DialogHelper.progressDialog = new ProgressDialog(params.context);
                        if (params.hasTitle()) {
                            DialogHelper.progressDialog.setTitle(params.title);
                        }
                        if (params.hasMessage()) {
                            DialogHelper.progressDialog.setMessage(params.message);
                        }
                        DialogHelper.progressDialog.setProgressStyle(params.progressStyle);
                        if (params.hasWindowType()) {
                            DialogHelper.progressDialog.getWindow().setType(params.windowType);
                        }
                        if (params.noDim) {
                            DialogHelper.progressDialog.getWindow()
                                    .clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        }
                        if (params.hasGravity()) {
                            DialogHelper.progressDialog.getWindow().setGravity(params.gravity);
                        }
                        DialogHelper.progressDialog.setCancelable(params.cancelable);
                        DialogHelper.progressDialog.setOnDismissListener(params.dismissListener);
                        DialogHelper.progressDialog.show();
                        if (params.callback != null) {
                            params.callback.onShown(params.context,
                                    DialogHelper.progressDialog, params.timeout,
                                    params.timeoutMessage);
                        }
                        // The local copy ties the observer to this dialog, so a later assignment
                        // to the shared DialogHelper.progressDialog cannot change which dialog
                        // restoreFinished dismisses.
                        final ProgressDialog progressDialog = DialogHelper.progressDialog;
                        backupManager.requestRestore(new RestoreObserver() {
                            public void restoreFinished(int error) {
                                progressDialog.dismiss();
                                // A non-zero code shows the account restore error and zero shows
                                // completion; restartSettings follows in both cases when a
                                // callback is set.
                                if (error != 0) {
                                    Toast.makeText(getContext(),
                                            R.string.toast_restore_error_account,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getContext(),
                                            R.string.toast_completed,
                                            Toast.LENGTH_LONG).show();
                                }
                                if (callback != null) {
                                    callback.restartSettings();
                                }
                            }

                            public void onUpdate(int nowBeingRestored,
                                    String currentPackage) {
                                /* 未使用 */
                            }

                            public void restoreStarting(
                                    int numPackages) {
                                /* 未使用 */
                            }
                        });
                    }
                } else {
                    // Without the account method a restore hands the choice code to a file picker.
                    callback.pickBackupFile(choice);
                }
            }
        }
    }

}
