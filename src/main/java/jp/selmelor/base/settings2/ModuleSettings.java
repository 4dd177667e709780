package jp.selmelor.base.settings2;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Base class for the settings shared by the modules (ex. auto_start)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class ModuleSettings {

    /**
     * Auto Start feature on/off
     */
    public boolean autoStart;

    /**
     * Auto Start delay
     */
    public int autoStartDelay;

    /**
     * Theme change on/off
     */
    public boolean themeChange;

    /**
     * Keyboard module on/off
     */
    public boolean moduleKeyboard;

    /**
     * OnOff module on/off
     */
    public boolean moduleOnOff;

    /**
     * Specified apps module on/off
     */
    public boolean moduleSpecifiedApps;

    /**
     * When set, the service announces each reload of the settings (PrefKeys.ACTION_RELOADED)
     */
    public boolean notifyReload;

    public void setAuto_start(boolean enabled) {
        this.autoStart = enabled;
    }

    public void setAuto_start_delay(int delay) {
        this.autoStartDelay = delay;
    }

    public void setTheme_change(boolean enabled) {
        this.themeChange = enabled;
    }

    public void setModule_keyboard(boolean enabled) {
        this.moduleKeyboard = enabled;
    }

    public void setModule_on_off(boolean enabled) {
        this.moduleOnOff = enabled;
    }

    public void setModule_specified_apps(boolean enabled) {
        this.moduleSpecifiedApps = enabled;
    }

}
