/*
 * Radio group that draws its child buttons as joined segments of one rounded control. Colours,
 * stroke width and corner radius come from resources and, when inflated from a layout, from its
 * styled attributes. updateChildren() restyles every child: the first and last segments get the
 * full radius on their outer corners, and all inner corners get a near-zero one. Neighbouring
 * segments overlap by one stroke width through a negative margin, so their borders merge into a
 * single line. Every child must be a Button, and both segment drawables must inflate to
 * GradientDrawable, because styleButton casts to those types.
 */
package com.cyrirex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import krk.anime.animekeyboard.AppResources;
import krk.anime.animekeyboard.R;

public class AMSegmentedGroup extends RadioGroup {

    /**
     * Stays in effect only when the group is built without attributes.
     */
    public int textColor = Color.WHITE;
    /**
     * Fills checked segments, outlines every segment and colours the text of unchecked, unpressed
     * segments.
     */
    public int tintColor;
    public Float cornerRadius;
    /**
     * Border width in pixels, truncated from the dimension. It is also the amount by which
     * neighbouring segments overlap.
     */
    public int strokeWidth;
    /**
     * Built only after cornerRadius has its final value. The radius is copied into the helper's
     * arrays once, so a later change to cornerRadius does not reach the drawn corners.
     */
    public SegmentCornerRadii cornerHelper;


    public Resources resources;

    public AMSegmentedGroup(Context context) {
        super(context);

        resources = getResources();
        tintColor = resources.getColor(R.color.segmented_group_tint);
        strokeWidth = (int) resources.getDimension(R.dimen.segmented_group_stroke_width);

        cornerRadius = getResources().getDimension(R.dimen.segmented_group_corner_radius);
        cornerHelper = new SegmentCornerRadii(cornerRadius);

    }

    /**
     * Loads the resource defaults first, lets the layout attributes override them, and only then
     * creates cornerHelper, so a radius given in the layout is the one baked into the corner
     * arrays.
     */
    public AMSegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();
        tintColor = resources.getColor(R.color.segmented_group_tint);
        strokeWidth = (int) resources.getDimension(R.dimen.segmented_group_stroke_width);

        cornerRadius = getResources().getDimension(R.dimen.segmented_group_corner_radius);

        loadAttributes(attrs);

        cornerHelper = new SegmentCornerRadii(cornerRadius);
    }

    @SuppressLint("ResourceType")
    public final void loadAttributes(AttributeSet attrs) {
        // Indexes 0 to 3 address the SegmentedGroup styleable array as assigned below: 0 stroke
        // width, 1 text colour, 2 corner radius and 3 tint colour. Each one falls back to the
        // resource default when absent, and recycle() in finally returns the array even if a read
        // throws.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, AppResources.ThemeStyleable.SegmentedGroup, 0, 0);

        try {
            strokeWidth = (int) typedArray.getDimension(0, getResources().getDimension(R.dimen.segmented_group_stroke_width));
            cornerRadius = typedArray.getDimension(2, getResources().getDimension(R.dimen.segmented_group_corner_radius));
            tintColor = typedArray.getColor(3, getResources().getColor(R.color.segmented_group_tint));
            textColor = typedArray.getColor(1, getResources().getColor(android.R.color.white));
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Both setters restyle only the children that exist now. Buttons added later keep their
     * default look until updateChildren() runs again.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        updateChildren();
    }

    public void setColors(int tintColor, int textColor) {
        this.tintColor = tintColor;
        this.textColor = textColor;
        updateChildren();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        updateChildren();
    }

    public void updateChildren() {
        // Every child is styled, but only children before the last get a negative margin. The last
        // segment therefore keeps its full border on the group's outer edge.
        int childCount = super.getChildCount();
        for (int i = 0; i < childCount; i++) {

            View v = getChildAt(i);
            styleButton(v);

            // the last child keeps its original layout params
            if (i == childCount - 1) {
                break;
            }

            // The fresh params copy only width, height and weight, so any other margins set on the
            // child are replaced.
            RadioGroup.LayoutParams params =
                    (RadioGroup.LayoutParams) v.getLayoutParams();

            RadioGroup.LayoutParams newParams =
                    new RadioGroup.LayoutParams(params.width, params.height, params.weight);
            if (getOrientation() == HORIZONTAL) {
                // Pulls the next segment back by one stroke width so the two borders overlap; with
                // a 2px stroke, for example, the right margin becomes -2px.
                newParams.setMargins(0, 0, -strokeWidth, 0);
            } else {
                newParams.setMargins(0, 0, 0, -strokeWidth);
            }

            v.setLayoutParams(newParams);
        }
    }

    /**
     * Text colours resolve in the listed order and the first match wins: a pressed button is gray
     * whether checked or not, an unchecked one shows tintColor and a checked one shows textColor.
     */
    public final void styleButton(View v) {

        int leftNormal = cornerHelper.getLeftDrawableRes();
        int rightNormal = cornerHelper.getRightDrawableRes();

        int checked = android.R.attr.state_checked;
        int pressed = android.R.attr.state_pressed;

        int[][] states = new int[][]{
                new int[]{pressed},
                new int[]{-pressed, -checked},
                new int[]{-pressed, checked}
        };
        int[] colors = new int[]{
                Color.GRAY,
                tintColor,
                textColor
        };


        Button button = (Button) v;
        ColorStateList colorStateList = new ColorStateList(states, colors);
        button.setTextColor(colorStateList);



        // mutate() gives this button its own drawable state, so the colours and radii set next do
        // not change other views that load the same resources.
        Drawable left = resources.getDrawable(leftNormal).mutate();
        Drawable right = resources.getDrawable(rightNormal).mutate();

        ((GradientDrawable) left).setColor(tintColor);
        ((GradientDrawable) left).setStroke(strokeWidth, tintColor);

        ((GradientDrawable) right).setStroke(strokeWidth, tintColor);

        ((GradientDrawable) left).setCornerRadii(cornerHelper.getCornerRadii(v));
        ((GradientDrawable) right).setCornerRadii(cornerHelper.getCornerRadii(v));

        // The checked state shows the tint-filled left drawable and the unchecked state shows the
        // outlined right drawable; both use the radii for this child's position.
        StateListDrawable stateListDrawable = new StateListDrawable();

        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, right);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, left);

        v.setBackground(stateListDrawable);

    }

    /**
     * Each array holds x and y radii for the top-left, top-right, bottom-right and bottom-left
     * corners, the layout GradientDrawable.setCornerRadii takes.
     */
    public class SegmentCornerRadii {
        /* Precalculate cornerRadius arrays */
        public final float innerRadius;
        public float outerRadius;

        public final float[] firstChildHorizontalRadii;
        public final float[] lastChildHorizontalRadii;
        public final float[] middleRadii;

        public final float[] firstChildVerticalRadii;
        public final float[] lastChildVerticalRadii;

        public final float[] soloRadii;
        public final int leftDrawableRes = R.drawable.segmented_group_left;
        public final int rightDrawableRes = R.drawable.segmented_group_right;

        public float[] currentRadii;
        public int childIndex = -1;
        public int childCount = -1;

        /**
         * The arrays are filled once here from innerRadius and outerRadius; assigning outerRadius
         * later does not rebuild them.
         */
        public SegmentCornerRadii(float radius) {
            // 0.1dp in px
            innerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.1f, getResources().getDisplayMetrics());
            this.outerRadius = radius;

            firstChildHorizontalRadii = new float[]{
                    outerRadius, outerRadius,
                    innerRadius, innerRadius,
                    innerRadius, innerRadius,
                    outerRadius, outerRadius
            };

            lastChildHorizontalRadii = new float[]{
                    innerRadius, innerRadius,
                    outerRadius, outerRadius,
                    outerRadius, outerRadius,
                    innerRadius, innerRadius
            };

            middleRadii = new float[]{
                    innerRadius, innerRadius,
                    innerRadius, innerRadius,
                    innerRadius, innerRadius,
                    innerRadius, innerRadius
            };

            soloRadii = new float[]{
                    outerRadius, outerRadius,
                    outerRadius, outerRadius,
                    outerRadius, outerRadius,
                    outerRadius, outerRadius
            };

            // In a vertical group the first segment rounds both top corners and the last segment
            // both bottom corners. With an 8px radius the first array is {8,8,8,8,i,i,i,i}, where
            // i is innerRadius.
            firstChildVerticalRadii = new float[]{
                    outerRadius, outerRadius, outerRadius, outerRadius,
                    innerRadius, innerRadius, innerRadius, innerRadius
            };

            lastChildVerticalRadii = new float[]{
                    innerRadius, innerRadius, innerRadius, innerRadius,
                    outerRadius, outerRadius, outerRadius, outerRadius
            };
        }

        public final int indexOfChild(View v) {
            return AMSegmentedGroup.this.indexOfChild(v);
        }

        public int getLeftDrawableRes() {
            return leftDrawableRes;
        }

        public int getRightDrawableRes() {
            return rightDrawableRes;
        }

        /**
         * Returns the cached currentRadii array itself after updateRadii has selected it for this
         * child's position.
         */
        public float[] getCornerRadii(View v) {
            updateRadii(childCount(), indexOfChild(v));

            return currentRadii;
        }

        public final int childCount() {
            return getChildCount();
        }

        /**
         * Skips the selection when the child count and index match the previous call, so styling
         * the same child again reuses the array already chosen.
         */
        public final void updateRadii(int childCount, int childIndex) {
            if (this.childCount == childCount && this.childIndex == childIndex) {
                return;
            }

            this.childCount = childCount;
            this.childIndex = childIndex;

            // sets corner radius
            if (childCount == 1) {
                currentRadii = soloRadii;
            } else if (childIndex == 0) {
                // first element
                currentRadii = getOrientation() == HORIZONTAL ? firstChildHorizontalRadii : firstChildVerticalRadii;
            } else if (childIndex == childCount - 1) {
                // last element
                currentRadii = getOrientation() == HORIZONTAL ? lastChildHorizontalRadii : lastChildVerticalRadii;
            } else {
                currentRadii = middleRadii;
            }
        }
    }
}
