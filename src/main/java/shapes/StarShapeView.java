package shapes;

import android.content.Context;
import android.graphics.Path;

import org.json.JSONException;
import org.json.JSONObject;

import shapeofview.ShapeView;

/** The largest centred star, a point at the top; the inner corners sit at half the radius. */
public class StarShapeView extends ShapeView {
    private int noOfPoints = 5;

    public StarShapeView(Context context) {
        super(context);
    }

    /** points corners on the outer circle, with an inner corner between each two at innerRatio of the radius (1 = a polygon). */
    static void addStar(Path path, int w, int h, int points, float innerRatio) {
        float radius = Math.min(w, h) / 2f;
        int corners = innerRatio < 1f ? points * 2 : points;
        for (int i = 0; i < corners; i++) {
            double angle = -Math.PI / 2 + i * 2 * Math.PI / corners;
            float r = i % 2 == 1 && innerRatio < 1f ? radius * innerRatio : radius;
            float x = w / 2f + (float) (r * Math.cos(angle)), y = h / 2f + (float) (r * Math.sin(angle));
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        path.close();
    }

    @Override
    protected void buildPath(Path path, int w, int h) {
        addStar(path, w, h, noOfPoints, 0.5f);
    }

    public void setNoOfPoints(int noOfPoints) {
        this.noOfPoints = Math.max(3, noOfPoints);
        update();
    }

    public int getNoOfPoints() {
        return noOfPoints;
    }

    @Override
    public JSONObject getConfiguration() throws JSONException {
        return new JSONObject().put("starNumberOfPoints", noOfPoints);
    }

    @Override
    public void applyConfiguration(JSONObject configuration) {
        setNoOfPoints(configuration.optInt("starNumberOfPoints", noOfPoints));
    }
}
