// Stand-in for the unserved library QuadFlask colorpicker (com.flask.colorpicker): told each colour the user touches.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
