// Stand-in for the unserved library ChipCloud (com.adroitandroid.chipcloud): a FlowLayout of
// rounded text chips built by Configure; tapping a chip selects it (one at a time: the app's SINGLE
// mode) and tells the ChipListener.
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Chips are TextViews added in label order, and a tap calls toggle with the index the chip had
 * when it was added. At most one chip is selected at a time. The listener hears the old chip's
 * deselection before the new chip's selection, and tapping the selected chip deselects it.
 */
public class ChipCloud extends FlowLayout {

    public enum Mode { SINGLE }

    private ChipListener chipListener;
    private boolean allCaps;
    private int textSize;
    private int chipHeight;
    private int strokeWidth;
    private Typeface typeface;
    private int selectedColor = 0xFF4CAF50;
    private int selectedFontColor = Color.WHITE;
    private int deselectedColor = 0xFFE0E0E0;
    private int deselectedFontColor = 0xFF333333;

    public ChipCloud(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChips(String[] labels) {
        for (String label : labels) addChip(label);
    }

    public void addChip(String label) {
        final TextView chip = new TextView(getContext());
        final int index = getChildCount();
        chip.setText(label);
        chip.setAllCaps(allCaps);
        chip.setGravity(android.view.Gravity.CENTER);
        if (textSize > 0) chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (typeface != null) chip.setTypeface(typeface);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        chip.setPadding(pad, 0, pad, 0);
        chip.setMinHeight(chipHeight > 0 ? chipHeight : pad * 3);
        paint(chip, false);
        chip.setOnClickListener(v -> toggle(index));
        addView(chip, new LayoutParams(LayoutParams.WRAP_CONTENT, chipHeight > 0 ? chipHeight : LayoutParams.WRAP_CONTENT));
    }

    private void toggle(int index) {
        TextView chip = (TextView) getChildAt(index);
        boolean select = !chip.isSelected();
        if (select) {
            for (int i = 0; i < getChildCount(); i++) {
                if (i != index && getChildAt(i).isSelected()) {
                    paint((TextView) getChildAt(i), false);
                    if (chipListener != null) chipListener.chipDeselected(i);
                }
            }
        }
        paint(chip, select);
        if (chipListener != null) {
            if (select) chipListener.chipSelected(index);
            else chipListener.chipDeselected(index);
        }
    }

    private void paint(TextView chip, boolean selected) {
        chip.setSelected(selected);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(100f);
        shape.setColor(selected ? selectedColor : deselectedColor);
        if (strokeWidth > 0) shape.setStroke(strokeWidth, selectedColor);
        chip.setBackground(shape);
        chip.setTextColor(selected ? selectedFontColor : deselectedFontColor);
    }

    public static class Configure {
        private ChipCloud chipCloud;
        private String[] labels;
        private Boolean allCaps;
        private FlowLayout.Gravity gravity;
        private int strokeWidth = -1;
        private int textSize = -1;
        private int chipHeight = -1;
        private Typeface typeface;
        private ChipListener chipListener;

        public Configure chipCloud(ChipCloud chipCloud) {
            this.chipCloud = chipCloud;
            return this;
        }

        public Configure labels(String[] labels) {
            this.labels = labels;
            return this;
        }

        /**
         * The mode argument is ignored in this stub, so every cloud acts as single-select, unlike
         * the library, where Configure.mode sets how chips are selected.
         */
        public Configure mode(Mode mode) {
            return this;
        }

        public Configure allCaps(boolean allCaps) {
            this.allCaps = allCaps;
            return this;
        }

        public Configure gravity(FlowLayout.Gravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Configure strokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public Configure textSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Configure chipHeight(int chipHeight) {
            this.chipHeight = chipHeight;
            return this;
        }

        public Configure typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Configure chipListener(ChipListener chipListener) {
            this.chipListener = chipListener;
            return this;
        }

        public void build() {
            ChipCloud cloud = chipCloud;
            cloud.removeAllViews();
            if (allCaps != null) cloud.allCaps = allCaps;
            if (gravity != null) cloud.setGravity(gravity);
            if (strokeWidth >= 0) cloud.strokeWidth = strokeWidth;
            if (textSize > 0) cloud.textSize = textSize;
            if (chipHeight > 0) cloud.chipHeight = chipHeight;
            if (typeface != null) cloud.typeface = typeface;
            if (chipListener != null) cloud.chipListener = chipListener;
            if (labels != null) cloud.addChips(labels);
        }
    }
}
