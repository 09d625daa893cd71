package shapeofview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A frame that clips its children to a shape. Each shape keeps its settings in a JSON
 * configuration (saved with the layer, applied when the layer is loaded or a change is cancelled).
 */
public abstract class ShapeView extends FrameLayout {
    private final Path clipPath = new Path();

    public ShapeView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    /** The shape's outline for a view of w x h px. */
    protected abstract void buildPath(Path path, int w, int h);

    public abstract JSONObject getConfiguration() throws JSONException;

    public abstract void applyConfiguration(JSONObject configuration);

    protected float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /** Called by the setters: redraws with the new settings. */
    protected void update() {
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        clipPath.reset();
        buildPath(clipPath, getWidth(), getHeight());
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
        onDrawOverShape(canvas, clipPath);
    }

    /** Draws over the clipped children (a border, for instance). */
    protected void onDrawOverShape(Canvas canvas, Path path) {
    }
}
