/*
 * Dialog click listener that looks at the given checkbox when any dialog button is pressed and, if
 * it is ticked, records the preference to stop showing the transaction-too-large notice.
 */
package jp.selmelor.slidelauncherpro.drawer;

import android.content.DialogInterface;
import android.widget.CheckBox;

import jp.selmelor.slidelauncherpro.settings.AppPreferences;

final class NotShowTransactionListener implements DialogInterface.OnClickListener {
        final CheckBox checkBox;

        NotShowTransactionListener(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        public final void onClick(DialogInterface dialog, int which) {

            if (checkBox.isChecked())
                AppPreferences.setNotShowTransactionTooLarge();

        }
    }
