/*
 * Lays itself out at its picture's size plus a handle margin, then moves, scales and turns through
 * its translation, scale and rotation properties instead of its layout position. Each gesture
 * picks one mode at touch-down and keeps it until the finger lifts, and the ControlsHideListener
 * is called at every touch-down before this view shows its own controls.
 */
package soldatec.girlfriendphoto.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import soldatec.girlfriendphoto.Util.listener.ControlsHideListener;

/**
 * A picture on a canvas that the user moves by dragging it. While its controls show, it has a
 * border, a delete handle at its top left corner and a handle at its bottom right corner that
 * scales and turns it as it is dragged.
 */
public class StickerView extends View {
    private static final int MOVE = 0, DELETE = 1, SCALE = 2;

    private final ControlsHideListener controlsListener;
    private final int handleRadius;
    /**
     * How far a finger must travel before a press counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private final Paint borderPaint = new Paint();
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean controlsHidden;

    private int mode;
    private boolean moved;
    private float downX, downY, startTranslationX, startTranslationY;
    /**
     * The centre, start distance and start angle are in screen coordinates, taken at touch-down on
     * the scale handle.
     */
    private float centerX, centerY, startDistance, startAngle, startScale, startRotation;

    public StickerView(Context context, ControlsHideListener controlsListener) {
        super(context);
        this.controlsListener = controlsListener;
        handleRadius = ImageUtil.dpToPx(context, 12);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(ImageUtil.dpToPx(context, 1));
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        scalePaint.setColor(Color.BLUE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        requestLayout();
        invalidate();
    }

    public void setControlItemsHidden(boolean hidden) {
        controlsHidden = hidden;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The handles stand in a margin of their radius around the picture.
        setMeasuredDimension((bitmap == null ? 0 : bitmap.getWidth()) + 2 * handleRadius,
                (bitmap == null ? 0 : bitmap.getHeight()) + 2 * handleRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, handleRadius, handleRadius, null);
        }
        if (!controlsHidden) {
            canvas.drawRect(handleRadius, handleRadius, getWidth() - handleRadius, getHeight() - handleRadius, borderPaint);
            // Each circle touches the view's edges and the picture's corner, so it stays wholly
            // inside the view.
            canvas.drawCircle(handleRadius, handleRadius, handleRadius, deletePaint);
            canvas.drawCircle(getWidth() - handleRadius, getHeight() - handleRadius, handleRadius, scalePaint);
        }
    }

    /** True when the touch lands on the handle's drawn circle. */
    private boolean onHandle(MotionEvent event, float x, float y) {
        return Math.hypot(event.getX() - x, event.getY() - y) <= handleRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates don't shift as the view translates, scales or turns under the
        // finger, which local coordinates would.
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean hadControls = !controlsHidden;
                controlsListener.hideControls();
                setControlItemsHidden(false);
                // The handles act only if they were showing before this touch, so the first touch
                // on a sticker with hidden controls shows them and starts a move.
                if (hadControls && onHandle(event, handleRadius, handleRadius)) {
                    mode = DELETE;
                } else if (hadControls && onHandle(event, getWidth() - handleRadius, getHeight() - handleRadius)) {
                    mode = SCALE;
                    // Scale and turn go round the view's centre, which they leave in place.
                    int[] parentOnScreen = new int[2];
                    ((View) getParent()).getLocationOnScreen(parentOnScreen);
                    // The pivot defaults to the view's centre, so scaling and turning leave this
                    // point where layout plus translation put it; a parent at x 0, left 100,
                    // translation 50 and width 300 give x 300.
                    centerX = parentOnScreen[0] + getLeft() + getTranslationX() + getWidth() / 2f;
                    centerY = parentOnScreen[1] + getTop() + getTranslationY() + getHeight() / 2f;
                    startDistance = (float) Math.hypot(rawX - centerX, rawY - centerY);
                    startAngle = (float) Math.toDegrees(Math.atan2(rawY - centerY, rawX - centerX));
                    startScale = getScaleX();
                    startRotation = getRotation();
                } else {
                    mode = MOVE;
                    moved = false;
                    downX = rawX;
                    downY = rawY;
                    startTranslationX = getTranslationX();
                    startTranslationY = getTranslationY();
                }
                // Every action returns true, so the rest of the gesture keeps coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // moved stays true once the slop is passed: with slop 8, a 5 px wobble moves
                    // nothing, while a 20 px drag moves the full 20, measured from touch-down.
                    moved |= Math.abs(rawX - downX) > touchSlop || Math.abs(rawY - downY) > touchSlop;
                    if (moved) {
                        setTranslationX(startTranslationX + rawX - downX);
                        setTranslationY(startTranslationY + rawY - downY);
                    }
                } else if (mode == SCALE && startDistance > 0) {
                    // A distance of 100 at touch-down and 150 now, starting from scale 1, gives
                    // 1.5; angles are measured with y pointing down, so a clockwise drag raises
                    // the rotation, as setRotation expects.
                    float scale = startScale * (float) Math.hypot(rawX - centerX, rawY - centerY) / startDistance;
                    setScaleX(scale);
                    setScaleY(scale);
                    setRotation(startRotation
                            + (float) Math.toDegrees(Math.atan2(rawY - centerY, rawX - centerX)) - startAngle);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Delete also needs the finger to lift on the handle, so lifting elsewhere cancels
                // it.
                if (mode == DELETE && onHandle(event, handleRadius, handleRadius)) {
                    ((ViewGroup) getParent()).removeView(this);
                } else if (mode == MOVE && !moved) {
                    // A tap without a drag still reaches the OnClickListener.
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
