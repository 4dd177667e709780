/*
 * Invisible activity that answers another app's import request. It returns a readable backup Uri
 * only when the caller started it for a result from the package PackageUtils names, and it
 * finishes at once.
 */
package jp.selmelor.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.selmelor.base.exchanger.BackupExchange;
import jp.selmelor.base.exchanger.PackageUtils;

@SuppressLint("Registered")
public class ImportActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        Intent data = new Intent();
        ComponentName component = getCallingActivity();
        Uri backupUri = null;
        if(component != null && component.getPackageName().equals(PackageUtils.getPackageNameForBackup(this)))
        {
            backupUri = BackupExchange.getBackupUri(this);
            if (backupUri != null) {
                data.setData(backupUri);
                data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                grantUriPermission(component.getPackageName(), backupUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
		// RESULT_CANCELED, with an empty intent, covers an unknown caller, a caller that did not
		// ask for a result, and having no backup.
		setResult(backupUri == null ? RESULT_CANCELED : RESULT_OK, data);
		finish();
	}
}
