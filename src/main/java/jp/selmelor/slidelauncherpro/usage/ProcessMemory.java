/*
 * Reports one process's private dirty memory as text such as 12.3MB, or returns null if the system
 * gives back no entry.
 */
package jp.selmelor.slidelauncherpro.usage;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.math.BigDecimal;

import jp.selmelor.slidelauncherpro.data.App;

public final class ProcessMemory {
    private static final ActivityManager activityManager = (ActivityManager) App.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

    public static String getMemoryText(int processId) {
        int[] processIds = {processId};
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(processIds);
        String memory = null;

        if (memoryInfo.length > 0) {
            int privateDirty = memoryInfo[0].getTotalPrivateDirty();
            // The kB count is divided by 1000 to one decimal place, rounding half down: 12350
            // becomes 12.3MB.
            memory = new BigDecimal(privateDirty).divide(new BigDecimal(1000), 1, BigDecimal.ROUND_HALF_DOWN) + "MB";
        }

        return memory;
    }
}
