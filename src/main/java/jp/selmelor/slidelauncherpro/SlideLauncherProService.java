/*
 * Launcher service variant that ShortcutSelectionActivity and WidgetSelectionActivity bind to when
 * the first flavor check matches; it only defers to LauncherService.
 */
package jp.selmelor.slidelauncherpro;

import android.annotation.SuppressLint;

import jp.selmelor.slidelauncherpro.service.LauncherService;

@SuppressLint("Registered")
public class SlideLauncherProService extends LauncherService {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
