/*
 * Builds the CPU and memory text for one process off the main thread and writes it into a list
 * row. doInBackground returns a cached text or composes a new one, and onPostExecute shows it and
 * stores it in UsageViewBinder.usageCache. The task that holds the newest request id also updates
 * the rows queued in UsageViewBinder.waitingViews, then empties both shared collections so the
 * next binding starts fresh.
 */
package jp.selmelor.slidelauncherpro.usage;

import android.os.AsyncTask;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.drawer.AppRegistry;
import jp.selmelor.slidelauncherpro.data.AppSettings;
import jp.selmelor.slidelauncherpro.data.ItemViewHolder;

public final class UsageTextTask extends AsyncTask<Integer, String, String> {
    /**
     * The pid whose text this task produces, which is also the key the result is cached under.
     */
    private final int key;
    private final int requestId;
    private final ItemViewHolder viewHolder;

    public UsageTextTask(ItemViewHolder viewHolder,
                         int key, int requestId) {
        this.viewHolder = viewHolder;
        this.key = key;
        this.requestId = requestId;
    }

    @Override
    protected final String doInBackground(Integer... params) {
        return buildUsageText(params);
    }

    @Override
    protected final void onPostExecute(String result) {
        // A null result means the memory lookup failed, and it is shown as the not-retrieved
        // string.
        if (result != null) {
            viewHolder.subtitleView.setText(result);
            UsageViewBinder.usageCache.put(key, result);
        } else {
            viewHolder.subtitleView.setText(AppSettings.getContext().getString(R.string.txt_not_retrieved));
        }

        // The most recent request also fills in the views that waited on an already running one
        if (requestId == UsageViewBinder.requestCounter) {
            for (ItemViewHolder viewHolder : UsageViewBinder.waitingViews) {
                String cachedText = UsageViewBinder.usageCache.get(viewHolder.position);

                if (cachedText != null) {
                    viewHolder.subtitleView.setText(cachedText);
                } else {
                    viewHolder.subtitleView.setText(AppSettings.getContext().getString(R.string.txt_not_retrieved));
                }
            }
            UsageViewBinder.waitingViews.clear();
            UsageViewBinder.usageCache.clear();
        }
    }

    private static String buildUsageText(Integer... params) {
        int pid = params[0];

        // The null placeholder that UsageViewBinder stores for a pending pid reads as a miss here,
        // so the task still computes the text.
        String cached = UsageViewBinder.usageCache.get(pid);
        if (cached != null) {
            return cached;
        }

        String mem = "";
        if (AppSettings.getSettings().appMemoryUsage) {
            mem = ProcessMemory.getMemoryText(pid);
            if (mem != null) {
                mem = "MEM:" + mem;
            } else {
                return null;
            }
        }

        String cpu = "";
        if ((DeviceChecks.isFlavorOne() || DeviceChecks.isFlavorTwo()) && AppSettings.getSettings().appCpuUsage) {
            if (CpuUsageMonitor.isRunning()) {
                // While the monitor runs but has not yet filled its table, this waits up to ten
                // times 100 ms, about one second, for the first sample.
                for (int i = 0; i < 10; i++) {
                    if (AppRegistry.getCpuUsages().size() == 0) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.toString();
                        }
                    } else {
                        break;
                    }
                }
            }
            String num = AppRegistry.getCpuUsages().get(pid);
            if (num == null) {
                num = "0";
            }
            // With both parts on, the result reads like CPU:12% MEM:3.4MB; the space is added only
            // when a memory part follows.
            cpu = "CPU:" + num + "%" + (mem.equals("") ? "" : " ");
        }
        return cpu + mem;
    }
}
