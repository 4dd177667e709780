/*
 * Re-exports the generated resource ids that base code needs as constants grouped in nested
 * classes: strings for dialogs and toasts, the two preference screens, and one dialog layout. Each
 * field only copies the matching R id.
 */
package jp.selmelor.base;

/**
 * The ids of the app's resources that base code uses.
 */
public final class ResourceIds {

    public static final class StringResources {
        public static final int dialog_title_check = R.string.dialog_title_check;
        public static final int dialog_title_select_backupfile = R.string.dialog_title_select_backupfile;
        public static final int dialog_message_module_install = R.string.dialog_message_module_install;
        public static final int dialog_message_module_install_amazon = R.string.dialog_message_module_install_amazon;
        public static final int toast_store_not_found = R.string.toast_store_not_found;
        public static final int toast_store_not_found_amazon = R.string.toast_store_not_found_amazon;
        public static final int toast_install_filemanager = R.string.toast_install_filemanager;
        public static final int toast_backup_error = R.string.toast_backup_error;
        public static final int toast_backup_save = R.string.toast_backup_save;
        public static final int toast_completed = R.string.toast_completed;
        public static final int toast_import_error = R.string.toast_import_error;
        public static final int toast_restore_error_file = R.string.toast_restore_error_file;
    }

    /**
     * LibraryRuntime.reload fills preference defaults from propreferences for flavor one and from
     * preferences otherwise.
     */
    public static final class PreferenceResources {
        public static final int preferences = R.xml.preferences;
        public static final int propreferences = R.xml.propreferences;
    }

    /**
     * The class name is lower-case, so callers write ResourceIds.layout.base_dialog_edit.
     */
    public static final class layout {
        public static final int base_dialog_edit = R.layout.base_dialog_edit;
    }

}
