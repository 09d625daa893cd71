/*
 * Builds the clip outline of a rectangle with one edge sliced off at an angle. buildPath always
 * draws the cut along the bottom of a box, swapping the box's sides for the left and right
 * positions, and then maps the outline into place with a flip or a quarter turn. Each of the three
 * setters stores its value and calls update() so the outline is rebuilt. applyConfiguration feeds
 * the JSON values through those setters, and getConfiguration writes the same three keys back.
 */
package shapes;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;

import org.json.JSONException;
import org.json.JSONObject;

import shapeofview.ShapeView;

/** A rectangle whose edge at the diagonal position is cut at diagonalAngle degrees, rising to the left or right. */
public class DiagonalShapeView extends ShapeView {
    public static final int POSITION_BOTTOM = 1, POSITION_TOP = 2, POSITION_LEFT = 3, POSITION_RIGHT = 4;
    public static final int DIRECTION_LEFT = 1, DIRECTION_RIGHT = 2;
    private int diagonalAngle;
    private int diagonalDirection = DIRECTION_LEFT;
    private int diagonalPosition = POSITION_BOTTOM;

    public DiagonalShapeView(Context context) {
        super(context);
    }

    @Override
    protected void buildPath(Path path, int w, int h) {
        boolean vertical = diagonalPosition == POSITION_LEFT || diagonalPosition == POSITION_RIGHT;
        // built for a bottom cut on a (vertical ? h x w : w x h) box, then turned into place
        float width = vertical ? h : w, height = vertical ? w : h;
        // The cut depth is tan(angle) times the box width, capped at the box height. For example,
        // 45° on a 200x100 box gives 200, which is capped to 100, so the slanted edge then runs
        // from the top-left corner to the bottom-right one.
        float cut = Math.min(height, (float) Math.tan(Math.toRadians(diagonalAngle)) * width);
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        // With DIRECTION_RIGHT the bottom-right corner moves up by the cut, so the edge rises
        // toward the right. Any other direction value leaves this corner alone and raises the
        // bottom-left corner on the next line instead.
        path.lineTo(width, diagonalDirection == DIRECTION_RIGHT ? height - cut : height);
        path.lineTo(0, diagonalDirection == DIRECTION_RIGHT ? height : height - cut);
        path.close();
        Matrix matrix = new Matrix();
        // TOP mirrors the bottom cut about the horizontal centre line. The box is not swapped for
        // TOP, so w and h equal width and height here.
        if (diagonalPosition == POSITION_TOP) matrix.setScale(1, -1, w / 2f, h / 2f);
        else if (diagonalPosition == POSITION_RIGHT) matrix.setValues(new float[]{0, 1, 0, 1, 0, 0, 0, 0, 1});
        else if (diagonalPosition == POSITION_LEFT) matrix.setValues(new float[]{0, -1, w, 1, 0, 0, 0, 0, 1});
        // RIGHT maps (x, y) to (y, x), so the bottom of the swapped h x w box becomes the right
        // edge. LEFT maps (x, y) to (w − y, x), which moves it to the left edge. BOTTOM, or any
        // unknown position, leaves the identity matrix and the path as drawn.
        path.transform(matrix);
    }

    /**
     * Takes degrees, which buildPath converts to radians.
     */
    public void setDiagonalAngle(int diagonalAngle) {
        this.diagonalAngle = diagonalAngle;
        update();
    }

    public int getDiagonalAngle() {
        return diagonalAngle;
    }

    public void setDiagonalDirection(int diagonalDirection) {
        this.diagonalDirection = diagonalDirection;
        update();
    }

    public int getDiagonalDirection() {
        return diagonalDirection;
    }

    public void setDiagonalPosition(int diagonalPosition) {
        this.diagonalPosition = diagonalPosition;
        update();
    }

    public int getDiagonalPosition() {
        return diagonalPosition;
    }

    @Override
    public JSONObject getConfiguration() throws JSONException {
        return new JSONObject().put("diagonalAngle", diagonalAngle).put("diagonalDirection", diagonalDirection).put("diagonalPosition", diagonalPosition);
    }

    @Override
    public void applyConfiguration(JSONObject configuration) {
        // optInt keeps the current value when a key is missing or cannot be read as a number. Each
        // setter calls update(), so one full apply triggers three rebuilds.
        setDiagonalAngle(configuration.optInt("diagonalAngle", diagonalAngle));
        setDiagonalDirection(configuration.optInt("diagonalDirection", diagonalDirection));
        setDiagonalPosition(configuration.optInt("diagonalPosition", diagonalPosition));
    }
}
