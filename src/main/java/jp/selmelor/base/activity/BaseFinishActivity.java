/*
 * Base activity that closes itself when a local ACTION_FINISH broadcast arrives or when the
 * action-bar home button is pressed. On API 11 and later, when useActionBar is true, onCreate
 * applies the saved theme and shows the up arrow. It then registers the finish receiver, and
 * onDestroy unregisters it, so the two calls must stay paired.
 */
package jp.selmelor.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.settings.PrefLoader;
import jp.selmelor.base.util2.ThemeUtils;

public abstract class BaseFinishActivity extends Activity{
    /**
     * Read only in onCreate, so a subclass must set it to false before then to skip the theme and
     * the up arrow.
     */
    protected boolean useActionBar = true;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(android.os.Build.VERSION.SDK_INT >= 11 && useActionBar)
        {
            setTheme(ThemeUtils.getThemeResId(PrefLoader.readFlag(this)));
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(finishReceiver, new IntentFilter(PrefKeys.ACTION_FINISH));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver(){
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Before API 11 there is no action bar, so every item goes to the default handling; on
        // later levels only the home item finishes the activity.
        if(android.os.Build.VERSION.SDK_INT < 11 || item.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(item);
        finish();
        return true;
    }
}
