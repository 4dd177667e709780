/*
 * Application subclass that builds an AppConfig, discarding the reference, right after the base
 * onCreate.
 */
package jp.selmelor.slidelauncherpro.data;

import jp.selmelor.base.data.BaseApp;

public class App extends BaseApp {

	@Override public void onCreate() {

		super.onCreate();

		//noinspection ResultOfObjectAllocationIgnored
		new AppConfig();

	}

}
