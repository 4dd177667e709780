/*
 * Shared touch and menu handling for the overlay drawers. It provides click, popup, touch and
 * drawer listeners for views to attach, and turns their events into DrawerController calls.
 * Pressing a handle shows its drawer's wrapper. On release the drawer either opens or its wrapper
 * is hidden again, and if a choice dialog is up it is dismissed first and the drawer opens. The
 * touch and drawer listeners share drawerOpen, touching, currentDrawer and drawerState, and the
 * drawer listener hides a wrapper at idle only while the drawer is closed and untouched.
 */
package jp.selmelor.slide.drawer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.overlay.OverlayBase;
import jp.selmelor.base.util.DensityUtils;
import jp.selmelor.slide.AppResources;
import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slide.config.AppFlags;
import jp.selmelor.slide.config.AppSettings;
import jp.selmelor.slide.preference.FlagPreferences;

public abstract class SlideMenuBase extends OverlayBase {
	/**
	 * A no-argument Handler is bound to the looper of the thread that constructs this object.
	 */
	protected final Handler handler;
	protected DrawerController controller;
	/**
	 * The drawer whose handle was last pressed; it is cleared once its wrapper is hidden at idle.
	 */
	protected DrawerLayout currentDrawer;
	protected boolean drawerOpen, touching, isPending;
	/**
	 * The last state reported to onDrawerStateChanged; a touch release hides the wrapper directly
	 * only while this equals STATE_IDLE.
	 */
	int drawerState;
	public SlideMenuBase(DrawerController controller) {
		this.handler = new Handler();
		this.drawerState = 0;
		this.drawerOpen = false;
		this.touching = false;
		this.isPending = false;
		this.controller = controller;
	}
	/**
	 * Puts every shared flag back to its constructor value, so stale touch or open state cannot
	 * block later hiding.
	 */
	public final void reset() {
		drawerOpen = false;
		touching = false;
		isPending = false;
		drawerState = 0;
		currentDrawer = null;
	}
	public View.OnClickListener fullWidthListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			controller.toggleFullWidth();
		}
	};
	public View.OnClickListener openCloseListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			LinearLayout parent = (LinearLayout) view.getParent();
			// Expects a Boolean tag on the header view. A true tag hides every sibling, shows the
			// plus label and flips to false; the next click shows the siblings again with the
			// minus label.
			boolean isClosed = (Boolean) view.getTag();
			view.setTag(!isClosed);
			((TextView) parent.findViewById(AppResources.id.menuOpenCloseTextView))
					.setText(isClosed ? AppResources.string.txt_plus : AppResources.string.txt_minus);
			for (int index = 0; index < parent.getChildCount(); index++) {
				View child = parent.getChildAt(index);
				if (view != child) {
					child.setVisibility(isClosed ? View.GONE : View.VISIBLE);
				}
			}

			// Apply the same toggle to the other drawer
			if (AppFlags.syncBothDrawers) {
				// Mirrors the toggle onto the drawer picked by the negation of isRightDrawerOpen.
				// It uses the same isClosed value there, so both sections end up in the same
				// state. That drawer must hold a view with the same id whose parent contains the
				// label.
				DrawerLayout drawer = controller.getDrawer(!controller.isRightDrawerOpen());
				LinearLayout drawerParent = (LinearLayout) drawer.findViewById(view.getId());
				view = drawerParent;
				parent = (LinearLayout) view.getParent();
				view.setTag(!isClosed);
				((TextView) parent.findViewById(AppResources.id.menuOpenCloseTextView))
						.setText(isClosed ? AppResources.string.txt_plus : AppResources.string.txt_minus);
				for (int index = 0; index < parent.getChildCount(); index++) {
					View child = parent.getChildAt(index);
					if (view != child) {
						child.setVisibility(isClosed ? View.GONE : View.VISIBLE);
					}
				}
			}

			// Subclasses are notified once, after both drawers have been updated.
			SlideMenuBase.this.onToggled();
		}
	};
	public void onToggled() {
	}
	public View.OnClickListener popupListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public final void onClick(View v) {
			PopupMenu popup = new PopupMenu(AppSettings.getContext(), v);
			popup.getMenuInflater().inflate(FlagPreferences.isFirstEnabled()
				? AppResources.menu.popup_display : AppResources.menu.popup_hide, popup.getMenu());
			// When the mark preference is off, both mark items are hidden whichever resource was
			// inflated; the null checks cover a resource that lacks one of them.
			if (!AppSettings.prefs().mark) {
				MenuItem item = popup.getMenu().findItem(AppResources.id.popupMarkDisplay);
				if (item != null) {
					item.setVisible(false);
				}
				item = popup.getMenu().findItem(AppResources.id.popupMarkHide);
				if (item != null) {
					item.setVisible(false);
				}
			}
			popup.show();
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public final boolean onMenuItemClick(MenuItem item) {
					int itemId = item.getItemId();
					if (itemId == AppResources.id.popupMarkDisplay) {
						controller.setDisplayMark(true, true);
					} else if (itemId == AppResources.id.popupMarkHide) {
						controller.setDisplayMark(false, true);
					} else if (itemId == AppResources.id.popupSettings) {
						controller.closeDrawers();
						controller.startMainActivity();
					} else if (itemId == AppResources.id.popupEnd) {
						// The finish broadcast goes out before the service stops itself; the cast
						// requires AppSettings.getContext to be the running Service.
						LocalBroadcastManager.getInstance(AppSettings.getContext())
							.sendBroadcast(new Intent(PrefKeys.ACTION_FINISH));
						((Service) AppSettings.getContext()).stopSelf();
					}
					return true;
				}
			});
		}
	};
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Each 30 dp of vertical travel counts as one item-switching step.
		private int stepSize = DensityUtils.dpToPx(AppSettings.getContext(), 30);
		private int startX;
		private int startY;
		private int step;
		private boolean moved;

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Each handle's tag is its DrawerLayout, and every branch below depends on
					// that.
					currentDrawer = (DrawerLayout) v.getTag();

					startX = (int) event.getRawX();
					startY = (int) event.getRawY();
					step = 0;
					moved = false;
					touching = true;
					controller.showWrapper((DrawerLayout) v.getTag(), true);
					break;
				case MotionEvent.ACTION_UP: {
					// No break here: the release falls into default, so it gets the same
					// end-of-gesture handling as cancel and pointer-up.
					v.performClick();
				}
				default:
					// Runs only when at most one pointer is involved, so lifting one of two
					// fingers leaves touching true. A showing dialog wins first. A tap that has
					// not moved opens the drawer if slideTouchOpen is set. Otherwise the wrapper
					// is hidden now only if the drawer is idle, and if not, the idle callback
					// hides it later.
					if (event.getPointerCount() <= 1) {
						if (AppSettings.prefs().slideItemSwitching && ChoiceDialogs.isDialogShowing()) {
							ChoiceDialogs.dismissDialog();
							controller.openDrawer((DrawerLayout) v.getTag());
						} else if (!moved && AppSettings.prefs().slideTouchOpen) {
							controller.openDrawer((DrawerLayout) v.getTag());
						} else if (drawerState == DrawerLayout.STATE_IDLE) {
							controller.hideWrapper((DrawerLayout) v.getTag());
						}
						touching = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (!moved) {
						// Only horizontal travel counts as movement, past 10 dp with
						// slideSensitivity or 5 dp without; moved stays true until the next press.
						if (Math.abs((int) event.getRawX() - startX) > DensityUtils.dpToPx(AppSettings.getContext(),
							AppSettings.prefs().slideSensitivity ? 10 : 5)) moved = true;
					}
					if (AppSettings.prefs().slideItemSwitching) {
						int deltaY = (int) event.getRawY() - startY;
						// Integer division sets the step: with a 90 px step size, a deltaY of -95
						// is step 1 upward and -185 is step 2. Coming back within one step of the
						// start gives 0, which dismisses the dialog.
						int newStep = Math.abs(deltaY) / stepSize;
						if (step != newStep) {
							step = newStep;
							showChoiceDialog(deltaY < 0, step);
						}
					}
					break;
			}
			// Every event is also forwarded to the drawer so it can drag, and the drawer's return
			// value is passed back.
			return ((DrawerLayout) v.getTag()).onTouchEvent(event);
		}
	};
	/**
	 * Step 0 dismisses the dialog, and a showing dialog only moves its check. Otherwise a new
	 * dialog is built with a null click listener, so the gesture alone moves the selection.
	 */
	protected void showChoiceDialog(boolean upward, int stepCount) {
		if (stepCount == 0) {
			ChoiceDialogs.dismissDialog();
		} else if (ChoiceDialogs.isDialogShowing()) {
			int index = ChoiceDialogs.getSelectionIndex(upward, stepCount);
			ChoiceDialogs.listView.setItemChecked(index, true);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(AppSettings.getContext());
			int index = ChoiceDialogs.getSelectionIndex(upward, stepCount);
			builder.setSingleChoiceItems(AppFlags.choiceItems, index, null);
			ChoiceDialogs.dialog = builder.create();
			// The dialog does not dim what is behind it. slideForeground picks the system window
			// type used to show it over other apps from the service context.
			ChoiceDialogs.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			ChoiceDialogs.dialog.getWindow().setType(AppSettings.prefs().slideForeground
				? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			ChoiceDialogs.dialog.show();
			// Kept so later steps can move the check without rebuilding the dialog.
			ChoiceDialogs.listView = (ChoiceDialogs.dialog.getListView());
		}
	}
	public DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
		@Override
		public final void onDrawerStateChanged(int newState) {
			if (newState == DrawerLayout.STATE_IDLE) {
				// Hiding on settle covers the case where the touch release skipped it because the
				// drawer was still moving.
				if (!drawerOpen && !touching && currentDrawer != null) {
					controller.hideWrapper(currentDrawer);
					currentDrawer = null;
				}
			}

			// Stored after the check, so the touch listener's idle test sees the latest state.
			drawerState = newState;

			SlideMenuBase.this.onStateChanged(newState);
		}
		@Override
		public final void onDrawerOpened(View drawerView) {
			// Move focus to the drawer's container
			((View) drawerView.getParent()).requestFocus();
			SlideMenuBase.this.onDrawerOpened(drawerView);
			// Set after the subclass hook runs, so the hook still sees drawerOpen as false.
			drawerOpen = true;
			controller.onDrawerOpened();
		}
		@Override
		public final void onDrawerClosed(View drawerView) {
			SlideMenuBase.this.onDrawerClosed(drawerView);
			drawerOpen = false;
			// The drawer view's parent is taken to be its DrawerLayout.
			DrawerLayout drawer = (DrawerLayout) drawerView.getParent();
			controller.hideWrapper(drawer);
		}
	};

	public void onStateChanged(int state) {
	}

	public void onDrawerOpened(View drawerView) {
	}

	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public final void onVisibilityChanged(boolean hidden) {
		// Insets are reapplied on every visibility change, before the preference checks.
		controller.applyScreenInsets();
		// With markFullscreenHidden set, hidden true disables sliding when slideFullscreenDisable
		// is on, and hides the mark, unforced, unless FlagPreferences.isFirstEnabled.
		if (AppSettings.prefs().markFullscreenHidden && AppSettings.prefs().slideFullscreenDisable) {
			controller.setSlideEnabled(!hidden);
		}
		if (AppSettings.prefs().markFullscreenHidden && !FlagPreferences.isFirstEnabled()) {
			controller.setDisplayMark(!hidden, false);
		}
	}

	@Override
	public final void onStopped() {
		controller.applyScreenInsets();
	}
}
