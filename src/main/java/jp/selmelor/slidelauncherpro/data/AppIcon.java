/*
 * Plain mutable holder for an app's package, class, title and icon.
 */
package jp.selmelor.slidelauncherpro.data;

import android.graphics.drawable.Drawable;

public final class AppIcon {

	public String packageName;
	public String className;
	public String title;
	public Drawable icon;

}
