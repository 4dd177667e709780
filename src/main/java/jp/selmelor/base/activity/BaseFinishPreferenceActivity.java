/*
 * Base settings screen that ends the process unless the package signature hash is in a known set.
 * It then shows one preference fragment on API 11 and later, or an XML preference screen on older
 * levels, and finishes on a local ACTION_FINISH broadcast. It also handles backups: pickBackupFile
 * or importFromOtherApp starts a chooser or another app's ImportActivity, and onActivityResult
 * passes the returned Uri and importMode to BackupExchange. checkStoragePermission and
 * onRequestPermissionsResult make saving a backup wait for the storage permission.
 */
package jp.selmelor.base.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.Defaults;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.exchanger.BackupExchange;
import jp.selmelor.base.exchanger.PackageUtils;
import jp.selmelor.base.permission.PermissionTracker;
import jp.selmelor.base.ResourceIds.PreferenceResources;
import jp.selmelor.base.ResourceIds.StringResources;
import jp.selmelor.base.settings.AppPrefs;
import jp.selmelor.base.settings.PreferenceHelper;
import jp.selmelor.base.settings.PrefLoader;
import jp.selmelor.base.settings.SettingsCallback;
import jp.selmelor.base.util2.PermissionUtils;
import jp.selmelor.base.util2.ThemeUtils;

public abstract class BaseFinishPreferenceActivity extends PreferenceActivity implements SettingsCallback {

	protected PreferenceHelper helper;
	/**
	 * Set just before each import request starts: true for a picked file, false for another app's
	 * backup. onActivityResult passes it to importBackup.
	 */
	protected boolean importMode = false;

	@Override
	@TargetApi(11)
	public void onCreate(Bundle savedInstanceState) {
        // Exit unless the app is signed with one of the known signatures
        try{
            Signature[] packageSignatures =
                this.getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;

            boolean matched = false;
            for (Signature packageSignature : packageSignatures) {
                MessageDigest md = MessageDigest.getInstance(Defaults.DIGEST_ALGORITHM);
                md.update(packageSignature.toByteArray());
                // Each signature's bytes are hashed and Base64-encoded. The trim removes the
                // newline that Base64.DEFAULT appends, so the string can match an entry in
                // VALID_SIGNATURES.
                String currentHash = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
                if(PrefKeys.VALID_SIGNATURES.contains(currentHash)) {
                    matched = true;
                    break;
                }
            }
            // Reached when no signature matched or when the package info or digest was
            // unavailable; the process ends before any UI is set up.
            if(!matched)
                System.exit(0);
        } catch(PackageManager.NameNotFoundException | NoSuchAlgorithmException e){
            System.exit(0);
        }
		setTheme(ThemeUtils.getThemeResId(PrefLoader.readFlag(this)));
		// The shared AppPrefs.prefs is reassigned on every create in multi-process mode, so writes
		// made by other processes are seen.
		AppPrefs.prefs = getSharedPreferences(AppPrefs.prefsName, MODE_MULTI_PROCESS);
        if(android.os.Build.VERSION.SDK_INT >= 11){
            Intent intent = getIntent();
            // These extras must be set before super.onCreate, which reads the intent to show the
            // named fragment directly, with the current extras as its arguments. isValidFragment
            // must accept the same name.
            intent.putExtra(EXTRA_SHOW_FRAGMENT, PrefKeys.PREFERENCE_FRAGMENT);
            intent.putExtra(EXTRA_SHOW_FRAGMENT_ARGUMENTS, intent.getExtras());
        }
		super.onCreate(savedInstanceState);

        try {
            // Loads the named class ahead of use; if the class is absent, the error is ignored and
            // startup continues.
            Class.forName(Defaults.PRELOAD_CLASS_NAME);
        }catch(ClassNotFoundException e){
            e.toString();
        }

		// Pre-11 devices have no preference fragments, so the preferences go straight into the
		// activity, with the XML chosen by flavor.
		if(android.os.Build.VERSION.SDK_INT < 11)
		{
	        getPreferenceManager().setSharedPreferencesMode(MODE_MULTI_PROCESS);
			addPreferencesFromResource(DeviceChecks.isFlavorOne() ? PreferenceResources.propreferences : PreferenceResources.preferences);
		}
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, new IntentFilter(PrefKeys.ACTION_FINISH));
	}

    @Override
    protected boolean isValidFragment(String fragmentName)
    {
        if(PrefKeys.PREFERENCE_FRAGMENT.equals(fragmentName))
            return true;
        return false;
    }

	@Override
	public void onResume()
	{
		super.onResume();
		// On pre-11 devices the subclass must set helper before onResume, because its
		// changeListener is registered here and removed in onPause.
		if(android.os.Build.VERSION.SDK_INT < 11)
			getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(helper.changeListener);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(android.os.Build.VERSION.SDK_INT < 11)
			getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(helper.changeListener);
	}

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver(){
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            finish();
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    /**
     * Hiding headers and forcing single-pane mode leaves only the fragment set in onCreate on
     * screen.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onIsHidingHeaders() {
        return true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onIsMultiPane() {
        return false;
    }

	@Override
    public final void pickBackupFile(final int requestCode){
        importMode = true;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(Defaults.BACKUP_MIME_TYPE);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try{
            startActivityForResult(Intent.createChooser(intent,getString(StringResources.dialog_title_select_backupfile)), requestCode);
        }catch (ActivityNotFoundException e){
            e.toString();
            // No installed app can handle the content request, so the user is told to install a
            // file manager.
            Toast.makeText(this, StringResources.toast_install_filemanager,Toast.LENGTH_LONG).show();
        }
    }

	@Override
	public final void importFromOtherApp(final int requestCode){
        importMode = false;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Targets ImportActivity inside the package that PackageUtils names; that activity checks
        // the caller's package before it returns a Uri.
        intent.setComponent(new ComponentName(
                PackageUtils.getPackageNameForBackup(this),
                ImportActivity.class.getName()
        ));
        try{
            startActivityForResult(intent, requestCode);
        }catch (Exception e){
            e.toString();
            Toast.makeText(this,StringResources.toast_import_error, Toast.LENGTH_LONG).show();
        }
    }

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    // Only request codes 0 to 2 with RESULT_OK are imported, and the code itself is passed to
	    // importBackup. For example, pickBackupFile(1) comes back with requestCode 1 and
	    // importMode true.
	    if(resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1 || requestCode == 2))
	    	BackupExchange.importBackup(this, data.getData(), requestCode, this.importMode, this);
	    super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // 10 matches the code sent from checkStoragePermission. Only the first result is checked, since just one
        // permission is requested.
        if(requestCode == 10){
            // The tracker is told the request has ended whether or not the permission was granted.
            PermissionTracker.onRequestEnd(this);
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                BackupExchange.saveBackupToStorage(this);
        }
    }
	@Override
	@SuppressLint("NewApi")
	public final boolean checkStoragePermission(){
		// Returns true if writing is already allowed. Otherwise it starts a request with code 10
		// and returns false, and the backup is saved later in onRequestPermissionsResult if the
		// user grants it.
		if(!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            PermissionTracker.onRequestStart(this);
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
			return false;
		}
		return true;
	}

	@Override
	public void restartSettings() {}

	@Override
	public void reloadService() {}
}
