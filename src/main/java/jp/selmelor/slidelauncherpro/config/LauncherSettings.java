/*
 * Holds the launcher's display, list and usage-monitor options as public fields, each written by a
 * setter whose name is the underscore form of the option. Every setter but one copies its argument
 * straight into its field; setExclusion_apps instead turns a JSON string into a set of strings.
 * UsageViewBinder and UsageTextTask read the usage-monitor flags and colors through
 * AppSettings.getSettings() to decide which usage lines to show and how to color them.
 */
package jp.selmelor.slidelauncherpro.config;

import java.util.HashSet;

import jp.selmelor.slide.preference.model.SlideConfig;

public class LauncherSettings extends SlideConfig {
    public int fontColor;
    public int appIconSize;
    public int appFontSize;

    public boolean listStackBottom;
    public boolean listScrollTop;
    public boolean listGroupAutoClose;
    public boolean listGroupSelectAllAutoClose;
    public boolean listGroupSelectAutoClose;
    public boolean listGroupStateSave;
    public boolean listRecentAll;
    public boolean listGroupSync;
    /**
     * Stays null until setExclusion_apps runs, and its contents come only from the deserialized
     * JSON.
     */
    public HashSet<String> exclusionApps;

    /**
     * UsageViewBinder shows the underline container only when this is true and the app has a known
     * uid, and it applies appUnderlineColor as the background in either case.
     */
    public boolean appUnderline;
    public int appUnderlineColor;
    /**
     * Any one of the three usage flags keeps the usage views in play: CPU and memory feed the
     * subtitle line, and network feeds the summary line.
     */
    public boolean appCpuUsage;
    public boolean appMemoryUsage;
    public boolean appNetworkUsage;
    public int monitorFontColor;

    public boolean killPrevention;

    public void setFont_color(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setApp_icon_size(int appIconSize) {
        this.appIconSize = appIconSize;
    }

    public void setApp_font_size(int appFontSize) {
        this.appFontSize = appFontSize;
    }

    public void setList_stack_bottom(boolean listStackBottom) {
        this.listStackBottom = listStackBottom;
    }

    public void setList_scroll_top(boolean listScrollTop) {
        this.listScrollTop = listScrollTop;
    }

    public void setList_group_auto_close(boolean listGroupAutoClose) {
        this.listGroupAutoClose = listGroupAutoClose;
    }

    public void setList_group_select_all_auto_close(boolean listGroupSelectAllAutoClose) {
        this.listGroupSelectAllAutoClose = listGroupSelectAllAutoClose;
    }

    public void setList_group_select_auto_close(boolean listGroupSelectAutoClose) {
        this.listGroupSelectAutoClose = listGroupSelectAutoClose;
    }

    public void setList_group_state_save(boolean listGroupStateSave) {
        this.listGroupStateSave = listGroupStateSave;
    }

    public void setList_recent_all(boolean listRecentAll) {
        this.listRecentAll = listRecentAll;
    }

    public void setList_group_sync(boolean listGroupSync) {
        this.listGroupSync = listGroupSync;
    }

    /**
     * Takes JSON rather than a set; the result of Serializer.deserialize is cast to
     * HashSet<String> and replaces the whole previous set.
     */
    public void setExclusion_apps(String json) {
        this.exclusionApps = (HashSet<String>) jp.selmelor.library.util.Serializer.deserialize(json, HashSet.class);
    }

    public void setApp_underline(boolean appUnderline) {
        this.appUnderline = appUnderline;
    }

    public void setApp_underline_color(int appUnderlineColor) {
        this.appUnderlineColor = appUnderlineColor;
    }

    public void setApp_cpu_usage(boolean appCpuUsage) {
        this.appCpuUsage = appCpuUsage;
    }

    public void setApp_memory_usage(boolean appMemoryUsage) {
        this.appMemoryUsage = appMemoryUsage;
    }

    public void setApp_network_usage(boolean appNetworkUsage) {
        this.appNetworkUsage = appNetworkUsage;
    }

    public void setMonitor_font_color(int monitorFontColor) {
        this.monitorFontColor = monitorFontColor;
    }

    public void setKill_prevention(boolean killPrevention) {
        this.killPrevention = killPrevention;
    }
}
