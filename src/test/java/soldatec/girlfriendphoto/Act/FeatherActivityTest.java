/*
 * Drives the feather screen under Robolectric with a known cut-out and checks what it shows and
 * hands on. The static shared bitmap is set before each activity is built, so the screen reads the
 * cut-out at creation. The release helper stands for lifting a finger off the seek bar, which is
 * where feathering runs. The checks cover the backdrop's size and colour cycle, the alpha at the
 * disc's centre, rim and ground, the handoff on done, gestures on the picture, and the exit
 * dialog.
 */
package soldatec.girlfriendphoto.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ImageView;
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
import soldatec.girlfriendphoto.Util.ImageUtil;

@RunWith(RobolectricTestRunner.class)
public class FeatherActivityTest {
    private FeatherActivity activity;
    private ImageView mainImage;
    private ImageView backdrop;

    @Before
    public void setUp() throws IOException {
        // A cut-out: a red disc of radius 50 on a clear ground.
        ShareState.bitmap = Pictures.cutOut(200, 200);
        // The shared bitmap must already be set when the activity is built, and idling the main
        // looper afterwards lets work posted during setup finish before the views are read.
        activity = Robolectric.buildActivity(FeatherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        mainImage = activity.findViewById(R.id.main_img);
        backdrop = activity.findViewById(R.id.tbg_img);
    }

    private void release(int progress) {
        SeekBar bar = activity.findViewById(R.id.seekbar);
        bar.setProgress(progress);
        // setProgress alone does not reach onStopTrackingTouch, so the listener's release callback
        // is called by hand with the bar already at the new value.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void theBackdropFillsItsAreaAndTheSwitchCyclesFiveBackdrops() {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The backdrop covers the full display width and the display height less 105 dp.
        int height = activity.getResources().getDisplayMetrics().heightPixels - ImageUtil.dpToPx(activity, 105);
        assertEquals(width, Pictures.shown(backdrop).getWidth());
        assertEquals(height, Pictures.shown(backdrop).getHeight());

        int[] expected = {Color.BLACK, Color.rgb(46, 160, 67), Color.rgb(136, 136, 136), Color.WHITE, Color.rgb(221, 221, 221)};
        int first = Pictures.shown(backdrop).getPixel(width / 2, height / 2);
        assertEquals(Color.rgb(221, 221, 221), first);
        // The backdrop shows through the cut-out's cleared ground.
        assertEquals(first, Pictures.shownAt(mainImage, 5, 5));
        // Five clicks walk the whole list, and the last colour equals the one first shown, so the
        // switch wraps round to where it started.
        for (int color : expected) {
            activity.findViewById(R.id.imgbgtransparent).performClick();
            assertEquals(color, Pictures.shown(backdrop).getPixel(width / 2, height / 2));
        }
    }

    @Test
    public void releasingTheBarSoftensTheEdgesAndZeroShowsThemSharp() {
        release(20);
        Bitmap feathered = Pictures.shown(mainImage);
        // The disc has radius min(200, 200) / 4 = 50 about (100, 100): its centre stays opaque,
        // (52, 100) lies 2 px inside the rim where feathering thins it, and (10, 100) is on the
        // cleared ground.
        assertEquals(255, Color.alpha(feathered.getPixel(100, 100)));
        int edge = Color.alpha(feathered.getPixel(52, 100));
        assertTrue("edge alpha " + edge, edge > 0 && edge < 200);
        assertEquals(0, Color.alpha(feathered.getPixel(10, 100)));

        release(0);
        // A zero radius shows the cut-out object itself, not a new bitmap.
        assertSame(ShareState.bitmap, Pictures.shown(mainImage));
        // Done hands on what the screen shows.
        activity.findViewById(R.id.menu_done).performClick();
        assertSame(ShareState.bitmap, ShareState.resultBitmap);
    }

    @Test
    public void doneHandsTheFeatheredPictureToTheBackgroundScreen() {
        release(20);
        activity.findViewById(R.id.menu_done).performClick();

        // Done opens BackgroundActivity and closes this screen.
        assertEquals(BackgroundActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertSame(Pictures.shown(mainImage), ShareState.resultBitmap);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoFingersScaleAndTurnThePictureAndOneMovesIt() {
        // The fingers start 100 px apart along x and end 200 px apart along y, so their distance
        // doubles, giving scale 2, and the line between them turns from 0 to 90 degrees.
        Pictures.pinch(mainImage, 100, 100, 200, 100, 100, 100, 100, 300);
        assertEquals(2, mainImage.getScaleX(), 0.01f);
        assertEquals(90, mainImage.getRotation(), 0.5f);
        Pictures.drag(mainImage, 10, 10, 40, 30);
        // One finger moved from (10, 10) to (40, 30) shifts the picture by 40 - 10 = 30 in x.
        assertEquals(30, mainImage.getTranslationX(), 0.01f);
    }

    @Test
    public void backAsksFirstAndLeavesOnYesOnly() {
        activity.onBackPressed();
        // Each back press builds its own dialog, so the latest one is fetched again before each
        // answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.noexit).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yesexit).performClick();
        assertTrue(activity.isFinishing());
    }
}
