/*
 * A mutable set of options describing one dialog. A caller fills its public fields or uses the
 * helpers, then passes it to DialogHelper.createDialog. That method reads the options and writes
 * back the created dialog, the editor and the checkbox state. Zero, null or false mark most
 * options as unused. The context is fixed at construction; below API level 11 every constructor
 * wraps it in the black platform theme, so lookups and inflation through the helpers use that
 * theme.
 */
package jp.selmelor.base.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import jp.selmelor.base.ResourceIds;
import jp.selmelor.base.listener.DialogCallback;

public final class DialogParams {

    public final Context context;

    /**
     * Added to the title bar after the dialog is shown, not to its body.
     */
    public View customView = null;
    /**
     * When true, the custom title view takes the spare width and the title text wraps its content;
     * otherwise the title text takes the spare width.
     */
    public boolean wrapTitle = false;
    /**
     * @see {@link android.app.AlertDialog.Builder#setTitle(CharSequence)}
     */
    public String title = null;
    /**
     * @see {@link android.app.AlertDialog.Builder#setMessage(CharSequence)}
     */
    public String message = null;

    /**
     * Placed in the editor with the cursor at its end. Null leaves the editor empty, which keeps
     * the positive button disabled.
     */
    public String initialText = null;
    /**
     * Filled in by createDialog with the edit field found in contentView.
     */
    public EditText editor = null;
    public boolean editable = false;
    /**
     * When true, the soft keyboard is forced visible once the editor gains focus.
     */
    public boolean showKeyboard = true;
    /**
     * When true, Done or Enter clicks the positive button if that button is enabled.
     */
    public boolean enterSubmits = true;
    /**
     * Shows the checkbox in the edit layout, which switches the editor's input type;
     * checkboxChecked holds its state and is updated on every toggle.
     */
    public boolean showCheckbox = false;
    public boolean checkboxChecked = false;

    /**
     * The dialog body. It must contain android.R.id.edit when editable is true, and also
     * android.R.id.checkbox when showCheckbox is true.
     */
    public View contentView = null;

    private int reserved = 0;

    public ListAdapter adapter = null;

    /**
     * @see {@link android.app.AlertDialog.Builder#setItems(CharSequence[], OnClickListener)}
     * @see {@link android.app.AlertDialog.Builder#setSingleChoiceItems(CharSequence[], int, android.content.DialogInterface.OnClickListener)}
     */
    public CharSequence[] items = null;

    /**
     * @see {@link android.app.AlertDialog.Builder#setSingleChoiceItems(CharSequence[], int, android.content.DialogInterface.OnClickListener)}
     */
    public int checkedItem = -1;

    /**
     * Shared by plain items, single choice items and the adapter. For single choice with no
     * listener, the chosen index is stored in checkedItem instead.
     */
    public DialogInterface.OnClickListener itemListener = null;

    public int positiveTextRes = android.R.string.ok;
    /**
     * 肯定
     * @see {@link android.app.AlertDialog.Builder#setPositiveButton(int, OnClickListener)}
     */
    public DialogInterface.OnClickListener positiveListener = null;
    /**
     * createDialog adds each button only when its has flag is true; setPositiveButton and
     * setNegativeButton set that flag.
     */
    public boolean hasPositive = false;

    public int negativeTextRes = android.R.string.cancel;
    /**
     * 否定
     * @see {@link android.app.AlertDialog.Builder#setNegativeButton(int, OnClickListener)}
     */
    public DialogInterface.OnClickListener negativeListener = null;
    public boolean hasNegative = false;

    public int neutralTextRes = android.R.string.no;
    /**
     * 中立
     * @see {@link android.app.AlertDialog.Builder#setNeutralButton(int, OnClickListener)}
     */
    public boolean hasNeutral = false;
    public DialogInterface.OnClickListener neutralListener = null;

    /**
     * 破棄
     * @see {@link android.app.Dialog#setOnDismissListener(OnDismissListener)}
     */
    public DialogInterface.OnDismissListener dismissListener = null;

    /**
     * キャンセル
     * @see {@link android.app.Dialog#setOnCancelListener(OnCancelListener)}
     */
    public DialogInterface.OnCancelListener cancelListener = null;

    /**
     * @see {@link android.view.WindowManager.LayoutParams#type}
     */
    public int windowType = 0;
    public int extraFlags = 0;
    /**
     * Dimの無効化
     * @see {@link android.view.Window#clearFlags(int)}
     */
    public boolean noDim = false;

    /**
     * @see {@link android.app.Dialog#setCancelable(boolean)}
     */
    public boolean cancelable = true;

    /**
     * @see {@link android.view.Window#setGravity(int)}
     */
    public int gravity = 0;

    /**
     * Zero keeps the platform text size; any other value goes to TextView.setTextSize, which reads
     * it as scaled pixels.
     */
    public int messageTextSize = 0;

    /**
     * @see {@link jp.selmelor.base.listener.DialogCallback}
     */
    public DialogCallback callback = null;

    /**
     * The delay and message handed to callback, e.g. to give up waiting after timeout ms.
     */
    public long timeout = 0;
    public int timeoutMessage = 0;

    /**
     * @see {@link android.app.ProgressDialog#setProgressStyle(int)}
     */
    public int progressStyle = ProgressDialog.STYLE_SPINNER;

    public int animationRes = 0;

    public int themeRes = 0;

    /**
     * Set by createDialog to the dialog it built and showed.
     */
    public AlertDialog dialog = null;

    private boolean reservedFlag = false;

    // 以下はヘルパー関数

    public DialogParams() {
        // Takes AppState's context, so AppState.initialize must have run first.
        context = Build.VERSION.SDK_INT < 11 ? new ContextThemeWrapper(AppState.getAppContext(), android.R.style.Theme_Black) : AppState.getAppContext();
    }

    public DialogParams(final Context context) {
        this.context = Build.VERSION.SDK_INT < 11 ? new ContextThemeWrapper(context, android.R.style.Theme_Black) : context;
    }

    public DialogParams(final Context context, final int themeRes) {
        // From API level 11 the given theme wraps the context; below that, the black theme is used
        // and themeRes is ignored.
        this.context = Build.VERSION.SDK_INT < 11 ? new ContextThemeWrapper(context, android.R.style.Theme_Black) : new ContextThemeWrapper(context, themeRes);
    }

    public final void setTitle(final int resId) {
        // Resolved at once through this object's themed context.
        this.title = context.getString(resId);
    }

    public final boolean hasTitle() {
        return title != null;
    }

    public final void setMessage(final int resId) {
        this.message = context.getString(resId);
    }

    public final void setMessageFormat(final int resId, final String formatArgs) {
        this.message = context.getString(resId, formatArgs);
    }

    public final boolean hasMessage() {
        return message != null;
    }

    /**
     * Turns on the edit field and inflates the base edit layout as contentView, replacing any
     * content view set before.
     */
    public final void enableEditText(final String initialText) {
        editable = true;
        this.initialText = initialText;
        setCustomView(ResourceIds.layout.base_dialog_edit);
    }

    public final void setCustomView(final int resId) {
        // Inflated without a parent, so the root's layout attributes are not applied here.
        contentView = LayoutInflater.from(context).inflate(resId, null);
    }

    public final void setPositiveButton(final DialogInterface.OnClickListener listener) {
        hasPositive = true;
        this.positiveListener = listener;
    }

    public final void setNegativeButton(final DialogInterface.OnClickListener listener) {
        hasNegative = true;
        this.negativeListener = listener;
    }

    public final boolean hasWindowType() {
        // Zero means no window type is set and the platform default stays.
        return windowType != 0;
    }

    public final boolean hasGravity() {
        // Zero is Gravity.NO_GRAVITY and keeps the window's default gravity.
        return gravity != 0;
    }

}
