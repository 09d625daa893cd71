// Stand-in for the unserved library FeatureCoverFlow (com.martinappl.components.ui.containers): a
// horizontal scrolling row of the adapter's views, each cover-sized and overlapping as the spacing
// says; the cover nearest the centre is scaled up and drawn on top, the others turn away, every cover
// shows a faint mirror image below it, and a scroll that comes to rest settles on the nearest cover.
package com.martinappl.components.ui.containers;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class FeatureCoverFlow extends HorizontalScrollView {
    private static final float MAX_ROTATION = 45f;
    private final Row row;
    private int coverWidth = 1, coverHeight = 1, reflectionGap, reflectionOpacity;
    private float maxScaleFactor = 1f, rotationThreshold = 0.5f, scalingThreshold = 0.5f, spacing = 1f;
    private final Runnable settle = this::settleOnNearest;

    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new Row(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = Math.max(1, coverWidth);
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = Math.max(1, coverHeight);
    }

    public void setMaxScaleFactor(float maxScaleFactor) {
        this.maxScaleFactor = maxScaleFactor;
        updateCovers();
    }

    public void setReflectionGap(int reflectionGap) {
        this.reflectionGap = reflectionGap;
        row.invalidate();
    }

    /** Alpha (0-255) of the mirror image under each cover; 0 draws none. */
    public void setReflectionOpacity(int reflectionOpacity) {
        this.reflectionOpacity = Math.max(0, Math.min(255, reflectionOpacity));
        row.invalidate();
    }

    /** Distance from the centre, as a fraction of half the width, at which a cover is fully turned. */
    public void setRotationTreshold(float rotationThreshold) {
        this.rotationThreshold = rotationThreshold;
        updateCovers();
    }

    /** Distance from the centre, as a fraction of half the width, within which a cover grows. */
    public void setScalingThreshold(float scalingThreshold) {
        this.scalingThreshold = scalingThreshold;
        updateCovers();
    }

    /** Distance between neighbouring covers' centres, as a fraction of the cover width (below 1 they overlap). */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        updateMargins();
    }

    public void setAdapter(Adapter adapter) {
        row.removeAllViews();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row), new LinearLayout.LayoutParams(coverWidth, coverHeight));
        }
        updateMargins();
        scrollTo(0, 0);
    }

    private void updateMargins() {
        int margin = Math.round(coverWidth * (spacing - 1f) / 2f);
        for (int i = 0; i < row.getChildCount(); i++) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) row.getChildAt(i).getLayoutParams();
            lp.leftMargin = i == 0 ? 0 : margin;
            lp.rightMargin = i == row.getChildCount() - 1 ? 0 : margin;
        }
        // first and last cover can reach the centre
        int side = Math.max(0, (getWidth() - coverWidth) / 2);
        row.setPadding(side, 0, side, 0);
        row.requestLayout();
        post(this::updateCovers);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::updateMargins);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateCovers();
        removeCallbacks(settle);
        postDelayed(settle, 120);
    }

    private float centreOffset(View child) {
        float half = Math.max(1, getWidth() / 2f);
        return (child.getLeft() + child.getWidth() / 2f - getScrollX() - half) / half;
    }

    private void updateCovers() {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            float d = centreOffset(child);
            float grow = Math.max(0f, 1f - Math.abs(d) / Math.max(0.01f, scalingThreshold));
            float scale = 1f + (maxScaleFactor - 1f) * grow;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationZ(grow);
            child.setRotationY(-Math.signum(d) * MAX_ROTATION * Math.min(1f, Math.abs(d) / Math.max(0.01f, rotationThreshold)));
        }
        row.invalidate();
    }

    private void settleOnNearest() {
        View nearest = null;
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (nearest == null || Math.abs(centreOffset(child)) < Math.abs(centreOffset(nearest))) nearest = child;
        }
        if (nearest != null) smoothScrollTo(nearest.getLeft() + nearest.getWidth() / 2 - getWidth() / 2, 0);
    }

    /** The row of covers; draws each cover's reflection under it. */
    private class Row extends LinearLayout {
        Row(Context context) {
            super(context);
            setClipChildren(false);
            setClipToPadding(false);
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            boolean more = super.drawChild(canvas, child, drawingTime);
            if (reflectionOpacity > 0) {
                float mirror = child.getY() + child.getHeight() * (1 + child.getScaleY()) / 2f + reflectionGap / 2f;
                int save = canvas.saveLayerAlpha(0, mirror, getWidth(), getHeight() + child.getHeight() * 2, reflectionOpacity);
                canvas.scale(1f, -1f, 0, mirror);
                super.drawChild(canvas, child, drawingTime);
                canvas.restoreToCount(save);
            }
            return more;
        }
    }
}
