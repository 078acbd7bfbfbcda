/*
 * Builds the bitmaps, files and touch sequences that the screen tests feed in, and reads back what
 * the screens draw. Pictures are drawn on a Canvas, written as JPEGs to the app's cache dir and
 * handed over as file URIs. Touches are built as MotionEvents and dispatched either to one view or
 * to the window root, and inWindow converts a view's own pixels to window pixels for the root
 * case. The read-back helpers render a view, or the whole window, into a fresh ARGB_8888 bitmap
 * and sample one pixel.
 */
package soldatec.girlfriendphoto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import d.b.a.c_2;

import soldatec.girlfriendphoto.Util.EraseImageView;
import soldatec.girlfriendphoto.Util.ImageUtil;

/** Pictures and touches that the tests feed the app, as a user's photos and fingers would. */
public class Pictures {

    /** A red disc on a white ground. */
    public static Bitmap discOnWhite(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The radius is a quarter of the shorter side, which is 50 for a 200 by 200 picture.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 4f, paint);
        return bitmap;
    }

    /** The bitmap that an image view shows; null when it shows none. */
    public static Bitmap shown(ImageView view) {
        // This assumes a BitmapDrawable, and any other drawable fails the cast.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The picture as a user's photo comes: written as a JPEG and decoded, so marked opaque. */
    public static Bitmap photo(Bitmap bitmap) throws IOException {
        // JPEG keeps no alpha, so the decoded bitmap has no transparent pixels.
        return BitmapFactory.decodeFile(jpeg(bitmap, "photo.jpg").getPath());
    }

    /** A photo of a red disc whose white ground the erase layer's auto mode has cleared. */
    public static Bitmap cutOut(int width, int height) throws IOException {
        EraseImageView layer = new EraseImageView(RuntimeEnvironment.getApplication());
        layer.setImageBitmap(photo(discOnWhite(width, height)));
        // Touch is enabled before the tap at (0, 0), which lands on the white ground at the
        // top-left corner.
        layer.setMODE(2);
        layer.setTouchEnabled(true);
        drag(layer, 0, 0);
        return layer.getFinalBitmap();
    }

    /** The colour that the window shows at a point of the view, given in the view's own pixels. */
    public static int shownAt(View view, float x, float y) {
        View root = view.getRootView();
        Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The whole window is drawn, so the colour includes whatever shows through transparent
        // parts of the view.
        root.draw(new Canvas(drawn));
        float[] point = inWindow(view, x, y);
        // The window point is truncated to whole pixels.
        return drawn.getPixel((int) point[0], (int) point[1]);
    }

    /**
     * A finger's tap on the middle of the view, which the window hands to whatever is on top there;
     * the click that the tap makes runs before this returns.
     */
    public static void tap(View view) {
        float[] middle = inWindow(view, view.getWidth() / 2f, view.getHeight() / 2f);
        // The tap is sent to the root so the window's own hit-testing picks the target, and the
        // idle then runs the posted click.
        dragOnScreen(view, middle[0], middle[1]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric gives each test its own external storage, while FileProvider keeps the roots it
     * first found for the whole process: a test that shares a file forgets them first.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Uses reflection on FileProvider's private static sCache, and clearing it makes the next
        // URI build its roots again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A file named like a photo that holds no picture. */
    public static Uri notAPicture() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("not a picture");
        }
        return Uri.fromFile(file);
    }

    /** Waits for work that a screen runs off the main thread and gives the screen it then starts. */
    public static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        Intent next = null;
        // Polls every 50 ms up to 100 times, about five seconds, idling the main looper each time
        // so posted results land, and gives null when nothing started.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Writes the picture as a JPEG file and gives its URI. */
    public static Uri jpeg(Bitmap bitmap, String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    /** True while the sticker draws its handles: its delete handle is the red dot at its corner. */
    public static boolean showsHandles(View sticker) {
        // Renders the sticker into a bitmap of its own size and tests the pixel 12 dp in from the
        // top-left for exact red.
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        int handle = ImageUtil.dpToPx(sticker.getContext(), 12);
        return drawn.getPixel(handle, handle) == Color.RED;
    }

    /** A finger on the screen, which the window hands to the view under it; x and y are window pixels. */
    public static void dragOnScreen(View anyView, float... xy) {
        // The events go through the root view, so xy must be window coordinates.
        drag(anyView.getRootView(), xy);
    }

    /** Where a point of the view, in its own pixels, stands in its window, through its scale and turn. */
    public static float[] inWindow(View view, float x, float y) {
        float[] point = {x, y};
        // The view's matrix applies its scale, rotation and translation about its pivot, and the
        // view's left and top plus the parent's window position then place the point. The parent
        // must be a View.
        view.getMatrix().mapPoints(point);
        int[] parent = new int[2];
        ((View) view.getParent()).getLocationInWindow(parent);
        return new float[]{parent[0] + view.getLeft() + point[0], parent[1] + view.getTop() + point[1]};
    }

    /**
     * A depth-first search for the first c_2 in the tree, giving null when there is none.
     */
    private static c_2 findWheel(View view) {
        if (view instanceof c_2) {
            return (c_2) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                c_2 wheel = findWheel(((ViewGroup) view).getChildAt(i));
                if (wheel != null) {
                    return wheel;
                }
            }
        }
        return null;
    }

    /** Opens the colour picker from the button, touches the wheel's rightmost dot (red) and presses a button. */
    public static void pickRed(View button, int dialogButton) {
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        c_2 wheel = findWheel(dialog.getWindow().getDecorView());
        // x is the centre plus half the shorter side less 2, a point 2 px inside the right edge of
        // the largest centred circle, and the one-point drag makes it a tap.
        drag(wheel, wheel.getWidth() / 2f + Math.min(wheel.getWidth(), wheel.getHeight()) / 2f - 2, wheel.getHeight() / 2f);
        // dialogButton is one of the AlertDialog button constants.
        dialog.getButton(dialogButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static void twoFingers(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The fourteen-argument obtain takes pointer count 2, meta and button state 0, x and y
        // precision 1, and 0 for device, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers put down at (x1, y1) and (x2, y2), moved to the next four coordinates and lifted. */
    public static void pinch(View view, float... xy) {
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        // POINTER_DOWN with index 1 shifted in marks the second finger going down while the first
        // stays down.
        twoFingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xy[0], xy[1], xy[2], xy[3]);
        twoFingers(view, MotionEvent.ACTION_MOVE, xy[4], xy[5], xy[6], xy[7]);
        twoFingers(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), xy[4], xy[5], xy[6], xy[7]);
        // The pinch ends with the first finger's ACTION_UP at its final point.
        touch(view, MotionEvent.ACTION_UP, xy[4], xy[5]);
    }

    public static void touch(View view, int action, float x, float y) {
        // A single-pointer event at time 0 with meta state 0, recycled after dispatch because
        // obtain takes events from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger put down at the first point, dragged through the others and lifted. */
    public static void drag(View view, float... xy) {
        // xy needs at least one pair, and a single pair gives down and up at the same spot, which
        // is a tap.
        touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        // The lift happens at the last point given.
        touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }
}
