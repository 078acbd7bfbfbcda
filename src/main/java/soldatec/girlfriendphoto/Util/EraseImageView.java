/*
 * Edits a mutable copy of a picture in place. Manual and restore modes paint circles and thick
 * lines into the copy through a Canvas, and auto erase flood-fills similar colours to transparent.
 * Each finger-down pushes a snapshot onto the undo list and empties the redo list, so a whole
 * stroke is undone in one step. Restore strokes and the faint layer both read the static original.
 */
package soldatec.girlfriendphoto.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The erase screen's drawing layer, shown at its picture's pixel size so that a touch maps to the
 * picture pixel under it. Modes: 0 zoom (no editing), 1 manual erase, 2 auto erase by colour,
 * 4 restore, and 5, the restore layer, which shows the original picture faintly.
 */
public class EraseImageView extends ImageView {
    // The picture last given to an erase layer; the restore layer shows it and restore brings it
    // back.
    private static Bitmap originalBitmap;

    private Bitmap editedBitmap;
    private Canvas editCanvas;
    private int mode;
    private int offset;
    /**
     * Brush radius in picture pixels, which are also view pixels because the view takes the
     * picture's size; strokes are 2 x radius wide.
     */
    private int radius = 28;
    /**
     * The largest difference allowed in each of red, green and blue from the seed colour during
     * auto erase; 0 keeps exact matches only.
     */
    private int threshold = 30;
    private boolean touchEnabled;
    private boolean fingerDown;
    private float brushX, brushY, lastX, lastY;
    // Each step keeps the picture as it was before the step.
    private final ArrayList<Bitmap> undoSteps = new ArrayList<>();
    /**
     * Filled by undo and emptied at each finger-down, so redo only replays steps undone since the
     * last stroke.
     */
    private final ArrayList<Bitmap> redoSteps = new ArrayList<>();
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint faintPaint = new Paint();

    public EraseImageView(Context context) {
        super(context);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(Color.RED);
        faintPaint.setAlpha(80);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Set before copying, so the restore brush and the restore layer read the same picture
        // this copy came from.
        originalBitmap = bitmap;
        // A photo decoded from a JPEG is marked opaque: the copy is marked as having transparency,
        // so that the pixels cleared in it let what is behind them show.
        Bitmap edited = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        edited.setHasAlpha(true);
        setEditedBitmap(edited);
        undoSteps.clear();
        redoSteps.clear();
        requestLayout();
    }

    private void setEditedBitmap(Bitmap bitmap) {
        editedBitmap = bitmap;
        // The canvas is bound to this bitmap, so after undo or redo swaps in another bitmap,
        // strokes need a fresh canvas or they would land in the old one.
        editCanvas = new Canvas(bitmap);
        invalidate();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setMODE(int mode) {
        this.mode = mode;
        // Mode 5 is measured by the original and the other modes by the edited copy, so changing
        // the mode can change the size.
        requestLayout();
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

    public Bitmap getFinalBitmap() {
        return editedBitmap;
    }

    public void undo() {
        if (!undoSteps.isEmpty()) {
            // Bitmaps move between the lists without being copied, so undo followed by redo brings
            // back the very bitmap that was showing.
            redoSteps.add(editedBitmap);
            setEditedBitmap(undoSteps.remove(undoSteps.size() - 1));
        }
    }

    public void redo() {
        if (!redoSteps.isEmpty()) {
            undoSteps.add(editedBitmap);
            setEditedBitmap(redoSteps.remove(redoSteps.size() - 1));
        }
    }

    private Bitmap shownBitmap() {
        return mode == 5 ? originalBitmap : editedBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Bitmap shown = shownBitmap();
        setMeasuredDimension(shown == null ? 0 : shown.getWidth(), shown == null ? 0 : shown.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == 5) {
            if (originalBitmap != null) {
                canvas.drawBitmap(originalBitmap, 0, 0, faintPaint);
            }
            return;
        }
        if (editedBitmap != null) {
            canvas.drawBitmap(editedBitmap, 0, 0, null);
        }
        if (fingerDown) {
            canvas.drawCircle(brushX, brushY, radius, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || editedBitmap == null || (mode != 1 && mode != 2 && mode != 4)) {
            // Returning false leaves the touch to the parent and to the views beneath.
            return false;
        }
        // The brush point stands offset pixels above the finger.
        brushX = event.getX();
        // With offset 100, a touch at (300, 500) works on (300, 400).
        brushY = event.getY() - offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                fingerDown = true;
                // The copy is taken before the first mark, so one undo rolls back the whole stroke
                // that follows.
                undoSteps.add(editedBitmap.copy(Bitmap.Config.ARGB_8888, true));
                redoSteps.clear();
                if (mode == 2) {
                    // Auto erase acts once per touch-down, and moving the finger erases nothing
                    // more.
                    autoErase((int) brushX, (int) brushY);
                } else {
                    stroke(brushX, brushY, brushX, brushY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode != 2) {
                    // Joins the previous point to this one, so a fast drag leaves no gaps between
                    // events.
                    stroke(lastX, lastY, brushX, brushY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                fingerDown = false;
                break;
            default:
                break;
        }
        lastX = brushX;
        lastY = brushY;
        invalidate();
        return true;
    }

    /**
     * Clears (manual) or brings back from the original (restore) the pixels within the radius of
     * the line between the two brush points.
     */
    private void stroke(float fromX, float fromY, float toX, float toY) {
        if (mode == 1) {
            brushPaint.setShader(null);
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            // The shader samples the original at the same coordinates and SRC copies those pixels
            // over, so restored areas match the original exactly; this relies on the edited bitmap
            // having the original's size.
            brushPaint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        brushPaint.setStyle(Paint.Style.FILL);
        editCanvas.drawCircle(toX, toY, radius, brushPaint);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(2 * radius);
        editCanvas.drawLine(fromX, fromY, toX, toY, brushPaint);
    }

    /**
     * Clears the region connected to (x, y) whose colours each lie within the threshold of the
     * colour at (x, y).
     */
    private void autoErase(int x, int y) {
        int width = editedBitmap.getWidth();
        int height = editedBitmap.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            // The offset can push the brush point off the picture, for example above its top, and
            // then nothing happens.
            return;
        }
        int[] pixels = new int[width * height];
        editedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[y * width + x];
        if (Color.alpha(seed) == 0) {
            return;
        }
        // Each pixel is cleared before it is pushed, and take only pushes pixels that are not yet
        // clear, so no index goes on twice and width * height slots always suffice without
        // recursion.
        int[] stack = new int[width * height];
        int size = 0;
        stack[size++] = y * width + x;
        pixels[y * width + x] = Color.TRANSPARENT;
        while (size > 0) {
            int index = stack[--size];
            int px = index % width;
            int py = index / width;
            // The edge checks keep neighbours in the same row, so the pixel left of column 0 never
            // wraps to the end of the previous row.
            if (px > 0) {
                size = take(pixels, index - 1, seed, stack, size);
            }
            if (px < width - 1) {
                size = take(pixels, index + 1, seed, stack, size);
            }
            if (py > 0) {
                size = take(pixels, index - width, seed, stack, size);
            }
            if (py < height - 1) {
                size = take(pixels, index + width, seed, stack, size);
            }
        }
        editedBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Clears the pixel and puts it on the stack when it is not yet clear and near the seed's
     * colour; gives the stack's new size.
     */
    private int take(int[] pixels, int index, int seed, int[] stack, int size) {
        // Every pixel is compared with the seed colour rather than with its neighbour, so a slow
        // gradient can't carry the fill onward.
        if (Color.alpha(pixels[index]) != 0 && near(pixels[index], seed)) {
            pixels[index] = Color.TRANSPARENT;
            stack[size++] = index;
        }
        return size;
    }

    private boolean near(int color, int seed) {
        // With threshold 30 and seed (200, 100, 50), the colour (225, 80, 60) is near but (235,
        // 100, 50) is not; alpha isn't compared.
        return Math.abs(Color.red(color) - Color.red(seed)) <= threshold
                && Math.abs(Color.green(color) - Color.green(seed)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(seed)) <= threshold;
    }
}
