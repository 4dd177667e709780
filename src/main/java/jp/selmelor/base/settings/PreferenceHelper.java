/*
 * Keeps a preference screen's summaries and enabled states in step with stored values, working
 * against either a PreferenceActivity or a PreferenceFragment through getPreferenceScreen and
 * findPref. Everything is driven by the PrefKeys.DEPENDENCIES table, whose first element per key
 * is a type code: bindAll applies it once from the constructor, and changeListener reapplies it
 * when a single key changes. After most changes the listener asks the SettingsCallback to reload
 * the service; a change to KEY_ENABLED asks it to restart settings instead, and module-dependent
 * checkboxes are switched back off with an install prompt when neither module package is
 * installed.
 */
package jp.selmelor.base.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.selmelor.base.ResourceIds;
import jp.selmelor.base.component.ThemedDialogPreference;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.Defaults;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.util.ErrorFactory;
import jp.selmelor.base.utils.DebugLog;

public abstract class PreferenceHelper {
    /**
     * Chooses which of fragment and activity serves lookups; exactly one of them is non-null, set
     * by the constructor that was used.
     */
    protected final boolean usesFragment;
    protected final PreferenceFragment fragment;
    protected final PreferenceActivity activity;
    protected final SettingsCallback callback;
    protected final Context context;

    /**
     * Set while the module install dialog is open and cleared only by that dialog's dismiss
     * listener.
     */
    protected boolean dialogShowing = false;

    /**
     * Registered by BasePreferenceFragment in onResume and removed in onPause, so it only reacts
     * while that screen is in front.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // findPref returns null for keys not on this screen; a null pref fails every
            // instanceof test and goes straight to the reload check.
            Preference pref = (Preference) findPref(key);
            if (pref instanceof ListPreference && PrefKeys.DEPENDENCIES.containsKey(key)) {
                ListPreference listPref = (ListPreference) pref;
                // Returns before the reload at the end, so changing the master switch restarts the
                // settings screen and does not also reload the service.
                if (key.equals(PrefKeys.KEY_ENABLED)) {
                    callback.restartSettings();
                    return;
                } else if (PrefKeys.DEPENDENCIES.get(key)[0].equals(1)) {
                    setupListPreference(listPref, PrefKeys.DEPENDENCIES.get(key), listPref.getValue());
                } else {
                    listPref.setSummary(listPref.getEntry().toString());
                }

            } else if (pref instanceof CheckBoxPreference) {
                CheckBoxPreference checkPref = (CheckBoxPreference) pref;
                if (key.equals(PrefKeys.KEY_MODULE_FEATURE) || key.equals(PrefKeys.KEY_MODULE_OPTION) || key.equals(PrefKeys.KEY_MODULE_SETTING)) {
                    // These options need the companion module; offer to install it when neither variant is present
                    boolean moduleInstalled = true;
                    try {
                        // getApplicationInfo throws NameNotFoundException when the package is
                        // absent; the second package is checked only if the first is missing.
                        context.getPackageManager().getApplicationInfo(PrefKeys.MODULE_PACKAGE, 0);
                    } catch (final PackageManager.NameNotFoundException nnfe) {
                        moduleInstalled = false;
                    }
                    if (!moduleInstalled) {
                        try {
                            context.getPackageManager().getApplicationInfo(PrefKeys.MODULE_PACKAGE_AMAZON, 0);
                        } catch (final PackageManager.NameNotFoundException nnfe) {
                            // Reverts the box when neither module package is installed, so the
                            // option cannot stay on without the module.
                            checkPref.setChecked(false);
                            // Stops a second dialog from opening while one is already shown, for
                            // example when another module key changes before the first dialog is
                            // dismissed.
                            if (!dialogShowing) {
                                dialogShowing = true;
                                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(context.getString(ResourceIds.StringResources.dialog_title_check));
                                builder.setMessage(context.getString(DeviceChecks.isFlavorTwo() ? ResourceIds.StringResources.dialog_message_module_install_amazon : ResourceIds.StringResources.dialog_message_module_install));
                                builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((DeviceChecks.isFlavorTwo() ? Defaults.STORE_URI_AMAZON + PrefKeys.MODULE_PACKAGE_AMAZON : Defaults.STORE_URI + PrefKeys.MODULE_PACKAGE)));
                                            // The two flags are distinct bits, so adding them
                                            // gives the same value as OR-ing them.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent);
                                        } catch (Exception e) {
                                            // Any failure to start the store page, such as no
                                            // activity handling the view intent, shows a toast
                                            // instead.
                                            Toast.makeText(context, DeviceChecks.isFlavorTwo() ? ResourceIds.StringResources.toast_store_not_found_amazon : ResourceIds.StringResources.toast_store_not_found, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                                builder.setNegativeButton(context.getString(android.R.string.cancel), null);
                                AlertDialog dialog = builder.create();
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public final void onDismiss(DialogInterface dialog) {
                                        dialogShowing = false;
                                    }
                                });
                                dialog.show();
                            }
                            // Leaves before the reload at the end, so the service is not reloaded
                            // while the module is missing.
                            return;
                        }
                    }
                } else {
                    if (PrefKeys.DEPENDENCIES.containsKey(key)) {
                        // Type 3 inverts the dependency: dependents are enabled while the box is
                        // unchecked.
                        boolean inverted = PrefKeys.DEPENDENCIES.get(key)[0].equals(3);
                        Set<String> handledKeys = new HashSet();
                        for (int i = 1; i < PrefKeys.DEPENDENCIES.get(key).length; i++) {
                            // Example: A (type 2) lists B, and B (type 2) lists C. With A checked,
                            // C follows B's state, C goes into handledKeys, then B is enabled;
                            // with A unchecked this block is skipped, B is disabled and C is left
                            // as it was.
                            if (inverted ? !checkPref.isChecked() : checkPref.isChecked()) {
                                Object[] bidirectionalSet = PrefKeys.DEPENDENCIES.get(PrefKeys.DEPENDENCIES.get(key)[i]);
                                // Only a dependent that is itself a checkbox dependency (type 2 or
                                // 3) passes its own state on to its dependents here.
                                if (bidirectionalSet != null && (bidirectionalSet[0].equals(2) || bidirectionalSet[0].equals(3))) {
                                    CheckBoxPreference otherPref = (CheckBoxPreference) findPref((String) PrefKeys.DEPENDENCIES.get(key)[i]);
                                    boolean otherInverted = bidirectionalSet[0].equals(3);
                                    for (int j = 1; j < bidirectionalSet.length; j++) {
                                        DebugLog.init();
                                        handledKeys.add((String) bidirectionalSet[j]);
                                        ((Preference) findPref((String) bidirectionalSet[j])).setEnabled(otherInverted ? !otherPref.isChecked() : otherPref.isChecked());
                                    }
                                }
                            }
                            // handledKeys persists across the outer loop, so a key already set
                            // from a nested checkbox is not overwritten by this checkbox's state.
                            if (!handledKeys.contains(PrefKeys.DEPENDENCIES.get(key)[i])) {
                                Preference target = (Preference) findPref((String) PrefKeys.DEPENDENCIES.get(key)[i]);
                                if (target != null)
                                    target.setEnabled(inverted ? !checkPref.isChecked() : checkPref.isChecked());
                            }
                        }
                    }
                }

            } else if (pref instanceof EditTextPreference) {
                final EditTextPreference editPref = (EditTextPreference) pref;
                // Shows the entered text as the summary; bindAll does the same on start.
                editPref.setSummary(editPref.getText());
            }
            // Reached for every change except the two early returns, including keys with no
            // preference on this screen; subclasses can override shouldNotify to skip the reload
            // for some keys.
            if (shouldNotify(pref, key))
                callback.reloadService();
        }
    };

    /**
     * bindAll runs inside the constructor, so the preference resource must already be loaded into
     * the parent; an override of bindAll in a subclass runs before that subclass's own fields are
     * initialized.
     */
    public PreferenceHelper(PreferenceActivity parent, SettingsCallback callback) {
        usesFragment = false;
        this.fragment = null;
        this.activity = parent;
        this.callback = callback;
        this.context = parent;
        bindAll();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public PreferenceHelper(PreferenceFragment parent, SettingsCallback callback) {
        usesFragment = true;
        this.fragment = parent;
        this.activity = null;
        this.callback = callback;
        // The fragment must be attached when this runs, since its activity becomes the context for
        // dialogs, resources and package lookups.
        this.context = parent.getActivity();
        bindAll();
    }

    protected final PreferenceScreen getPreferenceScreen() {
        if (usesFragment) return fragment.getPreferenceScreen();
        else return activity.getPreferenceScreen();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    protected final Object findPref(String key) {
        if (usesFragment) return fragment.findPreference(key);
        else return activity.findPreference(key);
    }

    /**
     * pref is a type 1 entry: index 1 holds a map from value to "label" or "label,altLabel", and
     * indexes 2 and up name preferences enabled unless the current value, passed as key, is
     * VALUE_NONE.
     */
    protected final void setupListPreference(ListPreference listPref, Object[] pref, String key) {
        Map<String, String> values = ((Map<String, String>) pref[1]);
        // A current value missing from the map is added with itself as its label; this changes the
        // map held in DEPENDENCIES, so it stays for later calls.
        if (!values.containsKey(key))
            values.put(key, key);

        CharSequence[] entries = new CharSequence[values.size()];
        CharSequence[] entryValues = new CharSequence[values.size()];

        int i = 0;
        // Entries appear in the map's iteration order, with entries and entryValues filled in step
        // by the shared index i.
        for (final Map.Entry<String, String> entry : values.entrySet()) {
            entryValues[i] = entry.getKey();
            String[] value = entry.getValue().split(",");
            // The choice depends on the current value, not on each entry: with map {"a":
            // "Alpha,Alpha on"}, selecting "a" lists "Alpha on", while selecting VALUE_NONE lists
            // "Alpha".
            entries[i] = value.length > 1 && !key.equals(PrefKeys.VALUE_NONE) ? value[1] : value[0];
            i++;
        }
        listPref.setEntries(entries);
        listPref.setEntryValues(entryValues);
        // The summary always uses the first label part, so "a" above shows "Alpha".
        listPref.setSummary(values.get(key).split(",")[0]);

        for (i = 2; i < pref.length; i++) {
            // Each key listed from index 2 on must exist on the screen, since the lookup result is
            // used without a null check.
            getPreferenceScreen().findPreference((String) pref[i]).setEnabled(!key.equals(PrefKeys.VALUE_NONE));
        }
    }

    public void bindAll() {
        // Entry type codes: 0/1 list, 2/3 checkbox dependency (3 inverts), 4 themed dialog, 5 edit text
        for (final Map.Entry<String, Object[]> pref : PrefKeys.DEPENDENCIES.entrySet()) {
            // Unboxes index 0 as an Integer, so every DEPENDENCIES entry must start with one;
            // codes without a case are skipped.
            switch ((Integer) pref.getValue()[0]) {
                case 2:
                case 3:
                    CheckBoxPreference checkPref = (CheckBoxPreference) findPref(pref.getKey());
                    if (checkPref != null) {
                        for (int i = 1; i < pref.getValue().length; i++) {
                            Preference target = (Preference) findPref((String) pref.getValue()[i]);
                            // Only targets that are currently enabled get updated, so a target
                            // already disabled stays disabled here even when the checkbox would
                            // enable it.
                            if (target != null && target.isEnabled())
                                target.setEnabled((pref.getValue()[0].equals(3)) ? !checkPref.isChecked() : checkPref.isChecked());
                        }
                    }
                    break;
                case 1:
                case 0:
                    ListPreference listPref = (ListPreference) findPref(pref.getKey());
                    if (listPref != null) {
                        String key = listPref.getValue();
                        if ((Integer) pref.getValue()[0] == 1) {
                            setupListPreference(listPref, pref.getValue(), key);
                            // Moves to the next table entry; the type 0 summary handling below is
                            // for type 0 only.
                            continue;
                        }
                        // For type 0, index 1 is a string-array resource whose items line up by
                        // position with the entry values; if the value is not found, index is -1
                        // and the raw value is shown instead.
                        int index = listPref.findIndexOfValue(key);
                        if (index >= 0) {
                            key = context.getResources().getStringArray((Integer) pref.getValue()[1])[index];
                        }
                        listPref.setSummary(key);
                    }
                    break;
                case 5:
                    EditTextPreference editPref = (EditTextPreference) findPref(pref.getKey());
                    if (editPref != null) {
                        editPref.setSummary(editPref.getText());
                    }
                    break;
                case 4:
                    ThemedDialogPreference themedPreference = (ThemedDialogPreference) findPref(pref.getKey());
                    if (themedPreference != null) {
                        // Hands the dialog the same callback, so it can reach the settings host.
                        themedPreference.setCallback(callback);
                    }
                    break;
            }
        }

        // Below API 21 the option is stored as false in the default preferences before it is
        // removed from the screen, so no stored true value stays behind once it is hidden.
        if (Build.VERSION.SDK_INT < 21) {
            PreferenceCategory mCategory = (PreferenceCategory) findPref(ErrorFactory.decode(""));
            if (mCategory != null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PrefKeys.KEY_LOLLIPOP_OPTION, false).commit();
                mCategory.removePreference((Preference) findPref(PrefKeys.KEY_LOLLIPOP_OPTION));
            }

            // Nested inside the API 21 check, so it applies only below API 14; the module feature
            // is turned off and removed only when the first category exists.
            if (Build.VERSION.SDK_INT < 14 ) {
                if (mCategory != null) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PrefKeys.KEY_MODULE_FEATURE, false).commit();
                    mCategory.removePreference((Preference) findPref(PrefKeys.KEY_MODULE_FEATURE));
                }

                // The second category is looked up separately and only loses its preference from
                // the screen; nothing is written for it.
                mCategory = (PreferenceCategory) findPref(ErrorFactory.decode(""));
                if (mCategory != null) {
                    mCategory.removePreference((Preference) findPref(PrefKeys.KEY_ICS_OPTION));
                }
            }
        }
    }

    /**
     * Default hook that reloads after every handled change; subclasses may override it.
     */
    public boolean shouldNotify(Preference pref, String key) {
        return true;
    }
}
