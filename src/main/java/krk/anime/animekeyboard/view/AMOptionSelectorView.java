/*
 * Draws a round menu and turns taps on it into click callbacks. The menu is a filled, outlined
 * disc with item icons placed around the centre and an optional labelled centre button. setColors
 * must supply the colours and icon filters before onDraw paints anything. setCenterButton sets the
 * centre button's size ratio, label and listener. onDraw records centerX, centerY and innerRadius,
 * which onTouchEvent then uses to decide whether a press hit the centre, a ring sector or nothing.
 * menuSelected switches every icon filter, fill and text colour between the normal and selected
 * sets.
 */
package krk.anime.animekeyboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AMOptionSelectorView extends View {
    public int backgroundColor;
    public int normalColor;
    public int selectedColor;
    public int normalTextColor;
    public int selectedTextColor;
    public int strokeColor;
    public int centerX;
    public int centerY;
    public List<MenuItem> items;
    public PorterDuffColorFilter normalFilter;
    public PorterDuffColorFilter selectedFilter;
    /**
     * Recomputed in each onDraw from scale; it stays 0 until the first draw and whenever no centre
     * button was set.
     */
    public int innerRadius;
    public boolean hasCenterButton = false;
    public boolean menuSelected = false;
    public RectF centerBounds;
    public String label;
    /**
     * Fraction of half the width, less 2 pixels, used as the centre radius; set by
     * setCenterButton.
     */
    public double scale;
    public OnClickListener centerClickListener;
    public Matrix itemMatrix = new Matrix();
    public long lastTouchTime;
    /**
     * -2 means no target, -1 the centre button, and 0 to 3 a ring sector from sectorIndex.
     */
    public int pressedIndex = -2;
    public Paint paint = new Paint();

    public AMOptionSelectorView(Context context) {
        super(context);
        this.centerBounds = new RectF();
    }

    public AMOptionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.centerBounds = new RectF();
    }

    public AMOptionSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.centerBounds = new RectF();
    }

    public void onDraw(Canvas canvas) {
        // Nothing is drawn until setColors has given both filters and a non-zero background
        // colour.
        if (selectedFilter != null && normalFilter != null && backgroundColor != 0) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.FILL);
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
            // Example: width 200 and scale 0.3 give 0.3 * 99 = 29.7, truncated to 29.
            innerRadius = (int) (scale * ((getWidth() - 2) / 2));
            canvas.drawCircle((float) centerX, (float) centerY, (float) (getHeight() / 2), paint);
            paint.reset();
            paint.setStrokeWidth(2f);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            canvas.drawCircle((float) centerX, (float) centerY, (float) ((getHeight() / 2) - 2), paint);
            if (items != null && items.size() > 0) {
                // The division is done on integers before the cast. Example: 3 items give 120 and
                // 7 give 51 rather than 51.43.
                float angle = (float) (360 / items.size());
                for (int i = 0; i < items.size(); i++) {
                    MenuItem item = items.get(i);
                    paint.reset();
                    paint.setAntiAlias(true);
                    if (menuSelected) {
                        paint.setColorFilter(selectedFilter);
                    } else {
                        paint.setColorFilter(normalFilter);
                    }

                    itemMatrix.reset();
                    // Each icon is first centred to the right of the centre, at sizeRatio of half
                    // the width, then turned clockwise by angle * (i + 1). With four items (90
                    // degrees), item 0 lands below, 1 left, 2 above and 3 right, which matches
                    // sectors 0 to 3 of sectorIndex.
                    itemMatrix.postTranslate((float) (centerX + (getWidth() / 2 * item.sizeRatio) - (double) (item.icon.getWidth() / 2)), (float) (centerY - (item.icon.getHeight() / 2)));
                    itemMatrix.postRotate(angle * (float) (i + 1), (float) centerX, (float) centerY);

                    canvas.drawBitmap(item.icon, itemMatrix, paint);
                }
            }

            if (hasCenterButton) {
                centerBounds.set((float) (centerX - innerRadius), (float) (centerY - innerRadius), (float) (centerX + innerRadius), (float) (centerY + innerRadius));
                paint.reset();
                paint.setAntiAlias(true);

                if (menuSelected) {
                    paint.setColor(selectedColor);
                } else {
                    paint.setColor(normalColor);
                }

                canvas.drawCircle((float) centerX, (float) centerY, (float) innerRadius, paint);
                paint.reset();
                paint.setStrokeWidth(2f);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor);
                canvas.drawCircle((float) centerX, (float) centerY, (float) innerRadius, paint);
                if (!TextUtils.isEmpty(label)) {
                    paint.reset();
                    if (menuSelected) {
                        paint.setColor(selectedTextColor);
                    } else {
                        paint.setColor(normalTextColor);
                    }

                    paint.setTextAlign(Paint.Align.CENTER);
                    // 12sp converted to pixels with the user's font scale.
                    paint.setTextSize(12.0F * this.getResources().getDisplayMetrics().scaledDensity);
                    Paint.FontMetricsInt fontInt = paint.getFontMetricsInt();
                    // Sets the baseline so the text's vertical extent is centred in centerBounds:
                    // the midpoint of the font's top and bottom is moved onto the bounds'
                    // midpoint.
                    canvas.drawText(label, (float) centerX, (float) ((int) ((centerBounds.bottom + centerBounds.top - fontInt.bottom - fontInt.top) / 2F)), paint);
                }
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press time is kept so that only a release within 300 ms counts as a click;
                // longer holds fire nothing.
                lastTouchTime = (new Date()).getTime();
                float x = event.getX();
                float y = event.getY();
                int dis = (int) distance(centerX, centerY, x, y);
                // The press is sorted by distance: inside the centre disc, on the ring within half
                // the width, or outside the menu.
                if (dis <= innerRadius) {
                    pressedIndex = -1;
                } else if (dis <= getWidth() / 2) {
                    pressedIndex = sectorIndex((float) centerX, (float) centerY, x, y);
                } else {
                    pressedIndex = -2;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if ((new Date()).getTime() - lastTouchTime < 300L) {
                    OnClickListener listener = null;
                    if (pressedIndex == -1) {
                        listener = centerClickListener;
                    } else if (items != null && pressedIndex >= 0 && pressedIndex < items.size()) {
                        listener = items.get(pressedIndex).listener;
                    }
                    if (listener != null) {
                        listener.onClick(this);
                    }
                }

                // Reset after every release, whether or not a listener ran.
                pressedIndex = -2;
                invalidate();
        }

        return true;
    }

    public void addItem(MenuItem item) {
        // Null items are ignored, and the list is created on the first add.
        if (item != null) {
            if (items == null) {
                items = new ArrayList();
            }
            items.add(item);
        }
    }

    /**
     * Computes distance between two points.
     */
    public static double distance(float x0, float y0, float x1, float y1) {
        return Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
    }

    /**
     * Finds the sector index of the second point around the first point.
     */
    public static int sectorIndex(float x0, float y0, float x1, float y1) {

        // Splits the plane around (x0, y0) into four 90-degree wedges bounded by the diagonals,
        // with y growing downward: 0 below, 1 left, 2 above, 3 right. Example: centre (100, 100)
        // and touch (150, 60) give slope -0.8, which is not below -1, so the result is 3.
        double coeff = (double) (y1 - y0) / (x1 - x0);

        if (x1 > x0 && y1 < y0) {
            return ((coeff < -1) ? 2 : 3);
        } else if (x1 > x0 && y1 > y0) {
            return ((coeff < 1) ? 3 : 0);
        } else if (x1 < x0 && y1 > y0) {
            return ((coeff < -1) ? 0 : 1);
        } else if (x1 < x0 && y1 < y0) {
            return ((coeff < 1) ? 1 : 2);
        } else if (x1 == x0 && y1 < y0) {
            return 2;
        } else if (x1 == x0 && y1 > y0) {
            return 0;
        } else if (x1 > x0 && y1 == y0) {
            return 3;
        } else {
            return 1;
        }
    }

    public boolean isMenuSelected() {
        return menuSelected;
    }

    public void setColors(int backgroundColor, int strokeColor, int normalFilterColor, int selectedFilterColor, int normalColor, int selectedColor, int normalTextColor, int selectedTextColor) {
        this.backgroundColor = backgroundColor;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.normalTextColor = normalTextColor;
        this.strokeColor = strokeColor;
        this.selectedTextColor = selectedTextColor;
        // SRC_IN keeps each icon's alpha and replaces its colour with the filter colour.
        selectedFilter = new PorterDuffColorFilter(selectedFilterColor, PorterDuff.Mode.SRC_IN);
        normalFilter = new PorterDuffColorFilter(normalFilterColor, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    /**
     * Does not redraw; the new ratio and label take effect at the next onDraw.
     */
    public void setCenterButton(String labelText, double sizeRatio, OnClickListener listener) {
        hasCenterButton = true;
        scale = sizeRatio;
        centerClickListener = listener;
        label = labelText;
    }

    public void setCoreMenuSelect(boolean selected) {
        menuSelected = selected;
        invalidate();
    }

    public static class MenuItem {
        public Bitmap icon;
        public OnClickListener listener;
        public int code;
        /**
         * Distance of the icon's centre from the menu centre, as a fraction of half the view
         * width.
         */
        public double sizeRatio = 0.63D;

        public MenuItem() {
        }
    }
}
