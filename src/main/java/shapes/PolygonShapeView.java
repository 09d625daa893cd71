/*
 * Clips the view to a regular polygon by calling StarShapeView.addStar with an inner ratio of 1,
 * which puts every corner on the outer circle, so the side count is the corner count. The count
 * round-trips through the "polygonNumberOfSides" JSON key.
 */
package shapes;

import android.content.Context;
import android.graphics.Path;

import org.json.JSONException;
import org.json.JSONObject;

import shapeofview.ShapeView;

/** The largest centred regular polygon, a corner at the top. */
public class PolygonShapeView extends ShapeView {
    private int noOfSides = 4;

    public PolygonShapeView(Context context) {
        super(context);
    }

    @Override
    protected void buildPath(Path path, int w, int h) {
        StarShapeView.addStar(path, w, h, noOfSides, 1f);
    }

    public void setNoOfSides(int noOfSides) {
        // Counts below 3, such as 2 or 0, become 3, so the outline always has area.
        this.noOfSides = Math.max(3, noOfSides);
        update();
    }

    public int getNoOfSides() {
        return noOfSides;
    }

    @Override
    public JSONObject getConfiguration() throws JSONException {
        return new JSONObject().put("polygonNumberOfSides", noOfSides);
    }

    @Override
    public void applyConfiguration(JSONObject configuration) {
        setNoOfSides(configuration.optInt("polygonNumberOfSides", noOfSides));
    }
}
