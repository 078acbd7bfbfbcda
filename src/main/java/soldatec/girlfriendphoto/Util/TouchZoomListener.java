/*
 * Lets a view be dragged with one finger and pinched with two, keeping gesture state in fields
 * between calls to onTouch. ACTION_DOWN records the raw finger position. When a second pointer
 * lands, the listener snapshots the finger spacing, the finger angle, and the view's scale and
 * rotation. Two-finger moves set the scale and rotation relative to that snapshot, so they never
 * accumulate drift. One-finger moves add the raw position change to the translation. The setters
 * may be called at any time and take effect on the next move.
 */
package soldatec.girlfriendphoto.Util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger; with two it scales it, never below the minimum
 * zoom, and turns it when rotation is on. Zoom is on and rotation off unless a caller says
 * otherwise.
 */
public class TouchZoomListener implements View.OnTouchListener {
    private boolean rotationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * A floor for the pinch scale. There is no upper limit.
     */
    private float minZoom = 0.5f;

    /**
     * Updated on every one-finger move, so each move adds only its own increment to the
     * translation.
     */
    private float lastX, lastY;
    private float startSpacing, startAngle, startScale, startRotation;
    // A gesture that has had two fingers down doesn't move the view until a new one starts.
    private boolean pinching;

    public void setRotationEnabled(boolean rotationEnabled) {
        this.rotationEnabled = rotationEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pinching = false;
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger takes the snapshot. A third finger keeps the gesture tied
                // to pointers 0 and 1.
                if (event.getPointerCount() == 2) {
                    pinching = true;
                    startSpacing = spacing(event);
                    startAngle = angle(event);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // The spacing check avoids dividing by zero when both fingers landed on the
                    // same point.
                    if (zoomEnabled && startSpacing > 0) {
                        // For example, fingers starting 100 apart at scale 1 and now 150 apart
                        // give 1.5. If they are now 2 apart, the result is 0.02, which is raised
                        // to minZoom.
                        float scale = Math.max(minZoom, startScale * spacing(event) / startSpacing);
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    if (rotationEnabled) {
                        view.setRotation(startRotation + angle(event) - startAngle);
                    }
                } else if (!pinching) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            default:
                break;
        }
        // Returning true claims every event, which keeps the later MOVE events of the gesture
        // coming to this listener.
        return true;
    }

    // Raw coordinates, so the view's own scale and turn don't feed back into the gesture.
    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getRawX(0) - event.getRawX(1), event.getRawY(0) - event.getRawY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getRawY(1) - event.getRawY(0),
                event.getRawX(1) - event.getRawX(0)));
    }
}
