/*
 * Draws an intro screen built in code: a shadow background, centred demo text, a manual button at
 * the bottom, and arrow images at the left and right edges. Every size is a fraction of the window
 * height in portrait or the window width in landscape. A local broadcast whose action is this
 * class's name closes it. On destroy it records the intro as shown and broadcasts the
 * SlideServicePreferenceActivity class name.
 */
package jp.selmelor.slide.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import jp.selmelor.base.screen.ScreenMetrics;
import jp.selmelor.base.settings.AppPrefs;
import jp.selmelor.slide.AppResources;

@SuppressLint("Registered")
public class SwipeImageActivity extends Activity {
	/**
	 * Any local broadcast matching the filter registered in onCreate closes the screen, so other
	 * components can dismiss it without holding a reference.
	 */
	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
			finish();
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LocalBroadcastManager.getInstance returns one process-wide instance, so the unregister
		// call in onDestroy reaches this same registration.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver
			, new IntentFilter(SwipeImageActivity.class.getName()));
		Point size = ScreenMetrics.getWindowSize(this);
		// Example: a 1080x1920 portrait window gives availableSize 1920, which the sizes below
		// use.
		int availableSize = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
			? size.y : size.x;
		// Each arrow box is a quarter of availableSize wide and twice that tall; with 1920 that is
		// 480 by 960 px.
		LayoutParams leftPrams = new LayoutParams((int) (availableSize * 0.25f),
			(int) (availableSize * 0.25f * 2.0f));
		LayoutParams rightPrams = new LayoutParams((int) (availableSize * 0.25f),
			(int) (availableSize * 0.25f * 2.0f));

		// The int cast truncates: the right margin is 2% of 1920, which is 38 px, and the left
		// margin below is 3%, which is 57 px.
		rightPrams.rightMargin = (int) (availableSize * 0.02f);
		rightPrams.addRule(RelativeLayout.CENTER_VERTICAL);
		rightPrams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		leftPrams.leftMargin = (int) (availableSize * 0.03f);
		leftPrams.addRule(RelativeLayout.CENTER_VERTICAL);
		leftPrams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		RelativeLayout parent = new RelativeLayout(this);
		parent.setBackgroundColor(getResources().getColor(AppResources.color.shadow));
		setContentView(parent);
		
        TextView text = new TextView(this);
		text.setText(getString(AppResources.string.txt_demo));
		text.setTextColor(Color.WHITE);
		text.setTextSize(25f);
		text.setLayoutParams(new LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT));
		text.setGravity(Gravity.CENTER);
		// A bottom padding of 30% (576 px for 1920) lifts the centred text above the middle, clear
		// of the button.
		text.setPadding(0, 0, 0, (int) (availableSize * 0.30f));
		parent.addView(text);
		
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The 5% bottom margin keeps the button 96 px above the edge when availableSize is 1920.
		buttonParams.setMargins(0, 0, 0, (int) (availableSize * 0.05f));
		Button manualButton = new Button(this);
		manualButton.setText(getString(AppResources.string.txt_view_manual));
		manualButton.setTextSize(25f);
		manualButton.setLayoutParams(buttonParams);
		// An alpha of 200 out of 255 makes the button background slightly see-through over the
		// shadow.
		manualButton.getBackground().setAlpha(200);
		manualButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SwipeImageActivity.this, ManualActivity.class);
				startActivity(intent);
				// Finishing after the manual opens keeps Back from returning to the intro;
				// onDestroy then marks the intro as shown.
				finish();
			}
		});
		parent.addView(manualButton);
		
		ImageView rightArrow = new ImageView(this);
		rightArrow.setLayoutParams(rightPrams);
		rightArrow.setImageResource(AppResources.drawable.ic_swipe_left);
		rightArrow.setScaleType(ScaleType.FIT_END);
		// 0.24 times 0.9 is 0.216 of availableSize, in pixels: 414 px for 1920. This top padding
		// pushes each arrow down inside its 960 px box, and FIT_END or FIT_START then aligns the
		// image within the remaining space.
		int paddingDp = (int) (availableSize * 0.24f * 0.9);
		rightArrow.setPadding(0, paddingDp, 0, 0);
		parent.addView(rightArrow);
		
		ImageView leftArrow = new ImageView(this);
		leftArrow.setLayoutParams(leftPrams);
		leftArrow.setImageResource(AppResources.drawable.ic_swipe_right);
		leftArrow.setScaleType(ScaleType.FIT_START);
		leftArrow.setPadding(0, paddingDp, 0, 0);
		parent.addView(leftArrow);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onDestroy runs however the screen closes (button, broadcast or Back), so the intro is
		// recorded as shown in every one of those cases.
		AppPrefs.markIntroShown();
		LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(this);
		broadcast.unregisterReceiver(finishReceiver);
		// Any receiver registered on the SlideServicePreferenceActivity class name is told the
		// intro has closed.
		broadcast.sendBroadcast(new Intent(SlideServicePreferenceActivity.class.getName()));
	}
}
