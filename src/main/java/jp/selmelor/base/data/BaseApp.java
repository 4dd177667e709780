/*
 * An Application subclass that records itself in a static field on creation, so code without a
 * context, such as DeviceChecks, can reach it.
 */
package jp.selmelor.base.data;

import android.app.Application;
import android.content.Context;

public abstract class BaseApp extends Application {

    protected static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    public static Context getAppContext() {
        return appContext;
    }

}
