/*
 * Robolectric tests that drive BackgroundActivity through its buttons and check the views,
 * launched intents and shared bitmaps that result. setUp places the cut-out in ShareState before
 * the activity is built, then runs the main looper so the screen is laid out. Picker results come
 * back through the ShadowActivity queues: click returns the request, and receiveResult feeds a
 * reply into it. The Pictures helpers build test bitmaps and gestures and read back what an
 * ImageView shows.
 */
package soldatec.girlfriendphoto.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import photo.editor.utils.common.ShareState;
import soldatec.girlfriendphoto.Pictures;
import soldatec.girlfriendphoto.R;
import soldatec.girlfriendphoto.Util.StickerView;

@RunWith(RobolectricTestRunner.class)
public class BackgroundActivityTest {
    private BackgroundActivity activity;
    private RelativeLayout canvas;
    private ImageView background;

    @Before
    public void setUp() throws IOException {
        // This must come before buildActivity, since the first test expects the activity to show
        // this very object.
        ShareState.resultBitmap = Pictures.cutOut(120, 160);
        activity = Robolectric.buildActivity(BackgroundActivity.class).setup().get();
        // Runs the tasks posted to the main looper during setup before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        canvas = activity.findViewById(R.id.rel);
        background = activity.findViewById(R.id.image);
    }

    /**
     * Also takes the next entry off the plain started-activity queue, so a later read of that
     * queue doesn't see this launch.
     */
    private ShadowActivity.IntentForResult click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void showsTheCutOutAndABundledBackgroundBehindIt() {
        assertSame(ShareState.resultBitmap, Pictures.shown((ImageView) activity.findViewById(R.id.erased_image)));
        activity.findViewById(R.id.imgbackground).performClick();
        // Two seconds of looper time let the sheet settle before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet)).getState());

        // Each thumbnail bN stands whole on the screen, and a tap on it sets the drawable bgN.
        for (int n : new int[]{1, 2, 3, 4, 5, 8, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32}) {
            // Ids and drawables are found by name. For n = 21, the view is b21 and the expected
            // drawable is bg21.
            View thumbnail = activity.findViewById(activity.getResources().getIdentifier("b" + n, "id", activity.getPackageName()));
            Rect onScreen = new Rect();
            thumbnail.getGlobalVisibleRect(onScreen);
            // The two areas match only if nothing is clipped. A 100 x 100 thumbnail half off
            // screen would give 5000 against 10000.
            assertEquals(thumbnail.getWidth() * thumbnail.getHeight(), onScreen.width() * onScreen.height());
            Pictures.tap(thumbnail);
            Bitmap bundled = BitmapFactory.decodeResource(activity.getResources(),
                    activity.getResources().getIdentifier("bg" + n, "drawable", activity.getPackageName()));
            // Only one pixel is compared, so the check doesn't depend on the size of the shown
            // bitmap.
            assertEquals(bundled.getPixel(0, 0), Pictures.shown(background).getPixel(0, 0));
        }
        // The toolbar stays in reach over the open sheet: Background again collapses it.
        Pictures.tap(activity.findViewById(R.id.imgbackground));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet)).getState());
    }

    @Test
    public void aGalleryPictureBecomesTheBackgroundAtTheCanvasSize() throws Exception {
        ShadowActivity.IntentForResult pick = click(R.id.gal1);
        // The request code is asserted as it stands, and the reply is matched to the recorded
        // intent.
        assertEquals(9072, pick.requestCode);
        Uri photo = Pictures.jpeg(Pictures.discOnWhite(400, 300), "gallery.jpg");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        // A 400 x 300 photo is expected at the canvas's own size, whatever its shape.
        assertEquals(activity.canvasWidth, Pictures.shown(background).getWidth());
        assertEquals(activity.canvasHeight, Pictures.shown(background).getHeight());
    }

    @Test
    public void aFileThatIsNoPictureGivesTheToastAndKeepsTheBackground() throws Exception {
        // Sets a bundled background first, so there is a bitmap to compare against after the
        // failed import.
        activity.findViewById(R.id.b1).performClick();
        Bitmap before = Pictures.shown(background);
        ShadowActivity.IntentForResult pick = click(R.id.gal1);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Pictures.notAPicture()));

        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        // assertSame checks that the object itself is kept, not just equal pixels.
        assertSame(before, Pictures.shown(background));
    }

    /**
     * Taps Camera, checks that the capture intent names a file through the app's provider
     * authority, writes a JPEG of the given size there, and then returns RESULT_OK.
     */
    private Bitmap takeCameraPhoto(int width, int height) throws Exception {
        Pictures.forgetFileProviderRoots();
        ShadowActivity.IntentForResult capture = click(R.id.cam1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("soldatec.girlfriendphoto.provider", output.getAuthority());
        // The camera app writes its JPEG where the code named it.
        File file = new File(Environment.getExternalStorageDirectory(), "photobg.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Pictures.discOnWhite(width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the activity must read the picture from the file it
        // named.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return Pictures.shown(background);
    }

    @Test
    public void aCameraPictureBecomesTheBackgroundInsideTheBoxPortraitAndLandscape() throws Exception {
        // The box is the display less a tenth of its width and a twentieth of its height.
        int displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        // For example, a display 480 wide gives a box 432 wide. A 300 x 400 photo then becomes 432
        // x 576, and a 400 x 300 photo becomes 432 x 324. The delta of 1 allows for rounding.
        int boxWidth = displayWidth - displayWidth / 10;

        Bitmap portrait = takeCameraPhoto(300, 400);
        assertEquals(boxWidth, portrait.getWidth());
        assertEquals(boxWidth * 4 / 3, portrait.getHeight(), 1);

        Bitmap landscape = takeCameraPhoto(400, 300);
        assertEquals(boxWidth, landscape.getWidth());
        assertEquals(boxWidth * 3 / 4, landscape.getHeight(), 1);
    }

    @Test
    public void theColourButtonGivesTheCanvasThePickedColourOnOkOnly() {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The negative button closes the picker without applying the colour.
        Pictures.pickRed(activity.findViewById(R.id.colorback), DialogInterface.BUTTON_NEGATIVE);
        // The canvas keeps the grey ground that it shows, and so captures.
        assertEquals(Color.rgb(238, 238, 238), ((ColorDrawable) canvas.getBackground()).getColor());

        Pictures.pickRed(activity.findViewById(R.id.colorback), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, ((ColorDrawable) canvas.getBackground()).getColor());
        // The background image is cleared, so it doesn't cover the picked colour.
        assertNull(Pictures.shown(background));
        // The coloured canvas still fills just the area above the toolbar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(width, canvas.getWidth());
        assertEquals(height, canvas.getHeight());
    }

    @Test
    public void aGirlsStickerLandsOnTheCanvas() {
        activity.findViewById(R.id.imggirl).performClick();
        RecyclerView grid = activity.findViewById(R.id.girlrecycler);
        assertEquals(View.VISIBLE, grid.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // The grid holds two girls once the looper has run.
        assertEquals(2, grid.getAdapter().getItemCount());

        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new sticker is the last child of the canvas, so it is drawn on top.
        View sticker = canvas.getChildAt(canvas.getChildCount() - 1);
        assertTrue(sticker instanceof StickerView);
        // The second girl is 60 x 120; the sticker adds the same margin to each side.
        assertEquals(60, sticker.getHeight() - sticker.getWidth());
    }

    @Test
    public void flipMirrorsTheCutOutAndFlipsItBackAndAPinchShrinksItToATenth() {
        View cutOut = activity.findViewById(R.id.erased_image);
        // The finger spacing goes from 100 to 2, which alone would give 0.02. The asserted 0.1 is
        // the floor where the scale stops.
        Pictures.pinch(cutOut, 10, 10, 110, 10, 10, 10, 12, 10);
        assertEquals(0.1f, cutOut.getScaleX(), 0.001f);
        activity.findViewById(R.id.imgflip).performClick();
        assertEquals(180, cutOut.getRotationY(), 0);
        activity.findViewById(R.id.imgflip).performClick();
        // The modulo accepts both 0 and 360 after the second flip.
        assertEquals(0, cutOut.getRotationY() % 360, 0);
    }

    @Test
    public void doneCapturesTheCanvasWithoutHandlesForTheSaveScreen() throws InterruptedException {
        activity.findViewById(R.id.b1).performClick();
        activity.findViewById(R.id.imggirl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.girlrecycler)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.finaldone).performClick();
        Intent next = Pictures.awaitNextActivity(activity);

        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        Bitmap capture = ShareState.finalBitmap;
        assertEquals(canvas.getWidth(), capture.getWidth());
        assertEquals(canvas.getHeight(), capture.getHeight());
        int bg1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg1).getPixel(0, 0);
        // The capture's top-right pixel must match bg1's top-left pixel, so the background reaches
        // the capture's edge.
        assertEquals(bg1, capture.getPixel(capture.getWidth() - 1, 0));
        // bg1 shows through the cut-out's cleared ground.
        View cutOut = activity.findViewById(R.id.erased_image);
        assertEquals(bg1, capture.getPixel(cutOut.getLeft() + 2, cutOut.getTop() + 2));
        // The sticker's delete handle no longer shows at its corner.
        View sticker = canvas.getChildAt(canvas.getChildCount() - 1);
        int corner = capture.getPixel(sticker.getLeft() + 4, sticker.getTop() + sticker.getHeight() / 2);
        assertEquals(bg1, corner);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCollapsesTheSheetThenAsksBeforeLeaving() {
        activity.findViewById(R.id.imgbackground).performClick();
        // The first back press collapses the open sheet. The second opens the exit dialog.
        activity.onBackPressed();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet)).getState());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesexit).performClick();
        assertTrue(activity.isFinishing());
    }
}
