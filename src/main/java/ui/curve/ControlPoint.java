/*
 * Holds a mutable 2D point used for both knots and control points.
 */
package ui.curve;

public class ControlPoint {
    public float x;
    public float y;

    public ControlPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
