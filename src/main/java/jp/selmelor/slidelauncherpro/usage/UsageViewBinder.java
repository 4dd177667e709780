/*
 * Fills a list row's usage views for an app: the underline container, a subtitle with CPU and
 * memory text, and a summary with network totals. UsageTextTask computes the CPU and memory text.
 * The static usageCache, waitingViews and requestCounter ensure that at most one task starts per
 * pid until the cache is cleared, while later rows for that pid wait. Network totals are read
 * directly from TrafficStats on the calling thread.
 */
package jp.selmelor.slidelauncherpro.usage;

import android.net.TrafficStats;
import android.os.Handler;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.SystemInfo;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.drawer.AppRegistry;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.data.ItemViewHolder;

public final class UsageViewBinder {
    protected static final Handler mainHandler = new Handler();

    /**
     * Maps each pid to its usage text. A null value marks a task in progress, which TreeMap
     * permits, and UsageTextTask clears the map once the newest task ends.
     */
    public static final Map<Integer, String> usageCache = new TreeMap<>();
    public static final ArrayList<ItemViewHolder> waitingViews = new ArrayList<>();
    /**
     * Raised once for each started task; only the task whose id equals the current value flushes
     * waitingViews.
     */
    public static int requestCounter = 0;

    public static void bindUsage(ItemViewHolder viewHolder, String className) {
        bindUsageForId(AppRegistry.getProcessUids().get(className), viewHolder, className);
    }

    public static void bindUsageForId(Integer uid, ItemViewHolder viewHolder, final String className) {
        // The container is always recolored, but it is shown only for apps with a uid when the
        // underline option is on; INVISIBLE keeps its space in the row.
        viewHolder.container.setVisibility((uid != null && AppSettings.getSettings().appUnderline) ? View.VISIBLE : View.INVISIBLE);
        viewHolder.container.setBackgroundColor(AppSettings.getSettings().appUnderlineColor);

        if (uid == null || !SystemInfo.hasProcessAccess()) {
            viewHolder.subtitleView.setVisibility(View.GONE);
            viewHolder.summaryView.setVisibility(View.GONE);
            return;
        }

        if (!(AppSettings.getSettings().appCpuUsage || AppSettings.getSettings().appMemoryUsage || AppSettings.getSettings().appNetworkUsage)) {
            viewHolder.subtitleView.setVisibility(View.GONE);
            viewHolder.summaryView.setVisibility(View.GONE);
            return;
        }

        if (AppSettings.getSettings().appCpuUsage || AppSettings.getSettings().appMemoryUsage) {
            viewHolder.subtitleView.setTextColor(AppSettings.getSettings().monitorFontColor);
            viewHolder.subtitleView.setVisibility(View.VISIBLE);

            Integer pid;
            pid = AppRegistry.getProcessPids().get(className);
            if (pid == null) {
                viewHolder.subtitleView.setText(AppSettings.getContext().getString(R.string.txt_not_retrieved));
            } else {
                viewHolder.subtitleView.setText(AppSettings.getContext().getString(R.string.txt_retrieving));
                // position holds the pid, so UsageTextTask can look up this row's cached text when
                // it flushes waitingViews.
                viewHolder.position = pid;

                // Only one task per process; other views wait for the last task to finish
                if (!usageCache.containsKey(pid)) {
                    usageCache.put(pid, null);
                    requestCounter += 1;
                    new UsageTextTask(viewHolder, pid, requestCounter).execute(pid);
                } else {
                    waitingViews.add(viewHolder);
                }
            }
        } else {
            viewHolder.subtitleView.setVisibility(View.INVISIBLE);
        }

        // Network usage also needs one of the two device checks to pass; otherwise the summary
        // stays invisible.
        if (!(DeviceChecks.isFlavorOne() || DeviceChecks.isFlavorTwo()) || !AppSettings.getSettings().appNetworkUsage) {
            viewHolder.summaryView.setVisibility(View.INVISIBLE);
            return;
        }

        viewHolder.summaryView.setTextColor(AppSettings.getSettings().monitorFontColor);
        viewHolder.summaryView.setVisibility(View.VISIBLE);

        long in = TrafficStats.getUidRxBytes(uid);
        long out = TrafficStats.getUidTxBytes(uid);
        BigDecimal outB = new BigDecimal(out);
        // Received and sent byte counts since boot are shown in units of 1,000,000 bytes to one
        // decimal place, rounding half down, so 2350000 bytes shows as 2.3MB.
        String usage = "↓" + new BigDecimal(in).divide(new BigDecimal(1000000), 1, BigDecimal.ROUND_HALF_DOWN) + "MB" + " ↑" + outB.divide(new BigDecimal(1000000), 1, BigDecimal.ROUND_HALF_DOWN) + "MB";

        viewHolder.summaryView.setText("NET:" + usage);
    }
}
