package jp.selmelor.slidelauncherpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import jp.selmelor.slide.config.AppFlags;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static void dump(View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility()
			+ (v instanceof ListView && ((ListView) v).getAdapter() != null ? " count=" + ((ListView) v).getAdapter().getCount() : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}

	@Test
	public void serviceStartsAndBuildsDrawer() {
		Context ctx = RuntimeEnvironment.getApplication();
		jp.selmelor.TestHost.installApp("com.example.alpha", "Alpha");
		jp.selmelor.TestHost.installApp("com.example.beta", "Beta");
		Intent open = new Intent().putExtra(AppFlags.extraFromShortcut, true);
		SlideLauncherProService service = Robolectric.buildService(SlideLauncherProService.class, open).create().startCommand(0, 1).get();
		ShadowLooper.idleMainLooper();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) dump(v, "");
	}
}
