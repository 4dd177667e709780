package jp.selmelor.slide.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import jp.selmelor.base.activity.BaseFinishActivity;
import jp.selmelor.base.util2.ThemeUtils;
import jp.selmelor.slide.AppResources;
import jp.selmelor.slide.config.AppFlags;

@SuppressLint("Registered")
public class ManualActivity extends BaseFinishActivity {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeResId(false));
        setContentView(AppResources.layout.activity_manual);
        if (AppFlags.manualSetup != null) AppFlags.manualSetup.setup(this);
    }
}
