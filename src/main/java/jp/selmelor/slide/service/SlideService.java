/*
 * Overlay service that drives a SlideDrawerController through flags carried on its start intents:
 * close system dialogs, screen off, pause, resume, open from shortcut and reload. Subclasses are
 * expected to assign `controller`; before that, start intents are ignored. On creation it may hand
 * off to SlideActivity when no content root exists. On destruction it tears down the controller's
 * views and clears the static UI references in AppSettings. A close request is retried on
 * configuration changes until the drawers are hidden.
 */
package jp.selmelor.slide.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import jp.selmelor.base.data.AppState;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.service.BaseService;
import jp.selmelor.library.runtime.LibraryRuntime;
import jp.selmelor.library.shared.ResourceHolder;
import jp.selmelor.slide.AppResources;
import jp.selmelor.slide.activity.SlideActivity;
import jp.selmelor.slide.config.AppFlags;
import jp.selmelor.slide.common.AppSettings;
import jp.selmelor.slide.config.DrawerMode;
import jp.selmelor.slide.drawer.SlideDrawerController;

public abstract class SlideService extends BaseService {
	protected SlideDrawerController controller;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onCreate() {
		// When the activity must run first and has not yet set the content root, the service
		// launches it and stops itself. It returns before super.onCreate(), so base initialization
		// is skipped.
		if (AppFlags.LAUNCH_ACTIVITY_FIRST && AppSettings.getContentRoot() == null) {
			Intent intent = new Intent(this, SlideActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			stopSelf();
			return;
		}
		super.onCreate();
		setTheme(AppSettings.prefs().themeChange ? AppResources.style.Theme_AppCompat : AppResources.style.Theme_AppCompat_Light);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The extras are checked one after another, so a single intent can carry several of them
		// and each one is acted on.
		if (intent != null && controller != null) {

			// The close is posted to the handler so it runs after this command returns. The
			// close-request flag lets onConfigurationChanged keep retrying if the drawers are
			// showing.
			if (intent.getBooleanExtra(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, false)) {
				controller.onDrawerOpened();
				if (AppSettings.isShowing()) {
					AppSettings.setCloseRequested(true);
				}
				AppSettings.getHandler().post(new Runnable() {
					@Override
					public final void run() {
						SlideService.this.closeDrawers();
					}
				});
			}
			if (intent.getBooleanExtra(Intent.ACTION_SCREEN_OFF, false) && !DialogHelper.isDialogShowing()) {
				controller.closeDrawers();
			}
			if (intent.getBooleanExtra(PrefKeys.EXTRA_RESUME, false)) {
				controller.reattachViews();
			}
			if (intent.getBooleanExtra(PrefKeys.EXTRA_PAUSE, false) && (!AppSettings.isShowing() || AppSettings.canPauseWhileShowing())) {
				controller.removeOverlayViews(true, false);
			}
			if (intent.getBooleanExtra(AppFlags.extraFromShortcut, false)) {
				// Side 0 leaves the drawer choice unchanged, side 2 prefers the right drawer, and
				// side 1 prefers the left. For example, side 1 under RIGHT_ONLY shows a toast and
				// returns early, which also skips any reload flag on the same intent.
				int side = intent.getIntExtra(AppFlags.extraSlideIndex, 0);
				if (side != 0) {
					if (side == 1 && AppSettings.prefs().slideIndication.equals(DrawerMode.RIGHT_ONLY)
							|| side == 2 && AppSettings.prefs().slideIndication.equals(DrawerMode.LEFT_ONLY)) {
						Toast.makeText(this, AppResources.string.toast_cannot_open_slide, Toast.LENGTH_LONG).show();
						return super.onStartCommand(intent, flags, startId);
					}
					controller.setPreferRightDrawer(side == 2);
				}
				AppSettings.getHandler().post(new Runnable() {
					@Override
					public final void run() {
						SlideService.this.controller.openConfiguredDrawer();
					}
				});
			}
			// The reload runs in this order: reload the runtime, drop listeners and overlay views,
			// rebuild the layout, optionally broadcast ACTION_RELOADED, then call the
			// onServiceReady hook.
			if (intent.getBooleanExtra(PrefKeys.EXTRA_RELOAD, false)) {
				LibraryRuntime.reload(this);
				if (controller != null) {
					controller.detachListeners(false);
					controller.removeOverlayViews(false, true);
				}
				controller.updateLayout();
				if ((AppState.getSettings().notifyReload)) {
					sendBroadcast(new Intent(PrefKeys.ACTION_RELOADED));
				}
				onServiceReady();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	protected final void closeDrawers() {
		controller.closeDrawers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Both flags are true here, unlike pause and reload, so teardown removes everything. The
		// static references are cleared after it so later code does not hold onto views from this
		// service.
		if (controller != null) {
			controller.detachListeners(true);
			controller.removeOverlayViews(true, true);
		}
		AppSettings.setContentRoot(null);
		AppSettings.setActionBar(null);
		AppSettings.setActionBarContainer(null);
		ResourceHolder holder = ResourceHolder.getInstance();
		if (holder.resource != null) {
			holder.resource.release();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (controller != null) {
			controller.updateDrawerPositions();
		}
		// After a rotation or similar change, drawers asked to close may still be showing, so the
		// close is repeated and then retried.
		if (AppSettings.isCloseRequested() && AppSettings.isShowing()) {
			controller.closeDrawers();
			retryCloseDrawers(0);
		}
	}

	// Repeats every 200 ms, at most 20 times, while the close request stands
	private void retryCloseDrawers(final int attempt) {
		// The request is cleared only when this check finds the drawers hidden. If all 20 attempts
		// pass while they still show, the flag stays set.
		if (!AppSettings.isShowing()) {
			AppSettings.setCloseRequested(false);
			return;
		}
		AppSettings.getHandler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				if (AppSettings.isCloseRequested() && attempt < 20) {
					closeDrawers();
					retryCloseDrawers(attempt + 1);
				}
			}
		}, 200);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Only started through intents, never bound.
		return null;
	}

	/**
	 * Empty hook, called at the end of each reload, that subclasses can override.
	 */
	public void onServiceReady() {

	}
}
