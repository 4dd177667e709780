/*
 * Launcher service variant that, on the second flavor, checks an in-app purchase through the
 * Amazon IAP PurchaseManager. On create it clears the purchased flag and requests purchase updates
 * for the configured SKU. onResult then looks for a receipt of that SKU with no cancel date.
 * Without one, it switches the launcher to widget mode and turns off the CPU and network usage
 * settings; with one, it sets the purchased flag.
 */
package jp.selmelor.slidelauncherpro;

import android.annotation.SuppressLint;

import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.HashSet;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.library.amazon.PurchaseManager;
import jp.selmelor.slidelauncherpro.data.AppConfig;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.service.LauncherService;

@SuppressLint("Registered")
public class SlideLauncherService extends LauncherService implements PurchaseManager.UpdatesCallback {

	protected PurchaseManager purchaseHelper;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
        if (DeviceChecks.isFlavorTwo()) {
        	
        	// Reset before the query so no earlier true value survives while the result is
        	// pending.
        	AppSettings.setMonitorPurchased(false);

        	purchaseHelper = new PurchaseManager(this);
            
            purchaseHelper.requestProducts(new HashSet<String>() {{
            	add(AppConfig.decodedKey);
            }}, this);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        if (purchaseHelper != null) {
        	purchaseHelper = null;
        }
	}

	@Override
	public final void onResult(boolean result, PurchaseUpdatesResponse purchaseUpdatesResponse) {
		// The helper is dropped after one result.
		if (purchaseHelper != null) purchaseHelper = null;


		boolean premium = false;
		if (result) {
			for (Receipt r : purchaseUpdatesResponse.getReceipts()) {
				// A receipt counts only for the configured SKU and only while its cancel date is
				// null.
				if (r.getSku().equals(AppConfig.decodedKey) && r.getCancelDate() == null) {
					premium = true;
					break;
				}
			}
		}


		if (!premium) {
    		// The widget-mode switch runs on the settings handler; launcher is checked when the
    		// task runs because it may be null by then.
    		AppSettings.getHandler().post(new Runnable() {
    			@Override
    			public final void run() {
    				if (launcher != null) launcher.setWidgetMode(true);
    			}
    		});
			AppSettings.getSettings().setApp_cpu_usage(false);
			AppSettings.getSettings().setApp_network_usage(false);
		} else AppSettings.setMonitorPurchased(true);
	}
}
