/*
 * Callbacks through which SlideMenuBase drives the drawers and the overlay around them: showing
 * and hiding wrappers, opening, closing and locking drawers, the mark, full-width toggling, screen
 * insets and starting the main activity.
 */
package jp.selmelor.slide.drawer;

import jp.selmelor.slide.component.DrawerLayout;

public interface DrawerController {

	void onDrawerOpened();

	void hideWrapper(DrawerLayout drawer);

	void showWrapper(DrawerLayout drawer, boolean fromTouch);

	void setDisplayMark(boolean visible, boolean force);

	void setSlideEnabled(boolean enabled);

	DrawerLayout getDrawer(boolean horizontal);

	void openDrawer(DrawerLayout drawer);

	void toggleFullWidth();

	boolean isRightDrawer(DrawerLayout drawer);

	void closeDrawers();

	void startMainActivity();

	void lockOpenDrawer();

	void unlockDrawers();

	int getOpenDrawerHeight();

	boolean isRightDrawerOpen();

	void applyScreenInsets();

	void updateNavigationCounts();
}
