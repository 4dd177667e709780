/*
 * Builds and drives system overlay windows for two edge-swipe drawers: a mark and a touch strip on
 * each side edge, one root window holding a right and a left DrawerLayout, and, on KitKat and
 * above, optional strips over the bottom and right navigation bar gaps. updateLayout sizes and
 * adds the marks, then createDrawers inflates both wrappers, wires the SlideMenuBase listeners,
 * adds the root window and applies insets. showWrapper and hideWrapper switch the root window
 * between taking touches and passing them through, and swap a side's mark for its drawer. State is
 * shared through static flags in SlideSettings and ViewInfo.
 */
package jp.selmelor.slide.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.selmelor.base.overlay.OverlayManager;
import jp.selmelor.base.screen.ScreenUtils;
import jp.selmelor.base.util2.ColorUtils;
import jp.selmelor.base.util.DensityUtils;
import jp.selmelor.slide.AppResources;
import jp.selmelor.slide.activity.SwipeImageActivity;
import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slide.component.MarkBarView;
import jp.selmelor.slide.component.VerticalDrawerLayout;
import jp.selmelor.slide.config.AppConfig;
import jp.selmelor.slide.config.DrawerMode;
import jp.selmelor.slide.config.SlideSettings;
import jp.selmelor.slide.data.BaseConfig;
import jp.selmelor.slide.state.ViewInfo;

/**
 * Side index 0 is always the right drawer and 1 the left throughout the build loops. View tags
 * link each side's pieces, and the window layout params are kept as fields so the same objects are
 * reused when views are updated, removed and added again.
 */
@SuppressLint({"RtlHardcoded"})
public abstract class SlideDrawerController extends OverlayManager
		implements DrawerController {

	// Listener bundle from setListener. createDrawers reads its touch, drawer, click and popup
	// listeners, setDisplayMark reads currentDrawer, and removeOverlayViews calls reset on it.
	private SlideMenuBase menuListeners;

	protected LayoutInflater inflater;

	// Wrapper DrawerLayouts, one per side. They are children of drawerRoot and are not cleared by
	// removeOverlayViews.
	protected DrawerLayout rightDrawer, leftDrawer;
	// The panels with id drawer inside each wrapper. Their tag holds the same side's edge bar, and
	// their width is what toggleFullWidth and updateDrawerPositions change.
	protected View rightDrawerView, leftDrawerView;
	// Transparent windows that receive the edge swipe. Each is tagged with its side's wrapper.
	protected View rightTouchArea, leftTouchArea;
	// Windows over the bottom and right navigation bar gaps. They are null unless the KitKat and
	// navigation preference check in updateLayout passed.
	protected RelativeLayout navContainer, rightNavContainer;
	// Visible marks for each edge, rebuilt on every updateLayout as either simple nested
	// LinearLayouts or a MarkBarView.
	protected LinearLayout rightEdgeBar, leftEdgeBar;
	// Window that holds both wrappers. It is added with containerParams.
	protected RelativeLayout drawerRoot;

	// Which side openConfiguredDrawer opens. closeDrawers records the side that was open, and the
	// indication preference can override it.
	protected boolean preferRightDrawer = false;

	// Icon resources for menuBtn1, picked once in the constructor. A later colour change keeps the
	// old choice until a new controller is made.
	private final int nextIcon, prevIcon;

	// Params for drawerRoot. The window starts not focusable and not touchable, so touches pass
	// through until showWrapper clears those flags.
	private final LayoutParams containerParams;
	// Mark params start at 0 by 0 and get their real size, type, gravity and y in updateLayout.
	protected WindowManager.LayoutParams rightMarkParams, leftMarkParams;
	// Touch strip params. Unlike the marks these windows are touchable, so swipes on the edge
	// reach the touch listener.
	protected final WindowManager.LayoutParams rightTouchParams, leftTouchParams;
	// Nav strip params: bottom gravity with full width for the bottom strip, right gravity with
	// full height for the right one. applyScreenInsets fills in the other dimension and the
	// offset.
	private final WindowManager.LayoutParams navContainerParams, rightNavParams;


	// Only builds params and picks icons. No view exists and nothing is added to the window
	// manager until updateLayout runs.
	public SlideDrawerController(Context context, LayoutInflater inflater) {
		super(context);

		containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				LayoutParams.TYPE_SYSTEM_ALERT, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		rightMarkParams = new LayoutParams(0, 0,
				LayoutParams.TYPE_TOAST, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		leftMarkParams = new LayoutParams(0, 0,
				LayoutParams.TYPE_TOAST, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		rightTouchParams = new LayoutParams(0, 0,
				LayoutParams.TYPE_SYSTEM_ALERT,
				LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		leftTouchParams = new LayoutParams(0, 0,
				LayoutParams.TYPE_SYSTEM_ALERT,
				LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

		navContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0,
				LayoutParams.TYPE_SYSTEM_ALERT, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
		rightNavParams = new LayoutParams(0, LayoutParams.MATCH_PARENT,
				LayoutParams.TYPE_SYSTEM_ALERT, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
		this.inflater = inflater;

		navContainerParams.gravity = Gravity.BOTTOM;
		rightNavParams.gravity = Gravity.RIGHT;

		// ColorUtils.isDark on the drawer alpha and colour picks white arrows for a dark panel and
		// the default arrows otherwise.
		nextIcon = ColorUtils.isDark(SlideSettings.prefs().slideAlpha, SlideSettings.prefs().slideRgb) ? AppResources.drawable.ic_action_next_item_white : AppResources.drawable.ic_action_next_item;
		prevIcon = ColorUtils.isDark(SlideSettings.prefs().slideAlpha, SlideSettings.prefs().slideRgb) ? AppResources.drawable.ic_action_previous_item_white : AppResources.drawable.ic_action_previous_item;
	}

	public final void setPreferRightDrawer(boolean prefer) {
		preferRightDrawer = prefer;
	}

	// Top offset shared by marks and touch strips: the free height above a mark of height
	// baseHeight, scaled by a position fraction. The landscape fraction is used only in landscape
	// with markLandscapeChangePosition set. For example, a cached height of 1920, baseHeight 300
	// and position 0.5 give (1920 - 300) * 0.5 = 810. baseHeight is 0 until updateLayout runs, and
	// the cast truncates toward zero.
	protected final int getDrawerY() {
		return (int)((SlideSettings.getCachedHeight() - baseHeight)
				* (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
						&& SlideSettings.prefs().markLandscapeChangePosition
						? SlideSettings.prefs().markLandscapePosition : SlideSettings.prefs().markPosition));
	}

	// Drawer panel width for one side. The full-width flag for that side (second for right, third
	// for left) wins and yields MATCH_PARENT. Otherwise the width is a fraction of the oriented
	// width, or of the oriented height in landscape when slideLandscapeChangeWidth is on. For
	// example, 1080 * 0.8 gives 864.
	protected final int computeDrawerWidth(boolean isRight) {
		if ((isRight && ViewInfo.isSecondEnabled()) || (!isRight && ViewInfo.isThirdEnabled())) {
			return LayoutParams.MATCH_PARENT;
		}
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && SlideSettings.prefs().slideLandscapeChangeWidth) {
			return (int) (SlideSettings.getOrientedHeight() * SlideSettings.prefs().slideLandscapeWidth);
		}
		return (int) (SlideSettings.getOrientedWidth() * SlideSettings.prefs().slideWidth);
	}

	// Registers the listener with the base class and keeps it for createDrawers, which
	// dereferences it. This call must therefore precede updateLayout.
	public void setListener(SlideMenuBase l) {
		super.attach(l);
		menuListeners = l;
	}

	// Mark size in pixels from the last updateLayout. getDrawerY reads baseHeight.
	private int baseWidth, baseHeight;

	// Rebuilds the marks and nav containers and adds them to the window manager unless
	// SlideSettings.isAnyOptionEnabled, then calls createDrawers. Each call makes new views and
	// overwrites the references to views from an earlier call without removing them.
	public void updateLayout() {
		// Starts SwipeImageActivity as a new task unless the fourth ViewInfo flag is set.
		// onDrawerOpened uses the same flag to decide whether to broadcast to that activity.
		if (!ViewInfo.isFourthEnabled()) {
			Intent intent = new Intent(context, SwipeImageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}

		// Example: an oriented width of 1080 with markWidth 0.04 gives a baseWidth of 43 after
		// truncation.
		baseWidth = (int) (SlideSettings.getOrientedWidth() * SlideSettings.prefs().markWidth);
		baseHeight = (int) (SlideSettings.getOrientedHeight() * SlideSettings.prefs().markHeight);

		// With slideSensitivity the touch strip is half again as wide as the mark, so 43 becomes
		// 64. Touch heights always match the mark height.
		rightTouchParams.width = leftTouchParams.width =  SlideSettings.prefs().slideSensitivity ? (int)(baseWidth * 1.5f) : baseWidth;
		rightMarkParams.width = leftMarkParams.width = baseWidth;

		rightTouchParams.height = leftTouchParams.height =  baseHeight;
		rightMarkParams.height = leftMarkParams.height = baseHeight;


		// Foreground mode uses the system error and system overlay window types for every overlay
		// window. It also adds or clears the translucent bar flags on the root window according to
		// slideForegroundOnStatusbar.
		if (SlideSettings.prefs().slideForeground) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (SlideSettings.prefs().slideForegroundOnStatusbar) {
					containerParams.flags |= LayoutParams.FLAG_TRANSLUCENT_STATUS | LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
				} else {
					containerParams.flags &= ~(LayoutParams.FLAG_TRANSLUCENT_STATUS | LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				}
			}

			containerParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
			rightMarkParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
			leftMarkParams.type = LayoutParams.TYPE_SYSTEM_OVERLAY;
			rightTouchParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
			leftTouchParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				containerParams.flags |= LayoutParams.FLAG_TRANSLUCENT_STATUS | LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			}

			// Normal mode always sets the translucent bar flags on KitKat and above and uses the
			// alert type. Marks use the toast type below API 25 and the alert type from API 25 on.
			containerParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				rightMarkParams.type = leftMarkParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
			} else {
				rightMarkParams.type = leftMarkParams.type = LayoutParams.TYPE_TOAST;
			}
			rightTouchParams.type = leftTouchParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		}


		// Simple marks are a 5 dp wide frame bar with a fill view inset by 1 dp on each side, both
		// tinted with SRC_ATOP and given the mark alpha. The mark_frame background has to be a
		// GradientDrawable or the casts throw. The same lineParams and fillParams objects are
		// given to both sides.
		if (SlideSettings.prefs().markUseSimple) {
			// mark
			final int markLine = DensityUtils.dpToPx(context, 5), padding = DensityUtils.dpToPx(context, 1);

			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(markLine, LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			fillParams.setMargins(padding, padding, padding, padding);

			rightEdgeBar = new LinearLayout(context);
			LinearLayout markFrame = new LinearLayout(context);
			markFrame.setBackgroundResource(AppResources.drawable.mark_frame);
			((GradientDrawable) markFrame.getBackground()).setColorFilter(SlideSettings.prefs().markOutsideRgb, PorterDuff.Mode.SRC_ATOP);
			markFrame.setLayoutParams(lineParams);
			markFrame.getBackground().setAlpha(SlideSettings.prefs().markTransparentAlpha);

			View markFill = new View(context);
			markFill.setBackgroundResource(AppResources.drawable.mark_frame);
			((GradientDrawable) markFill.getBackground()).setColorFilter(SlideSettings.prefs().markInsideRgb, PorterDuff.Mode.SRC_ATOP);
			markFill.setLayoutParams(fillParams);
			markFill.getBackground().setAlpha(SlideSettings.prefs().markTransparentAlpha);

			markFrame.addView(markFill);
			rightEdgeBar.addView(markFrame);
			rightEdgeBar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);


			// Same construction for the left edge, reusing the markFrame and markFill variables.
			leftEdgeBar = new LinearLayout(context);
			markFrame = new LinearLayout(context);
			markFrame.setBackgroundResource(AppResources.drawable.mark_frame);
			((GradientDrawable) markFrame.getBackground()).setColorFilter(SlideSettings.prefs().markOutsideRgb, PorterDuff.Mode.SRC_ATOP);
			markFrame.setLayoutParams(lineParams);
			markFrame.getBackground().setAlpha(SlideSettings.prefs().markTransparentAlpha);

			markFill = new View(context);
			markFill.setBackgroundResource(AppResources.drawable.mark_frame);
			((GradientDrawable) markFill.getBackground()).setColorFilter(SlideSettings.prefs().markInsideRgb, PorterDuff.Mode.SRC_ATOP);
			markFill.setLayoutParams(fillParams);
			markFill.getBackground().setAlpha(SlideSettings.prefs().markTransparentAlpha);


			markFrame.addView(markFill);
			leftEdgeBar.addView(markFrame);
			leftEdgeBar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		} else {
			// Drawn marks: MarkBarView takes the mark size, outer and inner colours with one
			// alpha, and its side. LinearLayout-based views skip onDraw by default, so
			// setWillNotDraw(false) is needed for the custom drawing to run.
			rightEdgeBar = new MarkBarView(context, baseWidth, baseHeight, SlideSettings.prefs().markOutsideRgb, SlideSettings.prefs().markTransparentAlpha, SlideSettings.prefs().markInsideRgb, SlideSettings.prefs().markTransparentAlpha, MarkBarView.Side.RIGHT);
			leftEdgeBar = new MarkBarView(context, baseWidth, baseHeight, SlideSettings.prefs().markOutsideRgb, SlideSettings.prefs().markTransparentAlpha, SlideSettings.prefs().markInsideRgb, SlideSettings.prefs().markTransparentAlpha, MarkBarView.Side.LEFT);
			rightEdgeBar.setWillNotDraw(false);
			leftEdgeBar.setWillNotDraw(false);
		}

		// mark
		rightMarkParams.y = getDrawerY();
		// Marks are pinned top-right and top-left, so y counts down from the top edge.
		rightMarkParams.gravity = Gravity.TOP | Gravity.RIGHT;
		// While any option is set, the marks are built but not added. reattachViews can add them
		// later while their references remain.
		if (!SlideSettings.isAnyOptionEnabled()) {
			windowManager.addView(rightEdgeBar, rightMarkParams);
		}

		leftMarkParams.y = getDrawerY();
		leftMarkParams.gravity = Gravity.TOP | Gravity.LEFT;
		if (!SlideSettings.isAnyOptionEnabled()) {
			windowManager.addView(leftEdgeBar, leftMarkParams);
		}


		// Both marks are hidden when fullscreen hiding applies, when marks are off, or when the
		// first ViewInfo flag is set. Otherwise only the side excluded by slideIndication is
		// hidden.
		if ((SlideSettings.prefs().markFullscreenHidden && SlideSettings.isOverrideFlag()) || !SlideSettings.prefs().mark) {
			rightEdgeBar.setVisibility(View.INVISIBLE);
			leftEdgeBar.setVisibility(View.INVISIBLE);
		} else {
			if (ViewInfo.isFirstEnabled()) {
				rightEdgeBar.setVisibility(View.INVISIBLE);
				leftEdgeBar.setVisibility(View.INVISIBLE);
			} else {
				if (SlideSettings.prefs().slideIndication.equals(DrawerMode.RIGHT_ONLY)) {
					leftEdgeBar.setVisibility(View.INVISIBLE);
				} else if (SlideSettings.prefs().slideIndication.equals(DrawerMode.LEFT_ONLY)) {
					rightEdgeBar.setVisibility(View.INVISIBLE);
				}
			}
		}


		// Nav containers exist only on KitKat and above with the navigation drawer enabled. Their
		// null state is what createDrawers, applyScreenInsets and the removal and reattach code test.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SlideSettings.prefs().isSlideInNavigationbar()) {
			navContainer = new RelativeLayout(context);
			rightNavContainer = new RelativeLayout(context);

			// Added only while no option is set, like the marks.
			if (!SlideSettings.isAnyOptionEnabled()) {
				windowManager.addView(navContainer, navContainerParams);
				windowManager.addView(rightNavContainer, rightNavParams);
			}
		}


		// Needs the edge bars, nav containers and baseHeight set above, so it must run last.
		createDrawers();
	}

	// Tells SwipeImageActivity through a local broadcast whose action is that class's name. It is
	// skipped when the fourth flag is set, the same case in which updateLayout does not start that
	// activity.
	@Override
	public final void onDrawerOpened() {
		if (ViewInfo.isFourthEnabled()) return;

		LocalBroadcastManager.getInstance(context)
			.sendBroadcast(new Intent(SwipeImageActivity.class.getName()));
	}

	// Builds both wrappers, one per pass of the side loop, and attaches each side's touch strip,
	// bottom nav strip and menus. It then adds drawerRoot, sets touch strip visibility and panel
	// colours, and applies insets. It reads the edge bars, nav containers and listeners set
	// earlier, so updateLayout and setListener must run first.
	public void createDrawers() {
		// One MATCH_PARENT params object is shared by every wrapper and strip added here.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


		// Touch strips share the marks' corner gravity and y, so each strip lies over its mark.
		rightTouchParams.gravity = Gravity.TOP | Gravity.RIGHT;
		rightTouchParams.y = getDrawerY();

		leftTouchParams.gravity = Gravity.TOP | Gravity.LEFT;
		leftTouchParams.y = getDrawerY();


		VerticalDrawerLayout rightStrip;

		// A single right nav strip is created and shared by both sides through the wrapper tags.
		// Its panel hugs the bottom of the right strip.
		if (rightNavContainer != null) {
			rightStrip = (VerticalDrawerLayout) inflater.inflate(AppResources.layout.slide_navigation_drawer_right, rightNavContainer, false);
			rightStrip.setScrimColor(Color.TRANSPARENT);
			rightStrip.setLayoutParams(params);
			rightNavContainer.addView(rightStrip);

			View navDrawer = rightStrip.findViewById(AppResources.id.drawer);
			((VerticalDrawerLayout.LayoutParams) navDrawer.getLayoutParams()).gravity = Gravity.BOTTOM;
			navDrawer.setBackgroundColor(SlideSettings.prefs().slideRgb);
			navDrawer.setBackgroundColor(SlideSettings.prefs().slideRgb);
			navDrawer.getBackground().setAlpha(SlideSettings.prefs().slideAlpha);
			navDrawer.getBackground().setAlpha(SlideSettings.prefs().slideAlpha);
		} else {
			rightStrip = null;
		}

		drawerRoot = new RelativeLayout(context);

		DrawerLayout wrapper;
		for (int side = 0; side < 2; ++side) {
			wrapper = (DrawerLayout) inflater.inflate(AppResources.layout.slide_drawer, drawerRoot, false);

			View menuItem, menuOperation, edgeBar;
			ImageButton menuBtn;
			LinearLayout container;

			wrapper.setLayoutParams(params);
			// The dim scrim is removed when the screen effect is off, and also whenever outside
			// touch is on.
			if (!SlideSettings.prefs().slideScreenEffect || SlideSettings.prefs().isSlideOutsideTouch()) {
				wrapper.setScrimColor(Color.TRANSPARENT);
			}
			drawerRoot.addView(wrapper);



			// Each side gets its own bottom nav strip, added in side order, so navContainer child
			// 0 belongs to the right side and child 1 to the left. applyScreenInsets and
			// updateDrawerPositions depend on that order.
			if (navContainer != null) {
				VerticalDrawerLayout bottomStrip;
				bottomStrip = (VerticalDrawerLayout) inflater.inflate(AppResources.layout.slide_navigation_drawer, navContainer, false);

				LinearLayout bottomDrawer = (LinearLayout) bottomStrip.findViewById(AppResources.id.drawer);
				// The right side aligns its bottom panel to the right and the left side to the
				// left, mirroring the main panel gravity.
				bottomDrawer.setGravity(side == 0 ? Gravity.RIGHT : Gravity.LEFT);

				bottomStrip.setScrimColor(Color.TRANSPARENT);
				bottomStrip.setLayoutParams(params);
				navContainer.addView(bottomStrip);

				View navDrawer = bottomStrip.findViewById(AppResources.id.drawer);
				((VerticalDrawerLayout.LayoutParams) navDrawer.getLayoutParams()).gravity = side == 0 ? Gravity.RIGHT | Gravity.BOTTOM : Gravity.BOTTOM;
				((VerticalDrawerLayout.LayoutParams) navDrawer.getLayoutParams()).width = computeDrawerWidth(side == 0);
				navDrawer.setBackgroundColor(SlideSettings.prefs().slideRgb);
				navDrawer.setBackgroundColor(SlideSettings.prefs().slideRgb);
				navDrawer.getBackground().setAlpha(SlideSettings.prefs().slideAlpha);
				navDrawer.getBackground().setAlpha(SlideSettings.prefs().slideAlpha);


				// The wrapper tag always holds {bottom nav drawer, right nav drawer}. The second
				// entry is null when rightNavContainer was not created. toggleFullWidth and
				// showWrapper read entry 0 from this tag, and the tag is only set when
				// navContainer exists.
				wrapper.setTag(new VerticalDrawerLayout[]{bottomStrip, rightStrip});
			}

			View touchArea;
			touchArea = new View(context);
			// The tags link the pieces of one side: touch area to wrapper, and drawer view to its
			// edge bar. hideWrapper and showWrapper find the mark through these tags, so
			// both must be set before any drawer opens.
			touchArea.setTag(wrapper);
			// menuListeners must already be set through setListener. Otherwise this dereference
			// throws.
			touchArea.setOnTouchListener(menuListeners.touchListener);
			// Touch strips are added only while no option is set. Side 0 uses the right params.
			if (!SlideSettings.isAnyOptionEnabled()) {
				windowManager.addView(touchArea, side == 0 ? rightTouchParams : leftTouchParams);
			}

			wrapper.setDrawerListener(menuListeners.drawerListener);

			// The panel gravity set here decides which edge the DrawerLayout slides it from.
			View drawer = wrapper.findViewById(AppResources.id.drawer);
			edgeBar = side == 0 ? rightEdgeBar : leftEdgeBar;
			drawer.setTag(edgeBar);
			((DrawerLayout.LayoutParams) drawer.getLayoutParams()).gravity = side == 0 ? Gravity.RIGHT : Gravity.LEFT;

			// In normal mode on KitKat, the panel's top padding becomes the status bar height plus
			// its bottom padding, so content starts below the translucent status bar.
			// applyScreenInsets recomputes the same value later.
			if (!SlideSettings.prefs().slideForeground) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					drawer.setPadding(drawer.getPaddingLeft(), ScreenUtils.getStatusBarHeight(context) + drawer.getPaddingBottom(), drawer.getPaddingRight(), drawer.getPaddingBottom());
				}
			}

			((DrawerLayout.LayoutParams) drawer.getLayoutParams()).width = computeDrawerWidth(side == 0);

			// Pass 0 fills the top menu and pass 1 the bottom menu. When AppConfig.MENU_ENABLED is
			// false, menus are skipped entirely.
			for (int containerIndex = 0; containerIndex < 2; ++containerIndex) {
				if (!AppConfig.MENU_ENABLED) {
					break;
				}

				container = (LinearLayout) drawer.findViewById(containerIndex == 0 ? AppResources.id.menuTop : AppResources.id.menuBottom);

				// A fresh menu row is inflated for each container without a parent, then added to
				// it below.
				menuItem = (LinearLayout) inflater.inflate(side == 0 ? AppResources.layout.slide_menu_right : AppResources.layout.slide_menu_left, null);

				menuOperation = (LinearLayout) drawer.findViewById(containerIndex == 0 ? AppResources.id.menuOperationTop : AppResources.id.menuOperationBottom);
				menuOperation.setOnClickListener(menuListeners.openCloseListener);

				menuBtn = (ImageButton) menuItem.findViewById(AppResources.id.menuBtn1);
				menuBtn.setOnClickListener(menuListeners.fullWidthListener);
				// menuBtn1 shows the arrow for the next width toggle. On the right, a full-width
				// panel gets nextIcon and a narrow one gets prevIcon; the left side is mirrored.
				if (side == 0) {
					menuBtn.setImageResource(ViewInfo.isSecondEnabled() ? nextIcon : prevIcon);
				} else {
					menuBtn.setImageResource(ViewInfo.isThirdEnabled() ? prevIcon : nextIcon);
				}

				menuBtn = (ImageButton) menuItem.findViewById(AppResources.id.menuBtn5);
				menuBtn.setOnClickListener(menuListeners.popupListener);

				container.addView(menuItem);

				LinearLayout parent = (LinearLayout) container.getParent();
				// The container's parent row is removed from layout when the menu indication asks
				// for only the other position.
				if ((containerIndex == 0 && SlideSettings.prefs().getMenuIndication().equals(DrawerMode.MENU_BOTTOM_ONLY))
						|| (containerIndex == 1 && SlideSettings.prefs().getMenuIndication().equals(DrawerMode.MENU_TOP_ONLY))) {
					parent.setVisibility(View.GONE);
				} else {
					// With open-close menus on, menuOperation's tag starts as false, and its two
					// texts and its line take menuColor.
					if (SlideSettings.prefs().menuOpenClose) {
						menuOperation.setTag(false);

						menuOperation.setVisibility(View.VISIBLE);
						((TextView) menuOperation.findViewById(AppResources.id.menuOperationTextView)).setTextColor(SlideSettings.prefs().menuColor);
						((TextView) menuOperation.findViewById(AppResources.id.menuOpenCloseTextView)).setTextColor(SlideSettings.prefs().menuColor);
						menuOperation.findViewById(AppResources.id.menuOperationLine).setBackgroundColor(SlideSettings.prefs().menuColor);

						// Only the operation row stays visible in the menu area
						for (int viewIndex = 0; viewIndex < parent.getChildCount(); ++viewIndex) {
							View child = parent.getChildAt(viewIndex);
							if (menuOperation != child) {
								child.setVisibility(View.GONE);
							}
						}
					}
				}
			}

			// Each side's results are kept in fields so the visibility and colour steps after the
			// loop can use both sides.
			if (side == 0) {
				rightTouchArea = touchArea;
				rightDrawer = wrapper;
				rightDrawerView = drawer;
			} else {
				leftTouchArea = touchArea;
				leftDrawer = wrapper;
				leftDrawerView = drawer;
			}
		}

		// With outside touch, the root window narrows to the right drawer width.
		// removeOverlayViews resets that width to MATCH_PARENT when discarding.
		if (!SlideSettings.isAnyOptionEnabled()) {
			// width 修正
			if (SlideSettings.prefs().isSlideOutsideTouch()) {
				containerParams.width = computeDrawerWidth(true);
			}
			windowManager.addView(drawerRoot, containerParams);
		}


		// Touch strip visibility follows the mark rules, except that fullscreen hiding also needs
		// slideFullscreenDisable. setSlideEnabled repeats this test.
		if ((SlideSettings.prefs().markFullscreenHidden && SlideSettings.prefs().slideFullscreenDisable && SlideSettings.isOverrideFlag()) || !SlideSettings.prefs().mark) {
			leftTouchArea.setVisibility(View.INVISIBLE);
			rightTouchArea.setVisibility(View.INVISIBLE);
		} else {
			if (SlideSettings.prefs().slideIndication.equals(DrawerMode.RIGHT_ONLY)) {
				leftTouchArea.setVisibility(View.INVISIBLE);
			} else if (SlideSettings.prefs().slideIndication.equals(DrawerMode.LEFT_ONLY)) {
				rightTouchArea.setVisibility(View.INVISIBLE);
			}
		}


		// Each panel gets a colour drawable before the alpha is applied, since setAlpha acts on
		// whatever background is current at that moment.
		final int color = SlideSettings.prefs().slideRgb;
		rightDrawerView.setBackgroundColor(Color.TRANSPARENT);
		leftDrawerView.setBackgroundColor(Color.TRANSPARENT);
		rightDrawerView.setBackgroundColor(color);
		leftDrawerView.setBackgroundColor(color);
		rightDrawerView.getBackground().setAlpha(SlideSettings.prefs().slideAlpha);
		leftDrawerView.getBackground().setAlpha(SlideSettings.prefs().slideAlpha);

		// Insets run last because they read the padding and nav children set above.
		applyScreenInsets();

	}

	// Clears the touch and drawer listeners on whatever views exist, and callBase also detaches
	// the base class listener. The views stay in the window manager.
	public final void detachListeners(boolean callBase) {
		if (callBase) {
			super.detachListener();
		}
		if (rightTouchArea != null) {
			rightTouchArea.setOnTouchListener(null);
		}
		if (leftTouchArea != null) {
			leftTouchArea.setOnTouchListener(null);
		}
		if (rightDrawer != null) {
			rightDrawer.setDrawerListener(null);
		}
		if (leftDrawer != null) {
			leftDrawer.setDrawerListener(null);
		}
	}


	// Takes every attached overlay window out of the window manager. A view added through the
	// window manager has a parent only while attached, so repeated calls skip views already
	// removed. With discardListeners, the references go null, the root width returns to
	// MATCH_PARENT and the listeners are reset; the wrappers and drawer panels keep their
	// references.
	public final void removeOverlayViews(boolean removeBaseViews, boolean discardListeners) {
		if (removeBaseViews) {
			super.removeViews(discardListeners);
		}
		if (navContainer != null) {
			if (navContainer.getParent() != null) {
				windowManager.removeView(navContainer);
			}
		}
		if (rightNavContainer != null) {
			if (rightNavContainer.getParent() != null) {
				windowManager.removeView(rightNavContainer);
			}
		}
		if (rightTouchArea != null) {
			if (rightTouchArea.getParent() != null) {
				windowManager.removeView(rightTouchArea);
			}
		}
		if (leftTouchArea != null) {
			if (leftTouchArea.getParent() != null) {
				windowManager.removeView(leftTouchArea);
			}
		}
		if (rightEdgeBar != null) {
			if (rightEdgeBar.getParent() != null) {
				// hideWrapper clears the drawer-showing flag. Once the right side has been reset,
				// the left check sees false, so at most one side is reset per call.
				if (SlideSettings.isShowing()) {
					hideWrapper(rightDrawer);
				}
				windowManager.removeView(rightEdgeBar);
			}
		}
		if (leftEdgeBar != null) {
			if (leftEdgeBar.getParent() != null) {
				if (SlideSettings.isShowing()) {
					hideWrapper(leftDrawer);
				}
				windowManager.removeView(leftEdgeBar);
			}
		}
		if (drawerRoot != null) {
			if (drawerRoot.getParent() != null) {
				windowManager.removeView(drawerRoot);
			}
		}

		if (discardListeners) {
			navContainer = null;
			rightNavContainer = null;
			rightTouchArea = null;
			leftTouchArea = null;
			rightEdgeBar = null;
			leftEdgeBar = null;
			drawerRoot = null;

			// Undoes the outside-touch narrowing from createDrawers.
			containerParams.width = LayoutParams.MATCH_PARENT;

			menuListeners.reset();
		}
	}


	// After the base class reattaches its own views, adds back any overlay view that still has a
	// reference and no parent, reusing its saved params. After a discarding removal the null
	// checks leave nothing to add.
	@Override
	public final void reattachViews() {
		super.reattachViews();
		if (navContainer != null) {
			if (navContainer.getParent() == null) {
				windowManager.addView(navContainer, navContainerParams);
			}
		}
		if (rightNavContainer != null) {
			if (rightNavContainer.getParent() == null) {
				windowManager.addView(rightNavContainer, rightNavParams);
			}
		}
		if (rightTouchArea != null) {
			if (rightTouchArea.getParent() == null) {
				windowManager.addView(rightTouchArea, rightTouchParams);
			}
		}
		if (leftTouchArea != null) {
			if (leftTouchArea.getParent() == null) {
				windowManager.addView(leftTouchArea, leftTouchParams);
			}
		}
		if (rightEdgeBar != null) {
			if (rightEdgeBar.getParent() == null) {
				windowManager.addView(rightEdgeBar, rightMarkParams);
			}
		}
		if (leftEdgeBar != null) {
			if (leftEdgeBar.getParent() == null) {
				windowManager.addView(leftEdgeBar, leftMarkParams);
			}
		}
		if (drawerRoot != null) {
			if (drawerRoot.getParent() == null) {
				windowManager.addView(drawerRoot, containerParams);
			}
		}
	}


	// Moves marks and touch strips to a freshly computed getDrawerY and recomputes the panel
	// widths. It dereferences both edge bars and touch areas, so it needs a built layout that has
	// not been discarded. Windows that are not attached only get their params changed, which
	// reattachViews later uses.
	public void updateDrawerPositions() {
		final int y = getDrawerY();

		rightMarkParams.y = y;
		if (rightEdgeBar.getParent() != null) {
			windowManager.updateViewLayout(rightEdgeBar, rightMarkParams);
		}
		leftMarkParams.y = y;
		if (leftEdgeBar.getParent() != null) {
			windowManager.updateViewLayout(leftEdgeBar, leftMarkParams);
		}

		rightTouchParams.y = y;
		if (rightTouchArea.getParent() != null) {
			windowManager.updateViewLayout(rightTouchArea, rightTouchParams);
		}
		leftTouchParams.y = y;
		if (leftTouchArea.getParent() != null) {
			windowManager.updateViewLayout(leftTouchArea, leftTouchParams);
		}

		DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams)rightDrawerView.getLayoutParams();
		drawerParams.width = computeDrawerWidth(true);
		rightDrawerView.setLayoutParams(drawerParams);

		drawerParams = (DrawerLayout.LayoutParams)leftDrawerView.getLayoutParams();
		drawerParams.width = computeDrawerWidth(false);
		leftDrawerView.setLayoutParams(drawerParams);

		// Bottom nav widths are set on the params objects in child order, 0 right and 1 left, and
		// no setLayoutParams call follows.
		if (navContainer != null && SlideSettings.getCachedHeight() != 0) {
			VerticalDrawerLayout.LayoutParams navDrawerParams;

			View navDrawer;

			for (int index = 0; index < navContainer.getChildCount(); ++index) {
				navDrawer = navContainer.getChildAt(index).findViewById(AppResources.id.drawer);
				navDrawerParams = (VerticalDrawerLayout.LayoutParams) navDrawer.getLayoutParams();
				navDrawerParams.width = computeDrawerWidth(index == 0);
			}
		}
	}


	// Flips the full-width flags: both at once when TOGGLE_BOTH_SIDES is set, otherwise only for
	// open sides. It then resizes the panels, mirrors the width to the bottom nav strip through
	// the wrapper tag, and updates the menuBtn1 icons.
	@Override
	public final void toggleFullWidth() {
		if (AppConfig.TOGGLE_BOTH_SIDES) {
			ViewInfo.setSecondEnabled(!ViewInfo.isSecondEnabled());
			ViewInfo.setThirdEnabled(!ViewInfo.isThirdEnabled());
		} else {
			if (isRightDrawerOpen()) {
				ViewInfo.setSecondEnabled(!ViewInfo.isSecondEnabled());
			}
			if (isLeftDrawerOpen()) {
				ViewInfo.setThirdEnabled(!ViewInfo.isThirdEnabled());
			}
		}

		// Width for the open side; if none is open, this uses the left side. When the flipped flag
		// is on, computeDrawerWidth already returns MATCH_PARENT. Example: the right drawer is
		// open and narrow at 864; after the flip the width is MATCH_PARENT, and a second toggle
		// brings 864 back.
		final int width = computeDrawerWidth(isRightDrawerOpen());

		// イコライズ
		// Both sides are updated when linked or when no drawer is open
		if (AppConfig.TOGGLE_BOTH_SIDES || (!isRightDrawerOpen() && !isLeftDrawerOpen())) {
			View drawerView;
			View actualDrawer;
			DrawerLayout.LayoutParams drawerParams;
			VerticalDrawerLayout.LayoutParams navParams;
			ImageButton menuBtn;
			LinearLayout container;

			// Both sides get the same computed width unless their own flag forces MATCH_PARENT.
			for (int side = 0; side < 2; ++side) {
				drawerView = side == 0 ? rightDrawerView : leftDrawerView;
				drawerView.getLayoutParams();
				drawerParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
				if (side == 0) {
					drawerParams.width = ViewInfo.isSecondEnabled() ? LayoutParams.MATCH_PARENT : width;
				} else {
					drawerParams.width = ViewInfo.isThirdEnabled() ? LayoutParams.MATCH_PARENT : width;
				}
				drawerView.setLayoutParams(drawerParams);

				actualDrawer = null;
				// The wrapper tag is set only when navContainer existed, so no tag means there is
				// no bottom strip to update.
				if (((DrawerLayout) drawerView.getParent()).getTag() != null) {
					actualDrawer = ((VerticalDrawerLayout[]) ((DrawerLayout) drawerView.getParent()).getTag())[0].findViewById(AppResources.id.drawer);
				}
				if (actualDrawer != null) {
					navParams = (VerticalDrawerLayout.LayoutParams) actualDrawer.getLayoutParams();
					navParams.width = drawerParams.width;
					actualDrawer.setLayoutParams(navParams);
				}

				for (int containerIndex = 0; containerIndex < 2; ++containerIndex) {
					if (!AppConfig.MENU_ENABLED) {
						break;
					}
					container = (LinearLayout) drawerView.findViewById(containerIndex == 0 ? AppResources.id.menuTop : AppResources.id.menuBottom);
					menuBtn = (ImageButton) container.findViewById(AppResources.id.menuBtn1);

					if (side == 0) {
						menuBtn.setImageResource(ViewInfo.isSecondEnabled() ? nextIcon : prevIcon);
					} else {
						menuBtn.setImageResource(ViewInfo.isThirdEnabled() ? prevIcon : nextIcon);
					}
				}
			}
			return;
		}

		// Only one open panel is updated. If both were reported open, the left one is used.
		View drawer = null;
		if (isRightDrawerOpen()) {
			drawer = rightDrawerView;
		}
		if (isLeftDrawerOpen()) {
			drawer = leftDrawerView;
		}

		if (drawer != null) {
			drawer.getLayoutParams();
			DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) drawer.getLayoutParams();
			if (isRightDrawerOpen()) {
				drawerParams.width = ViewInfo.isSecondEnabled() ? LayoutParams.MATCH_PARENT : width;
			} else {
				drawerParams.width = ViewInfo.isThirdEnabled() ? LayoutParams.MATCH_PARENT : width;
			}
			drawer.setLayoutParams(drawerParams);

			View actualDrawer = null;
			if (((DrawerLayout) drawer.getParent()).getTag() != null) {
				actualDrawer = ((VerticalDrawerLayout[]) ((DrawerLayout) drawer.getParent()).getTag())[0].findViewById(AppResources.id.drawer);
			}
			if (actualDrawer != null) {
				VerticalDrawerLayout.LayoutParams navParams = (VerticalDrawerLayout.LayoutParams) actualDrawer.getLayoutParams();
				navParams.width = drawerParams.width;
				actualDrawer.setLayoutParams(navParams);
			}

			for (int containerIndex = 0; containerIndex < 2; ++containerIndex) {
				if (!AppConfig.MENU_ENABLED) {
					break;
				}
				LinearLayout container = (LinearLayout) drawer.findViewById(containerIndex == 0 ? AppResources.id.menuTop : AppResources.id.menuBottom);
				ImageButton menuBtn = (ImageButton) container.findViewById(AppResources.id.menuBtn1);
				if (isRightDrawerOpen()) {
					menuBtn.setImageResource(ViewInfo.isSecondEnabled() ? nextIcon : prevIcon);
				} else {
					menuBtn.setImageResource(ViewInfo.isThirdEnabled() ? prevIcon : nextIcon);
				}
			}
		}
	}

	// Shows menuBtn1, 2 and 4 when their feature is on. When a feature is off, hideAll picks GONE,
	// which frees the slot, over INVISIBLE, which keeps it. Buttons 3 and 5 are always shown, and
	// the container must hold all five ids.
	protected static void setMenuButtonVisibility(LinearLayout container, boolean hideAll, boolean openCloseEnabled, boolean pictureEnabled, boolean searchEnabled) {
		((ImageButton) container.findViewById(AppResources.id.menuBtn1)).setVisibility(openCloseEnabled ? View.VISIBLE : hideAll ? View.GONE : View.INVISIBLE);

		((ImageButton) container.findViewById(AppResources.id.menuBtn2)).setVisibility(pictureEnabled ? View.VISIBLE : hideAll ? View.GONE : View.INVISIBLE);

		((ImageButton) container.findViewById(AppResources.id.menuBtn3)).setVisibility(View.VISIBLE);

		((ImageButton) container.findViewById(AppResources.id.menuBtn4)).setVisibility(searchEnabled ? View.VISIBLE : hideAll ? View.GONE : View.INVISIBLE);

		((ImageButton) container.findViewById(AppResources.id.menuBtn5)).setVisibility(View.VISIBLE);
	}
	

	// Relies on the wrapper's second child being the drawer panel. Calling this before
	// createDrawers throws because the wrapper is still null.
	@Override
	public final boolean isRightDrawerOpen() {
		return rightDrawer.isDrawerOpen(rightDrawer.getChildAt(1));
	}

	public final boolean isLeftDrawerOpen() {
		return leftDrawer.isDrawerOpen(leftDrawer.getChildAt(1));
	}

	@Override
	public final void openDrawer(DrawerLayout drawer) {
		drawer.openDrawer(drawer.getChildAt(1));
	}


	// Does nothing if either drawer is open. RIGHT_ONLY and LEFT_ONLY overwrite preferRightDrawer;
	// otherwise the side last recorded by closeDrawers or setPreferRightDrawer is opened.
	public final void openConfiguredDrawer() {
		if (isRightDrawerOpen() || isLeftDrawerOpen()) {
			return;
		}


		if (SlideSettings.prefs().slideIndication.equals(DrawerMode.RIGHT_ONLY)) {
			preferRightDrawer = true;
		} else if (SlideSettings.prefs().slideIndication.equals(DrawerMode.LEFT_ONLY)) {
			preferRightDrawer = false;
		}


		if (preferRightDrawer) {
			showWrapper(rightDrawer, false);
			// With outside touch, the open is posted to the handler so it runs in a later message,
			// after showWrapper's changes.
			if (SlideSettings.prefs().isSlideOutsideTouch()) {
				SlideSettings.getHandler().post(new Runnable() {
					@Override
					public void run() {
						openDrawer(rightDrawer);
					}
				});
			} else {
				openDrawer(rightDrawer);
			}
		} else {
			showWrapper(leftDrawer, false);
			if (SlideSettings.prefs().isSlideOutsideTouch()) {
				SlideSettings.getHandler().post(new Runnable() {
					@Override
					public void run() {
						openDrawer(leftDrawer);
					}
				});
			} else {
				openDrawer(leftDrawer);
			}
		}
	}


	// Makes a wrapper visible and the root window interactive, marks the drawer as showing, and
	// hides that side's mark through the panel tag. Clearing NOT_TOUCHABLE lets the root window
	// take touches, while NOT_TOUCH_MODAL still sends touches outside it to windows behind.
	// fromTouch only controls vibration.
	@Override
	public void showWrapper(DrawerLayout drawerLayout, boolean fromTouch) {
		drawerLayout.setVisibility(View.VISIBLE);
		SlideSettings.setCloseRequested(false);
		SlideSettings.setShowing(true);

		drawerLayout.setKeepScreenOn(SlideSettings.prefs().slideSleepDisable);

		if (fromTouch && SlideSettings.prefs().slideVibration) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(SlideSettings.prefs().slideVibrationStrength);
		}

		containerParams.flags &= ~(LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE);
		containerParams.flags |= LayoutParams.FLAG_NOT_TOUCH_MODAL;
		if (drawerRoot.getParent() != null) {
			windowManager.updateViewLayout(drawerRoot, containerParams);
		}


		View drawerView = drawerLayout.findViewById(AppResources.id.drawer);
		((View) drawerView.getTag()).setVisibility(View.INVISIBLE);
		SlideSettings.setActive(false);

		// Copies the panel width to the side's bottom nav strip once the screen size has been
		// measured.
		if (drawerLayout.getTag() != null && SlideSettings.getCachedHeight() != 0) {
			View navDrawer = ((VerticalDrawerLayout[]) drawerLayout.getTag())[0].findViewById(AppResources.id.drawer);
			VerticalDrawerLayout.LayoutParams params = (VerticalDrawerLayout.LayoutParams) navDrawer.getLayoutParams();
			params.width = drawerView.getLayoutParams().width;
			navDrawer.setLayoutParams(params);
		}
	}


	// Hides a wrapper, closes its drawers, and brings back that side's mark unless marks are
	// hidden by the first flag, by fullscreen hiding or by the mark preference. When any option is
	// set, all overlay windows are removed but their references are kept, so reattachViews can
	// restore them.
	@Override
	public void hideWrapper(DrawerLayout wrapper) {
		wrapper.setVisibility(View.INVISIBLE);
		SlideSettings.setShowing(false);

		wrapper.setKeepScreenOn(false);
		wrapper.closeDrawers();
		// This reverses showWrapper. The root window becomes non-touchable again, so
		// touches fall through to the app underneath.
		containerParams.flags &= ~LayoutParams.FLAG_NOT_TOUCH_MODAL;
		containerParams.flags |= LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE;
		if (drawerRoot.getParent() != null) {
			windowManager.updateViewLayout(drawerRoot, containerParams);
		}

		SlideSettings.setActive(false);
		if (SlideSettings.isAnyOptionEnabled())  {
			removeOverlayViews(true, false);
		}
		if (ViewInfo.isFirstEnabled() || (SlideSettings.prefs().markFullscreenHidden && SlideSettings.isOverrideFlag())) {
			return;
		}


		if (SlideSettings.prefs().mark) {
			View drawerView = wrapper.findViewById(AppResources.id.drawer);
			View edgeBar = (View) drawerView.getTag();
			edgeBar.setVisibility(View.VISIBLE);
		}
	}




	// Closes both wrappers. If one still reports open, it records that side in preferRightDrawer
	// for the next openConfiguredDrawer and closes it again; the right side is checked first.
	@Override
	public final void closeDrawers() {
		rightDrawer.closeDrawers();
		leftDrawer.closeDrawers();

		if (isRightDrawerOpen()) {
			preferRightDrawer = true;
			rightDrawer.closeDrawers();
			return;
		} else if (isLeftDrawerOpen()) {
			preferRightDrawer = false;
			leftDrawer.closeDrawers();
		} else {
			return;
		}
	}



	// NEW_TASK is required when the context is not an activity, and CLEAR_TOP drops activities
	// above an existing instance.
	@Override
	public final void startMainActivity() {
		final Intent intent = new Intent(context, BaseConfig.getInstance().mainActivityClass);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}


	// When enabled, shows the marks after the same guards used in updateLayout. resetFlag also
	// clears or sets the first ViewInfo flag, and with resetFlag false an already set flag keeps
	// the marks hidden. Disabling hides both marks without any guard.
	@Override
	public final void setDisplayMark(boolean enabled, boolean resetFlag) {

		if (enabled) {
			if (resetFlag) {
				ViewInfo.setFirstEnabled(false);
			}
			// 非表示フラグが立っている
			if (SlideSettings.isAnyOptionEnabled()) {
				return;
			}
			if (SlideSettings.prefs().markFullscreenHidden && SlideSettings.isOverrideFlag()) {
				return;
			}


			if (ViewInfo.isFirstEnabled()) {
				return;
			}

			if (!SlideSettings.prefs().mark) {
				return;
			}

			// The mark of menuListeners.currentDrawer stays hidden. The other eligible marks are
			// shown.
			if (SlideSettings.prefs().slideIndication.equals(DrawerMode.RIGHT_ONLY)) {
				if (menuListeners.currentDrawer != rightDrawer) {
					rightEdgeBar.setVisibility(View.VISIBLE);
				}
			} else if (SlideSettings.prefs().slideIndication.equals(DrawerMode.LEFT_ONLY)) {
				if (menuListeners.currentDrawer != leftDrawer) {
					leftEdgeBar.setVisibility(View.VISIBLE);
				}
			} else {
				if (menuListeners.currentDrawer != rightDrawer) {
					rightEdgeBar.setVisibility(View.VISIBLE);
				}
				if (menuListeners.currentDrawer != leftDrawer) {
					leftEdgeBar.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (resetFlag) {
				ViewInfo.setFirstEnabled(true);
			}

			rightEdgeBar.setVisibility(View.INVISIBLE);
			leftEdgeBar.setVisibility(View.INVISIBLE);
		}
	}

	// Locks the right wrapper open if it is open. In every other case the left wrapper is locked.
	@Override
	public final void lockOpenDrawer() {
		if (isRightDrawerOpen()) {
			rightDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
			return;
		}
		leftDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
	}


	@Override
	public final void unlockDrawers() {
		rightDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		leftDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	// Height of the wrapper whose drawer is open, with the right side checked first; 0 when none
	// is open.
	@Override
	public final int getOpenDrawerHeight() {
		if (isRightDrawerOpen()) {
			return rightDrawer.getHeight();
		}
		if (isLeftDrawerOpen()) {
			return leftDrawer.getHeight();
		}

		return 0;
	}


	// Shows the touch strips under the same test createDrawers uses, limited by slideIndication;
	// disabling hides both. The touch areas must already exist.
	@Override
	public final void setSlideEnabled(boolean enabled) {
		if (enabled) {
			if (SlideSettings.isAnyOptionEnabled()) {
				return;
			}
			if (SlideSettings.prefs().markFullscreenHidden && SlideSettings.prefs().slideFullscreenDisable && SlideSettings.isOverrideFlag()) {
				return;
			}
			if (!SlideSettings.prefs().mark) {
				return;
			}

			if (SlideSettings.prefs().slideIndication.equals(DrawerMode.RIGHT_ONLY)) {
				rightTouchArea.setVisibility(View.VISIBLE);
			} else if (SlideSettings.prefs().slideIndication.equals(DrawerMode.LEFT_ONLY)) {
				leftTouchArea.setVisibility(View.VISIBLE);
			} else {
				rightTouchArea.setVisibility(View.VISIBLE);
				leftTouchArea.setVisibility(View.VISIBLE);
			}
		} else {
			rightTouchArea.setVisibility(View.INVISIBLE);
			leftTouchArea.setVisibility(View.INVISIBLE);
		}
	}




	// Treats the gap between the display size and the cached usable size as the navigation bar
	// size. Example: a display height of 1920 and a cached height of 1794 give a yOffset of 126,
	// so the bottom strip is 126 pixels tall and placed 126 pixels below the usable area. A cached
	// size of 0 means not measured yet and skips the dependent steps.
	@Override
	public final void applyScreenInsets() {

		final int yOffset = SlideSettings.getDisplayHeight() - SlideSettings.getCachedHeight();
		final int xOffset = SlideSettings.getDisplayWidth() - SlideSettings.getCachedWidth();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& !SlideSettings.prefs().slideForeground
				&& SlideSettings.getCachedHeight() != 0) {

			// When the override flag is set and the bottom gap differs from the status bar height,
			// no status bar inset is applied. Top padding is rebuilt from the bottom padding
			// rather than the current top, so repeated calls do not stack.
			if (SlideSettings.isOverrideFlag() && yOffset != ScreenUtils.getStatusBarHeight(context)) {
				rightDrawerView.setPadding(rightDrawerView.getPaddingLeft(), rightDrawerView.getPaddingBottom(), rightDrawerView.getPaddingRight(), rightDrawerView.getPaddingBottom());
				leftDrawerView.setPadding(leftDrawerView.getPaddingLeft(), leftDrawerView.getPaddingBottom(), leftDrawerView.getPaddingRight(), leftDrawerView.getPaddingBottom());
			} else {
				rightDrawerView.setPadding(rightDrawerView.getPaddingLeft(), ScreenUtils.getStatusBarHeight(context) + rightDrawerView.getPaddingBottom(), rightDrawerView.getPaddingRight(), rightDrawerView.getPaddingBottom());
				leftDrawerView.setPadding(leftDrawerView.getPaddingLeft(), ScreenUtils.getStatusBarHeight(context) + leftDrawerView.getPaddingBottom(), leftDrawerView.getPaddingRight(), leftDrawerView.getPaddingBottom());
			}
		}


		if (navContainer != null && SlideSettings.getCachedHeight() != 0) {
			if (yOffset != 0) {
				View tempView;

				navContainer.setVisibility(View.VISIBLE);
				// With BOTTOM gravity and FLAG_LAYOUT_NO_LIMITS, a negative y pushes the window
				// down past the usable area into the gap it fills.
				navContainerParams.y = -yOffset;
				navContainerParams.height = yOffset;
				if (navContainer.getParent() != null) {
					windowManager.updateViewLayout(navContainer, navContainerParams);
				}

				for (int index = 0; index < navContainer.getChildCount(); ++index) {
					tempView = navContainer.getChildAt(index);

					tempView = tempView.findViewById(AppResources.id.drawer);
					((VerticalDrawerLayout.LayoutParams) tempView.getLayoutParams()).height = yOffset;
				}

				// Only the open side's strip is refreshed, in a later handler message after the
				// size change. Child 0 is the right side's strip and child 1 the left side's.
				if (isRightDrawerOpen()) {
					SlideSettings.getHandler().post(new Runnable() {
						@Override
						public void run() {
							((VerticalDrawerLayout) navContainer.getChildAt(0)).refresh();
						}
					});
				} else if (isLeftDrawerOpen()) {
					SlideSettings.getHandler().post(new Runnable() {
						@Override
						public void run() {
							((VerticalDrawerLayout) navContainer.getChildAt(1)).refresh();
						}
					});
				}
			} else {
				// The bottom strip is hidden only when there is no gap on either axis.
				if (xOffset == 0) {
					navContainer.setVisibility(View.INVISIBLE);
				}
			}
		}
		if (rightNavContainer != null && SlideSettings.getCachedWidth() != 0) {
			if (xOffset != 0) {
				rightNavContainer.setVisibility(View.VISIBLE);
				// Same scheme horizontally: RIGHT gravity with x = -xOffset moves the strip into
				// the right gap, whose width it takes.
				rightNavParams.x = -xOffset;
				rightNavParams.width = xOffset;
				if (rightNavContainer.getParent() != null) {
					windowManager.updateViewLayout(rightNavContainer, rightNavParams);
				}

			} else {
				rightNavContainer.setVisibility(View.INVISIBLE);
			}
		}
	}

	// Returns the right wrapper when isRight is true, otherwise the left one. Both are null until
	// createDrawers has run.
	@Override
	public final DrawerLayout getDrawer(boolean isRight) {
		if (isRight) {
			return rightDrawer;
		}
		return leftDrawer;
	}

	// Identity check, so any layout other than the right wrapper, including null, gives false.
	@Override
	public final boolean isRightDrawer(DrawerLayout drawerLayout) {
		return drawerLayout == rightDrawer;
	}


}
