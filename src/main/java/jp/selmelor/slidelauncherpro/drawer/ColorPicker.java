/*
 * Drives a color editing view. Four seek bars give red, green, blue and alpha, and their labels
 * and a ViewColor preview follow every change. A checkbox decides whether a color is set at all.
 * The constructor wires the listeners, loads the start color into the bars and refreshes the
 * preview. getColor reads the bars back as ARGB, or returns 0 when unchecked, and a start color of
 * 0 opens unchecked, so 0 means no color in both directions.
 */
package jp.selmelor.slidelauncherpro.drawer;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.selmelor.base.component.ViewColor;
import jp.selmelor.base.util.ErrorFactory;
import jp.selmelor.slidelauncherpro.R;
import jp.selmelor.slidelauncherpro.data.AppSettings;

public final class ColorPicker implements SeekBar.OnSeekBarChangeListener {

    /**
     * Prefixes shown before the red, green and blue values in the labels.
     */
    private static final String redPrefix = ErrorFactory.decode("");
    private static final String greenPrefix = ErrorFactory.decode("");
    private static final String bluePrefix = ErrorFactory.decode("");

    private CheckBox toggleCheckBox;

    private SeekBar redSeekBar;
    private SeekBar greenSeekBar;
    private SeekBar blueSeekBar;
    private SeekBar alphaSeekBar;

    private TextView redText;
    private TextView greenText;
    private TextView blueText;
    private TextView alphaText;

    private ViewColor colorView;

    public ColorPicker(final View view, int colorBg) {

        toggleCheckBox = (CheckBox) view.findViewById(android.R.id.checkbox);
        // Shows or hides groupColorSettingLayout with the checkbox. It is registered before
        // setChecked below, so a non-zero start color also reveals the group.
        toggleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                view.findViewById(R.id.groupColorSettingLayout).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // No color set yet: start from a translucent black and leave the checkbox unchecked
        if (colorBg == 0) {
            // 0x96000000 has alpha 150 and zero RGB, so the bars start at 0, 0, 0 and 150. The
            // checkbox keeps its layout state and the listener does not run.
            colorBg = 0x96000000;
        } else {
            toggleCheckBox.setChecked(true);
        }


        redSeekBar = (SeekBar) view.findViewById(R.id.SeekBarRed);
        // Listeners are set before the setProgress calls, so each call runs updatePreview; the
        // text views and preview must be found before those calls.
        redSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar = (SeekBar) view.findViewById(R.id.SeekBarGreen);
        greenSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar = (SeekBar) view.findViewById(R.id.SeekBarBlue);
        blueSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar = (SeekBar) view.findViewById(R.id.SeekBarTransmittance);
        alphaSeekBar.setOnSeekBarChangeListener(this);

        redText = (TextView) view.findViewById(R.id.RedTextView);
        greenText = (TextView) view.findViewById(R.id.GreenTextView);
        blueText = (TextView) view.findViewById(R.id.BlueTextView);
        alphaText = (TextView) view.findViewById(R.id.AlphaTextView);

        colorView = (ViewColor) view.findViewById(R.id.ColorView);
        colorView = (ViewColor) view.findViewById(R.id.ColorView);
        // Color.red, green, blue and alpha split colorBg into bytes, e.g. 0x96000000 gives 0, 0, 0
        // and 150.
        redSeekBar.setProgress(Color.red(colorBg));
        greenSeekBar.setProgress(Color.green(colorBg));
        blueSeekBar.setProgress(Color.blue(colorBg));
        alphaSeekBar.setProgress(Color.alpha(colorBg));

        // setProgress does not notify when the value is unchanged, so this call makes sure the
        // preview and labels show the start color.
        updatePreview();
    }

    /**
     * Unchecked returns 0 whatever the bars show. Checked with all four bars at 0 also returns 0,
     * which the constructor then treats as no color.
     */
    public final int getColor() {
        if (toggleCheckBox.isChecked()) {
            return Color.argb(alphaSeekBar.getProgress(), redSeekBar.getProgress(),
                    greenSeekBar.getProgress(), blueSeekBar.getProgress());
        } else {
            return 0;
        }
    }

    /**
     * Rebuilds the preview color and all four labels from the bars. The alpha label text comes
     * from a string resource, read through AppSettings.getContext().
     */
    private void updatePreview() {
        colorView.setColor(Color.argb(alphaSeekBar.getProgress(), redSeekBar.getProgress(),
                greenSeekBar.getProgress(), blueSeekBar.getProgress()));

        redText.setText(redPrefix + redSeekBar.getProgress());
        greenText.setText(greenPrefix + greenSeekBar.getProgress());
        blueText.setText(bluePrefix + blueSeekBar.getProgress());
        alphaText.setText(AppSettings.getContext().getString(R.string.dialog_text_alpha_value) + alphaSeekBar.getProgress());

        colorView.invalidate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
