package jp.selmelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.selmelor.base.data.Defaults;
import jp.selmelor.base.data.PrefKeys;

import jp.selmelor.slidelauncherpro.SlideLauncherProService;

/** The host's part in tests: installed apps, the service as Android starts it, the added windows. */
public final class TestHost {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Installs a launcher app with one MAIN/LAUNCHER activity, as a device's package manager holds it. */
	public static void installApp(String pkg, String label) {
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.name = label;
		app.nonLocalizedLabel = label;
		app.publicSourceDir = app.sourceDir = "/data/app/" + pkg + ".apk";
		app.uid = 10000 + Math.abs(pkg.hashCode() % 1000);
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = pkg;
		activity.name = pkg + ".Main";
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = app;
		activity.exported = true;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = app;
		shadowOf(context().getPackageManager()).installPackage(info);
		shadowOf(context().getPackageManager()).addOrUpdateActivity(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
	}

	/** Creates and starts the flavour's service with the given intent, then runs what it posted. */
	public static ServiceController<SlideLauncherProService> startService(Intent intent) {
		ServiceController<SlideLauncherProService> controller = Robolectric.buildService(SlideLauncherProService.class, intent).create().startCommand(0, 1);
		idle();
		return controller;
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Signs the app with the test's own certificate and adds that certificate's hash to the known ones. */
	public static void signWithTestCertificate() throws Exception {
		Signature cert = new Signature("30820122300d06092a864886f70d01010105000382010f00");
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).signatures = new Signature[] {cert};
		MessageDigest md = MessageDigest.getInstance(Defaults.DIGEST_ALGORITHM);
		md.update(cert.toByteArray());
		String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
		if (!PrefKeys.VALID_SIGNATURES.contains(hash)) PrefKeys.VALID_SIGNATURES.add(hash);
	}

	/** The next service that the app started, which must be the flavour's service. */
	public static Intent nextService() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		org.junit.Assert.assertNotNull(i);
		org.junit.Assert.assertEquals(SlideLauncherProService.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Lets time pass frame by frame and draws the app's windows, as the display does (Robolectric draws none). */
	public static void frames(int count) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < count; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			for (View window : windows()) window.draw(canvas);
		}
	}

	/** The windows that the app added to the window manager. */
	public static List<View> windows() {
		WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
		return new ArrayList<View>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
	}

	/** Every view below root of the given type. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		return found;
	}
}
