/*
 * Builds an action-bar activity window only to borrow its views. Once the window is attached, it
 * hands the action bar container, a detached content root and the support action bar to
 * AppSettings. It then starts the overlay service and finishes at once.
 */
package jp.selmelor.slide.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ActionBarContainer;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.settings.PrefLoader;
import jp.selmelor.base.util.ErrorFactory;
import jp.selmelor.base.util2.ViewFinder;
import jp.selmelor.slide.AppResources;
import jp.selmelor.slide.config.AppSettings;

public class SlideActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so the action bar is built with it;
		// readFlag picks the dark or light variant.
		setTheme(PrefLoader.readFlag(this) ? AppResources.style.SlideBaseTheme : AppResources.style.SlideBaseThemeLight);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_contents);
    }
    @Override
    public void onAttachedToWindow() {
    	super.onAttachedToWindow();
		View parent = getWindow().getDecorView();
		// ViewFinder fills views with the matches it finds under the decor view; only the first
		// match is kept as the container.
		if (((ViewGroup) parent).getChildAt(0) instanceof ViewGroup) {
		List<View> views = new ArrayList<View>();
			ViewFinder.findViews(parent, ErrorFactory.decode(""), views);

			if (!views.isEmpty()) {
				AppSettings.setActionBarContainer((ActionBarContainer) views.get(0));
			}
		}
		// Climbs two levels above the content view and removes that ancestor from its parent,
		// because a view can have only one parent and the root is reattached elsewhere.
		parent = (View) findViewById(AppResources.id.activity_contents).getParent();
		parent = (View) parent.getParent();
        ((ViewGroup) parent.getParent()).removeView(parent);
		AppSettings.setContentRoot(parent);
		AppSettings.setActionBar(getSupportActionBar());
		// Started after AppSettings holds the borrowed views, so the service can use them once the
		// activity has finished.
		startService(new Intent(this, DeviceChecks.isFlavorOne() ? PrefKeys.flavorOneService : PrefKeys.defaultService));
		finish();
    }

}
