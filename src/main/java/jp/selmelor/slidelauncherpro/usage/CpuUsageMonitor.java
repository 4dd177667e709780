/*
 * Keeps a per-process CPU table current while monitoring is on. start() schedules a task that runs
 * top every second and rewrites AppRegistry's pid-to-percent map, stop() clears that map and ends
 * the timer, and isRunning() reports whether a timer exists. The timer field doubles as the on/off
 * state, so repeated start() calls do nothing until stop() is called. UsageTextTask reads the same
 * map from its own worker thread.
 */
package jp.selmelor.slidelauncherpro.usage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import jp.selmelor.slidelauncherpro.drawer.AppRegistry;

/**
 * Samples top once a second on a Timer thread. It stores pid → CPU percent strings in
 * AppRegistry.getCpuUsages().
 */
public final class CpuUsageMonitor {
    private static Timer timer;
    /**
     * True until the first process line of a block is seen. That line clears the old table, so
     * each block of output replaces the previous readings, and any blank or non-process line
     * re-arms the flag.
     */
    private static boolean firstSample = true;

    public static void start() {
        if (timer != null) {
            return;
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public final void run() {
                Process p;
                try {
                    // Asks top for one report of at most ten processes; the task itself first runs
                    // with no delay and then repeats every 1000 ms.
                    p = Runtime.getRuntime().exec("top -m 10 -d 1 -n 1");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String str;

                    // Lines starting with a PID carry that process's CPU share; any other line ends a block
                    while ((str = reader.readLine()) != null) {
                        if (!str.equals("")) {
                            String[] s = str.trim().split(" +");
                            if (NumberPatterns.isInteger(s[0])) {
                                if (firstSample) {
                                    firstSample = false;
                                    AppRegistry.getCpuUsages().clear();
                                }
                                // Takes the first token that contains a percent sign, so 12% gives
                                // 12; a line without one records 0.
                                String cpu = "0";
                                for (String num : s) {
                                    if (num.indexOf("%") != -1) {
                                        cpu = num.replaceAll("%", "");
                                        break;
                                    }
                                }
                                // Non-integer text falls back to 0 and values over 100 are capped,
                                // so 150 becomes 100; a number too large for an int throws, and
                                // that line is skipped.
                                try {
                                    if (!NumberPatterns.isInteger(cpu)) {
                                        cpu = "0";
                                    } else if (Integer.parseInt(cpu) > 100) {
                                        cpu = "100";
                                    }
                                    AppRegistry.getCpuUsages().put(Integer.parseInt(s[0]), cpu);
                                } catch (Exception e) {
                                }
                            } else {
                                firstSample = true;
                            }
                        } else {
                            firstSample = true;
                        }
                    }
                    reader.close();

                    p.waitFor();
                    p.destroy();
                } catch (IOException e) {
                    e.toString();
                } catch (InterruptedException e) {
                    e.toString();
                }
            }
        }, 0, 1000);
    }

    public static boolean isRunning() {
        return timer != null;
    }

    public static void stop() {
        if (timer != null) {
            AppRegistry.getCpuUsages().clear();
            timer.cancel();
            timer = null;
        }
    }
}
