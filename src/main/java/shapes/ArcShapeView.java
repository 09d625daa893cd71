/*
 * Clips children to a rectangle with one curved edge; the path is built as a bottom arc and then
 * mirrored or turned onto the chosen edge.
 */
package shapes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;

import org.json.JSONException;
import org.json.JSONObject;

import shapeofview.ShapeView;

/** A rectangle whose edge at the arc position is curved by arcHeight dp, inwards or outwards. */
public class ArcShapeView extends ShapeView {
    public static final int POSITION_BOTTOM = 1, POSITION_TOP = 2, POSITION_LEFT = 3, POSITION_RIGHT = 4;
    public static final int CROP_INSIDE = 1, CROP_OUTSIDE = 2;
    private int arcHeight;
    private int cropDirection = CROP_INSIDE;
    private int arcPosition = POSITION_BOTTOM;

    public ArcShapeView(Context context) {
        super(context);
    }

    @Override
    protected void buildPath(Path path, int w, int h) {
        boolean vertical = arcPosition == POSITION_LEFT || arcPosition == POSITION_RIGHT;
        // built for a bottom arc on a (vertical ? h x w : w x h) box, then turned into place
        float width = vertical ? h : w, height = vertical ? w : h, arc = Math.min(dpToPx(arcHeight), height / 2);
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        if (cropDirection == CROP_OUTSIDE) {
            // A quadratic curve passes its midpoint at (start + 2·control + end)/4, so with height
            // 200 and arc 60 the corners sit at 140 and the middle bulges down to 200.
            path.lineTo(width, height - arc);
            path.quadTo(width / 2, height + arc, 0, height - arc);
        } else {
            // Inside: the corners stay at 200 and the middle dips to 140, cutting a hollow into
            // the edge.
            path.lineTo(width, height);
            path.quadTo(width / 2, height - 2 * arc, 0, height);
        }
        path.close();
        Matrix matrix = new Matrix();
        // TOP mirrors about the centre; RIGHT swaps x and y; LEFT maps (x, y) to (w − y, x), so
        // the built bottom edge lands at x = 0.
        if (arcPosition == POSITION_TOP) matrix.setScale(1, -1, w / 2f, h / 2f);
        else if (arcPosition == POSITION_RIGHT) matrix.setValues(new float[]{0, 1, 0, 1, 0, 0, 0, 0, 1});
        else if (arcPosition == POSITION_LEFT) matrix.setValues(new float[]{0, -1, w, 1, 0, 0, 0, 0, 1});
        path.transform(matrix);
    }

    public void setArcHeight(int arcHeight) {
        this.arcHeight = arcHeight;
        update();
    }

    public int getArcHeight() {
        return arcHeight;
    }

    public void setCropDirection(int cropDirection) {
        this.cropDirection = cropDirection;
        update();
    }

    public void setArcPosition(int arcPosition) {
        this.arcPosition = arcPosition;
        update();
    }

    @Override
    public JSONObject getConfiguration() throws JSONException {
        return new JSONObject().put("arcHeight", arcHeight)
                .put("cropDirection", cropDirection)
                .put("arcPosition", arcPosition);
    }

    @Override
    public void applyConfiguration(JSONObject configuration) {
        cropDirection = configuration.optInt("cropDirection", cropDirection);
        arcPosition = configuration.optInt("arcPosition", arcPosition);
        // The first two fields are set directly, then setArcHeight redraws once for all three;
        // missing keys keep the current values.
        setArcHeight(configuration.optInt("arcHeight", arcHeight));
    }
}
