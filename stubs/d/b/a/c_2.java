// Stand-in for the colour picker library, which no registry here serves: the colour wheel. It
// shows density hues around and density saturations outward, and picks the nearest dot to a touch.
package d.b.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class c_2 extends View {
    public enum c_3 { FLOWER }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int density;
    private final e_2 listener;
    public int selectedColor;

    public c_2(Context context, int density, int initialColor, e_2 listener) {
        super(context);
        this.density = Math.max(2, density);
        this.selectedColor = initialColor;
        this.listener = listener;
        int side = Math.round(240 * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(side);
        setMinimumHeight(side);
    }

    private float step() {
        return Math.min(getWidth(), getHeight()) / 2f / density;
    }

    // Ring 0 is the white centre; hue goes round and saturation grows outward.
    private int colorAt(int ring, int hueStep) {
        return Color.HSVToColor(new float[]{360f * hueStep / density, (float) ring / (density - 1), 1f});
    }

    private float dotX(int ring, int hueStep) {
        return getWidth() / 2f + ring * step() * (float) Math.cos(2 * Math.PI * hueStep / density);
    }

    private float dotY(int ring, int hueStep) {
        return getHeight() / 2f + ring * step() * (float) Math.sin(2 * Math.PI * hueStep / density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int ring = 0; ring < density; ring++) {
            for (int hueStep = 0; hueStep < (ring == 0 ? 1 : density); hueStep++) {
                int color = colorAt(ring, hueStep);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                canvas.drawCircle(dotX(ring, hueStep), dotY(ring, hueStep), step() / 2.5f, paint);
                if (color == selectedColor) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.BLACK);
                    canvas.drawCircle(dotX(ring, hueStep), dotY(ring, hueStep), step() / 2f, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float nearest = Float.MAX_VALUE;
        for (int ring = 0; ring < density; ring++) {
            for (int hueStep = 0; hueStep < (ring == 0 ? 1 : density); hueStep++) {
                float distance = (float) Math.hypot(event.getX() - dotX(ring, hueStep), event.getY() - dotY(ring, hueStep));
                if (distance < nearest) {
                    nearest = distance;
                    selectedColor = colorAt(ring, hueStep);
                }
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            listener.a(selectedColor);
        }
        invalidate();
        return true;
    }
}
