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

	void closeMenu();

	boolean isDrawerShown(DrawerLayout drawer);

	void openSettings();

	void refreshSlide();

	void resetState();

	void refreshMenu();

	int getSlideCount();

	boolean isRightDrawerOpen();

	void stopSlide();

	void release();
}
