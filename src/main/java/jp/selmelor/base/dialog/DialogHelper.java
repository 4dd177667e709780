/*
 * Builds and shows an AlertDialog from a DialogParams in one call. It keeps the last dialog in a
 * static field, and for system error windows its edit field too; FullScreenDetectionView reads
 * both. createDialog configures the builder, then the window, then shows the dialog. Only after
 * showing does it adjust views the platform creates at that point: the title bar, the message size
 * and the positive button. For edit dialogs, the positive button stays enabled only while text is
 * present, Enter can submit, and focus can force the keyboard.
 */
package jp.selmelor.base.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.selmelor.base.data.DialogParams;

/**
 * ダイアログ機能。
 */
public final class DialogHelper {

    /**
     * Replaced by each createDialog call, even while an earlier dialog is still showing.
     */
    public static AlertDialog dialog;
    public static ProgressDialog progressDialog;
    /**
     * Set only for editable dialogs of type TYPE_SYSTEM_ERROR; FullScreenDetectionView resizes it
     * and clears it when no dialog shows.
     */
    public static EditText editText;

    public static boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    @SuppressLint("NewApi")
    public static AlertDialog createDialog(final DialogParams params) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(params.context);

        if (params.hasTitle())
            builder.setTitle(params.title);

        if (params.contentView != null)
            builder.setView(params.contentView);

        final EditText editor;

        if (params.editable) {
            // The layout from enableEditText must hold an EditText with android.R.id.edit for this
            // cast and the calls below.
            editor = (EditText) params.contentView.findViewById(android.R.id.edit);

            editor.setGravity(Gravity.TOP);

            // コピペ無効化
            if (Build.VERSION.SDK_INT >= 11)
                editor.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                    // Returning false here cancels the selection action mode, so its bar never
                    // opens.
                    @Override
                    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
                        return false;
                    }

                    @Override
                    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
                        return false;
                    }

                    @Override
                    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(final ActionMode mode) {

                    }
                });

            if (params.initialText != null) {
                editor.setText(params.initialText);
                // Puts the cursor after the preset text, so typing appends to it.
                editor.setSelection(params.initialText.length());
            }

            params.editor = editor;

            if (params.showCheckbox) {

                // Unchecked, the editor gets the text class plus the password variation; checked,
                // only the variation bits are set. The listener below switches between the same
                // two values.
                editor.setInputType(params.checkboxChecked ? InputType.TYPE_TEXT_VARIATION_PASSWORD :
                        (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));

                final CheckBox checkBox = (CheckBox) params.contentView.findViewById(android.R.id.checkbox);

                checkBox.setVisibility(View.VISIBLE);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean checked) {
                        params.checkboxChecked = checked;

                        // Changing the input type can move the cursor, so its end offset is saved
                        // and restored.
                        final int savedPosition = params.editor.getSelectionEnd();
                        params.editor.setInputType(checked ? InputType.TYPE_TEXT_VARIATION_PASSWORD :
                                (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                        params.editor.setSelection(savedPosition);
                    }

                });

            }

            if (params.hasWindowType()) {

                // From API level 19, system alert edit dialogs are moved to the top of the screen,
                // overriding any gravity the caller set.
                if (params.windowType == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT && Build.VERSION.SDK_INT >= 19)
                    params.gravity = Gravity.TOP;

                // Only this window type exposes the editor to FullScreenDetectionView.
                if (params.windowType == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR)
                    DialogHelper.editText = editor;

            }

        } else editor = null;

        if (params.hasMessage())
            builder.setMessage(params.message);

        if (params.items != null) {

            // A checkedItem other than -1 selects a single choice list. The last else belongs to
            // this outer test, so -1 gives a plain list.
            if (params.checkedItem != -1)
                if (params.itemListener != null)
                    builder.setSingleChoiceItems(params.items, params.checkedItem, params.itemListener);
                else
                    builder.setSingleChoiceItems(params.items, params.checkedItem, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // With no caller listener, the choice is recorded in params so the
                            // caller can read it after the dialog closes.
                            params.checkedItem = which;
                        }

                    });
            else builder.setItems(params.items, params.itemListener);

        }

        // Uses the same itemListener as the items list.
        if (params.adapter != null)
            builder.setAdapter(params.adapter, params.itemListener);

        if (params.hasPositive)
            builder.setPositiveButton(params.positiveTextRes, params.positiveListener);

        if (params.hasNeutral)
            builder.setNeutralButton(params.neutralTextRes, params.neutralListener);

        if (params.hasNegative)
            builder.setNegativeButton(params.negativeTextRes, params.negativeListener);

        // Stored in the static field at once, so isDialogShowing reflects this dialog as soon as
        // it is shown.
        final AlertDialog dialog = DialogHelper.dialog = builder.create();

        // Window type, dim and gravity are set before show, so the window is added with them.
        if (params.hasWindowType())
            dialog.getWindow().setType(params.windowType);

        if (params.noDim)
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if (params.hasGravity())
            dialog.getWindow().setGravity(params.gravity);

        dialog.setOnDismissListener(params.dismissListener);
        dialog.setOnCancelListener(params.cancelListener);

        dialog.setCancelable(params.cancelable);

        // Shown before the steps below, because the title bar, message view and buttons only exist
        // once the dialog is shown; before that, getButton returns null.
        dialog.show();

        // The custom view is appended to the title container, found by name among the android
        // package ids. The casts below assume that container and the title lay out as LinearLayout
        // children.
        if (params.customView != null) {
            /*
             * title_template: The container for the custom title.
             * alertTitle: The text view to contain the title text.
             */
            ((ViewGroup) dialog.findViewById(params.context.getResources().getIdentifier("title_template", "id", "android"))).addView(params.customView);

            // wrapTitle gives the custom view weight 1 and lets the title wrap its text; otherwise
            // the title gets weight 1 and the custom view keeps its own width.
            if (params.wrapTitle) {
                ((LinearLayout.LayoutParams) params.customView.getLayoutParams()).weight = 1;
                ((LinearLayout.LayoutParams) ((TextView) dialog.findViewById(params.context.getResources().getIdentifier("alertTitle", "id", "android"))).getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else ((LinearLayout.LayoutParams) ((TextView) dialog.findViewById(params.context.getResources().getIdentifier("alertTitle", "id", "android"))).getLayoutParams()).weight = 1;

        }

        // The message view is only looked up after show, so the size is applied this late.
        if (params.hasMessage() && params.messageTextSize != 0)
            ((TextView) dialog.findViewById(android.R.id.message)).setTextSize(params.messageTextSize);

        if (editor != null) {
            // Starts disabled for empty text; for example, a null initialText leaves the button
            // off until the user types.
            dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(editor.getText().length() != 0);

            if (params.enterSubmits)
                editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                        // Handles both an IME Done action, which arrives without a key event, and
                        // a hardware Enter key. Returning false lets the editor's default handling
                        // run too.
                        if (((event == null && actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled())
                            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
                        return false;
                    }
                });

            editor.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(final Editable s) {

                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // Re-evaluated on every edit, so the button tracks emptiness, including text
                    // set later through setText.
                    dialog.getButton(Dialog.BUTTON_POSITIVE).setEnabled(!s.toString().equals(""));
                }
            });

            editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, final boolean hasFocus) {
                    // With showKeyboard false, the window's soft input mode is left as it was.
                    if (hasFocus && params.showKeyboard)
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });

        }

        // Written back so the caller can reach the dialog through params as well as through the
        // return value.
        params.dialog = dialog;

        return dialog;
    }



}
