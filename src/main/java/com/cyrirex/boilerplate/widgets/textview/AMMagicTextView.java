/*
 * Draws a text layer's text in one of two ways. Straight text gets an optional outline stroked
 * from the text layout before the normal TextView drawing, and an optional bitmap pattern drawn
 * over it afterwards. When a curving angle is set, the text goes along an arc path instead, and
 * the normal drawing is skipped. The setters only store a value and invalidate, except the shadow
 * ones, which go straight to TextView's shadow layer.
 */
package com.cyrirex.boilerplate.widgets.textview;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;

import androidx.appcompat.widget.AppCompatTextView;

import com.cyrirex.image_editor.editor.TextLayer;

/**
 * The text view of a text layer: plain TextView text plus an outline (stroke) drawn under the
 * fill, a drop shadow, a tiled pattern painted over the glyphs, and text curved on an arc.
 */
public class AMMagicTextView extends AppCompatTextView {
    public final TextLayer layer;
    private float outlineWidth = 0f;
    private int outlineColor;
    private int curvingAngle = 0;
    private Drawable foregroundDrawable;

    public AMMagicTextView(Context context, TextLayer layer) {
        super(context);
        this.layer = layer;
    }

    public void setOutline(float width, int color) {
        outlineWidth = width;
        outlineColor = color;
        invalidate();
    }

    public void setShadow(float radius, float dx, float dy, int color) {
        setShadowLayer(radius, dx, dy, color);
    }

    public void clearShadow() {
        setShadowLayer(0, 0, 0, 0);
    }

    /** Degrees of arc the text is bent over; 0 draws it straight, a negative angle bends it downwards. */
    public void setCurvingAngle(int curvingAngle) {
        this.curvingAngle = curvingAngle;
        invalidate();
    }

    /** A drawable (a pattern, tiled when it is a bitmap) painted inside the glyphs; null removes it. */
    public void setForegroundDrawable(Drawable drawable) {
        this.foregroundDrawable = drawable;
        invalidate();
    }

    private Shader createPatternShader() {
        if (foregroundDrawable instanceof BitmapDrawable && ((BitmapDrawable) foregroundDrawable).getBitmap() != null) {
            return new BitmapShader(((BitmapDrawable) foregroundDrawable).getBitmap(), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        Layout layout = getLayout();
        if (curvingAngle != 0 && getText().length() > 0) {
            drawCurved(canvas, paint);
            return;
        }
        if (layout != null && outlineWidth > 0) {
            canvas.save();
            // The layout's coordinates start inside the padding, so the canvas is moved to where
            // TextView draws its own text.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(outlineWidth);
            paint.setColor(outlineColor);
            // The outline is stroked first, so the fill drawn by super.onDraw covers the inner
            // half of the stroke.
            layout.draw(canvas);
            // The style goes back to fill, or the normal drawing below would be stroked too.
            paint.setStyle(Paint.Style.FILL);
            canvas.restore();
        }
        super.onDraw(canvas);
        Shader pattern = createPatternShader();
        if (layout != null && pattern != null) {
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            // Drawing the layout again with the bitmap shader paints the pattern inside the glyph
            // shapes over the fill; the shader is then cleared so later draws use a plain colour.
            paint.setShader(pattern);
            layout.draw(canvas);
            paint.setShader(null);
            canvas.restore();
        }
    }

    /** Draws the text centred on an arc whose length is the text's width. */
    private void drawCurved(Canvas canvas, TextPaint paint) {
        String text = getText().toString();
        float textWidth = paint.measureText(text);
        float sweep = Math.abs(curvingAngle);
        // This radius makes the arc as long as the text: 300 px of text over 90 degrees gives 300
        // / 1.571, about 191 px.
        float radius = (float) (textWidth / Math.toRadians(sweep));
        float cx = getWidth() / 2f;
        Path path = new Path();
        if (curvingAngle > 0) {
            // The centre lies below the text, so the arc bulges upwards; ascent is negative, so
            // the top of the arc sits one ascent below the top padding and the glyph tops reach
            // the padding.
            float cy = getPaddingTop() - paint.ascent() + radius;
            // The arc starts at 270 - sweep/2 (225 for 90 degrees) and runs clockwise over the
            // top, so the text reads left to right.
            path.addArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 270 - sweep / 2, sweep);
        } else {
            // For a downward bend the centre lies above the text, and the lowest point of the arc
            // is the baseline, one descent above the bottom padding.
            float cy = getHeight() - getPaddingBottom() - paint.descent() - radius;
            // The arc starts at 90 + sweep/2 (135 for 90 degrees) and runs back under the centre
            // with a negative sweep, so the text again reads left to right.
            path.addArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 90 + sweep / 2, -sweep);
        }
        if (outlineWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outlineWidth);
            paint.setColor(outlineColor);
            canvas.drawTextOnPath(text, path, 0, 0, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        // The colour is set back from the text colour because the outline pass replaced it.
        paint.setColor(getCurrentTextColor());
        paint.setShader(createPatternShader());
        canvas.drawTextOnPath(text, path, 0, 0, paint);
        paint.setShader(null);
    }
}
