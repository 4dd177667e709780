/*
 * Walks the numeric directories of /proc and reads each process's command line and real uid. It
 * keeps only processes that look like apps: uid at least 10000, a non-empty name with a dot, and
 * no leading slash. Each kept process becomes a ProcessInfo holding its name cut at the first
 * colon, its uid and its pid. Unreadable or vanished entries are skipped, and an unlistable /proc
 * gives an empty list.
 */
package jp.selmelor.base.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.selmelor.base.util2.FileUtils;

/**
 * Lists the running app processes by reading /proc, for the releases where
 * ActivityManager.getRunningAppProcesses only returns the caller's own processes.
 */
public final class ProcessList {

    /** First uid given to installed apps (android.os.Process.FIRST_APPLICATION_UID). */
    private static final int FIRST_APPLICATION_UID = 10000;

    public static final class ProcessInfo {
        /** The package name: the process name without any ":suffix". */
        public String name;
        public int uid;
        public int pid;
    }

    public static List<ProcessInfo> getRunningProcesses() {
        List<ProcessInfo> processes = new ArrayList<ProcessInfo>();
        // listFiles returns null when /proc cannot be read, and the empty list is returned then.
        File[] files = new File("/proc").listFiles();
        if (files == null) return processes;
        for (File file : files) {
            if (!file.isDirectory()) continue;
            int pid;
            try {
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException e) {
                continue;
            }
            String cmdline = readFirstLine(new File(file, "cmdline"));
            if (cmdline == null) continue;
            // cmdline holds the arguments separated by NUL, so the first one is the process name;
            // for example, "a.b:remote\0--x" gives "a.b:remote".
            int end = cmdline.indexOf('\0');
            if (end != -1) cmdline = cmdline.substring(0, end);
            int uid = readUid(new File(file, "status"));
            // Only app processes, named after their package.
            if (uid < FIRST_APPLICATION_UID || cmdline.length() == 0 || cmdline.startsWith("/") || cmdline.indexOf('.') == -1)
                continue;
            // A service process such as "a.b:remote" is reported under its package "a.b".
            int colon = cmdline.indexOf(':');
            ProcessInfo info = new ProcessInfo();
            info.name = colon == -1 ? cmdline : cmdline.substring(0, colon);
            info.uid = uid;
            info.pid = pid;
            processes.add(info);
        }
        return processes;
    }

    /**
     * Returns the real uid, which is the first of the values on the Uid: line. It returns -1 when
     * the file cannot be read or parsed, and the caller's uid check then drops that process.
     */
    private static int readUid(File status) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(status));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    // "Uid:\treal\teffective\tsaved\tfs"
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.toString();
        } finally {
            FileUtils.close(reader);
        }
        return -1;
    }

    /**
     * Returns null when the file cannot be opened, for example when the process exited after /proc
     * was listed.
     */
    private static String readFirstLine(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            FileUtils.close(reader);
        }
    }

}
