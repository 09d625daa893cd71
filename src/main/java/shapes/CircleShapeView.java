/*
 * Clips children to the largest circle centred in the view and, when the border width is above
 * zero, strokes a ring over them after the clip is undone.
 */
package shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.json.JSONException;
import org.json.JSONObject;

import shapeofview.ShapeView;

/** The largest centred circle, with an optional border. */
public class CircleShapeView extends ShapeView {
    /**
     * Stroke style makes drawCircle outline the circle instead of filling it over the children.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float borderWidth;
    private int borderColor;

    public CircleShapeView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void buildPath(Path path, int w, int h) {
        path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDrawOverShape(Canvas canvas, Path path) {
        if (borderWidth <= 0) return;
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        // A stroke is centred on its radius, so taking half the width off keeps it inside the
        // view: 100×80 with width 4 gives radius 38, painting from 36 to 40.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (Math.min(getWidth(), getHeight()) - borderWidth) / 2f, borderPaint);
    }

    public void setBorderWidthPx(float width) {
        borderWidth = width;
        update();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderColor(int color) {
        borderColor = color;
        update();
    }

    public int getBorderColor() {
        return borderColor;
    }

    @Override
    public JSONObject getConfiguration() throws JSONException {
        // The width is stored in pixels, not dp, so a saved configuration keeps the same pixel
        // count on other screens.
        return new JSONObject().put("circleBorderWidth", borderWidth).put("circleBorderColor", borderColor);
    }

    @Override
    public void applyConfiguration(JSONObject configuration) {
        setBorderWidthPx((float) configuration.optDouble("circleBorderWidth", borderWidth));
        setBorderColor(configuration.optInt("circleBorderColor", borderColor));
    }
}
