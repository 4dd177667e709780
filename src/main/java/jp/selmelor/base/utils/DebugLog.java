/*
 * Logging hooks: log turns a null entry into the text "null" but keeps it only in its local
 * variable, and init has an empty body.
 */
package jp.selmelor.base.utils;

import java.util.ArrayList;
import java.util.List;

public final class DebugLog {
    private static List<String> entries = new ArrayList<String>();

    public static void log(String entry) {
        if (entry == null) {
            entry = "null";
        }
        entry = entry.toString();
    }

    public static void init() {

    }
}
