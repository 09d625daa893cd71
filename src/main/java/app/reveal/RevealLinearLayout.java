/*
 * A LinearLayout that can clip one chosen child to a circle whose radius an animator drives.
 * setRevealTarget stores the child's RevealInfo and bounds, createAnimator builds the animation
 * from that info, and showReveal enables clipping. Each setRevealRadius call saves the radius and
 * invalidates the child's area so drawChild redraws it with the new circle. hideReveal or
 * resetReveal disables clipping.
 */
package app.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.animation.RevealAnimator;
import app.animation.RevealAnimatorFactory;
import app.animation.RevealTarget;

public class RevealLinearLayout extends LinearLayout implements RevealTarget {

    public RevealInfo mRevealInfo;

    public boolean mRevealing;
    public float mRevealRadius;

    public final Rect mHitRect = new Rect();

    public Path mClipPath = new Path();

    public RevealLinearLayout(Context context) {
        this(context, null);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    public void setRevealTarget(RevealInfo info) {
        // The hit rectangle is taken once here and reused as the redraw area for later radius
        // updates.
        Rect hitRect = mHitRect;
        info.getView().getHitRect(hitRect);
        mRevealInfo = info;
    }

    @Override
    public void hideReveal() {
        mRevealing = false;
        invalidate(mHitRect);
    }

    @Override
    public void showReveal() {
        mRevealing = true;
    }

    @Override
    public RevealAnimator createAnimator() {
        RevealInfo info = mRevealInfo;
        // Returns null when there is no valid target or a reveal is already showing.
        if (info == null || !info.isValid() || mRevealing) {
            return null;
        }
        View view = mRevealInfo.getView();

        return RevealAnimatorFactory.create(view, mRevealInfo.centerX, mRevealInfo.centerY, mRevealInfo.startRadius, mRevealInfo.endRadius);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {

        // Clipping applies only to the target child while revealing; the canvas save count is
        // restored so later siblings draw unclipped.
        if (mRevealing && child == mRevealInfo.getView()) {
            int save = canvas.save();

            mClipPath.reset();
            mClipPath.addCircle(mRevealInfo.centerX, mRevealInfo.centerY, mRevealRadius, Path.Direction.CW);
            canvas.clipPath(mClipPath);

            boolean more = super.drawChild(canvas, child, drawingTime);

            canvas.restoreToCount(save);
            return more;
        }

        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public void resetReveal() {
        hideReveal();
    }

    @Override
    public float getRevealRadius() {
        return mRevealRadius;
    }

    @Override
    public void setRevealRadius(float radius) {
        mRevealRadius = radius;
        invalidate(mHitRect);
    }
}
