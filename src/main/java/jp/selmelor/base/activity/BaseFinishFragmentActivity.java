/*
 * FragmentActivity version of the finish base. The saved theme is applied on every API level, and
 * on API 11 and later the up arrow is shown when useActionBar is true. A local ACTION_FINISH
 * broadcast or the home button finishes the activity, and the receiver registered in onCreate is
 * removed in onDestroy.
 */
package jp.selmelor.base.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.settings.PrefLoader;
import jp.selmelor.base.util2.ThemeUtils;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public abstract class BaseFinishFragmentActivity extends FragmentActivity {
	protected boolean useActionBar = true;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTheme(ThemeUtils.getThemeResId(PrefLoader.readFlag(this)));
		if(android.os.Build.VERSION.SDK_INT >= 11 && useActionBar)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, finishFilter);
	}

	/**
	 * The filter and receiver are protected so subclasses can reuse them. A replacement receiver
	 * must be assigned before onCreate so that onDestroy unregisters the same object that was
	 * registered.
	 */
	protected final IntentFilter finishFilter = new IntentFilter(PrefKeys.ACTION_FINISH);

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
	}

	protected BroadcastReceiver finishReceiver = new BroadcastReceiver(){

		@Override
		public final void onReceive(Context context, Intent intent) {
			finish();
		}
		
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(android.os.Build.VERSION.SDK_INT < 11 || item.getItemId() != android.R.id.home)
			return super.onOptionsItemSelected(item);
		finish();
		return true;
	}
}
