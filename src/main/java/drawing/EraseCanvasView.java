/*
 * Edits a mutable copy of the image in place and keeps a separate copy as the restore source. Each
 * edit first snapshots the current bitmap into a bounded undo list, and undo and redo swap whole
 * bitmaps between the lists. Stroke modes draw into the bitmap during the gesture. The lasso only
 * outlines its path until setTopAligned applies it. The colour erase flood-fills a saved copy on a
 * worker thread and posts the pixels back. effectSource lets a subclass fill erased areas from
 * another bitmap instead of making them transparent.
 */
package drawing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * The background eraser's canvas: shows the image at its own size and changes it under the finger.
 * Modes (setMODE): 0 none (the container moves and zooms), 1 erase along the stroke, 2 erase the
 * touched colour's connected area within the threshold, 3 lasso (the closed shape waits for
 * setTopAligned: true erases inside, false outside), 4 restore the original along the stroke.
 * The touch point is offset px above the finger so the finger does not hide it.
 */
public class EraseCanvasView extends View {

    public interface ActionListener {
        /** A step is done in the given mode; 5 = a lasso is closed and waits for inside/outside. */
        void onActionStep(int step);

        /** 1 while a finger is down, 0 when it is lifted. */
        void onHintStateChanged(int state);
    }

    public interface UndoRedoListener {
        void onUndoStateChanged(boolean enabled, int count);

        void onRedoStateChanged(boolean enabled, int count);
    }

    /**
     * Snapshots beyond ten drop the oldest, so undo reaches back at most ten steps.
     */
    private static final int MAX_UNDO = 10;
    public Dialog activeDialog;
    protected Bitmap bitmap;
    /**
     * Read-only copy that mode 4 paints back from.
     */
    protected Bitmap original;
    private final ArrayList<Bitmap> undoList = new ArrayList<>();
    private final ArrayList<Bitmap> redoList = new ArrayList<>();
    private ActionListener actionListener;
    private UndoRedoListener undoRedoListener;
    private int mode;
    private int offset;
    private int radius = 20;
    private int threshold = 30;
    private float scale = 1f;
    private float lastX, lastY, touchX = -1, touchY;
    private boolean drawEnabled;
    private final Path lasso = new Path();
    private boolean lassoPending;
    /**
     * The image before the last colour erase, with its seed point; applyThreshold re-runs from it,
     * and any new snapshot, undo or redo clears it so a stale base is not reused.
     */
    private Bitmap autoBase;
    private int autoX, autoY;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraseCanvasView(Context context) {
        super(context);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.RED);
        cursorPaint.setStrokeWidth(3);
    }

    /** A later image (e.g. the advanced eraser's result) replaces the current one as an undoable step. */
    public void setImageBitmap(Bitmap image) {
        if (bitmap != null) pushUndo();
        // Works on a copy, so the view never draws on the caller's bitmap.
        bitmap = image.copy(Bitmap.Config.ARGB_8888, true);
        // The restore source is replaced only when the size changes, so mode 4 still brings back
        // the earlier pixels after a same-size replacement.
        if (original == null || original.getWidth() != bitmap.getWidth() || original.getHeight() != bitmap.getHeight()) {
            original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        // The view's size follows the bitmap (see onMeasure), so a new image needs a new layout.
        requestLayout();
        invalidate();
    }

    public Bitmap getFinalBitmap() {
        return bitmap;
    }

    public void setMODE(int mode) {
        this.mode = mode;
        // Switching modes discards a lasso that is being drawn or is waiting.
        lassoPending = false;
        lasso.reset();
    }

    public void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /** The container's zoom, so the brush keeps its size on screen. */
    public void updateScale(float scale) {
        // A non-positive zoom falls back to 1, so the divisions by scale stay finite.
        this.scale = scale > 0 ? scale : 1f;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    /** What an erased pixel becomes: null = transparent. */
    protected Bitmap effectSource() {
        return null;
    }

    protected void onLassoClosed() {
        stepDone(5);
    }

    /** Applies the waiting lasso: true erases inside the shape, false outside. */
    public void setTopAligned(boolean inside) {
        if (!lassoPending) return;
        lassoPending = false;
        pushUndo();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setPaintSource(paint, effectSource());
        // INVERSE_WINDING fills everything outside the closed path, so the same paint erases
        // outside the shape instead.
        lasso.setFillType(inside ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
        new Canvas(bitmap).drawPath(lasso, paint);
        lasso.reset();
        stepDone(3);
        invalidate();
    }

    /** Runs the last colour erase again from the same image with the current threshold. */
    public void applyThreshold() {
        if (autoBase == null) return;
        final Bitmap base = autoBase;
        final Bitmap source = effectSource();
        // Inputs are captured on the UI thread, so the worker does not read fields that may change
        // while it runs.
        final int tolerance = threshold, seedX = autoX, seedY = autoY;
        activeDialog = ProgressDialog.show(getContext(), "", "Please wait...", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int w = base.getWidth(), h = base.getHeight();
                final int[] pixels = new int[w * h];
                base.getPixels(pixels, 0, w, 0, 0, w, h);
                int[] effect = null;
                if (source != null) {
                    effect = new int[w * h];
                    source.getPixels(effect, 0, w, 0, 0, w, h);
                }
                int seed = pixels[seedY * w + seedX];
                boolean[] seen = new boolean[w * h];
                ArrayDeque<Integer> queue = new ArrayDeque<>();
                queue.add(seedY * w + seedX);
                while (!queue.isEmpty()) {
                    int i = queue.poll();
                    // A pixel can be queued by several neighbours; the flag makes each one
                    // processed once.
                    if (seen[i]) continue;
                    seen[i] = true;
                    int p = pixels[i];
                    // Transparent pixels stop the fill; any other pixel matches when its largest
                    // channel difference from the seed is within tolerance. For example, seed
                    // (200,100,50) against pixel (220,90,50) differs by at most 20, which passes
                    // at 30.
                    if (Color.alpha(p) == 0 || Math.max(Math.abs(Color.red(p) - Color.red(seed)), Math.max(Math.abs(Color.green(p) - Color.green(seed)), Math.abs(Color.blue(p) - Color.blue(seed)))) > tolerance) continue;
                    pixels[i] = effect == null ? 0 : effect[i];
                    // Four neighbours: the x checks keep the fill from wrapping across row ends,
                    // and the index checks keep it inside the top and bottom rows.
                    int x = i % w;
                    if (x > 0) queue.add(i - 1);
                    if (x < w - 1) queue.add(i + 1);
                    if (i >= w) queue.add(i - w);
                    if (i < w * (h - 1)) queue.add(i + w);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Writes back only if the current bitmap still has the base's size, since
                        // undo or a new image may have replaced it meanwhile.
                        if (bitmap.getWidth() == base.getWidth() && bitmap.getHeight() == base.getHeight()) {
                            bitmap.setPixels(pixels, 0, base.getWidth(), 0, 0, base.getWidth(), base.getHeight());
                        }
                        if (activeDialog != null && activeDialog.isShowing()) activeDialog.dismiss();
                        stepDone(2);
                        invalidate();
                    }
                });
            }
        }).start();
    }

    public void undo() {
        move(undoList, redoList);
    }

    public void redo() {
        move(redoList, undoList);
    }

    /** Drops the undo history. */
    public void release() {
        undoList.clear();
        redoList.clear();
        autoBase = null;
        notifyUndoRedo();
    }

    private void move(ArrayList<Bitmap> from, ArrayList<Bitmap> to) {
        if (from.isEmpty()) return;
        autoBase = null;
        // No copy is made: the current bitmap object moves to the other list and the popped one
        // becomes current.
        to.add(bitmap);
        bitmap = from.remove(from.size() - 1);
        notifyUndoRedo();
        invalidate();
    }

    private void pushUndo() {
        autoBase = null;
        // Stores a copy, because drawing goes on in bitmap itself.
        undoList.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        if (undoList.size() > MAX_UNDO) undoList.remove(0);
        // A new edit makes the redo history unreachable.
        redoList.clear();
        notifyUndoRedo();
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoStateChanged(!undoList.isEmpty(), undoList.size());
            undoRedoListener.onRedoStateChanged(!redoList.isEmpty(), redoList.size());
        }
    }

    private void stepDone(int step) {
        if (actionListener != null) actionListener.onActionStep(step);
    }

    private static void setPaintSource(Paint paint, Bitmap source) {
        // With no source, CLEAR wipes pixels to transparent; with one, SRC copies the shader's
        // pixel at the same coordinates, and CLAMP repeats edge pixels past its bounds.
        paint.setShader(source == null ? null : new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(source == null ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured at the bitmap's pixel size, so the bitmap fills the view at 0,0 and the
        // container's zoom scales the whole view.
        if (bitmap == null) super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (!lasso.isEmpty()) canvas.drawPath(lasso, cursorPaint);
        if (touchX >= 0) {
            // Dividing by the zoom keeps the ring at radius screen pixels; the line runs down by
            // offset to where the finger is.
            canvas.drawCircle(touchX, touchY, radius / scale, cursorPaint);
            canvas.drawLine(touchX, touchY, touchX, touchY + offset, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawEnabled || mode == 0 || bitmap == null) return false;
        // The edit point sits offset pixels above the finger.
        float x = event.getX(), y = event.getY() - offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (actionListener != null) actionListener.onHintStateChanged(1);
                // Takes one snapshot per stroke, before its first dot, so one undo removes the
                // whole stroke.
                if (mode == 1 || mode == 4) pushUndo();
                if (mode == 3) {
                    lassoPending = false;
                    lasso.reset();
                    lasso.moveTo(x, y);
                }
                lastX = x;
                lastY = y;
                // fall through: a tap also marks a dot
            case MotionEvent.ACTION_MOVE:
                if (mode == 1 || mode == 4) {
                    // The width is the ring's diameter: radius 20 at zoom 2 gives 20 bitmap
                    // pixels, which show as 40 on screen.
                    strokePaint.setStrokeWidth(2 * radius / scale);
                    setPaintSource(strokePaint, mode == 4 ? original : effectSource());
                    new Canvas(bitmap).drawLine(lastX, lastY, x, y + 0.1f, strokePaint);
                } else if (mode == 3) {
                    lasso.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
                touchX = x;
                touchY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchX = -1;
                if (actionListener != null) actionListener.onHintStateChanged(0);
                if (mode == 2) {
                    // A release outside the image is ignored, because the seed must index a real
                    // pixel.
                    if (x >= 0 && y >= 0 && x < bitmap.getWidth() && y < bitmap.getHeight()) {
                        // pushUndo clears autoBase, so the base has to be copied after it; it
                        // holds the image just before the fill.
                        pushUndo();
                        autoBase = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                        autoX = (int) x;
                        autoY = (int) y;
                        applyThreshold();
                    }
                } else if (mode == 3) {
                    lasso.close();
                    lassoPending = true;
                    // The outline stays drawn and waits for setTopAligned.
                    onLassoClosed();
                } else {
                    // Stroke modes report their own mode on release.
                    stepDone(mode);
                }
                break;
        }
        invalidate();
        return true;
    }
}
