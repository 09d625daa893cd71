/*
 * Turns knots on a 0–255 scale into a 256-entry lookup table by drawing a smooth curve through
 * them. Control points come from a tridiagonal system, solved once for x and once for y. The curve
 * is drawn as quadratic segments between knots, with straight pieces from the origin to the first
 * knot and from the last knot to the end. createLookupTable checks the input and samples the curve
 * with PathInterpolator, while sampleMeasuredLut walks the path instead.
 */
package ui.curve;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.PathInterpolator;

public final class BezierSpline {

    // Computes one quadratic control point per segment between consecutive knots.
    public static ControlPoint[] computeControlPoints(ControlPoint[] knots) {
        int length = knots.length;
        int segments = length - 1;
        ControlPoint[] controls = new ControlPoint[segments];
        // At least two knots are needed. With exactly two, the control point lies a third of the
        // way from the first knot: (0,0) and (90,30) give (30,10).
        if (segments == 1) {
            ControlPoint first = knots[0];
            float firstX = first.x;
            float firstY = first.y;
            ControlPoint second = knots[1];
            controls[0] = new ControlPoint((second.x + (firstX * 2.0f)) / 3.0f, (second.y + (firstY * 2.0f)) / 3.0f);
            return controls;
        }
        // The right side is k0 + 2k1 in the first row, 4ki + 2k(i+1) inside and (8k(last) +
        // k(segments)) / 2 in the last, matching the diagonal solveSpline assumes; the array is
        // refilled for y after the x solve.
        float[] rhs = new float[segments];
        int last = length - 2;
        for (int i = 1; i < last; i++) {
            rhs[i] = (knots[i].x * 4.0f) + (knots[i + 1].x * 2.0f);
        }
        rhs[0] = knots[0].x + (knots[1].x * 2.0f);
        rhs[last] = ((knots[last].x * 8.0f) + knots[segments].x) / 2.0f;
        float[] xs = solveSpline(rhs);
        for (int i = 1; i < last; i++) {
            rhs[i] = (knots[i].y * 4.0f) + (knots[i + 1].y * 2.0f);
        }
        rhs[0] = knots[0].y + (knots[1].y * 2.0f);
        rhs[last] = ((knots[last].y * 8.0f) + knots[segments].y) / 2.0f;
        float[] ys = solveSpline(rhs);
        for (int i = 0; i < segments; i++) {
            controls[i] = new ControlPoint(xs[i], ys[i]);
        }
        return controls;
    }

    public static int[] createLookupTable(ControlPoint[] knots) {
        // Null throws NullPointerException and fewer than two knots throws
        // IllegalArgumentException; otherwise the interpolator-based table is returned.
        if (knots == null) {
            throw new NullPointerException("Knots cannot be null");
        } else if (knots.length - 1 >= 1) {
            return sampleInterpolatorLut(knots);
        } else {
            throw new IllegalArgumentException("Atleast two points are required");
        }
    }

    // Solves the tridiagonal system of the spline by forward elimination and back substitution.
    public static float[] solveSpline(float[] rhs) {
        int length = rhs.length;
        float[] solution = new float[length];
        float[] factors = new float[length];
        // The diagonal is 2 in the first row, 4 inside and 3.5 in the last row, with 1 on both
        // off-diagonals. For two rows, factors[1] = 0.5 and the pivot becomes 3.5 - 0.5 = 3.
        solution[0] = rhs[0] / 2.0f;
        float f = 2.0f;
        for (int i = 1; i < length; i++) {
            factors[i] = 1.0f / f;
            f = (i < length - 1 ? 4.0f : 3.5f) - factors[i];
            solution[i] = (rhs[i] - solution[i - 1]) / f;
        }
        // Back substitution goes from the last row up; for x knots 0, 30, 90 the right side is 60
        // and 165, elimination gives 30 and 45, and the result is 7.5 and 45.
        for (int i = 1; i < length; i++) {
            int index = length - i;
            solution[index - 1] = solution[index - 1] - (factors[index] * solution[index]);
        }
        return solution;
    }

    public static int[] sampleInterpolatorLut(ControlPoint[] knots) {
        ControlPoint[] controls = computeControlPoints(knots);
        Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        // Coordinates are divided by 255 because the interpolator works on the unit square.
        path.lineTo(knots[0].x / 255.0f, knots[0].y / 255.0f);
        path.moveTo(knots[0].x / 255.0f, knots[0].y / 255.0f);
        for (int i = 1; i < knots.length; i++) {
            path.quadTo(controls[i - 1].x / 255.0f, controls[i - 1].y / 255.0f, knots[i].x / 255.0f, knots[i].y / 255.0f);
            path.moveTo(knots[i].x / 255.0f, knots[i].y / 255.0f);
        }
        path.lineTo(1.0f, 1.0f);
        path.moveTo(1.0f, 1.0f);
        float[] values = new float[256];
        PathInterpolator pathInterpolator = new PathInterpolator(path);
        for (int i = 0; i <= 255; i++) {
            values[i] = pathInterpolator.getInterpolation(((float) i) / 255.0f) * 255.0f;
        }
        // Both ends are pinned to the first and last knot's y, whatever the sampled curve gives
        // there.
        values[0] = knots[0].y;
        values[255] = knots[knots.length - 1].y;
        return clampToBytes(values);
    }

    // Walks the curve in small steps and records y for each integer x it passes.
    public static int[] sampleMeasuredLut(ControlPoint[] knots) {
        ControlPoint[] controls = computeControlPoints(knots);
        Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        path.lineTo(knots[0].x, knots[0].y);
        path.moveTo(knots[0].x, knots[0].y);
        for (int i = 1; i < knots.length; i++) {
            path.quadTo(controls[i - 1].x, controls[i - 1].y, knots[i].x, knots[i].y);
            path.moveTo(knots[i].x, knots[i].y);
        }
        path.lineTo(255.0f, 255.0f);
        path.moveTo(255.0f, 255.0f);
        float[] values = new float[256];
        PathMeasure pathMeasure = new PathMeasure(path, false);
        for (int i = 0; i <= 255; i++) {
            // -1 marks entries that no sample has reached yet.
            values[i] = -1.0f;
        }
        // Each moveTo starts a new contour, and index carries over between contours, so filling
        // resumes where the previous segment stopped.
        int index = 0;
        float[] position = {0.0f, 0.0f};
        do {
            float length = pathMeasure.getLength();
            float f = 0.0f;
            while (true) {
                if (f > length) {
                    break;
                }
                pathMeasure.getPosTan(f, position, null);
                // An entry is written at the first sample whose truncated x is above it, so entry
                // 5 takes y from just past x = 6.
                if (((int) position[0]) > index && index <= 255) {
                    values[index] = position[1];
                    index++;
                }
                if (index > 255) {
                    break;
                }
                f += 0.08f;
            }
        } while (pathMeasure.nextContour());
        // Entry 0 is set first, so the gap fill, which copies from i - 1, starts from a real
        // value.
        values[0] = knots[0].y;
        for (int i = 0; i <= 255; i++) {
            if (values[i] == -1.0f) {
                values[i] = values[i - 1];
            }
        }
        values[255] = knots[knots.length - 1].y;
        return clampToBytes(values);
    }

    /**
     * Values above 255 become 255, below 0 become 0, and the rest round to nearest: 12.5 gives 13.
     */
    public static int[] clampToBytes(float[] values) {
        int[] result = new int[256];
        for (int i = 0; i <= 255; i++) {
            if (values[i] > 255.0f) {
                result[i] = 255;
            } else if (values[i] < 0.0f) {
                result[i] = 0;
            } else {
                result[i] = Math.round(values[i]);
            }
        }
        return result;
    }
}
