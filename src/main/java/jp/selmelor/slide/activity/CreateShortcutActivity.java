/*
 * Shows a themed list dialog of slide entries. When one is picked, it returns a launcher-shortcut
 * result intent whose target is OpenSlideActivity, carrying the picked position.
 * AppFlags.verticalLayout chooses which of two string arrays fills the list, and the same array
 * supplies the shortcut name, so each list position matches its label. Dismissing the dialog
 * finishes the activity, and a result is set only if an item was clicked first.
 */
package jp.selmelor.slide.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.DialogParams;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.settings.PrefLoader;
import jp.selmelor.base.util.ErrorFactory;
import jp.selmelor.base.util2.ThemeUtils;
import jp.selmelor.slide.AppResources;
import jp.selmelor.slide.config.AppFlags;

public class CreateShortcutActivity extends Activity {
	/**
	 * These three values are passed to getIdentifier when an item is picked;
	 * DeviceChecks.isFlavorOne decides which of the two names is used.
	 */
	private static final String iconNamePrimary = ErrorFactory.decode("");
	private static final String iconNameSecondary = ErrorFactory.decode("");
	private static final String iconResourceType = ErrorFactory.decode("");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogParams params = new DialogParams(
			this, ThemeUtils.getThemeResId(PrefLoader.readFlag(this)));
		params.setTitle(AppResources.string.title_create_shortcut);
		int contents = AppFlags.verticalLayout ? AppResources.array.shortcut_open_slide_vertical
			: AppResources.array.shortcut_open_slide_horizontal;
		params.items = params.context.getResources().getTextArray(contents);
		DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// インテントを作成
				Intent launchIntent = new Intent(getApplicationContext(), OpenSlideActivity.class);
				// The list position is forwarded unchanged; OpenSlideActivity reads it back and
				// falls back to 0 when it is absent.
				launchIntent.putExtra(AppFlags.extraSlideIndex, which);
				Intent shortcutIntent = new Intent();
				Resources res = getResources();
				boolean hasOne = DeviceChecks.isFlavorOne();
				// The icon is looked up by name at runtime, so its id does not come from
				// AppResources.
				int iconResId = res.getIdentifier(hasOne ? iconNamePrimary : iconNameSecondary
					, iconResourceType, getPackageName());

				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResId);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, ((BitmapDrawable) res.getDrawable(iconResId)).getBitmap());
				// This indexes the same array that filled the dialog, so which maps straight to
				// the tapped label; picking the third row gives which 2 and the name at index 2.
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, res.getStringArray(
					AppFlags.verticalLayout ? AppResources.array.shortcut_open_slide_vertical
						: AppResources.array.shortcut_open_slide_horizontal)[which]);
				setResult(RESULT_OK, shortcutIntent);
			}
		};
		params.itemListener = itemListener;
		// This listener holds the only finish call here, so the activity closes whenever the
		// dialog goes away, whether an item was picked or the dialog was cancelled.
		params.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		};
		params.setNegativeButton(null);
		DialogHelper.createDialog(params);
	}
}
