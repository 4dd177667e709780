/*
 * Shows the manual layout under a fixed theme and, when BaseConfig holds a populator, lets it set
 * up the screen.
 */
package jp.selmelor.slide.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import jp.selmelor.base.activity.BaseFinishActivity;
import jp.selmelor.base.util2.ThemeUtils;
import jp.selmelor.slide.AppResources;
import jp.selmelor.slide.data.BaseConfig;

@SuppressLint("Registered")
public class ManualActivity extends BaseFinishActivity {

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it; passing false
        // picks the same theme on every launch.
        setTheme(ThemeUtils.getThemeResId(false));
        setContentView(AppResources.layout.activity_manual);
        if (BaseConfig.getInstance().populator != null) BaseConfig.getInstance().populator.setup(this);
    }
}
