/*
 * Robolectric tests for EditingActivity, started with a 320 x 400 disc on white as
 * ShareState.currentBitmap. idle runs one second of looper time, so sheets and pagers settle.
 * tapSticker opens a panel from the toolbar, taps the first item on its page, and returns the
 * newest child of the canvas. save taps Done, checks that ShareActivity is launched with a file in
 * the app folder that is also listed in My_Creation_Activity.savedImagePaths, and decodes that
 * file for pixel checks.
 */
package soldatec.girlfriendphoto.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import photo.editor.utils.common.ShareState;
import soldatec.girlfriendphoto.Pictures;
import soldatec.girlfriendphoto.R;
import soldatec.girlfriendphoto.TextDialogCheck;
import soldatec.girlfriendphoto.Util.StickerView;

@RunWith(RobolectricTestRunner.class)
public class EditingActivityTest {
    private EditingActivity activity;
    private RelativeLayout canvas;
    private ImageView picture;

    @Before
    public void setUp() {
        // This must be set before the activity is built. The first test expects this exact bitmap
        // in the image view.
        ShareState.currentBitmap = Pictures.discOnWhite(320, 400);
        activity = Robolectric.buildActivity(EditingActivity.class).setup().get();
        idle();
        canvas = activity.findViewById(R.id.mainll);
        picture = activity.findViewById(R.id.ivEffect);
    }

    private void idle() {
        // Runs time forward rather than only pending tasks, so delayed posts and sheet animations
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private StickerView tapSticker(int button, int pagerId) {
        // A tap on the toolbar, which stays in reach while a panel is open.
        Pictures.tap(activity.findViewById(button));
        idle();
        // Child 0 of the ViewPager is taken to be the list on its current page.
        RecyclerView list = (RecyclerView) ((ViewPager) activity.findViewById(pagerId)).getChildAt(0);
        list.getChildAt(0).performClick();
        idle();
        return (StickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private Bitmap save() throws InterruptedException {
        activity.findViewById(R.id.finaldone1).performClick();
        Intent next = Pictures.awaitNextActivity(activity);
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("path");
        // Only the parent folders are compared, so the file name may be anything.
        assertEquals(new File(Environment.getExternalStorageDirectory(), ShareState.folderName),
                new File(path).getParentFile());
        assertTrue(My_Creation_Activity.savedImagePaths.contains(path));
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void effectThumbnailsPreviewTheirEffectAndTheSavedPictureHasIt() throws InterruptedException {
        assertSame(ShareState.currentBitmap, ((BitmapDrawable) picture.getDrawable()).getBitmap());
        // A thumbnail carries its colour matrix before the sheet is opened, which is how it
        // previews its effect.
        assertTrue(((ImageView) activity.findViewById(R.id.ef16)).getColorFilter() instanceof ColorMatrixColorFilter);
        activity.findViewById(R.id.imgeffect).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(activity.findViewById(R.id.bottomsheet1)).getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontalscroll).getVisibility());

        // ef9 followed by the original button must clear the filter to null. ef4, tapped last, is
        // the effect that is saved.
        activity.findViewById(R.id.ef9).performClick();
        activity.findViewById(R.id.ef_original).performClick();
        assertNull(picture.getColorFilter());
        activity.findViewById(R.id.ef4).performClick();
        Bitmap saved = save();
        // The white ground comes out black in the negative.
        int corner = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2 - 100);
        // Both channels must be below 40 at a point that was white before the effect.
        assertTrue(Color.red(corner) < 40 && Color.blue(corner) < 40);
        // The file is the canvas as the screen showed it, grey beside the photo.
        assertEquals(canvas.getWidth(), saved.getWidth());
        assertEquals(canvas.getHeight(), saved.getHeight());
        // Green 238 ± 2 at x = 1 is the canvas's grey showing beside the photo.
        assertEquals(238, Color.green(saved.getPixel(1, saved.getHeight() / 2)), 2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappedStickersAndOverlaysLandOnTheEditorsCanvasAndSaveWithoutHandles() throws InterruptedException {
        StickerView sticker = tapSticker(R.id.imgSticker, R.id.view_pager);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stickerlay).getVisibility());
        StickerView overlay = tapSticker(R.id.imgover, R.id.view_pager2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay2).getVisibility());
        assertSame(canvas, sticker.getParent());
        assertSame(canvas, overlay.getParent());

        // Tapping the bare canvas hides the handles.
        assertTrue(Pictures.showsHandles(overlay));
        // A click on the canvas itself hides the handles.
        canvas.performClick();
        assertFalse(Pictures.showsHandles(overlay));
        // With the sheet put away, the overlay, on top, moves with a drag and goes with its delete handle.
        activity.onBackPressed();
        idle();
        float[] middle = Pictures.inWindow(overlay, overlay.getWidth() / 2f, overlay.getHeight() / 2f);
        Pictures.dragOnScreen(canvas, middle[0], middle[1], middle[0] + 50, middle[1] + 60);
        // A drag of 50 across and 60 down must give a translationX of 50, within half a pixel.
        assertEquals(50, overlay.getTranslationX(), 0.5f);
        assertTrue(Pictures.showsHandles(overlay));
        // Point 12,12 inside the overlay lies on its delete handle, and a tap there removes the
        // overlay from the canvas.
        float[] delete = Pictures.inWindow(overlay, 12, 12);
        Pictures.dragOnScreen(canvas, delete[0], delete[1]);
        assertEquals(-1, canvas.indexOfChild(overlay));
        middle = Pictures.inWindow(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        // Selects the sticker, so its handles are showing when Done is tapped.
        Pictures.dragOnScreen(canvas, middle[0], middle[1]);
        assertTrue(Pictures.showsHandles(sticker));

        Bitmap saved = save();
        int atHandle = saved.getPixel(12, 12);
        // The check fails only if the pixel has red at 200 or more and green at 100 or less.
        assertTrue(Color.red(atHandle) < 200 || Color.green(atHandle) > 100);
    }

    @Test
    public void theTextDialogStylesItsPreviewAndSaveTurnsItIntoASticker() {
        TextDialogCheck.run(activity, canvas);
    }

    @Test
    public void backCollapsesTheSheetThenAsksBeforeLeaving() {
        activity.findViewById(R.id.imgSticker).performClick();
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(activity.findViewById(R.id.bottomsheet1)).getState());
        activity.onBackPressed();
        // noexit must leave the activity running. Only yesexit finishes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.noexit).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesexit).performClick();
        assertTrue(activity.isFinishing());
    }
}
