// Stand-in for the unserved library QuadFlask colorpicker (com.flask.colorpicker): builds an AlertDialog holding the
// colour wheel, a lightness slider and, with showColorEdit, a hex field for the colour.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private final AlertDialog.Builder builder;
    private final ColorPickerView picker;
    private final EditText colorEdit;
    private boolean showColorEdit;
    private int initialColor = Color.WHITE;
    private OnColorSelectedListener listener;

    private ColorPickerDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        picker = new ColorPickerView(context);
        colorEdit = new EditText(context);
        colorEdit.setSingleLine();
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    /**
     * The wheel type is ignored here; in the library it chooses how the wheel is drawn.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        return this;
    }

    /**
     * The density is ignored here; in the library it sets how many rings of colour dots the wheel
     * has.
     */
    public ColorPickerDialogBuilder density(int density) {
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener onClick) {
        builder.setPositiveButton(text, (dialog, which) -> onClick.onClick(dialog, picker.getSelectedColor(),
                new Integer[]{picker.getSelectedColor()}));
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClick) {
        builder.setNegativeButton(text, onClick);
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean show) {
        showColorEdit = show;
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        colorEdit.setTextColor(color);
        return this;
    }

    public AlertDialog build() {
        Context context = builder.getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(pad, pad, pad, 0);
        picker.setColor(initialColor);
        column.addView(picker);
        SeekBar lightness = new SeekBar(context);
        lightness.setMax(100);
        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        lightness.setProgress((int) (hsv[2] * 100));
        lightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) picker.setLightness(progress / 100f);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        column.addView(lightness);
        picker.setOnColorSelectedListener(color -> {
            if (showColorEdit) colorEdit.setText(String.format("#%08X", color));
            if (listener != null) listener.onColorSelected(color);
        });
        if (showColorEdit) {
            colorEdit.setText(String.format("#%08X", initialColor));
            colorEdit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    try {
                        int color = Color.parseColor(s.toString());
                        if (color != picker.getSelectedColor()) picker.setColor(color);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            });
            column.addView(colorEdit);
        }
        builder.setView(column);
        return builder.create();
    }
}
