// Stand-in for the unserved library ColorPickerDialog (me.jfenn.colorpickerdialog): a DialogFragment
// with a row of preset swatches, red/green/blue (and alpha when enabled) sliders and a preview; OK
// hands the colour to the listener.
package me.jfenn.colorpickerdialog.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

/**
 * Shows a single page of ARGB sliders under a preset row, whereas the library shows several picker
 * views, such as RGB and HSV, in tabs.
 */
public class ColorPickerDialog extends DialogFragment {
    private int color = Color.BLACK;
    private boolean alphaEnabled = true;
    private int[] presets = new int[0];
    private OnColorPickedListener<ColorPickerDialog> listener;
    private View preview;
    private final SeekBar[] bars = new SeekBar[4];

    public ColorPickerDialog withColor(int color) {
        this.color = color;
        return this;
    }

    public ColorPickerDialog withAlphaEnabled(boolean enabled) {
        this.alphaEnabled = enabled;
        return this;
    }

    public ColorPickerDialog withPresets(int... presets) {
        this.presets = presets;
        return this;
    }

    public ColorPickerDialog withListener(OnColorPickedListener<ColorPickerDialog> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        column.addView(preview, new LinearLayout.LayoutParams(-1, pad * 3));
        if (presets.length > 0) {
            LinearLayout row = new LinearLayout(context);
            for (final int preset : presets) {
                View swatch = new View(context);
                swatch.setBackground(circle(preset));
                swatch.setOnClickListener(v -> setColor(preset));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pad * 2, pad * 2);
                lp.setMargins(pad / 4, pad / 2, pad / 4, pad / 2);
                row.addView(swatch, lp);
            }
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            scroll.addView(row);
            column.addView(scroll);
        }
        String[] names = {"A", "R", "G", "B"};
        for (int i = 0; i < 4; i++) {
            LinearLayout line = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText(names[i]);
            line.addView(label, new LinearLayout.LayoutParams(pad * 2, -2));
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) readBars();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            line.addView(bars[i], new LinearLayout.LayoutParams(0, -2, 1));
            if (i > 0 || alphaEnabled) column.addView(line);
        }
        setColor(alphaEnabled ? color : (color | 0xFF000000));
        return new AlertDialog.Builder(context)
                .setView(column)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) listener.onColorPicked(this, color);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void setColor(int value) {
        color = alphaEnabled ? value : (value | 0xFF000000);
        bars[0].setProgress(Color.alpha(color));
        bars[1].setProgress(Color.red(color));
        bars[2].setProgress(Color.green(color));
        bars[3].setProgress(Color.blue(color));
        preview.setBackgroundColor(color);
    }

    private void readBars() {
        color = Color.argb(alphaEnabled ? bars[0].getProgress() : 255, bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
        preview.setBackgroundColor(color);
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        shape.setStroke(2, Color.GRAY);
        return shape;
    }
}
