/*
 * Robolectric tests for EraseActivity1, which loads a 2000 x 1600 disc on white from
 * ShareState.bitmap. The erase view is child 1 of main_rel, and child 0 is a layer that restore
 * mode shows. Each stroke is given OFFSET pixels lower than the point it should edit, since the
 * brush stands above the finger. alphaAt reads the view's final bitmap, whose width equals the
 * view's, so view coordinates address it directly. Manual, Auto, Restore and Zoom buttons switch
 * modes, and with no button tapped, drags move the layout.
 */
package soldatec.girlfriendphoto.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import photo.editor.utils.common.ShareState;
import soldatec.girlfriendphoto.Pictures;
import soldatec.girlfriendphoto.R;
import soldatec.girlfriendphoto.Util.EraseImageView;

@RunWith(RobolectricTestRunner.class)
public class EraseActivity1Test {
    // The brush point stands this far above the finger at the screen's start (offset bar 500).
    private static final int OFFSET = 200;
    private EraseActivity1 activity;
    private RelativeLayout mainLayout;
    private EraseImageView eraseView;

    @Before
    public void setUp() throws IOException {
        ShareState.bitmap = Pictures.photo(Pictures.discOnWhite(2000, 1600));
        activity = Robolectric.buildActivity(EraseActivity1.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mainLayout = activity.findViewById(R.id.main_rel);
        // Child 0 is the layer that restore mode makes visible.
        eraseView = (EraseImageView) mainLayout.getChildAt(1);
    }

    private int alphaAt(int x, int y) {
        return Color.alpha(eraseView.getFinalBitmap().getPixel(x, y));
    }

    /** A button whose work runs behind a progress dialog: waits until the dialog has closed. */
    private void clickAndWait(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls up to 100 times at 50 ms, about five seconds. It runs the looper each time, so a
        // dismissal posted to it takes effect.
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    @Test
    public void showsTheLargePhotoFittedToItsLayout() {
        assertEquals(mainLayout.getWidth(), eraseView.getWidth());
        assertTrue(eraseView.getHeight() <= mainLayout.getHeight());
        // 2000 / 1600 = 1.25, so the fitted view keeps the photo's shape.
        assertEquals(1.25f, (float) eraseView.getWidth() / eraseView.getHeight(), 0.01f);
        assertEquals(eraseView.getWidth(), eraseView.getFinalBitmap().getWidth());
    }

    @Test
    public void manualEraseClearsJustTheStroke() {
        activity.findViewById(R.id.iv_Manual).performClick();
        // A finger line from (20, 220) to (100, 220) erases along y = 20. Points 80 pixels below
        // the line, and far from it, stay opaque.
        Pictures.drag(eraseView, 20, 20 + OFFSET, 100, 20 + OFFSET);

        assertEquals(0, alphaAt(60, 20));
        assertEquals(0, alphaAt(20, 20));
        assertEquals(255, alphaAt(60, 100));
        assertEquals(255, alphaAt(160, 128));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_offset_seek).getVisibility());
    }

    @Test
    public void autoEraseClearsTheGroundAndKeepsTheDisc() {
        activity.findViewById(R.id.iv_Auto).performClick();
        // One tap at (5, 5) in Auto mode clears white ground in places far from the tap, yet two
        // points inside the disc stay opaque.
        Pictures.drag(eraseView, 10, 10 + OFFSET);

        assertEquals(0, alphaAt(5, 5));
        assertEquals(0, alphaAt(300, 250));
        assertEquals(0, alphaAt(160, 30));
        // The screen's grey shows through the cleared ground.
        assertEquals(Color.rgb(238, 238, 238), Pictures.shownAt(eraseView, 5, 5));
        assertEquals(255, alphaAt(160, 128));
        assertEquals(255, alphaAt(160, 80));
    }

    @Test
    public void autoEraseTakesColoursWithinTheThresholdOnly() {
        // A white half beside a half 25 levels darker.
        Bitmap halves = Pictures.discOnWhite(400, 300);
        Canvas right = new Canvas(halves);
        // The clip limits drawColor to the right half, x from 200 to 400.
        right.clipRect(200, 0, 400, 300);
        right.drawColor(Color.rgb(230, 230, 230));
        ShareState.bitmap = halves;
        activity = Robolectric.buildActivity(EraseActivity1.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        eraseView = (EraseImageView) ((RelativeLayout) activity.findViewById(R.id.main_rel)).getChildAt(1);
        activity.findViewById(R.id.iv_Auto).performClick();

        // The bar's default, threshold 30, takes both halves.
        Pictures.drag(eraseView, 5, 5 + OFFSET);
        assertEquals(0, alphaAt(eraseView.getWidth() - 5, 5));
        // Threshold 10 stops at the darker half.
        ((SeekBar) activity.findViewById(R.id.threshold_seekbar)).setProgress(0);
        // Undo is called on the view directly, so no progress dialog has to be waited for. The
        // second tap starts from the unerased picture.
        eraseView.undo();
        Pictures.drag(eraseView, 5, 5 + OFFSET);
        assertEquals(0, alphaAt(5, 5));
        // 25 exceeds 10, so the darker right half stays opaque.
        assertEquals(255, alphaAt(eraseView.getWidth() - 5, 5));
    }

    @Test
    public void restoreBringsBackWhatWasErasedOverTheFaintOriginal() {
        activity.findViewById(R.id.iv_Manual).performClick();
        Pictures.drag(eraseView, 20, 20 + OFFSET, 100, 20 + OFFSET);
        activity.findViewById(R.id.iv_Restore).performClick();
        assertEquals(View.VISIBLE, mainLayout.getChildAt(0).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // The faint original shows through the cleared stroke.
        assertEquals(243, Color.red(Pictures.shownAt(eraseView, 20, 20)), 2);
        Pictures.drag(eraseView, 60, 20 + OFFSET);

        assertEquals(Color.WHITE, eraseView.getFinalBitmap().getPixel(60, 20));
        // The restore tap touched only x = 60, so 20,20 stays cleared.
        assertEquals(0, alphaAt(20, 20));
        activity.findViewById(R.id.iv_Zoom).performClick();
        // Leaving restore mode hides the faint layer again.
        assertEquals(View.GONE, mainLayout.getChildAt(0).getVisibility());
    }

    @Test
    public void undoAndRedoStepBackAndForth() throws InterruptedException {
        activity.findViewById(R.id.iv_Manual).performClick();
        Pictures.drag(eraseView, 20, 20 + OFFSET);
        // Two separate drags make two undo steps.
        Pictures.drag(eraseView, 100, 20 + OFFSET);

        clickAndWait(R.id.iv_undo);
        assertEquals(255, alphaAt(100, 20));
        assertEquals(0, alphaAt(20, 20));
        clickAndWait(R.id.iv_undo);
        // The third undo finds nothing left, and the assert after it shows no error and no change.
        // One redo then reapplies only the first stroke.
        clickAndWait(R.id.iv_undo);
        assertEquals(255, alphaAt(20, 20));
        clickAndWait(R.id.iv_redo);
        assertEquals(0, alphaAt(20, 20));
        assertEquals(255, alphaAt(100, 20));

        // A new stroke drops what could still be redone.
        Pictures.drag(eraseView, 200, 20 + OFFSET);
        // The new stroke emptied the redo history, so this redo leaves 100,20 opaque.
        clickAndWait(R.id.iv_redo);
        assertEquals(255, alphaAt(100, 20));
        assertEquals(0, alphaAt(200, 20));
    }

    @Test
    public void zoomModeEditsNothingAndMovesThePicture() {
        Pictures.drag(eraseView, 20, 20 + OFFSET, 100, 20 + OFFSET);
        assertEquals(255, alphaAt(60, 20));

        // The finger moves 30 across and 40 down, and the layout's translation follows by the same
        // amounts.
        Pictures.drag(mainLayout, 50, 50, 80, 90);
        assertEquals(30, mainLayout.getTranslationX(), 0.01f);
        assertEquals(40, mainLayout.getTranslationY(), 0.01f);
        // A pinch zooms without turning, and never below half the size.
        Pictures.pinch(mainLayout, 100, 100, 200, 100, 100, 100, 100, 250);
        assertEquals(1.5f, mainLayout.getScaleX(), 0.01f);
        assertEquals(0, mainLayout.getRotation(), 0);
        // Starting from 1.5, a spacing falling from 100 to 10 would give 0.15, so the asserted 0.5
        // is the floor.
        Pictures.pinch(mainLayout, 100, 100, 200, 100, 100, 100, 110, 100);
        assertEquals(0.5f, mainLayout.getScaleY(), 0.01f);
        assertEquals(255, alphaAt(60, 20));
    }

    @Test
    public void doneOpensTheFeatherScreenWithTheEditedPicture() {
        activity.findViewById(R.id.iv_Manual).performClick();
        Pictures.drag(eraseView, 20, 20 + OFFSET);
        activity.findViewById(R.id.iv_done).performClick();

        assertEquals(FeatherActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The very bitmap that was edited is handed on, and its cleared stroke keeps alpha 0.
        assertSame(eraseView.getFinalBitmap(), ShareState.bitmap);
        assertEquals(0, Color.alpha(ShareState.bitmap.getPixel(20, 20)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksFirstAndLeavesOnYesOnly() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // noexit must dismiss the dialog and keep the activity open.
        dialog.findViewById(R.id.noexit).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yesexit).performClick();
        assertTrue(activity.isFinishing());
    }
}
