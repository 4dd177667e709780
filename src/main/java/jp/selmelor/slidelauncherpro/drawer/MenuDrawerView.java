/*
 * Builds and drives the launcher's two slide-out drawers, the right one (treated as home) and the
 * left one, together with their optional navigation-bar copies and an app-widget host. Each drawer
 * shows one of four modes stored in AppPreferences, matching the tab buttons apps (0), favorite
 * (1), recent (2) and widget (3). rebuildMenus turns a mode into menu-bar bindings and a fresh
 * contents view, while showWrapper and hideWrapper refresh adapters, move the single widget scroll
 * view and restore scroll or selection around each opening and closing. The listeners bound here
 * come from the SlideMenuPanel given to setListener, so that call has to come before
 * createDrawers, rebuildMenus or buildWidgetViews, and the icon fields hold the values chosen by
 * updateLayout. App, group, shortcut and widget data live in AppRegistry, whose lists this class
 * refreshes, displays and counts.
 */
package jp.selmelor.slidelauncherpro.drawer;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.util.DensityUtils;
import jp.selmelor.base.util2.ColorUtils;
import jp.selmelor.base.util2.ThemeUtils;
import jp.selmelor.library.license.LicenseChecker;
import jp.selmelor.slide.component.DrawerLayout;
import jp.selmelor.slide.component.ObservableScrollView;
import jp.selmelor.slide.component.PressDetectionImageButton;
import jp.selmelor.slide.component.VerticalDrawerLayout;
import jp.selmelor.slide.config.SlideSettings;
import jp.selmelor.slide.drawer.SlideDrawerController;
import jp.selmelor.slide.drawer.SlideMenuBase;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.feature.FeatureGate;
import jp.selmelor.slidelauncherpro.component.DraggableExpandableListView;
import jp.selmelor.slidelauncherpro.component.ThemeEditText;
import jp.selmelor.slidelauncherpro.data.App;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.data.WidgetInfo;
import jp.selmelor.slidelauncherpro.settings.AppPreferences;
import jp.selmelor.slidelauncherpro.usage.CpuUsageMonitor;

public final class MenuDrawerView extends SlideDrawerController implements LauncherCallbacks {
    /**
     * One scroll view holds the frames of every built widget and is moved between the two drawers'
     * contents. Before it is added to a contents layout it is removed from its current parent,
     * because an Android view can have only one parent and addView throws if it still has one. It
     * stays null when widget support is off.
     */
    final ObservableScrollView widgetScrollView;
    /**
     * Created with AppSettings.getVersionCode() as its host id and used by buildWidgetViews to
     * create host views. It is null when widget support is off, and it can be non-null while
     * widgetHostReady is false if startListening or loadWidgets threw after the host was
     * constructed.
     */
    public AppWidgetHost widgetHost;
    /**
     * The search bar inflated by showSearch; it is non-null from then until hideSearch removes it
     * from its parent and clears it.
     */
    private LinearLayout searchFrame;
    /**
     * Set by setListener; supplies the click, touch, drag, scroll and text listeners that this
     * class binds to buttons, lists, widget frames and the search field.
     */
    private SlideMenuPanel panel;
    /**
     * This becomes true only after the host has started listening. isWidgetHostReady reports it, and
     * setLocked never changes it.
     */
    private boolean widgetHostReady = false;
    /**
     * Widget scroll offsets are saved by saveWidgetScroll and restored in showWrapper. homeScrollY
     * belongs to the right drawer and otherScrollY to the left.
     */
    int homeScrollY = 0;
    int otherScrollY = 0;

    /**
     * Drawable ids picked by updateLayout, each the white variant when ColorUtils.isDark reports a
     * dark slide background and the plain one otherwise. They stay 0 until updateLayout has run,
     * and bindMenuButtons, rebuildMenus and createDrawers read them.
     */
    private int iconFullScreen;
    private int iconReturnFullScreen;
    private int iconImportExport;
    private int iconLockOrientation;
    private int iconApps;
    private int iconFavorite;
    private int iconRecent;
    private int iconWidget;

    /**
     * The group adapter is wired back to this class and groups are loaded before any widget work,
     * so group data is loaded even when widget support is off or the host fails to start.
     */
    public MenuDrawerView(final Context context, LayoutInflater inflater) {
        super(context, inflater);

        AppRegistry.getGroupAdapter().callbacks = this;
        AppRegistry.loadGroups(context);

        // Widget support is on for flavor one or when FeatureGate enables it; the same test recurs
        // in createDrawers and rebuildMenus to hide or show widget controls.
        if (DeviceChecks.isFlavorOne() || FeatureGate.isEnabled()) {
            try {
                widgetHost = new AppWidgetHost(context, AppSettings.getVersionCode());
                // Host creation, listening and widget loading share one try block, so a failure at
                // any of the three skips setting widgetHostReady and shows the dialog instead.
                widgetHost.startListening();
                AppRegistry.loadWidgets(context);
                // set only once the widget host is listening
                widgetHostReady = true;
            } catch (Exception ex) {
                // On failure widgetHostReady stays false, while the scroll view below is still
                // inflated.
                ShortcutDialogs.showTransactionTooLargeDialog();
            }
        } else {
            // widgetScrollView is final, so this branch has to assign it before returning; the
            // return keeps the inflate below from running when widget support is off.
            widgetHost = null;
            widgetScrollView = null;
            return;
        }

        // Inflating against a throwaway LinearLayout with attachToRoot false gives the scroll view
        // LinearLayout layout params from its XML without attaching it anywhere; rebuildMenus or
        // showWrapper later adds it to a drawer.
        widgetScrollView = (ObservableScrollView) inflater.inflate(R.layout.widget_scrollview, new LinearLayout(AppSettings.getContext()), false);
    }

    @Override
    public void updateLayout() {
        // Every icon uses the same test on slideAlpha and slideRgb: a dark slide background gets
        // the white drawable so the icon stays visible against it. All eight are set before
        // super.updateLayout is called.
        iconFullScreen = ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb) ? R.drawable.ic_action_full_screen_white : R.drawable.ic_action_full_screen;
        iconReturnFullScreen = ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb) ? R.drawable.ic_action_return_from_full_screen_white : R.drawable.ic_action_return_from_full_screen;
        iconImportExport = ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb) ? R.drawable.ic_action_import_export_white : R.drawable.ic_action_import_export;
        iconLockOrientation = ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb) ? R.drawable.ic_action_screen_locked_to_portrait_white : R.drawable.ic_action_screen_locked_to_portrait;
        iconApps = ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb) ? R.drawable.ic_apps_white : R.drawable.ic_apps;
        iconFavorite = ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb) ? R.drawable.ic_favorite_white : R.drawable.ic_favorite;
        iconRecent = ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb) ? R.drawable.ic_recent_white : R.drawable.ic_recent;
        iconWidget = ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb) ? R.drawable.ic_widget_white : R.drawable.ic_widget;
        super.updateLayout();
    }

    @Override
    public void setListener(SlideMenuBase panel) {
        super.setListener(panel);
        // The cast assumes the panel is a SlideMenuPanel; any other SlideMenuBase would throw
        // ClassCastException here, after super.setListener has already run.
        this.panel = (SlideMenuPanel) panel;

        if (widgetScrollView != null) {
            // The widget container gets the panel's scroll-stop and drag-scroll handlers; this is
            // skipped when the scroll view was never created.
            widgetScrollView.setScrollViewListener(this.panel.scrollStopListener);
            widgetScrollView.findViewById(R.id.widgetLinearLayout).setOnTouchListener(this.panel.dragScrollTouchListener);
        }
    }

    @Override
    public void createDrawers() {
        // The loops below read rightDrawerView and leftDrawerView, so they run after
        // super.createDrawers.
        super.createDrawers();

        // i picks the drawer (0 right, 1 left) and j the bar (0 menuTop, 1 menuBottom); l and k
        // are 2, so four menu_buttons launchers are inflated, one per bar.
        for (int i = 0, l = i +	2; i < l; i++) {
            View drawerView = i == 0 ? rightDrawerView : leftDrawerView;

            for (int j = 0, k = j +	2; j < k; j++) {
                LinearLayout menu = (LinearLayout) drawerView.findViewById(j == 0 ? R.id.menuTop : R.id.menuBottom);
                View launcher = inflater.inflate(R.layout.menu_buttons, new LinearLayout(AppSettings.getContext()), false);

                // The highlighted tab comes from that drawer's stored mode, e.g. a left drawer in
                // mode 3 shows ic_widget_selected on its widget button.
                bindMenuButtons(launcher, i == 0 ? AppPreferences.getSelectedSpinnerRight() : AppPreferences.getSelectedSpinnerLeft());

                // Without widget support the widget tab is GONE, so the other three buttons close
                // up over its space.
                if (!(DeviceChecks.isFlavorOne() || FeatureGate.isEnabled())) {
                    ImageButton button = (ImageButton) launcher.findViewById(R.id.launchMenuWidget);
                    button.setVisibility(View.GONE);
                }

                // The top bar appends its launcher after its existing children, while the bottom
                // bar inserts it at index 0, in front of them.
                if (j == 0)
                    menu.addView(launcher);
                else
                    menu.addView(launcher, 0);
            }
        }

        // buildWidgetViews builds host views through widgetHost, which only exists when widget support
        // is on.
        if (DeviceChecks.isFlavorOne() || FeatureGate.isEnabled())
            buildWidgetViews();

        // rebuildMenus(true) fills the drawers' contents; buildWidgetViews has to come first so
        // that mode 3 finds host frames ready for setWidgetMode to add.
        rebuildMenus(true);

        if (navContainer != null && SlideSettings.prefs().isSlideInNavigationbar()) {
            // The loop count is the navContainer child count plus one when rightNavContainer
            // exists, and the index equal to the child count addresses rightNavContainer. With two
            // children and a right container, i runs 0, 1 and 2, and i = 2 reads
            // rightNavContainer's drawer.
            for (int i = 0, l = i + navContainer.getChildCount() + (rightNavContainer != null && SlideSettings.prefs().isSlideInNavigationbar() ? 1 : 0); i < l; i++) {
                View drawerView = i == navContainer.getChildCount() ? rightNavContainer.findViewById(R.id.drawer) : navContainer.getChildAt(i).findViewById(R.id.drawer);

                ImageView imageView1 = (ImageView) drawerView.findViewById(R.id.navigationImageView1);
                imageView1.setImageResource(iconApps);

                ImageView imageView2 = (ImageView) drawerView.findViewById(R.id.navigationImageView2);
                imageView2.setImageResource(iconFavorite);

                ImageView imageView3 = (ImageView) drawerView.findViewById(R.id.navigationImageView3);
                imageView3.setImageResource(iconRecent);

                ImageView imageView4 = (ImageView) drawerView.findViewById(R.id.navigationImageView4);
                imageView4.setImageResource(iconWidget);
                // INVISIBLE rather than GONE keeps the fourth slot's space, so the other three
                // indicators keep their positions.
                if (!(DeviceChecks.isFlavorOne() || FeatureGate.isEnabled())) {
                    imageView4.setVisibility(View.INVISIBLE);
                    ((ProgressBar) drawerView.findViewById(R.id.navigationProgressBar4)).setVisibility(View.INVISIBLE);
                    ((TextView) drawerView.findViewById(R.id.navigationTextView4)).setVisibility(View.INVISIBLE);
                }
            }
        }

        updateNavigationCounts();
    }

    @Override
    public void updateDrawerPositions() {
        // The four overlay views all get the same y from getDrawerY. updateViewLayout is called
        // only for views that have a parent, because WindowManager.updateViewLayout throws for a
        // view that is not attached to it.
        rightMarkParams.y = getDrawerY();
        if (rightEdgeBar.getParent() != null)
            windowManager.updateViewLayout(rightEdgeBar, rightMarkParams);

        leftMarkParams.y = getDrawerY();
        if (leftEdgeBar.getParent() != null)
            windowManager.updateViewLayout(leftEdgeBar, leftMarkParams);

        rightTouchParams.y = getDrawerY();
        if (rightTouchArea.getParent() != null)
            windowManager.updateViewLayout(rightTouchArea, rightTouchParams);

        leftTouchParams.y = getDrawerY();
        if (leftTouchArea.getParent() != null)
            windowManager.updateViewLayout(leftTouchArea, leftTouchParams);

        // Icon-only drawers are skipped: their narrow width is set by rebuildMenus from
        // appIconSize, and recomputing here would overwrite it.
        if (!AppPreferences.isIconOnlyRight()) {
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) rightDrawerView.getLayoutParams();
            params.width = computeDrawerWidth(true);
            rightDrawerView.setLayoutParams(params);

            if (navContainer != null && SlideSettings.prefs().isSlideInNavigationbar()) {
                // The navigation copy of the right drawer is child 0 of navContainer and that of
                // the left drawer is child 1; its width mirrors the main drawer's.
                View drawerView = navContainer.getChildAt(0).findViewById(R.id.drawer);

                VerticalDrawerLayout.LayoutParams layoutParams = (VerticalDrawerLayout.LayoutParams) drawerView.getLayoutParams();
                layoutParams.width = params.width;
                drawerView.setLayoutParams(layoutParams);
            }

        }

        if (!AppPreferences.isIconOnlyLeft()) {
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) leftDrawerView.getLayoutParams();
            params.width = computeDrawerWidth(false);
            leftDrawerView.setLayoutParams(params);

            if (navContainer != null && SlideSettings.prefs().isSlideInNavigationbar()) {
                View drawerView = navContainer.getChildAt(1).findViewById(R.id.drawer);

                VerticalDrawerLayout.LayoutParams layoutParams = (VerticalDrawerLayout.LayoutParams) drawerView.getLayoutParams();
                layoutParams.width = params.width;
                drawerView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void updateNavigationCounts() {
        if (navContainer != null && SlideSettings.prefs().isSlideInNavigationbar()) {
            // maxItemCount is the common maximum of the four progress bars, so each bar shows its
            // count relative to the same scale.
            int maxCount = AppRegistry.maxItemCount();
            // zero-pad every count to the digit width of the largest one
            String format = "%1$0" + Integer.toString(maxCount).length() + "d";

            for (int i = 0, l = i + navContainer.getChildCount() + (rightNavContainer != null && SlideSettings.prefs().isSlideInNavigationbar() ? 1 : 0); i < l; i++) {
                View drawerView = i == navContainer.getChildCount() ? rightNavContainer.findViewById(R.id.drawer) : navContainer.getChildAt(i).findViewById(R.id.drawer);

                // Bars and labels 1 to 4 show, in order, the app list size, the total of apps in
                // groups, the shortcut rows and the widget list size, matching the apps, favorite,
                // recent and widget tabs.
                ProgressBar progressBar1 = (ProgressBar) drawerView.findViewById(R.id.navigationProgressBar1);
                progressBar1.setMax(maxCount);
                progressBar1.setProgress(AppRegistry.getAppList().size());

                ProgressBar progressBar2 = (ProgressBar) drawerView.findViewById(R.id.navigationProgressBar2);
                progressBar2.setMax(maxCount);
                progressBar2.setProgress(AppRegistry.totalGroupAppCount());

                ProgressBar progressBar3 = (ProgressBar) drawerView.findViewById(R.id.navigationProgressBar3);
                progressBar3.setMax(maxCount);
                progressBar3.setProgress(AppRegistry.getShortcutRows().size());

                ProgressBar progressBar4 = (ProgressBar) drawerView.findViewById(R.id.navigationProgressBar4);
                progressBar4.setMax(maxCount);
                progressBar4.setProgress(AppRegistry.getWidgetList().size());

                TextView textView1 = (TextView) drawerView.findViewById(R.id.navigationTextView1);
                // The label colour is reapplied on each call, so a changed fontColor shows at the
                // next count refresh.
                textView1.setTextColor(AppSettings.getSettings().fontColor);
                textView1.setText(String.format(format, AppRegistry.getAppList().size()));

                TextView textView2 = (TextView) drawerView.findViewById(R.id.navigationTextView2);
                textView2.setTextColor(AppSettings.getSettings().fontColor);
                textView2.setText(String.format(format, AppRegistry.totalGroupAppCount()));

                TextView textView3 = (TextView) drawerView.findViewById(R.id.navigationTextView3);
                textView3.setTextColor(AppSettings.getSettings().fontColor);
                textView3.setText(String.format(format, AppRegistry.getShortcutRows().size()));

                TextView textView4 = (TextView) drawerView.findViewById(R.id.navigationTextView4);
                textView4.setTextColor(AppSettings.getSettings().fontColor);
                textView4.setText(String.format(format, AppRegistry.getWidgetList().size()));
            }
        }
    }

    /**
     * Binds the four tab buttons of one launcher to the panel's shared tab listener and gives them
     * their normal icons, then swaps the button matching mode to its _selected drawable. A mode
     * outside 0 to 3 leaves no button highlighted. panel and the icon fields have to be set before
     * this runs.
     */
    private void bindMenuButtons(View launcher, int mode) {
        ImageButton launchApps = (ImageButton) launcher.findViewById(R.id.launchMenuApps);
        launchApps.setOnClickListener(panel.launchMenuTabClickListener);
        launchApps.setImageResource(iconApps);

        ImageButton launchFavorite = (ImageButton) launcher.findViewById(R.id.launchMenuFavorite);
        launchFavorite.setOnClickListener(panel.launchMenuTabClickListener);
        launchFavorite.setImageResource(iconFavorite);

        ImageButton launchRecent = (ImageButton) launcher.findViewById(R.id.launchMenuRecent);
        launchRecent.setOnClickListener(panel.launchMenuTabClickListener);
        launchRecent.setImageResource(iconRecent);

        ImageButton launchWidget = (ImageButton) launcher.findViewById(R.id.launchMenuWidget);
        launchWidget.setOnClickListener(panel.launchMenuTabClickListener);
        launchWidget.setImageResource(iconWidget);

        // The highlight comes after the reset above, so going from mode 1 to mode 3 first clears
        // the favorite highlight and then draws the widget one.
        switch (mode) {
            case 0:
                ((ImageButton) launcher.findViewById(R.id.launchMenuApps)).setImageResource(R.drawable.ic_apps_selected);
                break;
            case 1:
                ((ImageButton) launcher.findViewById(R.id.launchMenuFavorite)).setImageResource(R.drawable.ic_favorite_selected);
                break;
            case 2:
                ((ImageButton) launcher.findViewById(R.id.launchMenuRecent)).setImageResource(R.drawable.ic_recent_selected);
                break;
            case 3:
                ((ImageButton) launcher.findViewById(R.id.launchMenuWidget)).setImageResource(R.drawable.ic_widget_selected);
                break;
        }

    }

    /**
     * Rebinds the bar buttons of each drawer that is not skipped. With addMenuItems true, it also
     * clears and recreates that drawer's contents. toggleIconOnly passes false to keep the existing
     * lists.
     */
    private void rebuildMenus(boolean addMenuItems) {
        // The third argument is true when either drawer shows mode 2, and this class is passed as
        // the callback target of the refresh.
        AppRegistry.refreshRunningApps(context, null, AppPreferences.getSelectedSpinnerRight() == 2 || AppPreferences.getSelectedSpinnerLeft() == 2, this);

        for (int i = 0, l = i + 2; i < l; i++) {
            // The right drawer is skipped while isLeftDrawerOpen, and the left drawer while
            // isRightDrawerOpen.
            if ((i == 0 && isLeftDrawerOpen()) || (i == 1 && isRightDrawerOpen())) continue;
            // i selects the drawer as in createDrawers, 0 for right and 1 for left.
            View drawerView = i == 0 ? rightDrawerView : leftDrawerView;
            for (int j = 0, k = j + 2; j < k; j++) {
                // linkedMenu is the drawer's other bar, menuBottom while menu is menuTop and the
                // reverse, so paired buttons 3 and 4 can be linked across the two bars.
                LinearLayout menu = (LinearLayout) drawerView.findViewById(j == 0 ? R.id.menuTop : R.id.menuBottom);
                LinearLayout linkedMenu = (LinearLayout) drawerView.findViewById(j == 0 ? R.id.menuBottom : R.id.menuTop);
                ((PressDetectionImageButton) menu.findViewById(R.id.menuBtn4)).setLinkageButton((PressDetectionImageButton) linkedMenu.findViewById(R.id.menuBtn4));
                PressDetectionImageButton menuBtn3 = ((PressDetectionImageButton) menu.findViewById(R.id.menuBtn3));
                menuBtn3.setLinkageButton((PressDetectionImageButton) linkedMenu.findViewById(R.id.menuBtn3));
                // Button 3 is reset to the icon-only click handler with no touch listener before
                // the mode switch, undoing the scroll-lock touch handling that mode 3 may have
                // installed in an earlier rebuild. Clearing button 4's pressed state drops a
                // pressed look left from an earlier press.
                menuBtn3.setOnTouchListener(null);
                menuBtn3.setOnClickListener(panel.iconOnlyClickListener);
                ((ImageView) menu.findViewById(R.id.menuBtn4)).setPressed(false);
                View launcher = menu.findViewById(R.id.menuLauncer);

                // Icon-only drawers hide the widget tab and are narrowed to appIconSize plus 20
                // dp; an appIconSize of 48 gives a 68 dp drawer, converted to pixels by
                // DensityUtils.dpToPx.
                if ((i == 0 && AppPreferences.isIconOnlyRight()) || (i == 1 && AppPreferences.isIconOnlyLeft())) {
                    ImageButton launchWidget = (ImageButton) launcher.findViewById(R.id.launchMenuWidget);
                    launchWidget.setVisibility(View.GONE);

                    DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
                    layoutParams.width = DensityUtils.dpToPx(context, AppSettings.getSettings().appIconSize + 20);
                    drawerView.setLayoutParams(layoutParams);
                    // setMenuButtonVisibility gets true for the first flag and false for the rest
                    // here, the reverse of the full-width cases below.
                    this.setMenuButtonVisibility(menu, true, false, false, false);
                    // Button 3 shows the full-screen icon while narrowed and the
                    // return-from-full-screen icon at full width; outside mode 3 its click goes to
                    // iconOnlyClickListener in both cases.
                    menuBtn3.setImageResource(iconFullScreen);

                    if (navContainer != null && SlideSettings.prefs().isSlideInNavigationbar()) {
                        // navContainer child i is the navigation copy of this drawer, 0 for right
                        // and 1 for left, matching updateDrawerPositions.
                        View navDrawerView = navContainer.getChildAt(i).findViewById(R.id.drawer);
                        VerticalDrawerLayout.LayoutParams navLayoutParams = (VerticalDrawerLayout.LayoutParams) navDrawerView.getLayoutParams();
                        navLayoutParams.width = layoutParams.width;
                        navDrawerView.setLayoutParams(navLayoutParams);
                    }
                } else {
                    menuBtn3.setImageResource(iconReturnFullScreen);

                    // The widget tab that icon-only mode hides is shown again only with widget
                    // support; otherwise it stays GONE as createDrawers left it.
                    if (DeviceChecks.isFlavorOne() || FeatureGate.isEnabled()) {
                        ImageButton launchWidget = (ImageButton) launcher.findViewById(R.id.launchMenuWidget);
                        launchWidget.setVisibility(View.VISIBLE);
                    }

                    // Buttons 2 and 4 get mode-specific actions: search and sort for apps, add and
                    // an import-export toggle for favorites, kill-all and sort for recent, add and
                    // a toggle for widgets. Listeners a mode does not use are set to null so a
                    // handler from the previous mode cannot fire.
                    switch (i == 0 ? AppPreferences.getSelectedSpinnerRight() : AppPreferences.getSelectedSpinnerLeft()) {
                        case 0: {
                            PressDetectionImageButton menuBtn2 = ((PressDetectionImageButton) menu.findViewById(R.id.menuBtn2));
                            menuBtn2.setOnClickListener(panel.searchClickListener);
                            menuBtn2.setImageResource(android.R.drawable.ic_menu_search);

                            PressDetectionImageButton menuBtn4 = ((PressDetectionImageButton) menu.findViewById(R.id.menuBtn4));
                            menuBtn4.setOnClickListener(panel.sortAppsClickListener);
                            menuBtn4.setPressListener(null);
                            menuBtn4.setOnTouchListener(null);
                            menuBtn4.setImageResource(android.R.drawable.ic_menu_sort_by_size);

                            // applyDrawerWidth sets the full width from computeDrawerWidth for the
                            // open drawer, replacing any icon-only width.
                            applyDrawerWidth(drawerView);
                            setMenuButtonVisibility(menu, false, true, true, true);
                            break;
                        }
                        case 1: {
                            PressDetectionImageButton menuBtn2 = ((PressDetectionImageButton) menu.findViewById(R.id.menuBtn2));
                            menuBtn2.setOnClickListener(panel.favoriteOperationsClickListener);
                            menuBtn2.setImageResource(android.R.drawable.ic_input_add);

                            PressDetectionImageButton menuBtn4 = ((PressDetectionImageButton) menu.findViewById(R.id.menuBtn4));
                            menuBtn4.setOnTouchListener(panel.favoriteToggleListener);
                            menuBtn4.setPressListener(panel.buttonPressListener);
                            menuBtn4.setOnClickListener(null);
                            menuBtn4.setImageResource(iconImportExport);

                            applyDrawerWidth(drawerView);
                            setMenuButtonVisibility(menu, false, true, true, true);
                            break;
                        }
                        case 2: {
                            // the recent list keeps its actions in the opposite menu bar
                            PressDetectionImageButton menuBtn2 = ((PressDetectionImageButton) linkedMenu.findViewById(R.id.menuBtn2));
                            // Across the two passes of j both bars end up with these actions: the
                            // j = 0 pass configures menuBottom and the j = 1 pass configures
                            // menuTop.
                            menuBtn2.setOnClickListener(panel.killAllClickListener);
                            menuBtn2.setImageResource(android.R.drawable.ic_delete);

                            PressDetectionImageButton menuBtn4 = ((PressDetectionImageButton) linkedMenu.findViewById(R.id.menuBtn4));
                            menuBtn4.setOnClickListener(panel.sortRecentClickListener);
                            menuBtn4.setPressListener(null);
                            menuBtn4.setOnTouchListener(null);
                            menuBtn4.setImageResource(android.R.drawable.ic_menu_sort_by_size);

                            applyDrawerWidth(drawerView);
                            setMenuButtonVisibility(linkedMenu, false, true, true, true);
                            break;
                        }
                        // Mode 3 also turns button 3 into the scroll-lock toggle, replacing the
                        // click handler set above, and it does not call applyDrawerWidth, so the
                        // drawer keeps its current width.
                        case 3: {
                            PressDetectionImageButton menuBtn2 = ((PressDetectionImageButton) menu.findViewById(R.id.menuBtn2));
                            menuBtn2.setOnClickListener(panel.widgetAddClickListener);
                            menuBtn2.setImageResource(android.R.drawable.ic_input_add);

                            menuBtn3.setImageResource(iconLockOrientation);
                            menuBtn3.setOnTouchListener(panel.scrollLockToggleListener);
                            menuBtn3.setPressListener(panel.buttonPressListener);
                            menuBtn3.setOnClickListener(null);

                            PressDetectionImageButton menuBtn4 = ((PressDetectionImageButton) menu.findViewById(R.id.menuBtn4));
                            menuBtn4.setPressListener(panel.buttonPressListener);
                            menuBtn4.setOnTouchListener(panel.widgetToggleListener);
                            menuBtn4.setOnClickListener(null);
                            menuBtn4.setImageResource(iconImportExport);

                            setMenuButtonVisibility(menu, false, true, true, true);
                            break;
                        }
                    }
                }

                // The contents are cleared in each bar pass; the new contents view is added by the
                // switch below, after both bars are bound.
                if (addMenuItems) {
                    LinearLayout container = (LinearLayout) drawerView.findViewById(R.id.contents);
                    container.removeAllViews();
                }

            }

            if ((i == 0 && isLeftDrawerOpen()) || (i == 1 && isRightDrawerOpen())) continue;
            switch (i == 0 ? AppPreferences.getSelectedSpinnerRight() : AppPreferences.getSelectedSpinnerLeft()) {
                case 0:
                    if (addMenuItems) {
                        // List contents use a ContextThemeWrapper chosen by the same
                        // dark-background test as the icons, so the list's themed parts match the
                        // slide colour.
                        ListView itemListView = new ListView(new ContextThemeWrapper(App.getAppContext(), ThemeUtils.getThemeResId(ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb))));
                        itemListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        // A cache colour hint of 0 stops the list from filling its background with
                        // a solid colour while scrolling, which keeps a translucent slide
                        // background visible.
                        itemListView.setCacheColorHint(0);
                        itemListView.setOnItemClickListener(panel.itemClickListener);
                        itemListView.setOnItemLongClickListener(panel.itemLongClickListener);
                        itemListView.setAdapter(AppRegistry.getAppAdapter());
                        // Tag true marks list contents; the widget scroll view gets false in mode
                        // 3.
                        itemListView.setTag(true);
                        itemListView.setRecyclerListener(panel.recyclerListener);
                        // With listStackBottom the list fills from the bottom, so the newest rows
                        // sit nearest the bottom bar.
                        itemListView.setStackFromBottom(AppSettings.getSettings().listStackBottom);
                        ((LinearLayout) drawerView.findViewById(R.id.contents)).addView(itemListView);
                    }
                    break;
                case 1:
                    if (addMenuItems)
                        addExpandableList(drawerView, i == 0);
                    break;
                case 2:
                    if (addMenuItems) {
                        ListView itemListView = new ListView(new ContextThemeWrapper(App.getAppContext(), ThemeUtils.getThemeResId(ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb))));
                        itemListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        itemListView.setCacheColorHint(0);
                        // Mode 2 shows AppRegistry's shortcut adapter with the pair item listeners
                        // instead of the app adapter and its listeners.
                        itemListView.setOnItemClickListener(panel.pairItemClickListener);
                        itemListView.setOnItemLongClickListener(panel.pairItemLongClickListener);
                        itemListView.setAdapter(AppRegistry.getShortcutAdapter());
                        itemListView.setTag(true);
                        itemListView.setRecyclerListener(panel.recyclerListener);
                        itemListView.setStackFromBottom(AppSettings.getSettings().listStackBottom);
                        ((LinearLayout) drawerView.findViewById(R.id.contents)).addView(itemListView);
                    }
                    break;
                case 3:
                    if (addMenuItems) {
                        // Detaching first lets the one scroll view move here from whichever drawer
                        // held it before.
                        if (widgetScrollView.getParent() != null)
                            ((LinearLayout) widgetScrollView.getParent()).removeView(widgetScrollView);

                        if (DeviceChecks.isFlavorTwo()) {
                            // Flavor two shows widgets only once the purchase is held.
                            // Other flavors always show the widgets.
                            setWidgetMode(!AppSettings.isMonitorPurchased());
                        } else {
                            setWidgetMode(false);
                        }

                        widgetScrollView.setTag(false);
                        ((LinearLayout) drawerView.findViewById(R.id.contents)).setGravity(AppSettings.getSettings().listStackBottom ? Gravity.BOTTOM : Gravity.TOP);
                        ((LinearLayout) drawerView.findViewById(R.id.contents)).addView(widgetScrollView);
                        // With listStackBottom the view is scrolled to its getBottom value and the
                        // contents gravity is BOTTOM; otherwise it sits at offset 0 with gravity
                        // TOP.
                        widgetScrollView.scrollTo(0, AppSettings.getSettings().listStackBottom ? widgetScrollView.getBottom() : 0);
                        // On flavor one, each time widget contents are built a license check is
                        // started whose result goes to panel.threadedLicenseCallback.
                        if (DeviceChecks.isFlavorOne())
                            LicenseChecker.getInstance().check(context, panel.threadedLicenseCallback);
                    }
                    break;
            }
        }
    }

    /**
     * When isRightDrawerOpen and isLeftDrawerOpen are both true, the left width wins because it is
     * applied last.
     */
    private void applyDrawerWidth(View drawerView) {
        // The width follows the open side, not drawerView's side; when neither drawer is open the
        // width is left as it was and the same params are set back. In rebuildMenus the drawer
        // opposite an open one is skipped, so drawerView is then the open drawer.
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
        if (isRightDrawerOpen()) {
            layoutParams.width = computeDrawerWidth(true);
            if (navContainer != null && SlideSettings.prefs().isSlideInNavigationbar()) {
                View navDrawerView = navContainer.getChildAt(0).findViewById(R.id.drawer);
                VerticalDrawerLayout.LayoutParams navLayoutParams = (VerticalDrawerLayout.LayoutParams) navDrawerView.getLayoutParams();
                navLayoutParams.width = layoutParams.width;
                navDrawerView.setLayoutParams(navLayoutParams);
            }
        }
        if (isLeftDrawerOpen()) {
            layoutParams.width = computeDrawerWidth(false);
            if (navContainer != null && SlideSettings.prefs().isSlideInNavigationbar()) {
                View navDrawerView = navContainer.getChildAt(1).findViewById(R.id.drawer);
                VerticalDrawerLayout.LayoutParams navLayoutParams = (VerticalDrawerLayout.LayoutParams) navDrawerView.getLayoutParams();
                navLayoutParams.width = layoutParams.width;
                navDrawerView.setLayoutParams(navLayoutParams);
            }
        }
        drawerView.setLayoutParams(layoutParams);
    }

    /**
     * Expands the enabled groups. With listGroupAutoClose, it stops after the first enabled group,
     * and disabled groups stay collapsed.
     */
    private void addExpandableList(final View drawerView, final boolean isHome) {
        // The group list is themed like the flat lists; setDropRight is true for the right drawer,
        // and drag, drop, remove, expand, collapse and scroll events go to the panel.
        DraggableExpandableListView itemListView = new DraggableExpandableListView(new ContextThemeWrapper(App.getAppContext(), ThemeUtils.getThemeResId(ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb))));
        itemListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        itemListView.setCacheColorHint(0);
        itemListView.setDropRight(isHome);
        itemListView.setAdapter(AppRegistry.getGroupAdapter());
        itemListView.setDropListener(panel.dropListener);
        itemListView.setRemoveListener(panel.emptyDropListener);
        itemListView.setDragListener(panel.dragAnimationListener);
        itemListView.setOnGroupClickListener(panel.groupClickListener);
        itemListView.setOnChildClickListener(panel.childClickListener);
        itemListView.setOnItemLongClickListener(panel.packedItemLongClickListener);
        itemListView.setOnScrollListener(panel.listScrollListener);
        itemListView.setOnGroupExpandListener(panel.groupExpandListener);
        itemListView.setOnGroupCollapseListener(panel.groupCollapseListener);
        itemListView.setTag(true);
        itemListView.setRecyclerListener(panel.recyclerListener);
        itemListView.setStackFromBottom(AppSettings.getSettings().listStackBottom);
        // For groups disabled, enabled, enabled, listGroupAutoClose expands only index 1; without
        // it, indexes 1 and 2 are expanded.
        for (int i = 0, l = AppRegistry.getGroupList().size(); i < l; i++) {
            if (AppRegistry.getGroupList().get(i).enabled) {
                itemListView.expandGroup(i);
                if (AppSettings.getSettings().listGroupAutoClose)
                    break;
            }
        }
        ((LinearLayout) drawerView.findViewById(R.id.contents)).addView(itemListView);
    }

    @Override
    public void toggleIconOnly() {
        // The open right drawer flips its own flag; otherwise the left flag flips, including when
        // no drawer is open. rebuildMenus(false) then rebinds the bars and widths but keeps the
        // existing lists.
        if (isRightDrawerOpen())
            AppPreferences.setIconOnlyRight(!AppPreferences.isIconOnlyRight());
        else
            AppPreferences.setIconOnlyLeft(!AppPreferences.isIconOnlyLeft());
        rebuildMenus(false);
    }

    @Override
    public boolean switchMode(int mode) {
        // When the right drawer is not open the call acts on the left drawer. With the right
        // drawer open in mode 1, switchMode(3) stores 3, rebuilds and returns true; a second
        // switchMode(3) skips the rebuild and returns false, but the icons are rebound both times.
        boolean onHome = isRightDrawerOpen();
        boolean alreadyShown = onHome ? AppPreferences.getSelectedSpinnerRight() == mode : AppPreferences.getSelectedSpinnerLeft() == mode;
        if (onHome) {
            if (mode != AppPreferences.getSelectedSpinnerRight()) {
                AppPreferences.setSelectedSpinnerRight(mode);
                rebuildMenus(true);
            }
        } else {
            if (mode != AppPreferences.getSelectedSpinnerLeft()) {
                AppPreferences.setSelectedSpinnerLeft(mode);
                rebuildMenus(true);
            }
        }

        updateMenuItemIcons(onHome ? rightDrawer : leftDrawer, mode);
        return !alreadyShown;
    }

    @Override
    public void switchDrawerMode(View drawer, int mode) {
        // Same rule as switchMode, keyed on the drawer object rather than on the layout flags.
        if (drawer == rightDrawer) {
            if (mode != AppPreferences.getSelectedSpinnerRight()) {
                AppPreferences.setSelectedSpinnerRight(mode);
                rebuildMenus(true);
            }
        } else {
            if (mode != AppPreferences.getSelectedSpinnerLeft()) {
                AppPreferences.setSelectedSpinnerLeft(mode);
                rebuildMenus(true);
            }
        }
        updateMenuItemIcons(drawer, mode);
    }

    /**
     * The launchers in both bars are rebound, so the highlighted tab matches in the top and bottom
     * bars.
     */
    private void updateMenuItemIcons(View drawerView, int mode) {
        View topLauncher = ((LinearLayout) drawerView.findViewById(R.id.menuTop)).findViewById(R.id.menuLauncer);
        View bottomLauncher = ((LinearLayout) drawerView.findViewById(R.id.menuBottom)).findViewById(R.id.menuLauncer);
        bindMenuButtons(topLauncher, mode);
        bindMenuButtons(bottomLauncher, mode);
    }

    @Override
    public void showWrapper(final DrawerLayout drawer, final boolean overlay) {
        // The monitor started here is stopped in hideWrapper.
        if ((DeviceChecks.isFlavorOne() || DeviceChecks.isFlavorTwo()) && AppSettings.getSettings().appCpuUsage)
            CpuUsageMonitor.start();
        // The refresh and super.showWrapper run only when no drawer is open yet; a call while one
        // is open still starts the monitor above but changes nothing else.
        if (!(isLeftDrawerOpen() || isRightDrawerOpen())) {

            // The mode is that of the drawer being opened, read before the refresh so mode 2 can
            // ask for running apps.
            int mode = drawer == rightDrawer ? AppPreferences.getSelectedSpinnerRight() : AppPreferences.getSelectedSpinnerLeft();

            AppRegistry.refreshRunningApps(context, null, mode == 2, this);
            switch (mode) {
                case 0:
                    AppRegistry.getAppAdapter().notifyDataSetChanged();
                    break;
                case 1:
                    // The expandable list is read as child 0 of contents, which is where
                    // rebuildMenus placed it for mode 1.
                    DraggableExpandableListView ls = (DraggableExpandableListView) ((LinearLayout) drawer.findViewById(R.id.contents)).getChildAt(0);
                    // With listGroupSync, each opening re-syncs expansion with the groups'
                    // enabled flags.
                    if (AppSettings.getSettings().listGroupSync)
                        for (int j = 0, l = AppRegistry.getGroupList().size(); j < l; j++) {
                            if (AppRegistry.getGroupList().get(j).enabled)
                                ls.expandGroup(j);
                            else
                                ls.collapseGroup(j);
                        }
                    // invalidateViews redraws the rows so refreshed data shows even when no group
                    // changed its expansion.
                    ls.invalidateViews();
                    break;
                case 3:
                    if (widgetScrollView.getParent() != null)
                        ((LinearLayout) widgetScrollView.getParent()).removeView(widgetScrollView);
                    // Scrolling is enabled again here, reversing a setLocked(true) from an earlier
                    // opening.
                    widgetScrollView.setScrollingEnabled(true);
                    ((LinearLayout) drawer.findViewById(R.id.contents)).addView(widgetScrollView);
                    // The scroll is posted to the handler from a new thread, so it runs as a later
                    // message on the handler's thread, after this call and super.showWrapper have
                    // returned and the scroll view is in the drawer.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppSettings.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // listScrollTop jumps to the top or bottom edge. Otherwise the
                                    // drawer's offset saved by saveWidgetScroll is used.
                                    widgetScrollView.scrollTo(0, AppSettings.getSettings().listScrollTop ? (AppSettings.getSettings().listStackBottom ? widgetScrollView.getBottom() : 0) : (drawer == rightDrawer ? homeScrollY : otherScrollY));
                                }
                            });
                        }
                    }).start();
                    break;
            }
            // super.showWrapper opens the drawer after its contents have been refreshed.
            super.showWrapper(drawer, overlay);
        }
    }

    @Override
    public void hideWrapper(final DrawerLayout drawer) {
        // The drawer dirty flag is cleared on each close.
        if (AppSettings.isDrawerDirty()) {
            AppSettings.setDrawerDirty(false);
        }

        super.hideWrapper(drawer);
        // After the base close, the panel's transient state is reset and the CPU monitor is
        // stopped whether or not showWrapper started it.
        panel.resetTransientState();
        CpuUsageMonitor.stop();
        // Posted so the selection is applied after super.hideWrapper has run.
        if (AppSettings.getSettings().listScrollTop)
            AppSettings.getHandler().post(new Runnable() {
                public void run() {
                    int mode;
                    if (drawer == rightDrawer)
                        mode = AppPreferences.getSelectedSpinnerRight();
                    else
                        mode = AppPreferences.getSelectedSpinnerLeft();

                    // Mode 3 is not handled here; its scroll is restored in showWrapper.
                    switch (mode) {
                        case 0:
                        case 2:
                            ListView itemListView = (ListView) ((LinearLayout) drawer.findViewById(R.id.contents)).getChildAt(0);
                            // With listStackBottom the last row is selected, so 30 rows give
                            // selection 29; otherwise row 0 is selected.
                            itemListView.setSelection(AppSettings.getSettings().listStackBottom ? itemListView.getAdapter().getCount() - 1 : 0);
                            break;
                        case 1:
                            DraggableExpandableListView els = (DraggableExpandableListView) ((LinearLayout) drawer.findViewById(R.id.contents)).getChildAt(0);
                            els.setSelection(AppSettings.getSettings().listStackBottom ? els.getAdapter().getCount() - 1 : 0);
                            break;
                    }
                }
            });
        // System.gc only asks the VM for a collection once the drawer is closed.
        System.gc();
    }

    // region Search

    @Override
    public void showSearch(View bar) {
        // The search frame goes onto the drawer in use. The passed bar is hidden until hideSearch
        // shows it again.
        RelativeLayout drawer = (RelativeLayout) (isRightDrawerOpen() ? rightDrawerView : leftDrawerView);
        bar.setVisibility(View.INVISIBLE);
        // A fresh frame is inflated on each call, with a throwaway parent so it gets layout params
        // from its XML.
        searchFrame = (LinearLayout) inflater.inflate(R.layout.search_frame, new LinearLayout(AppSettings.getContext()), false);
        ((ImageButton) searchFrame.findViewById(R.id.searchStopImageButton)).setOnClickListener(panel.clearSearchClickListener);
        final ThemeEditText editText = (ThemeEditText) searchFrame.findViewById(R.id.searchEditText);
        // The field reports to the panel, opens with the keyboard shown, is single-line with a
        // Done action, and sends focus and text changes to the panel's search handlers.
        editText.setListenerController(panel);
        editText.setKeyboardShown(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setSingleLine();
        editText.setOnFocusChangeListener(panel.searchFocusListener);
        editText.addTextChangedListener(panel.searchTextWatcher);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The frame aligns to the bottom unless the bar belongs to menuTop. With slideForegroundOnStatusbar, a
        // 29 dp margin goes on that same side.
        if (bar.getParent() != drawer.findViewById(R.id.menuTop)) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (AppSettings.getSettings().slideForegroundOnStatusbar)
                lp.bottomMargin = DensityUtils.dpToPx(context, 29);
        } else {
            if (AppSettings.getSettings().slideForegroundOnStatusbar)
                lp.topMargin = DensityUtils.dpToPx(context, 29);
        }
        searchFrame.setLayoutParams(lp);
        drawer.addView(searchFrame);
        // Focus is requested in a later handler message, after the frame has been added to the
        // drawer.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppSettings.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        editText.requestFocus();
                    }
                });
            }
        }).start();
    }

    @Override
    public void hideSearch(View bar) {
        // A null searchFrame means no search is showing, so only the bar and list reset below take
        // place; bar may also be null.
        if (searchFrame != null) {
            ((RelativeLayout) searchFrame.getParent()).removeView(searchFrame);
            searchFrame = null;
        }
        if (bar != null)
            bar.setVisibility(View.VISIBLE);
        // The app adapter's filter is reset to an empty constraint, and the apps are re-sorted
        // with the stored sort in a later handler message.
        AppRegistry.getAppAdapter().getFilter().filter("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppSettings.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppRegistry.sortApps(AppPreferences.getApplicationSort());
                    }
                });
            }

        }).start();
    }

    // endregion Search

    @Override
    public void syncGroupExpansion(DraggableExpandableListView list) {
        // otherList is the other drawer's expandable list. It mirrors the expansion only with
        // listGroupSync.
        DraggableExpandableListView otherList = null;

        // otherList is set only when listGroupSync is on and the drawer that is not open shows
        // mode 1.
        if (AppSettings.getSettings().listGroupSync && ((isRightDrawerOpen() && AppPreferences.getSelectedSpinnerLeft() == 1) ||
                (isLeftDrawerOpen() && AppPreferences.getSelectedSpinnerRight() == 1)))
            otherList = (DraggableExpandableListView) ((LinearLayout) this.getDrawer(!isRightDrawerOpen()).findViewById(R.id.contents)).getChildAt(0);

        // An open drawer in mode 1 replaces the list argument with its own list; the argument is
        // used when no open drawer is in mode 1, and when it is null preferRightDrawer picks which
        // drawer's list to try.
        if (isRightDrawerOpen() && AppPreferences.getSelectedSpinnerRight() == 1)
            list = (DraggableExpandableListView) ((LinearLayout) rightDrawer.findViewById(R.id.contents)).getChildAt(0);

        if (isLeftDrawerOpen() && AppPreferences.getSelectedSpinnerLeft() == 1)
            list = (DraggableExpandableListView) ((LinearLayout) leftDrawer.findViewById(R.id.contents)).getChildAt(0);

        if (list == null) {
            if (preferRightDrawer) {
                if (AppPreferences.getSelectedSpinnerRight() == 1)
                    list = (DraggableExpandableListView) ((LinearLayout) rightDrawer.findViewById(R.id.contents)).getChildAt(0);
            } else {
                if (AppPreferences.getSelectedSpinnerLeft() == 1)
                    list = (DraggableExpandableListView) ((LinearLayout) leftDrawer.findViewById(R.id.contents)).getChildAt(0);
            }
        }

        if (list != null) {
            // For enabled flags true, false, group 0 is expanded and group 1 collapsed in list
            // and, when set, in otherList as well.
            for (int i = 0, l = AppRegistry.getGroupList().size(); i < l; i++) {
                if (AppRegistry.getGroupList().get(i).enabled) {
                    list.expandGroup(i);
                    if (otherList != null)
                        otherList.expandGroup(i);
                } else {
                    list.collapseGroup(i);
                    if (otherList != null)
                        otherList.collapseGroup(i);
                }
            }
            list.invalidateViews();
        }

    }

    // region Widget

    @Override
    public void setWidgetMode(boolean hidden) {
        // Without a scroll view there is no container to fill, so the call does nothing.
        if (widgetScrollView == null)
            return;

        LinearLayout lay = (LinearLayout) widgetScrollView.findViewById(R.id.widgetLinearLayout);
        // Clearing first detaches the frames, so they can be added again below without still
        // having a parent.
        lay.removeAllViews();

        // With hidden true, the container is left empty.
        if (hidden)
            return;

        // Items without a hostView are skipped; buildWidgetViews is what builds them.
        for (WidgetInfo item : AppRegistry.getWidgetList())
            if (item.hostView != null) {
                lay.addView(item.hostView);
            }

        // updateNavigationCounts refreshes the widget count.
        this.updateNavigationCounts();
    }

    @Override
    public void buildWidgetViews() {
        // Existing host views only get their padding, height and tag reapplied; missing ones are
        // built. item.appHeightCustom is used as pixels as is, while the paddings are converted from dp.
        final LayoutInflater inflater = LayoutInflater.from(AppSettings.getContext());
        for (final WidgetInfo item : AppRegistry.getWidgetList()) {
            if (item.hostView != null) {
                ((RelativeLayout) item.hostView.findViewById(R.id.widgetGetFrame)).setPadding(0, DensityUtils.dpToPx(context, item.topPadding), 0, DensityUtils.dpToPx(context, item.bottomPadding));
                ((AppWidgetHostView) ((RelativeLayout) item.hostView.findViewById(R.id.widgetGetFrame)).getChildAt(0)).setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, item.wrapHeight ? LayoutParams.WRAP_CONTENT : item.appHeightCustom));
                ((RelativeLayout) item.hostView.findViewById(R.id.widgetGetEventLayout)).setTag(item.closeSlide);
            } else {
                // getAppWidgetInfo returns null when no provider is bound to the id; such items
                // keep a null hostView and setWidgetMode skips them.
                AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(AppSettings.getContext()).getAppWidgetInfo(item.appWidgetId);
                if (appWidgetInfo != null) {
                    // Each frame wraps the host view together with a delete button and a settings
                    // button.
                    RelativeLayout frame = (RelativeLayout) inflater.inflate(R.layout.widget_view, new LinearLayout(AppSettings.getContext()), false);

                    ImageButton closeButton = (ImageButton) frame.findViewById(R.id.widgetDeleteImageButton);
                    closeButton.setImageResource(ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb) ? R.drawable.ic_action_remove_white : R.drawable.ic_action_remove);
                    closeButton.setOnClickListener(panel.widgetDeleteClickListener);
                    // The delete and settings buttons carry item.id as their tag while sharing one
                    // panel listener per button type.
                    closeButton.setTag(item.id);

                    ImageButton settingsButton = (ImageButton) frame.findViewById(R.id.widgetSettingsImageButton);
                    settingsButton.setOnClickListener(panel.widgetSettingsClickListener);
                    settingsButton.setImageResource(ColorUtils.isDark(AppSettings.getSettings().slideAlpha, AppSettings.getSettings().slideRgb) ? R.drawable.ic_action_settings_white : R.drawable.ic_action_settings);
                    settingsButton.setTag(item.id);

                    try {
                        // Height is WRAP_CONTENT when wrapHeight is set, otherwise appHeightCustom
                        // in pixels, so a value of 300 gives a 300 px widget on any density.
                        AppWidgetHostView hostView = widgetHost.createView(AppSettings.getContext(), item.appWidgetId, appWidgetInfo);
                        hostView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, item.wrapHeight ? LayoutParams.WRAP_CONTENT : item.appHeightCustom));
                        hostView.setAppWidget(item.appWidgetId, appWidgetInfo);

                        ((RelativeLayout) frame.findViewById(R.id.widgetGetFrame)).addView(hostView);
                        ((RelativeLayout) frame.findViewById(R.id.widgetGetFrame)).setPadding(0, DensityUtils.dpToPx(context, item.topPadding), 0, DensityUtils.dpToPx(context, item.bottomPadding));
                        ((RelativeLayout) frame.findViewById(R.id.widgetGetEventLayout)).setOnTouchListener(panel.dragTouchListener);
                        ((RelativeLayout) frame.findViewById(R.id.widgetGetEventLayout)).setTag(item.closeSlide);
                        // Assigned last, so a failure leaves hostView null and the next buildWidgetViews
                        // tries again.
                        item.hostView = frame;
                    } catch (Exception ex) {
                        ex.toString();
                    }
                }
            }
        }
    }

    @Override
    public void saveWidgetScroll() {
        // The offset goes into the open drawer's slot, checking the right drawer first; with
        // neither drawer open nothing is stored.
        if (isRightDrawerOpen())
            homeScrollY = widgetScrollView.getScrollY();
        else if (isLeftDrawerOpen())
            otherScrollY = widgetScrollView.getScrollY();
    }

    // endregion Widget

    // region Implementation

    @Override
    public void setLocked(boolean locked) {
        // Only toggles scrolling and requires widgetScrollView. The widgetHostReady value reported by
        // isWidgetHostReady is not changed.
        widgetScrollView.setScrollingEnabled(!locked);
    }

    @Override
    public boolean isWidgetHostReady() {
        return widgetHostReady;
    }

    @Override
    public AppWidgetHost getAppWidgetHost() {
        // Null when widget support is off, and possibly non-null while isWidgetHostReady is false.
        return widgetHost;
    }

    // endregion Implementation

}
