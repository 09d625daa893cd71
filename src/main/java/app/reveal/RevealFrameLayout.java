/*
 * A FrameLayout that can draw one chosen child clipped to a circle whose radius an animator
 * drives. setRevealTarget records the child and its bounds, and createAnimator builds the
 * animation from the RevealInfo center and radii. showReveal turns clipping on, and each
 * setRevealRadius call stores the new radius and redraws the child's area. hideReveal or
 * resetReveal turns clipping off.
 */
package app.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import app.animation.RevealAnimator;
import app.animation.RevealAnimatorFactory;
import app.animation.RevealTarget;

public class RevealFrameLayout extends FrameLayout implements RevealTarget {

    public RevealInfo mRevealInfo;

    public boolean mRevealing;
    public float mRevealRadius;

    public final Rect mHitRect = new Rect();

    public Path mClipPath = new Path();

    public RevealFrameLayout(Context context) {
        this(context, null);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setRevealTarget(RevealInfo info) {
        // The child's hit rectangle is captured once here and reused as the invalidation area for
        // every later radius change.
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
        // No animator without a valid target, or while a reveal is already on.
        if (info == null || !info.isValid() || mRevealing) {
            return null;
        }
        View view = mRevealInfo.getView();

        return RevealAnimatorFactory.create(view, mRevealInfo.centerX, mRevealInfo.centerY, mRevealInfo.startRadius, mRevealInfo.endRadius);
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {

        // Only the target child is clipped, and only while revealing; saving and restoring the
        // canvas keeps the circle from clipping siblings drawn after it.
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
