package jp.selmelor.library.runtime;

import android.content.Context;
import android.preference.PreferenceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import jp.selmelor.base.ResourceIds;
import jp.selmelor.base.data.AppState;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.settings2.ModuleSettings;
import jp.selmelor.slide.data.BaseConfig;

public final class LibraryRuntime {

    /**
     * Builds a new settings bean of the app's settings class from the default preferences and
     * hands it to AppState. Each preference goes to the setter named after its key (key
     * "auto_start" to setAuto_start); keys without a setter are ignored.
     */
    public static void reload(final Context context) {
        // The screen's xml defaults fill the preferences that were never set
        PreferenceManager.setDefaultValues(context, DeviceChecks.isFlavorOne()
                ? ResourceIds.PreferenceResources.propreferences : ResourceIds.PreferenceResources.preferences, false);
        try {
            final ModuleSettings settings = (ModuleSettings) BaseConfig.getInstance().settingsClass.newInstance();
            final Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(context).getAll();
            for (final Method setter : settings.getClass().getMethods()) {
                if (!setter.getName().startsWith("set") || setter.getName().length() < 4 || setter.getParameterTypes().length != 1)
                    continue;
                final String key = Character.toLowerCase(setter.getName().charAt(3)) + setter.getName().substring(4);
                final Object value = prefs.get(key);
                if (value == null)
                    continue;
                try {
                    setter.invoke(settings, convert(value, setter.getParameterTypes()[0]));
                } catch (IllegalArgumentException | InvocationTargetException e) {
                    // a value that does not fit the setter leaves the default
                }
            }
            AppState.setSettings(settings);
        } catch (ReflectiveOperationException e) {
            e.toString();
        }
    }

    /**
     * Turns a stored value into the setter's type, reading Strings as numbers or booleans as
     * needed.
     */
    private static Object convert(final Object value, final Class<?> type) {
        if (type == String.class)
            return String.valueOf(value);
        final String text = String.valueOf(value);
        if (type == boolean.class || type == Boolean.class)
            return value instanceof Boolean ? value : Boolean.valueOf(text);
        if (type == int.class || type == Integer.class)
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text.trim());
        if (type == float.class || type == Float.class)
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(text.trim());
        return value;
    }

}
