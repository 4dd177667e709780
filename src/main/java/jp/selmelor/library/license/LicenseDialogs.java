package jp.selmelor.library.license;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.google.android.vending.licensing.e;

import jp.selmelor.res.R;

/**
 * The dialogs of a refused licence check. They are shown from the overlay service, so each is a
 * system window: TYPE_SYSTEM_ERROR when the drawer is drawn over the status bar, else
 * TYPE_SYSTEM_ALERT.
 */
public final class LicenseDialogs {

	private LicenseDialogs() {
	}

	/** The server could not be asked: Retry checks again with the same callback. */
	public static void showRetryDialog(final Context context, final e callback, boolean systemError) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_title_license);
		builder.setMessage(R.string.dialog_message_license_retry);
		builder.setPositiveButton(R.string.dialog_button_retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LicenseChecker.getInstance().check(context, callback);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		show(builder, systemError);
	}

	/** The user holds no licence. */
	public static void showErrorDialog(Context context, boolean systemError) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_title_license);
		builder.setMessage(R.string.dialog_message_license_error);
		builder.setPositiveButton(android.R.string.ok, null);
		show(builder, systemError);
	}

	/** The check failed in the app: the feature is allowed to licensed users only. */
	public static void showAllowedDialog(Context context, boolean systemError) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_title_license);
		builder.setMessage(R.string.dialog_message_license_allowed);
		builder.setPositiveButton(android.R.string.ok, null);
		show(builder, systemError);
	}

	private static void show(AlertDialog.Builder builder, boolean systemError) {
		AlertDialog dialog = builder.create();
		dialog.getWindow().setType(systemError ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
}
