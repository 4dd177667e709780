package jp.selmelor.slidelauncherpro.drawer;

import android.appwidget.AppWidgetHost;
import android.view.View;

import jp.selmelor.slide.drawer.DrawerController;
import jp.selmelor.slidelauncherpro.component.DraggableExpandableListView;

public interface LauncherCallbacks extends DrawerController {

    void setLocked(boolean onoff);

    boolean isLocked();

    AppWidgetHost getAppWidgetHost();

    void setWidgetMode(boolean onoff);

    void addView2(View videw);

    void removeView2(View view);

    void addViewAt(View view, int widgetId);

    void finishEdit();

    void refresh();

    void reload();

    void setDropTarget(DraggableExpandableListView view);

    boolean isSlideVisible(int side);
}
