/*
 * Stores a colour as an int in the default SharedPreferences under the preference key and edits it
 * with three seek bars, one per channel. The preference row's indicator shows the saved colour.
 * The dialog loads the saved channels into the bars, and every bar change redraws the ViewColor
 * preview and the three value labels. The positive button saves the bars as an opaque colour. The
 * neutral button saves the default read from the preference XML. Other buttons leave the saved
 * colour alone.
 */
package jp.selmelor.base.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.selmelor.base.R;
import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.settings.XmlResourceFinder;
import jp.selmelor.base.util.ErrorFactory;

/**
 * RGBカラーのダイアログ。
 * シークバーで色をRGB指定するダイアログ形式のプリファレンスを実装します。
 */
public class RgbDialogPreference extends DialogPreference
        implements SeekBar.OnSeekBarChangeListener {

    /**
     * プリファレンス。
     */
    private static SharedPreferences prefs;

    /**
     * 赤サブタイトル。
     */
    private static final String redLabel = ErrorFactory.decode("");

    /**
     * 緑サブタイトル。
     */
    private static final String greenLabel = ErrorFactory.decode("");

    /**
     * 青サブタイトル。
     */
    private static final String blueLabel = ErrorFactory.decode("");

    /**
     * 赤シークバー。
     */
    private SeekBar redSeekBar;

    /**
     * 緑シークバー。
     */
    private SeekBar greenSeekBar;

    /**
     * 青シークバー。
     */
    private SeekBar blueSeekBar;

    /**
     * 色プレビュー。
     */
    private ViewColor colorView;

    /**
     * 各色の値を表示するテキスト。
     */
    private TextView redText, greenText, blueText;

    /**
     * 色プレビューのインジケータ。
     */
    private View indicatorView;

    /**
     * デフォルトカラー。
     */
    private int defaultColor = 0;

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     * @param attrs 属性セット
     */
    public RgbDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // prefs is static, so all instances share it, and each construction reassigns it to the
        // default preferences of the given context.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        setDialogLayoutResource(R.layout.base_pref_rgbdlg);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        indicatorView = view.findViewById(R.id.indicator);
        indicatorView.setBackgroundColor(getSavedColor());
    }

    /**
     * The neutral button gets this preference as its listener, so pressing it reaches onClick as
     * BUTTON_NEUTRAL.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // デフォルトボタンをダイアログに作る
        builder.setNeutralButton(R.string.dialog_button_default, this);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        redSeekBar    = (SeekBar ) view.findViewById(R.id.SeekBarRed);
        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar  = (SeekBar ) view.findViewById(R.id.SeekBarGreen);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar   = (SeekBar ) view.findViewById(R.id.SeekBarBlue);
        blueSeekBar.setOnSeekBarChangeListener(this);
        redText       = (TextView) view.findViewById(R.id.RedTextView);
        greenText     = (TextView) view.findViewById(R.id.GreenTextView);
        blueText      = (TextView) view.findViewById(R.id.BlueTextView);
        colorView     = (ViewColor) view.findViewById(R.id.ColorView);
        // Every view is found before the bars are set, because setProgress can trigger
        // onProgressChanged, and updatePreview reads colorView and all three labels.
        redSeekBar.setProgress(Color.red(getSavedColor()));
        greenSeekBar.setProgress(Color.green(getSavedColor()));
        blueSeekBar.setProgress(Color.blue(getSavedColor()));
        redText.setText(redLabel + Color.red(getSavedColor()));
        greenText.setText(greenLabel + Color.green(getSavedColor()));
        blueText.setText(blueLabel + Color.blue(getSavedColor()));
        updatePreview();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Color.rgb always sets alpha to 255; for example, bars at 255, 128 and 0 save
            // 0xFFFF8000.
            saveColor(Color.rgb(redSeekBar.getProgress(),
                    greenSeekBar.getProgress(),
                    blueSeekBar.getProgress()));
            indicatorView.setBackgroundColor(getSavedColor());
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            // The default is this preference's attribute value in the XML chosen by
            // DeviceChecks.isFlavorOne(). When none is found, nothing is saved and the indicator
            // keeps its colour.
            String result = XmlResourceFinder
                    .findAttributeValue(getContext(),
                            RgbDialogPreference.class.getName(), getKey(),
                            DeviceChecks.isFlavorOne()
                                    ? R.xml.propreferences
                                    : R.xml.preferences);
            if (result == null) {
                return;
            }
            // parseInt accepts only a plain decimal integer; any other text throws
            // NumberFormatException.
            saveColor(Integer.parseInt(result));
            indicatorView.setBackgroundColor(getSavedColor());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        updatePreview();
    }

    /**
     * Required by the listener interface; only onProgressChanged reacts to the bars.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // When the attribute holds no value, the default is Color.WHITE.
        return a.getInt(index, Color.WHITE);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        // When restoring, the stored value is kept and defaultColor becomes 0, which getSavedColor
        // uses only while the key holds no value. Otherwise the given default is saved at once and
        // also kept as the fallback.
        int color = restoreValue ? 0 : (Integer) defaultValue;
        if (!restoreValue) {
            saveColor(color);
        }
        defaultColor = color;
    }

    /**
     * 指定した色を保存します。
     *
     * @param color 保存する色
     */
    private void saveColor(int color) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getKey(), color);
        // commit applies the write before returning, so the indicator update that follows reads
        // the new colour.
        editor.commit();
    }

    /**
     * 保存されている色を取得します。
     *
     * @return 保存されている色（未保存ならデフォルトの色）
     */
    private int getSavedColor() {
        return prefs.getInt(getKey(), defaultColor);
    }

    /**
     * 選択した色のプレビューを更新します。
     */
    private void updatePreview() {
        colorView.setColor(Color.rgb(redSeekBar.getProgress(),
                greenSeekBar.getProgress(), blueSeekBar.getProgress()));
        redText.setText(redLabel + redSeekBar.getProgress());
        greenText.setText(greenLabel + greenSeekBar.getProgress());
        blueText.setText(blueLabel + blueSeekBar.getProgress());
        // invalidate makes the preview redraw with the colour just set.
        colorView.invalidate();
    }

}
