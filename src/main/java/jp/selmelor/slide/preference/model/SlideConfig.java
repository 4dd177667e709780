/*
 * Holds the slide, mark and menu settings as plain fields that other code reads directly or
 * through final getters. The snake-case setters take raw preference values and store them. The
 * percentage setters turn their value into a fraction, and the transparency setters turn a
 * percentage into an alpha. Until a setter runs, fields keep Java defaults: false, 0 or null,
 * except `mark`, which starts true.
 */
package jp.selmelor.slide.preference.model;

import jp.selmelor.base.settings2.ModuleSettings;

public abstract class SlideConfig extends ModuleSettings {

	/**
	 * `mark` is the only field with an explicit initial value. The other booleans start false
	 * until their setter runs.
	 */
	public boolean slideChangeDuration, slideSleepDisable,
			mark = true;
	public boolean markLandscapeChangePosition, markFullscreenHidden;
	protected String menuIndication;
	public String slideIndication;
	public boolean slideItemSwitching, slideVibration, slideScreenEffect, slideFullscreenDisable,
			markUseSimple, slideForeground, slideForegroundOnStatusbar;
	/**
	 * These protected fields are read from outside only through the final is/get methods below,
	 * which subclasses cannot override.
	 */
	protected boolean slideOutsideTouch, slideLock, slideInNavigationbar;
	public boolean slideTouchOpen, slideLandscapeChangeWidth, menuOpenClose;
	public boolean slideSensitivity;
	public int slideDuration, slideRgb;
	protected int slideLockLevel;
	public int slideVibrationStrength;
	public int menuColor, markInsideRgb, markOutsideRgb;
	public int slideAlpha, markTransparentAlpha;
	/**
	 * These boxed fields stay null until their setter runs, so readers must not unbox them
	 * earlier. Once set, they hold fractions, not percentages.
	 */
	public Float markHeight,
			markWidth,
			markPosition,
			slideLandscapeWidth,
			markLandscapePosition,
			slideWidth;

	public void setSlide_indication(String value) {
		slideIndication = value;
	}

	public void setSlide_width(Float value) {
		// The value is a percentage and becomes a fraction, for example 75 gives 0.75. A null
		// argument throws NullPointerException on unboxing.
		slideWidth = value * 0.01f;
	}

	public void setSlide_landscape_change_width(boolean value) {
		slideLandscapeChangeWidth = value;
	}

	public void setSlide_landscape_width(Float value) {
		slideLandscapeWidth = value * 0.01f;
	}

	public void setSlide_rgb(int value) {
		slideRgb = value;
	}

	public void setSlide_transparent(int value) {
		// Transparency percent becomes an opaque-based alpha: 0 gives 255, 40 gives 153 and 100
		// gives 0. The cast truncates toward zero.
		slideAlpha = (int) (255 - value * 0.01f * 255);
	}

	public final boolean isSlideInNavigationbar() {
		return slideInNavigationbar;
	}

	public void setSlide_in_navigationbar(boolean value) {
		slideInNavigationbar = value;
	}

	public void setSlide_foreground(boolean value) {
		slideForeground = value;
	}

	public void setSlide_foreground_on_statusbar(boolean value) {
		slideForegroundOnStatusbar = value;
	}

	public void setSlide_screen_effect(boolean value) {
		slideScreenEffect = value;
	}

	public void setSlide_item_switching(boolean value) {
		slideItemSwitching = value;
	}

	public void setSlide_touch_open(boolean value) {
		slideTouchOpen = value;
	}

	public void setSlide_change_duration(boolean value) {
		slideChangeDuration = value;
	}

	public void setSlide_duration(int value) {
		slideDuration = value;
	}

	public void setSlide_sleep_disable(boolean value) {
		slideSleepDisable = value;
	}

	public void setSlide_vibration(boolean value) {
		slideVibration = value;
	}

	public void setSlide_vibration_strength(int value) {
		slideVibrationStrength = value;
	}

	public void setSlide_sensitivity(boolean value) {
		slideSensitivity = value;
	}

	public void setSlide_fullscreen_disable(boolean value) {
		slideFullscreenDisable = value;
	}

	public final boolean isSlideLock() {
		return slideLock;
	}

	public void setSlide_lock(boolean value) {
		slideLock = value;
	}

	public final int getSlideLockLevel() {
		return slideLockLevel;
	}

	public void setSlide_lock_level(int value) {
		slideLockLevel = value;
	}

	public final boolean isSlideOutsideTouch() {
		return slideOutsideTouch;
	}

	public void setSlide_outside_touch(boolean value) {
		slideOutsideTouch = value;
	}

	///// Mark

	public void setMark(boolean value) {
		mark = value;
	}

	public void setMark_use_simple(boolean value) {
		markUseSimple = value;
	}

	public void setMark_fullscreen_hidden(boolean value) {
		markFullscreenHidden = value;
	}

	public void setMark_position(Float value) {
		// Same percent-to-fraction step as the width setters: 30 becomes 0.3.
		markPosition = value * 0.01f;
	}

	public void setMark_landscape_change_position(boolean value) {
		markLandscapeChangePosition = value;
	}

	public void setMark_landscape_position(Float value) {
		markLandscapePosition = value * 0.01f;
	}

	public void setMark_height(Float value) {
		markHeight = value * 0.01f;
	}

	public void setMark_width(Float value) {
		markWidth = value * 0.01f;
	}

	public void setMark_inside_rgb(int value) {
		markInsideRgb = value;
	}

	public void setMark_outside_rgb(int value) {
		markOutsideRgb = value;
	}

	public void setMark_transparent(int value) {
		// Uses the same formula as setSlide_transparent, so a mark transparency of 40 gives alpha
		// 153.
		markTransparentAlpha = (int) (255 - value * 0.01f * 255);
	}

	///// Menu

	public final String getMenuIndication() {
		return menuIndication;
	}

	public void setMenu_indication(String value) {
		menuIndication = value;
	}

	public void setMenu_open_close(boolean value) {
		menuOpenClose = value;
	}

	public void setMenu_color(int value) {
		menuColor = value;
	}
}
