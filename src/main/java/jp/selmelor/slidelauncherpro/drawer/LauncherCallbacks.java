/*
 * Operations the drawer needs from its host, on top of DrawerController: locking, widget host
 * access and widget views, search bar display, drawer and mode switching, icon-only toggling,
 * widget scroll saving and group expansion syncing for a DraggableExpandableListView.
 */
package jp.selmelor.slidelauncherpro.drawer;

import android.appwidget.AppWidgetHost;
import android.view.View;

import jp.selmelor.slide.drawer.DrawerController;
import jp.selmelor.slidelauncherpro.component.DraggableExpandableListView;

public interface LauncherCallbacks extends DrawerController {

    void setLocked(boolean locked);

    boolean isWidgetHostReady();

    AppWidgetHost getAppWidgetHost();

    void setWidgetMode(boolean hidden);

    void showSearch(View bar);

    void hideSearch(View bar);

    void switchDrawerMode(View drawer, int mode);

    void buildWidgetViews();

    void toggleIconOnly();

    void saveWidgetScroll();

    void syncGroupExpansion(DraggableExpandableListView list);

    boolean switchMode(int mode);
}
