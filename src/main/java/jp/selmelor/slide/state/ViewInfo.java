package jp.selmelor.slide.state;

import jp.selmelor.slide.preference.FlagPreferences;

/** FlagPreferences under the name the drawer controller uses. */
public abstract class ViewInfo extends FlagPreferences {
}
