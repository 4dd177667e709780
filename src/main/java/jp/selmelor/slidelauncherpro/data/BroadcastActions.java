package jp.selmelor.slidelauncherpro.data;

import jp.selmelor.base.data.PrefKeys;

public final class BroadcastActions {

	/** Sent locally before PermissionActivity starts; open BaseFinish activities close on it. */
	public static final String PERMISSION_REQUEST = PrefKeys.ACTION_FINISH;

}
