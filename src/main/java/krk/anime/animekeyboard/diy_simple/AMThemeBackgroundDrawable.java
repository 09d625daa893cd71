/*
 * Combines a portrait drawable and an optional landscape drawable into one Drawable and decides,
 * each time it draws, which of them to show. setBounds passes the new bounds to both children, and
 * each child is laid out by the scale mode. draw then paints only the child that selectDrawable
 * picks. Alpha and color filter go to both children, and opacity is resolved across both. The
 * intrinsic size follows the device orientation.
 */
package krk.anime.animekeyboard.diy_simple;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class AMThemeBackgroundDrawable extends Drawable implements Serializable {

    private final ScaleMode mScaleMode;
    private final Context mContext;
    private final Drawable mPortrait;
    private final Drawable mLandscape;

    public enum ScaleMode {
        /** Bitmap is stretched non-proportionally to fit the target view */
        STRETCH,
        /** Fit width or height, but not both, such that the bitmap fills the entire target */
        FILL_HEIGHT_STRETCH_WIDTH,
    }

    public AMThemeBackgroundDrawable(Context context, Drawable portrait, @Nullable Drawable landscape) {
        this(context, portrait, landscape, ScaleMode.STRETCH);
    }

    public AMThemeBackgroundDrawable(Context context, Drawable portrait, @Nullable Drawable landscape, ScaleMode scaleMode) {
        mContext = context;
        mPortrait = portrait;
        mLandscape = landscape;
        mScaleMode = scaleMode;
    }

    private boolean isPortrait() {
        return mLandscape == null ||
                mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * With no landscape drawable, the portrait one is always used. In STRETCH mode, each shape is
     * scaled so its shorter side is 1, and the child whose shape is closest to the bounds wins.
     * Example: bounds 1080x540 give (2,1), a portrait 500x1000 gives (1,2), and a landscape
     * 1000x500 gives (2,1). The landscape distance d is 0 and the portrait distance d_ is 2, so
     * landscape is chosen. On a tie, portrait is chosen.
     */
    private Drawable selectDrawable() {
        if (mLandscape == null) {
            return mPortrait;
        }
        if (mScaleMode == ScaleMode.FILL_HEIGHT_STRETCH_WIDTH) {
            return isPortrait() ? mPortrait : mLandscape;
        }
        if (mScaleMode != ScaleMode.STRETCH) {
            throw new IllegalStateException();
        }
        final float pw = mPortrait.getIntrinsicWidth();
        final float ph = mPortrait.getIntrinsicHeight();
        final float lw = mLandscape.getIntrinsicWidth();
        final float lh = mLandscape.getIntrinsicHeight();
        final float w = getBounds().width();
        final float h = getBounds().height();
        final float upl = Math.min(pw, ph);
        final float ull = Math.min(lw, lh);
        final float uw = Math.min(w, h);
        final float x = (w / uw) - (lw / ull);
        final float y = (h / uw) - (lh / ull);
        final float x_ = (w / uw) - (pw / upl);
        final float y_ = (h / uw) - (ph / upl);
        final float d = (x * x) + (y * y);
        final float d_ = (x_ * x_) + (y_ * y_);
        return d < d_ ? mLandscape : mPortrait;
    }

    private void setDrawableBounds(Drawable dr, int left, int top, int right, int bottom) {
        if (dr != null) {
            final float w = dr.getIntrinsicWidth();
            final float h = dr.getIntrinsicHeight();

            // Nine-patches and drawables with no intrinsic size (-1) always fill the given bounds,
            // whatever the scale mode.
            if (dr instanceof NinePatchDrawable || w == -1 || h == -1) {
                dr.setBounds(left, top, right, bottom);
            } else {
                switch (mScaleMode) {
                    case FILL_HEIGHT_STRETCH_WIDTH: {
                        // The larger of the two ratios makes the drawable cover the whole area,
                        // and it is then centered. right and bottom are used as the width and
                        // height. Example: a 1080x600 area with a 500x500 drawable gives scale
                        // 2.16 and a 1080x1080 size, so the bounds are (0, -240, 1080, 840) and
                        // the overflow is cropped evenly at the top and bottom.
                        final float scale = Math.max(right / w, bottom  / h);
                        final int scaledWidth = (int) (scale * w);
                        final int scaledHeight = (int) (scale * h);
                        final int l = (right - scaledWidth) / 2;
                        final int t = (bottom - scaledHeight ) / 2;
                        dr.setBounds(l, t, l + scaledWidth, t + scaledHeight);
                        break;
                    }
                    case STRETCH:
                        dr.setBounds(left, top, right, bottom);
                        break;
                }
            }
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        setDrawableBounds(mPortrait, left, top, right, bottom);
        setDrawableBounds(mLandscape, left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        final Drawable dr = selectDrawable();
        if (dr != null) {
            dr.draw(canvas);
        }
    }

    @Override
    public int getOpacity() {
        // resolveOpacity merges the two values into the least restrictive opacity, because either
        // child may be the one drawn.
        return mLandscape != null ?
                resolveOpacity(mPortrait.getOpacity(), mLandscape.getOpacity()) :
                mPortrait.getOpacity();
    }

    /**
     * Only the portrait drawable is checked.
     */
    public boolean isGifDrawable() {
        return mPortrait instanceof pl.droidsonroids.gif.GifDrawable;
    }

    @Override
    public int getIntrinsicWidth() {
        // This follows the device orientation, not the aspect-ratio choice made by draw in STRETCH
        // mode. It falls back to portrait when there is no landscape drawable.
        return (isPortrait() ? mPortrait : mLandscape).getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return (isPortrait() ? mPortrait : mLandscape).getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPortrait.setAlpha(alpha);
        if (mLandscape != null) {
            mLandscape.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPortrait.setColorFilter(cf);
        if (mLandscape != null) {
            mLandscape.setColorFilter(cf);
        }
    }
}
