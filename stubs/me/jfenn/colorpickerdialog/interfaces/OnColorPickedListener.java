// Stand-in for the unserved library ColorPickerDialog (me.jfenn.colorpickerdialog): told the colour
// the user confirmed.
package me.jfenn.colorpickerdialog.interfaces;

public interface OnColorPickedListener<T> {
    void onColorPicked(T pickerView, int color);
}
