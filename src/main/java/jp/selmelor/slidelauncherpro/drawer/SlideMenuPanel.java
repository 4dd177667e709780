/*
 * Supplies the slide drawer's click, touch, scroll, focus, text and list listeners, plus the
 * license and purchase callbacks, and routes their results to the host launcher, AppRegistry,
 * AppSettings and the dialog helpers. Several listeners share fields. dragTouchListener records
 * the touched widget row, its touch offset and a bitmap snapshot. dragScrollTouchListener then
 * floats that snapshot in a WindowManager window, auto-scrolls and swaps rows on release. Edit
 * modes, the scroll lock and the open search view live in AppSettings or pendingView, and
 * resetTransientState clears them. App launches are posted to handler from a short-lived thread,
 * so they run on a later handler turn after the drawers are told to close.
 */
package jp.selmelor.slidelauncherpro.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.amazon.device.iap.model.PurchaseResponse;

import java.util.Locale;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.util.BitmapUtils;
import jp.selmelor.base.util.DensityUtils;
import jp.selmelor.library.amazon.PurchaseManager;
import jp.selmelor.library.license.LicenseDialogs;
import jp.selmelor.library.license.LicenseManager;
import jp.selmelor.slide.component.ObservableScrollView;
import jp.selmelor.slide.config.AppFlags;
import jp.selmelor.slide.drawer.ChoiceDialogs;
import jp.selmelor.slide.drawer.DrawerController;
import jp.selmelor.slide.drawer.SlideMenuBase;
import jp.selmelor.slide.listener.ButtonPressListener;
import jp.selmelor.slide.listener.ScrollStopListener;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.WidgetSelectionActivity;
import jp.selmelor.slidelauncherpro.adapter.ExpandableAppAdapter;
import jp.selmelor.slidelauncherpro.component.DraggableExpandableListView;
import jp.selmelor.slidelauncherpro.data.AppConfig;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.data.AppShortcut;
import jp.selmelor.slidelauncherpro.data.IndexedLabel;
import jp.selmelor.slidelauncherpro.data.ItemInfo;
import jp.selmelor.slidelauncherpro.data.ItemViewHolder;
import jp.selmelor.slidelauncherpro.feature.FeatureGate;
import jp.selmelor.slidelauncherpro.interfaces.DropListener;
import jp.selmelor.slidelauncherpro.interfaces.ServiceMarker;
import jp.selmelor.slidelauncherpro.interfaces.ViewActionListener;
import jp.selmelor.slidelauncherpro.settings.AppPreferences;

/**
 * Wires the slide panel's listeners to host. It owns the transient state (the favorite and widget
 * edit modes, the widget scroll lock, pendingView, drag state) that resetTransientState clears.
 */
public final class SlideMenuPanel extends SlideMenuBase implements PurchaseManager.PurchaseResponseCallback {

	/**
	 * The same object as the controller passed to the constructor, seen through its
	 * LauncherCallbacks side.
	 */
	protected LauncherCallbacks host;

	/**
	 * The controller must also implement LauncherCallbacks; otherwise the cast throws
	 * ClassCastException when the panel is built.
	 */
	public SlideMenuPanel(DrawerController controller) {
		super(controller);
		host = (LauncherCallbacks) controller;
	}

	@Override
	public final void onToggled() {
		// Removes the view added by searchClickListener so it does not outlive a toggle.
		if (pendingView != null) {
			host.hideSearch(pendingView);
			pendingView = null;
		}
	}

	/**
	 * The widget row whose first child is receiving replayed touches from dragTouchListener. It is
	 * set on a replayed DOWN and cleared on UP, or by onStateChanged and scrollStopListener when
	 * they end the press.
	 */
	RelativeLayout dragSourceParent;

	@Override
	public final void onStateChanged(int state) {
		super.onStateChanged(state);

		// A replayed press that is still open is ended. A move is sent first, then an UP on a
		// later handler turn.
		if (dragSourceParent != null) {
			// x = 10000 puts the pointer far outside the child, so the following UP lands outside
			// its bounds rather than at the pressed point.
			MotionEvent touchMove = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100,
					MotionEvent.ACTION_MOVE, 10000f, 0f, 0);
			dragSourceParent.getChildAt(0).dispatchTouchEvent(touchMove);
			touchMove.recycle();

			// The thread only posts to handler, so the UP runs after the current work. The null
			// check is repeated because dragTouchListener's own UP may clear dragSourceParent
			// first.
			Thread releaseThread = new Thread(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							if(dragSourceParent != null) {
								MotionEvent touchUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock
										.uptimeMillis() + 100, MotionEvent.ACTION_UP, 10000f, 0f, 0);
								dragSourceParent.getChildAt(0).dispatchTouchEvent(touchUp);
								touchUp.recycle();
								dragSourceParent = null;
							}
						}
					});
				}
			});
			releaseThread.start();
		}
	}

	@Override
	protected final void showChoiceDialog(boolean current, int index) {
		// if list mode was not set (i.e. first invocation) read and cache the current
		// setting
		if (cachedListMode == -1) {
			// The sentinel -1 means no value is cached. The first call after the drawer opens or
			// closes reads the spinner preference for the side of currentDrawer.
			cachedListMode = host.isRightDrawer(currentDrawer)
				? AppPreferences.getSelectedSpinnerRight()
				: AppPreferences.getSelectedSpinnerLeft();

			// The basic item list is the default. The pro list replaces it only on flavor one or
			// when FeatureGate is enabled, and only if icon-only is off for that side. For
			// example, a left drawer on flavor one with isIconOnlyLeft() false gets
			// slide_item_list_pro.
			AppFlags.choiceItems = AppSettings.getContext().getResources()
				.getStringArray(R.array.slide_item_list);
			if (DeviceChecks.isFlavorOne()) {
				if (host.isRightDrawer(currentDrawer)) {
					if (!AppPreferences.isIconOnlyRight()) {
						AppFlags.choiceItems = AppSettings.getContext().getResources()
							.getStringArray(R.array.slide_item_list_pro);
					}
				}
				else {
					if (!AppPreferences.isIconOnlyLeft()) {
						AppFlags.choiceItems = AppSettings.getContext().getResources()
							.getStringArray(R.array.slide_item_list_pro);
					}
				}
			}
			else if(FeatureGate.isEnabled()) {
				if (host.isRightDrawer(currentDrawer)) {
					if (!AppPreferences.isIconOnlyRight()) {
						AppFlags.choiceItems = AppSettings.getContext().getResources()
							.getStringArray(R.array.slide_item_list_pro);
					}
				}
				else {
					if (!AppPreferences.isIconOnlyLeft()) {
						AppFlags.choiceItems = AppSettings.getContext().getResources()
							.getStringArray(R.array.slide_item_list_pro);
					}
				}
			}
		}

		// Index 0 reapplies the mode cached on the first call, so the mode in use when the dialog
		// started comes back. Any other index applies the row checked in ChoiceDialogs.listView.
		super.showChoiceDialog(current, index);
		if (index == 0) {
			host.switchDrawerMode(currentDrawer, cachedListMode);
		} else
			host.switchDrawerMode(currentDrawer, ChoiceDialogs.listView.getCheckedItemPosition());
	}

	// Panel open & close listener

	@Override
	public final void onDrawerOpened(View drawerView) {
		// allow list mode change in next selection dialog
		cachedListMode = -1;
		super.onDrawerOpened(drawerView);
	}

	@Override
	public final void onDrawerClosed(View drawerView) {
		// ensure list mode change in next selection dialog
		cachedListMode = -1;
		super.onDrawerClosed(drawerView);
	}

	/**
	 * Reset to -1 by onDrawerOpened and onDrawerClosed.
	 */
	private int cachedListMode = -1; // stores the current list mode during the
										// view selection

	View pendingView;

	/**
	 * Created by widgetAddClickListener to start a purchase. onResult drops the reference when the
	 * result arrives.
	 */
	protected PurchaseManager purchaseHelper;

	@Override
	public final void onResult(boolean success, PurchaseResponse pr) {
		if (purchaseHelper != null) {
			purchaseHelper = null;
		}
		if (success) {
			// The purchase counts only when success is true and either the receipt's SKU equals
			// AppConfig.decodedKey with no cancel date, or the status is ALREADY_PURCHASED. Every
			// other outcome falls through and turns both usage flags off.
			if ((pr.getReceipt() != null && pr.getReceipt().getSku().equals(AppConfig.decodedKey) && pr.getReceipt()
					.getCancelDate() == null)
					|| pr.getRequestStatus() == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
				// process was successful
				AppSettings.setMonitorPurchased(true);
				// Both usage settings are reloaded from the default shared preferences, and each
				// is false when its key is absent.
				AppSettings.getSettings().setApp_cpu_usage(PreferenceManager.getDefaultSharedPreferences(AppSettings
						.getContext()).getBoolean("app_cpu_usage", false));
				AppSettings.getSettings().setApp_network_usage(
						PreferenceManager.getDefaultSharedPreferences(AppSettings.getContext()).getBoolean(
								"app_network_usage", false));

				// The UI steps are posted to handler and run in order: leave widget mode, close
				// the drawers, send widgetUpdateAction locally, then start
				// WidgetSelectionActivity.
				handler.post(new Runnable() {
					public void run() {
						host.setWidgetMode(false);
						host.closeDrawers();

						LocalBroadcastManager.getInstance(AppSettings.getContext())
								.sendBroadcast(new Intent(AppConfig.widgetUpdateAction));
						Intent intent = new Intent(AppSettings.getContext(), WidgetSelectionActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

						AppSettings.getContext().startActivity(intent);
					}
				});

				// Returning here skips the lines that turn both usage flags off.
				return;
			}
		}
		// else cancel
		AppSettings.getSettings().setApp_cpu_usage(false);
		AppSettings.getSettings().setApp_network_usage(false);
	}

	/**
	 * handled and the two saved flags belong to this one instance. The first a(int) or b() call
	 * snapshots the usage settings, and a() later restores them.
	 */
	public com.google.android.vending.licensing.e mainLicenseCallback = new com.google.android.vending.licensing.e() {
		private boolean handled = false;
		private boolean savedCpuUsage = false;
		private boolean savedNetworkUsage = false;

		// Restores the values only after a(int) or b() has run; before that, this call changes
		// nothing. For example, with cpu true and network false, b() saves both and sets both
		// false, and a later a() puts back true and false.
		public void a() {

			if (handled) {
				AppSettings.getSettings().setApp_cpu_usage(savedCpuUsage);
				AppSettings.getSettings().setApp_network_usage(savedNetworkUsage);
			}
		}

		public void a(int errorCode) {
			// Only the first call snapshots. A repeated a(int) or b() would otherwise save the
			// already-cleared false values over the real ones.
			if (!handled) {
				handled = true;
				savedCpuUsage = AppSettings.getSettings().appCpuUsage;
				savedNetworkUsage = AppSettings.getSettings().appNetworkUsage;
				AppSettings.getSettings().setApp_cpu_usage(false);
				AppSettings.getSettings().setApp_network_usage(false);
			}

			// Error code 291 shows the retry dialog, which is handed this callback. Every other
			// code shows the error dialog.
			if (errorCode == 291) {
				LicenseDialogs.showRetryDialog(AppSettings.getContext(), this, AppSettings.getSettings().slideForeground);
			} else {
				LicenseDialogs.showErrorDialog(AppSettings.getContext(), AppSettings.getSettings().slideForeground);
			}
		}

		public void b() {
			if (!handled) {
				handled = true;
				savedCpuUsage = AppSettings.getSettings().appCpuUsage;
				savedNetworkUsage = AppSettings.getSettings().appNetworkUsage;
				AppSettings.getSettings().setApp_cpu_usage(false);
				AppSettings.getSettings().setApp_network_usage(false);
			}
			LicenseDialogs.showAllowedDialog(AppSettings.getContext(), AppSettings.getSettings().slideForeground);
		}
	};

	/**
	 * Holds no state, so repeated calls act the same each time.
	 */
	com.google.android.vending.licensing.e simpleLicenseCallback = new com.google.android.vending.licensing.e() {
		public void a() {
			// Only the drawer close goes through handler. The broadcast and the activity start run
			// at once on the calling thread, so the activity may be started before the drawers
			// close.
			Thread quitter = new Thread(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							host.closeDrawers();
						}
					});
				}
			});
			quitter.start();
			// widgetUpdateAction is sent through LocalBroadcastManager, so it reaches only
			// receivers registered in this process.
			LocalBroadcastManager.getInstance(AppSettings.getContext()).sendBroadcast(new Intent(AppConfig.widgetUpdateAction));

			Intent intent = new Intent(AppSettings.getContext(), WidgetSelectionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			AppSettings.getContext().startActivity(intent);
		}

		public void a(int errorCode) {
			if (errorCode == 291) {
				LicenseDialogs.showRetryDialog(AppSettings.getContext(), this, AppSettings.getSettings().slideForeground);
			} else {
				LicenseDialogs.showErrorDialog(AppSettings.getContext(), AppSettings.getSettings().slideForeground);
			}
		}

		public void b() {
			LicenseDialogs.showAllowedDialog(AppSettings.getContext(), AppSettings.getSettings().slideForeground);
		}
	};

	/**
	 * a(int) and b() mark the instance handled and turn widget mode on through handler. a() turns
	 * widget mode off only if one of them has run before.
	 */
	public com.google.android.vending.licensing.e threadedLicenseCallback = new com.google.android.vending.licensing.e() {
		private boolean handled = false;

		public void a() {
			if (handled) {
				Thread quitter = new Thread(new Runnable() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								host.setWidgetMode(false);
							}
						});
					}
				});
				quitter.start();
			}
		}

		public void a(int errorCode) {
			// Set before the dialogs, so a later a() knows that widget mode was switched on here.
			handled = true;
			if (errorCode == 291) {
				LicenseDialogs.showRetryDialog(AppSettings.getContext(), this, AppSettings.getSettings().slideForeground);
			} else {
				LicenseDialogs.showErrorDialog(AppSettings.getContext(), AppSettings.getSettings().slideForeground);
			}

			Thread quitter = new Thread(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							host.setWidgetMode(true);
						}
					});
				}
			});
			quitter.start();
		}

		public void b() {
			handled = true;

			LicenseDialogs.showAllowedDialog(AppSettings.getContext(), AppSettings.getSettings().slideForeground);

			Thread quitter = new Thread(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							host.setWidgetMode(true);
						}
					});
				}
			});
			quitter.start();
		}
	};

	// Toggle buttons

	public View.OnClickListener widgetAddClickListener = new View.OnClickListener() {
		// Host ready and flavor two: launches widget selection if the purchase is held, otherwise
		// starts a purchase, and closes the slide either way. Host ready on other flavors: only
		// checks the license. Host not ready: shows a dialog instead.
		public void onClick(View v) {
			if (host.isWidgetHostReady()) {
				// check for flavours
				if (DeviceChecks.isFlavorTwo()) {
					if (AppSettings.isMonitorPurchased()) {
						LocalBroadcastManager.getInstance(AppSettings.getContext()).sendBroadcast(
								new Intent(AppConfig.widgetUpdateAction));

						Intent intent = new Intent(AppSettings.getContext(), WidgetSelectionActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						AppSettings.getContext().startActivity(intent);
					} else {
						// A new PurchaseManager is made for each purchase attempt. This panel
						// receives the result in onResult.
						purchaseHelper = new PurchaseManager(AppSettings.getContext());
						purchaseHelper.startPurchase(AppConfig.decodedKey, SlideMenuPanel.this);
					}

					host.closeDrawers();
				} else {
					// On any flavor other than two, the click only starts the license check with
					// simpleLicenseCallback. It neither starts the activity here nor closes the
					// drawers.
					LicenseManager.getInstance().checkLicense(AppSettings.getContext(), simpleLicenseCallback);
				}
			} else {
				ShortcutDialogs.showTransactionTooLargeDialog();
			}
		}
	};

	public View.OnClickListener iconOnlyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			host.toggleIconOnly();
		}
	};

	public View.OnClickListener favoriteOperationsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			((LinearLayout) v.getParent()).findViewById(R.id.menuBtn4).setPressed(false);
			ShortcutDialogs.showFavoriteOperations(host);
		}
	};

	public View.OnClickListener sortAppsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ShortcutDialogs.showSortAppsDialog();
		}
	};

	public View.OnClickListener sortRecentClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ShortcutDialogs.showSortRecentDialog();
		}
	};

	public View.OnClickListener searchClickListener = new View.OnClickListener() {
		// resetTransientState hides any earlier search view first, so only one pendingView is
		// shown at a time.
		public void onClick(View v) {
			// unconditionally reset any action pending view
			resetTransientState();

			// The button's parent becomes the search view. onToggled or resetTransientState hides
			// it later.
			pendingView = (View) v.getParent();
			host.showSearch(pendingView);
		}
	};

	public View.OnClickListener killAllClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ShortcutDialogs.showTaskKillAllWarning(host);
		}
	};

	// Search control

	public View.OnClickListener clearSearchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			((EditText) ((LinearLayout) v.getParent()).findViewById(R.id.searchEditText)).clearFocus();
			resetTransientState();
		}
	};

	public View.OnClickListener widgetDeleteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag must hold an Integer widget ID. A null tag throws NullPointerException
			// during unboxing.
			int widgetID = (Integer) v.getTag();
			AppRegistry.removeWidget(host, widgetID);
		}
	};

	public View.OnClickListener widgetSettingsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int widgetID = (Integer) v.getTag();
			AppRegistry.reconfigureWidget(host, widgetID);
		}
	};

	/**
	 * Two modes keyed by isWidgetEditMode(). When it is on, DOWN snapshots the row for
	 * dragScrollTouchListener and hides it. When it is off, the events are replayed onto the row's
	 * first child, and dragSourceParent tracks the open press.
	 */
	public View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			if (AppSettings.isWidgetEditMode()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchParent = (RelativeLayout) v.getParent();
					// touchStartY is the touch's y inside the row. dragScrollTouchListener
					// subtracts it from the raw y to place the floating snapshot.
					touchStartY = (int) event.getY();

					touchParent.setBackgroundColor(AppSettings.getContext().getResources()
							.getColor(R.color.lightblue));
					// The row is tinted before the snapshot is drawn, so the floating copy shows
					// the highlight. If no bitmap can be made, the method returns before the row
					// is hidden, so the row stays visible.
					dragBitmap = BitmapUtils.createViewBitmap(touchParent);
					if (dragBitmap == null) return false;
					Canvas canvas = new Canvas(dragBitmap);
					touchParent.draw(canvas);
					touchParent.findViewById(R.id.widgetGetFrame).setVisibility(View.INVISIBLE);
					touchParent.findViewById(R.id.widgetSettingsImageFrame).setVisibility(View.INVISIBLE);
					touchParent.setVisibility(View.INVISIBLE);
				}

				// Every action in edit mode returns false, so this listener never consumes the
				// event.
				return false;
			} else {
				RelativeLayout parent = (RelativeLayout) v.getParent();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// DOWN returns true so that this listener keeps receiving the MOVE and UP of
					// the same gesture. Each replayed event gets fresh times and is recycled after
					// dispatch.
					dragSourceParent = parent;
					MotionEvent touchDown = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis()
							+ 100, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
					parent.getChildAt(0).dispatchTouchEvent(touchDown);
					touchDown.recycle();
					return true;
				}
				case MotionEvent.ACTION_UP: {
					MotionEvent touchUp = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis()
							+ 100, MotionEvent.ACTION_UP, event.getX(), event.getY(), 0);
					parent.getChildAt(0).dispatchTouchEvent(touchUp);
					touchUp.recycle();

					// The tag must be a Boolean. For rows tagged true, the recently-launched flag
					// is set and the drawers close after the replayed UP.
					if ((Boolean) v.getTag() == true) {
						AppSettings.setRecentlyLaunched(true);
						host.closeDrawers();
					}

					dragSourceParent = null;
					v.performClick();
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// Moves are forwarded only while dragSourceParent is set. Once onStateChanged
					// or scrollStopListener has ended the press, further moves are dropped, but UP
					// is still replayed.
					if (dragSourceParent != null) {
						MotionEvent touchMove = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis()
								+ 100, MotionEvent.ACTION_MOVE, event.getX(), event.getY(), 0);
						parent.getChildAt(0).dispatchTouchEvent(touchMove);
						touchMove.recycle();
					}

					break;
				}
				}

				return false;
			}
		}
	};

	/**
	 * These three fields are written by dragTouchListener on DOWN and read by
	 * dragScrollTouchListener. The drag ends by clearing touchParent, and resetDrag recycles
	 * dragBitmap.
	 */
	int touchStartY;
	RelativeLayout touchParent;
	Bitmap dragBitmap;

	/**
	 * Active only while isWidgetEditMode(). It floats a snapshot of the touched row in WindowManager,
	 * auto-scrolls near the screen edges and swaps rows on release. When inactive it returns false
	 * so the event is not consumed.
	 */
	public View.OnTouchListener dragScrollTouchListener = new View.OnTouchListener() {
		private ImageView dragView;
		private ObservableScrollView scrollView;
		// Nothing else assigns this field, so resetDrag sets the row background to color value 0.
		private int originalBackground = 0;
		private WindowManager windowManager = (WindowManager) AppSettings.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Read from the host on each DOWN. It is the basis of the 20% and 80% auto-scroll zones.
		private int screenHeight = 0;

		// Does nothing unless a floating view exists. The drawable is cleared before the bitmap is
		// recycled, so the ImageView never keeps a recycled bitmap.
		private void resetDrag() {
			if (dragView != null) {
				host.unlockDrawers();

				if (touchParent != null) {
					touchParent.findViewById(R.id.widgetGetFrame).setVisibility(View.VISIBLE);
					touchParent.findViewById(R.id.widgetSettingsImageFrame).setVisibility(View.VISIBLE);
					touchParent.setVisibility(View.VISIBLE);
					touchParent.setBackgroundColor(originalBackground);
				}
				dragView.setVisibility(View.GONE);
				windowManager.removeView(dragView);
				dragView.setImageDrawable(null);
				dragView = null;
				if (dragBitmap != null) dragBitmap.recycle();
				dragBitmap = null;
			}
		}

		// Screen position identifier
		private View findViewAt(View viewGroup, int x, int y) {
			if (viewGroup instanceof LinearLayout) {
				LinearLayout linearLayout = (LinearLayout) viewGroup;
				for (int i = 0; i < linearLayout.getChildCount(); i++) {
					View match = findViewAt(linearLayout.getChildAt(i), x, y);
					if (match != null) {
						return match;
					}
				}
				return null;
			} else {
				Rect result = new Rect();
				viewGroup.getGlobalVisibleRect(result);

				if ((result.contains(x, y))) {
					return viewGroup;
				} else {
					return null;
				}
			}
		}

		// True while the finger is inside an edge zone. Each scroll runnable reposts itself as
		// long as it stays true.
		private boolean scrolling = false;

		// Each run scrolls 10 px and reposts with zero delay, so scrolling goes on until a MOVE
		// leaves the zone or the gesture ends.
		private Runnable scrollDownRunnable = new Runnable() {
			public void run() {
				scrollView.smoothScrollBy(0, 10);
				if (scrolling) {
					startScrollDown();
				}
			}
		};

		private Runnable scrollUpRunnable = new Runnable() {
			public void run() {
				scrollView.smoothScrollBy(0, -10);
				if (scrolling) {
					startScrollUp();
				}
			}
		};

		private void startScrollDown() {
			scrollView.getHandler().postDelayed(scrollDownRunnable, 0L);
		}

		private void startScrollUp() {
			scrollView.getHandler().postDelayed(scrollUpRunnable, 0L);
		}

		public boolean onTouch(View v, MotionEvent event) {
			if (AppSettings.isWidgetEditMode()) {
				// For example, rawY 500 with touchStartY 40 gives y = 460. The snapshot's top then
				// stays 40 px above the finger, as on the original row.
				int y = (int) event.getRawY() - touchStartY;

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					screenHeight = host.getOpenDrawerHeight();

					// Removes a floating view left over from an earlier gesture before a new one
					// is added.
					resetDrag();

					// Set scrollView to prevent movement
					scrollView = (ObservableScrollView) v.getParent();
					((ObservableScrollView) v.getParent()).setScrollingEnabled(false);

					WindowManager.LayoutParams mWmParams = new WindowManager.LayoutParams();
					// The window hangs from the top of the screen on the side of whichever drawer
					// is open.
					mWmParams.gravity = Gravity.TOP
							| (((MenuDrawerView) host).isRightDrawerOpen() ? Gravity.RIGHT : Gravity.LEFT);
					mWmParams.y = y;
					mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					// The window type depends on slideForeground.
					mWmParams.type = AppSettings.getSettings().slideForeground ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
					// FLAG_NOT_TOUCHABLE and FLAG_NOT_FOCUSABLE keep the floating copy from taking
					// touches or focus away from the list under the finger.
					mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

					mWmParams.format = PixelFormat.TRANSLUCENT;
					mWmParams.windowAnimations = 0;

					Context context = AppSettings.getContext();

					ImageView view = new ImageView(context);
					view.setImageBitmap(dragBitmap);
					// 5 dp of padding on the side the drawer opens from.
					int offset = DensityUtils.dpToPx(context, 5);
					if (((MenuDrawerView) host).isRightDrawerOpen()) {
						view.setPadding(0, 0, offset, 0);
					} else {
						view.setPadding(offset, 0, 0, 0);
					}

					windowManager.addView(view, mWmParams);

					dragView = view;
				}
					break;

				case MotionEvent.ACTION_MOVE: {
					if (dragView != null) {
						// The drawer is held open while dragging, and resetDrag unlocks it. Only y
						// moves; x is pinned at 0.
						host.lockOpenDrawer();

						WindowManager.LayoutParams mWmParams = (WindowManager.LayoutParams) dragView.getLayoutParams();
						mWmParams.x = 0;
						mWmParams.y = y;
						windowManager.updateViewLayout(dragView, mWmParams);
					}

					// Auto scroll
					if (screenHeight * 0.8 < event.getRawY()) {
						if (!scrolling) {
							scrolling = true;
							startScrollDown();
						}
					} else if (screenHeight * 0.2 > event.getRawY()) {
						if (!scrolling) {
							scrolling = true;
							startScrollUp();
						}
					} else {
						scrolling = false;
					}
				}
					break;

				// UP performs a click and then falls through into the cleanup. Any other action,
				// such as CANCEL, also takes the cleanup.
				case MotionEvent.ACTION_UP:
					v.performClick();
				default:
					scrolling = false;
					resetDrag();

					// The match is cast to RelativeLayout. Rows are swapped only when both a
					// target and a source row exist, and touchParent is then cleared for the next
					// gesture.
					RelativeLayout targetLayout = (RelativeLayout) findViewAt(v, (int) event.getRawX(),
							(int) event.getRawY());

					if (targetLayout != null && touchParent != null) {
						AppRegistry.swapWidgets(host, touchParent, targetLayout);
					}

					touchParent = null;

					// Enable scrollView
					((ObservableScrollView) v.getParent()).setScrollingEnabled(true);
					break;
				}

				// In edit mode every action is consumed. Outside it, nothing is.
				return true;
			}

			return false;
		}
	};

	/**
	 * Stored by groupClickListener. It stays null until the first group click, and until then
	 * groupExpandListener skips the auto-collapse.
	 */
	ExpandableListView expandableList;

	public AbsListView.OnScrollListener listScrollListener = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// In favorite edit mode, scrolling never changes the drawer lock.
			if (AppSettings.isFavoriteEditMode()) return;

			// The drawer is locked open while the list moves and unlocked once scrolling stops.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				controller.unlockDrawers();
			} else {
				controller.lockOpenDrawer();
			}
		}
	};

	public View.OnFocusChangeListener searchFocusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(final View v, boolean hasFocus) {
			if (hasFocus) {
				// showSoftInput is posted to the view, so it runs after the focus change has
				// finished. The keyboard is hidden straight away when focus is lost.
				v.post(new Runnable() {
					public void run() {
						InputMethodManager imm = (InputMethodManager) AppSettings.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			} else {
				InputMethodManager imm = (InputMethodManager) AppSettings.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	};

	public TextWatcher searchTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The query is lowercased with the default locale before it is passed to the app
			// adapter's filter on each change.
			String str = s.toString().toLowerCase(Locale.getDefault());
			AppRegistry.getAppAdapter().getFilter().filter(str);
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	// Favorite view

	public View.OnTouchListener favoriteToggleListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Only UP toggles favorite edit mode. It returns the new mode, so the event is
			// consumed when the mode turns on and not when it turns off.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				AppSettings.setFavoriteEditMode(!AppSettings.isFavoriteEditMode());

				boolean favoriteEditMode = AppSettings.isFavoriteEditMode();
				v.setPressed(favoriteEditMode);
				AppRegistry.getGroupAdapter().notifyDataSetChanged();
				v.performClick();

				return favoriteEditMode;
			} else
				return false;
		}
	};

	public View.OnTouchListener scrollLockToggleListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// In widget edit mode, a press on this button clears the pressed look of menuBtn4.
				// The edit mode itself is left as it is.
				if (AppSettings.isWidgetEditMode()) ((LinearLayout) v.getParent()).findViewById(R.id.menuBtn4).setPressed(
						false);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				AppSettings.setWidgetScrollLocked(!AppSettings.isWidgetScrollLocked());

				boolean scrollLocked = AppSettings.isWidgetScrollLocked();
				v.setPressed(scrollLocked);
				// The host lock follows the new scroll-lock value.
				host.setLocked(scrollLocked);
				v.performClick();

				return scrollLocked;
			} else
				return false;
		}
	};

	public View.OnTouchListener widgetToggleListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// While the scroll lock is on, a press here clears menuBtn3's pressed look only.
				// The lock stays on.
				if (AppSettings.isWidgetScrollLocked()) ((LinearLayout) v.getParent()).findViewById(R.id.menuBtn3).setPressed(
						false);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				AppSettings.setWidgetEditMode(!AppSettings.isWidgetEditMode());

				boolean widgetEditMode = AppSettings.isWidgetEditMode();
				v.setPressed(widgetEditMode);
				// Widget delete and settings buttons are shown or hidden to match the new edit
				// mode.
				AppRegistry.setWidgetButtonsVisible(widgetEditMode);
				v.performClick();

				return widgetEditMode;
			} else
				return false;
		}
	};

	// App drawer functions

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			AppSettings.setRecentlyLaunched(true);

			controller.closeDrawers();

			final ItemInfo item = (ItemInfo) ((ListView) parent).getItemAtPosition(pos);

			// The launch is queued on handler and runs after closeDrawers.
			Thread mAppLauncher = new Thread(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							// The item's packageName is the key into the activity map, and the
							// entry found supplies the package and class that are launched.
							AppShortcut mApp = AppRegistry.getActivityMap().get(item.packageName);
							AppRegistry.launchComponent(mApp.packageName, mApp.className);
						}
					});
				}
			});
			mAppLauncher.start();
		}
	};

	public AdapterView.OnItemClickListener pairItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			AppSettings.setRecentlyLaunched(true);

			controller.closeDrawers();

			// Each pair row holds the package at index 0 and the class at index 1.
			final Object[] item = (Object[]) ((ListView) parent).getItemAtPosition(pos);

			Thread mAppLauncher = new Thread(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							AppRegistry.launchComponent((String) item[0], (String) item[1]);
						}
					});
				}
			});
			mAppLauncher.start();
		}
	};

	public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
			// long click --> show app dialog
			ItemInfo item = (ItemInfo) ((ListView) parent).getItemAtPosition(pos);

			// The package is read from the activity-map entry, while the item's own packageName is
			// passed as the second argument.
			ShortcutDialogs.showAppOperations(host, AppRegistry.getActivityMap().get(item.packageName)
					.packageName, item.packageName);
			return true;
		}
	};

	public AdapterView.OnItemLongClickListener pairItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
			// long click --> show app dialog
			Object[] item = (Object[]) ((ListView) parent).getItemAtPosition(pos);

			// The second argument joins the package and class strings with nothing between them.
			ShortcutDialogs.showAppOperations(host, (String) item[0], item[0] + (String) item[1]);
			return true;
		}
	};

	// Menu Buttons

	public View.OnClickListener launchMenuTabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Launch gets 0, and so does any unknown id. Favorite gets 1, Recent 2 and Widget 3.
			// State is reset only when switchMode returns true.
			int index = 0;
			switch (v.getId()) {
			case R.id.launchMenuFavorite:
				index = 1;
				break;
			case R.id.launchMenuRecent:
				index = 2;
				break;
			case R.id.launchMenuWidget:
				index = 3;
				break;
			}

			// switchMode returns whether the mode changed. The transient state is cleared only
			// then.
			if (host.switchMode(index)) {
				resetTransientState();
			}
		}
	};

	public AdapterView.OnItemSelectedListener spinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			// The reset runs on every selection, including while the drawers are closed. The mode
			// switches only when a drawer is open.
			resetTransientState();

			if (((MenuDrawerView) host).isLeftDrawerOpen() || ((MenuDrawerView) host).isRightDrawerOpen()) {
				// The selected item must be an IndexedLabel, whose index is used as the mode.
				host.switchMode(((IndexedLabel) parent.getItemAtPosition(pos)).index);
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	// Expandable list group control

	public DropListener dropListener = new DropListener() {
		@Override
		public void onItemDrop(DraggableExpandableListView parent, int[] from, int[] to, boolean valid) {
			ExpandableListAdapter adapter = parent.getExpandableListAdapter();
			// Only valid drops on an ExpandableAppAdapter change anything. The adapter reorders
			// first, the views redraw, and then AppRegistry swaps the two group indices, from[0]
			// and to[0].
			if (adapter instanceof ExpandableAppAdapter && valid) {
				((ExpandableAppAdapter) adapter).onItemDrop(parent, from, to, valid);
				parent.invalidateViews();
				AppRegistry.swapGroups(from[0], to[0]);
			}
		}
	};

	/**
	 * Implements ServiceMarker with no members.
	 */
	public ServiceMarker emptyDropListener = new ServiceMarker() {
	};

	public ViewActionListener dragAnimationListener = new ViewActionListener() {
		// highlightColor is a light blue with alpha 0xE0, so it is mostly opaque. normalColor is
		// fully transparent.
		int highlightColor = 0xE07ECCE8, normalColor = 0x00000000;

		public void onViewClick(View v) {
			// hide the item behind a highlight color
			v.setVisibility(View.INVISIBLE);
			v.setBackgroundColor(highlightColor);
			host.lockOpenDrawer();
		}

		public void onViewLongClick(View v) {
			// restore the item's appearance
			v.setVisibility(View.VISIBLE);
			v.setBackgroundColor(normalColor);
			host.unlockDrawers();
		}
	};

	public ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		public void onGroupExpand(int id) {
			// If collapse other group option is enabled, collapse all the other
			// groups when a group is expanded
			if (AppSettings.getSettings().listGroupAutoClose && expandableList != null) {
				// With three groups, expanding group 1 collapses groups 0 and 2. The count comes
				// from AppRegistry's group list, not the adapter.
				for (int i = 0; i < AppRegistry.getGroupList().size(); i++) {
					if (id != i) {
						expandableList.collapseGroup(i);
					}
				}
			}
			// The opened state is stored whether or not other groups were collapsed.
			AppRegistry.setGroupOpened(id, true);
		}
	};

	public ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
		public void onGroupCollapse(int id) {
			AppRegistry.setGroupOpened(id, false);
		}
	};

	public ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			expandableList = parent;
			// Returning false lets ExpandableListView expand or collapse the group as usual.
			return false;
		}
	};

	public ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		public boolean onChildClick(final ExpandableListView parent, View v, int groupPosition, final int childPosition,
				long id) {
			AppSettings.setRecentlyLaunched(true);

			controller.closeDrawers();

			// Collapse all the groups if the collapse on child click option is
			// enabled
			if (AppSettings.getSettings().listGroupSelectAllAutoClose) {
				for (int i = 0; i < AppRegistry.getGroupList().size(); i++) {
					parent.collapseGroup(i);
				}
			} else if (AppSettings.getSettings().listGroupSelectAutoClose) {
				// A single group is collapsed only when the collapse-all option is off.
				parent.collapseGroup(groupPosition);
			}

			// Index 0 of a child row holds an activity-map key or an intent URI. A null at index 1
			// marks the first kind.
			final Object[] child = (Object[]) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

			Thread mAppLauncher = new Thread(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							if (child[1] == null) {
								AppShortcut app = AppRegistry.getActivityMap().get(child[0]);

								// A key missing from the activity map shows the not-found message
								// and launches nothing.
								if (app == null)
									AppRegistry.showAppNotFound();
								else
									AppRegistry.launchComponent(app.packageName, app.className);
							} else {
								AppRegistry.launchIntentUri((String) child[0]);
							}
						}
					});
				}
			});
			mAppLauncher.start();

			// Returning false leaves the click to the list's default handling.
			return false;
		}
	};

	public AdapterView.OnItemLongClickListener packedItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

			// The row type is read from the packed id. Group and child are derived separately from
			// the flat position pos.
			int type = ExpandableListView.getPackedPositionType(id);

			DraggableExpandableListView draggable = (DraggableExpandableListView) parent;

			long flatPosition = draggable.getExpandableListPosition(pos);
			int groupPos = ExpandableListView.getPackedPositionGroup(flatPosition);
			int childPos = ExpandableListView.getPackedPositionChild(flatPosition);
			if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				ShortcutDialogs.showFavoriteDetailOperations(host, new int[] {
						groupPos, childPos
				});
				return true;
			} else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				// In favorite edit mode, a long press on a group is consumed without opening a
				// dialog.
				if (AppSettings.isFavoriteEditMode()) {
					return true;
				}
				ShortcutDialogs.showGroupOperations(draggable, groupPos);
				return true;
			}

			// Rows of any other type are not consumed.
			return false;
		};
	};

	/**
	 * Each piece is undone only if it is set: favorite edit mode with an adapter refresh, the
	 * scroll lock with a host unlock, the search view, and widget edit mode with its buttons
	 * hidden. Once everything is cleared, another call does nothing.
	 */
	public final void resetTransientState() {
		if (AppSettings.isFavoriteEditMode()) {
			AppSettings.setFavoriteEditMode(false);
			AppRegistry.getGroupAdapter().notifyDataSetChanged();
		}
		if (AppSettings.isWidgetScrollLocked()) {
			AppSettings.setWidgetScrollLocked(false);
			host.setLocked(false);
		}
		if (pendingView != null) {
			host.hideSearch(pendingView);
			pendingView = null;
		}
		if (AppSettings.isWidgetEditMode()) {
			AppSettings.setWidgetEditMode(false);
			AppRegistry.setWidgetButtonsVisible(false);
		}
	}

	public ScrollStopListener scrollStopListener = new ScrollStopListener() {
		public void onScrollStop() {
			// Ends the lock set while scrolling. The replayed widget press is then ended in the
			// same way as onStateChanged ends it.
			host.unlockDrawers();

			// Cancel a pending press on the touched widget
			if (dragSourceParent != null) {
				MotionEvent touchMove = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100,
						MotionEvent.ACTION_MOVE, 10000f, 0f, 0);
				dragSourceParent.getChildAt(0).dispatchTouchEvent(touchMove);
				touchMove.recycle();

				Thread releaseThread = new Thread(new Runnable() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								if(dragSourceParent != null) {
									MotionEvent touchUp = MotionEvent.obtain(SystemClock.uptimeMillis(),
											SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP, 10000f, 0f, 0);
									dragSourceParent.getChildAt(0).dispatchTouchEvent(touchUp);
									touchUp.recycle();
									dragSourceParent = null;
								}
							}
						});
					}
				});
				releaseThread.start();
			}
		}
	};

	public ButtonPressListener buttonPressListener = new ButtonPressListener() {
		@Override
		public void onButtonPress(ImageButton view) {
			// A button that is still pressed is ignored. The reset runs only after the press is
			// released.
			if(view.isPressed()) return;
			resetTransientState();
		}
	};

	public AbsListView.RecyclerListener recyclerListener = new AbsListView.RecyclerListener() {
		public void onMovedToScrapHeap(View view) {
			// Rows going to the scrap heap with an ItemViewHolder tag drop their icon bitmap.
			// Untagged rows are skipped.
			if (view.getTag() != null) {
				((ItemViewHolder) view.getTag()).iconView.setImageBitmap(null);
			}
		}
	};
}
