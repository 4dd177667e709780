package jp.selmelor.slidelauncherpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

import jp.selmelor.TestHost;
import jp.selmelor.slide.component.DrawerLayout;

/**
 * The README's start example (run: mvn -q test -Dtest=StartExample; not in the default test run).
 * Does the host's part only: installed apps, overlay permission, a test certificate, the display's frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		// The device: three launcher apps, overlay permission granted, the app signed with our own test certificate
		TestHost.installApp("com.example.calendar", "Calendar");
		TestHost.installApp("com.example.camera", "Camera");
		TestHost.installApp("com.example.mail", "Mail");
		ShadowSettings.setCanDrawOverlays(true);
		TestHost.signWithTestCertificate();

		// The home screen starts the manifest's launcher activity; it starts the flavour's service
		StartTest.launch();
		Intent started = shadowOf((Application) TestHost.context()).getNextStartedService();
		System.out.println("MainActivity started " + started);
		Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started).create().startCommand(0, 1);
		TestHost.idle();

		System.out.println("Windows the app added:");
		for (View window : TestHost.windows()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
			if (lp.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION)
				System.out.println("  " + window.getClass().getSimpleName() + " " + window.getWidth() + "x" + window.getHeight() + " at " + lp.x + "," + lp.y
					+ " gravity=0x" + Integer.toHexString(lp.gravity) + ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0 ? " touchable" : ""));
		}

		// A finger swipes in from the right edge
		View edge = StartTest.edge(Gravity.RIGHT);
		StartTest.swipeFromRight(edge, 100);
		TestHost.frames(30);
		DrawerLayout wrapper = (DrawerLayout) edge.getTag();
		View drawer = wrapper.findViewById(R.id.drawer);
		System.out.println("Drawer open: " + wrapper.isDrawerOpen(drawer));
		ListView list = TestHost.find(drawer, ListView.class).get(0);
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println("  row " + i + ": " + ((TextView) list.getChildAt(i).findViewById(R.id.appTextView)).getText());

		// The "+" row at the drawer's foot opens its bar of tabs and buttons
		drawer.findViewById(R.id.menuOperationBottom).performClick();
		TestHost.frames(5);
		Bitmap png = Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888);
		drawer.draw(new Canvas(png));
		File file = new File("target/drawer.png");
		FileOutputStream out = new FileOutputStream(file);
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Wrote " + file.getAbsolutePath());
	}
}
