/*
 * Keeps the mask as a replayable list of strokes, each a Path with its own Paint. renderMask
 * repaints the mask bitmap from solid white by replaying every committed stroke plus the live one.
 * Undo and redo move whole strokes between the done and undone lists, and committing a new stroke
 * empties the undone side. A size change recreates the mask and replays the strokes onto it.
 */
package drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import editor.EditorState;

/**
 * The advanced eraser's mask over the image. The mask starts opaque (keep everything); mode 0
 * erases it along the stroke, mode 1 restores it. On screen the erased parts are tinted red; the
 * drawing cache holds the mask itself, which the dialog composes with the image. Touches are taken
 * only while EditorState.enabled (a tool panel is open); otherwise they go to the parent.
 */
public class DrawingView extends View {
    /**
     * Translucent red drawn over the erased areas in the on-screen preview.
     */
    private static final int TINT = 0x80FF0000;
    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();
    /**
     * Strokes taken back by undo, paired by index with undonePaints, waiting for redo.
     */
    private final ArrayList<Path> undonePaths = new ArrayList<>();
    private final ArrayList<Paint> undonePaints = new ArrayList<>();
    /**
     * DST_OUT removes the destination wherever the mask is opaque, so in onDraw the tint survives
     * only where strokes cleared the mask.
     */
    private final Paint maskPaint = new Paint();
    private Bitmap mask;
    private Path path;
    private Paint paint;
    private int mode;
    private int brushSize = 10;
    private int eraserSize = 10;

    public DrawingView(Context context) {
        super(context);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setEraserSize(int size) {
        eraserSize = size;
    }

    /** Ends the stroke in progress, so it becomes one undo step. */
    public void commitStroke() {
        if (path == null) return;
        paths.add(path);
        paints.add(paint);
        // A new stroke makes the undone strokes unreachable, so redo has nothing left to bring
        // back.
        undonePaths.clear();
        undonePaints.clear();
        path = null;
    }

    public void undo() {
        // Commits first, so a stroke still in progress is the one taken back instead of being
        // dropped.
        commitStroke();
        moveLast(paths, paints, undonePaths, undonePaints);
    }

    public void redo() {
        moveLast(undonePaths, undonePaints, paths, paints);
    }

    private void moveLast(ArrayList<Path> fromPaths, ArrayList<Paint> fromPaints, ArrayList<Path> toPaths, ArrayList<Paint> toPaints) {
        if (fromPaths.isEmpty()) return;
        toPaths.add(fromPaths.remove(fromPaths.size() - 1));
        toPaints.add(fromPaints.remove(fromPaints.size() - 1));
        renderMask();
    }

    private void renderMask() {
        if (mask == null) return;
        // Starts from a fully opaque mask, so the result depends only on the stroke lists; every
        // touch event repaints all strokes, so the cost grows with their number.
        mask.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(mask);
        for (int i = 0; i < paths.size(); i++) canvas.drawPath(paths.get(i), paints.get(i));
        if (path != null) canvas.drawPath(path, paint);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            // A new size drops the old pixels; paths keep view coordinates and are replayed
            // unscaled onto the new mask.
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            renderMask();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask == null) return;
        // With the drawing cache on, the plain mask is drawn, so the captured bitmap is the mask
        // rather than the tinted preview.
        if (isDrawingCacheEnabled()) {
            canvas.drawBitmap(mask, 0, 0, null);
            return;
        }
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(TINT);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN leaves the rest of the gesture to the parent too.
        if (!EditorState.enabled) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(Color.WHITE);
                // Sizes are in dp: eraserSize 10 at density 2.0 gives a 20 px stroke, and sizes
                // below 1 are raised to 1.
                paint.setStrokeWidth(Math.max(1, mode == 0 ? eraserSize : brushSize) * getResources().getDisplayMetrics().density);
                // CLEAR makes the mask transparent (erased); SRC paints opaque white back
                // (restored).
                paint.setXfermode(new PorterDuffXfermode(mode == 0 ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC));
                path = new Path();
                path.moveTo(x, y);
                // The tiny segment lets a tap without movement still leave a round dot.
                path.lineTo(x, y + 0.1f);
                break;
            case MotionEvent.ACTION_MOVE:
                if (path != null) path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                commitStroke();
                break;
        }
        renderMask();
        return true;
    }
}
