/*
 * Exercises the final compose-and-save screen, built on a 300 by 400 red-disc picture that is
 * placed in ShareState.finalBitmap before each activity is made. Panels open from their toolbar
 * buttons, and items are chosen by clicking children of the panels' RecyclerViews. Stickers land
 * as StickerView children appended to the canvas frame, and the tests touch them through the
 * window root so that the view on top receives the event. The save helper clicks save, expects the
 * share screen to open, and decodes the file at ShareState.filePath, so pixel checks run on what
 * was written.
 */
package soldatec.girlfriendphoto.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import photo.editor.utils.common.ShareState;
import soldatec.girlfriendphoto.Pictures;
import soldatec.girlfriendphoto.R;
import soldatec.girlfriendphoto.TextDialogCheck;
import soldatec.girlfriendphoto.Util.ImageUtil;
import soldatec.girlfriendphoto.Util.StickerView;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    private SaveActivity activity;
    private FrameLayout canvas;
    private ImageView picture;

    @Before
    public void setUp() {
        // The picture must be in place before the build, and the idle lets the views finish work
        // posted during setup.
        ShareState.finalBitmap = Pictures.discOnWhite(300, 400);
        activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        canvas = activity.findViewById(R.id.saveimgfrm);
        picture = activity.findViewById(R.id.saveimgfinal);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a tab panel and taps the first item on its current page; gives the new sticker. */
    private StickerView tapSticker(int button, int pagerId, int page) {
        // The tab buttons toggle their panels, so the button is clicked only while the pager is
        // hidden, since a second click would close the panel.
        if (!activity.findViewById(pagerId).isShown()) {
            activity.findViewById(button).performClick();
        }
        ViewPager pager = activity.findViewById(pagerId);
        pager.setCurrentItem(page);
        idle();
        // The current page's list is read as child 0 for the first page and child 1 for any other,
        // and its first item is tapped.
        RecyclerView list = (RecyclerView) pager.getChildAt(page == 0 ? 0 : 1);
        list.getChildAt(0).performClick();
        idle();
        // Each tap appends a sticker, so the newest is the canvas's last child.
        return (StickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private Bitmap save() {
        activity.findViewById(R.id.save_click).performClick();
        assertEquals(ShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Decoding the written file lets the checks run on the saved pixels rather than on the
        // views.
        return BitmapFactory.decodeFile(ShareState.filePath);
    }

    @Test
    public void effectThumbnailsPreviewTheirEffectAndATapGivesItToThePicture() {
        int[] thumbs = {R.id.ef1, R.id.ef2, R.id.ef4, R.id.ef12, R.id.ef22};
        for (int id : thumbs) {
            // Each thumbnail carries a colour-matrix filter as its preview.
            assertTrue(((ImageView) activity.findViewById(id)).getColorFilter() instanceof ColorMatrixColorFilter);
        }
        assertNotEquals(((ImageView) activity.findViewById(R.id.ef1)).getColorFilter(),
                ((ImageView) activity.findViewById(R.id.ef2)).getColorFilter());
        activity.findViewById(R.id.imgeffect).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.horizontalscroll).getVisibility());

        activity.findViewById(R.id.ef4).performClick();
        activity.findViewById(R.id.ef_original).performClick();
        // Original removes the filter that ef4 set.
        assertNull(picture.getColorFilter());
        activity.findViewById(R.id.ef1).performClick();
        Bitmap saved = save();
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // The red disc comes out grey.
        assertEquals(Color.red(centre), Color.green(centre), 3);
        // Red within 3 of green and below 200 is how grey is tested, because the disc was drawn as
        // full red with zero green.
        assertTrue(Color.red(centre) < 200);
    }

    @Test
    public void eachStickerAndOverlayTabListsItsFolderAndATapPutsItOnTheCanvas() {
        int before = canvas.getChildCount();
        StickerView emoji = tapSticker(R.id.imgSticker, R.id.view_pager, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sticker_lay).getVisibility());
        // The sticker pager has five pages, and the first is titled Emoji.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("Emoji", ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getPageTitle(0));
        // Page 3 of the same pager needs no button click, because the panel is already open.
        StickerView teddy = tapSticker(R.id.imgSticker, R.id.view_pager, 3);
        StickerView bubble = tapSticker(R.id.imgover, R.id.view_pager1, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay_lay).getVisibility());
        // Opening the overlay panel hides the sticker panel.
        assertEquals(View.GONE, activity.findViewById(R.id.sticker_lay).getVisibility());
        assertEquals(before + 3, canvas.getChildCount());
        // A new sticker shows its handles; the ones before it hid theirs when it was touched.
        assertTrue(Pictures.showsHandles(bubble));
        // Distinct ids show that each sticker gets its own.
        assertNotEquals(emoji.getId(), teddy.getId());
        // Every page of both pagers lists the pictures of its own asset folder, and a tap on the
        // older of two of its stickers shows that sticker's handles alone.
        for (int[] tab : new int[][]{{R.id.imgSticker, R.id.view_pager}, {R.id.imgover, R.id.view_pager1}}) {
            activity.findViewById(tab[0]).performClick();
            ViewPager pager = activity.findViewById(tab[1]);
            for (int page = 0; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page);
                idle();
                // Each page's fragment view is its RecyclerView, and every page is checked to list
                // three entries.
                Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
                RecyclerView list = (RecyclerView) fragment.getView();
                assertEquals(3, list.getAdapter().getItemCount());
                list.getChildAt(0).performClick();
                // Two taps on the same item add two stickers, so an older and a newer one sit at
                // the end of the canvas.
                list.getChildAt(0).performClick();
                idle();
                View older = canvas.getChildAt(canvas.getChildCount() - 2);
                // A single point makes a tap, down and up at the older sticker's middle,
                // dispatched straight to that view.
                Pictures.drag(older, older.getWidth() / 2f, older.getHeight() / 2f);
                assertTrue(Pictures.showsHandles(older));
                assertFalse(Pictures.showsHandles(canvas.getChildAt(canvas.getChildCount() - 1)));
            }
        }
    }

    /**
     * The qualifiers give a 360 by 640 dp screen at xxhdpi, where the 12 dp handle offset is 36
     * px.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aStickerMovesScalesTurnsAndIsDeletedWithItsHandles() {
        StickerView first = tapSticker(R.id.imgSticker, R.id.view_pager, 0);
        StickerView sticker = tapSticker(R.id.imgSticker, R.id.view_pager, 0);
        int handle = ImageUtil.dpToPx(activity, 12);
        // Closing the panel uncovers the picture around the stickers.
        activity.findViewById(R.id.imgSticker).performClick();
        idle();

        // A drag by the middle of the picture, on a phone's screen, moves the second sticker and
        // hides the first one's handles.
        float[] middle = Pictures.inWindow(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        // The drag enters at the window root so hit-testing picks the sticker, and the move of
        // (90, 60) becomes its translation.
        Pictures.dragOnScreen(canvas, middle[0], middle[1], middle[0] + 90, middle[1] + 60);
        assertEquals(90, sticker.getTranslationX(), 0.5f);
        assertEquals(60, sticker.getTranslationY(), 0.5f);
        assertFalse(Pictures.showsHandles(first));
        assertTrue(Pictures.showsHandles(sticker));

        // Dragging the scale handle twice as far from the centre doubles the size; round a quarter turns it.
        float[] centre = Pictures.inWindow(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        float[] corner = Pictures.inWindow(sticker, sticker.getWidth() - handle, sticker.getHeight() - handle);
        float dx = corner[0] - centre[0];
        float dy = corner[1] - centre[1];
        // The target is the centre plus (-2dy, 2dx), which is the corner's offset (dx, dy) turned
        // a quarter turn and doubled, so scale goes to 2 and rotation to 90. With dx = dy = 50,
        // the finger ends 100 left of and 100 below the centre.
        Pictures.dragOnScreen(canvas, corner[0], corner[1], centre[0] - 2 * dy, centre[1] + 2 * dx);
        assertEquals(2, sticker.getScaleX(), 0.05f);
        assertEquals(90, sticker.getRotation(), 1);

        // The delete handle sits at the handle offset from the sticker's top-left, mapped through
        // its new scale and turn.
        float[] delete = Pictures.inWindow(sticker, handle, handle);
        Pictures.dragOnScreen(canvas, delete[0], delete[1]);
        // An index of -1 means the sticker is no longer a child of the canvas.
        assertEquals(-1, canvas.indexOfChild(sticker));
    }

    @Test
    public void aTouchOnTheCanvasHidesTheHandlesAndTheSaveShowsNone() {
        StickerView sticker = tapSticker(R.id.imgSticker, R.id.view_pager, 0);
        // A bare spot of the picture, above the open panel.
        float[] empty = Pictures.inWindow(canvas, canvas.getWidth() - 5, 5);
        // This is a tap 5 px in from the canvas's top-right corner.
        Pictures.dragOnScreen(canvas, empty[0], empty[1]);
        assertFalse(Pictures.showsHandles(sticker));

        float[] middle = Pictures.inWindow(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        Pictures.dragOnScreen(canvas, middle[0], middle[1]);
        // Tapping the sticker's middle brings its handles back, so the save is tested with handles
        // showing.
        assertTrue(Pictures.showsHandles(sticker));
        Bitmap saved = save();
        int handle = ImageUtil.dpToPx(activity, 12);
        // No red delete handle at the sticker's corner.
        int atHandle = saved.getPixel(handle, handle);
        // The delete handle is pure red (255, 0, 0), so any pixel with red below 200 or green
        // above 100 is not it.
        assertTrue(Color.red(atHandle) < 200 || Color.green(atHandle) > 100);
    }

    @Test
    public void theFrameListSetsAFrameOverThePictureAndNoneRemovesIt() {
        ImageView frame = activity.findViewById(R.id.bgview);
        // A frame is already set when the screen starts.
        assertNotNull(frame.getDrawable());
        activity.findViewById(R.id.imgFrame).performClick();
        idle();
        RecyclerView thumbnails = activity.findViewById(R.id.hl_background);
        // The list holds three frame thumbnails, and the second is chosen.
        assertEquals(3, thumbnails.getAdapter().getItemCount());
        thumbnails.getChildAt(1).performClick();
        Bitmap second = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        assertEquals(Color.rgb(0, 150, 136), second.getPixel(5, 5));
        // The chosen frame is solid at (5, 5) and clear at (150, 200), so the picture shows
        // through it.
        assertEquals(0, Color.alpha(second.getPixel(150, 200)));

        Bitmap saved = save();
        // The colours are compared as packed ints with a numeric tolerance of 0x030303, since the
        // saved JPEG need not keep exact colours.
        assertEquals(Color.rgb(0, 150, 136), saved.getPixel(1, saved.getHeight() / 2), 0x030303);
        // A fresh activity starts with the default frame, so None is tested from that state.
        activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
        activity.findViewById(R.id.noneimage).performClick();
        assertNull(((ImageView) activity.findViewById(R.id.bgview)).getDrawable());
    }

    @Test
    public void theSaveWritesADatedJpegUnderTheFolderAndOpensTheShareScreen() {
        // The size is taken before the panel opens.
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // An open panel leaves the picture, and so the saved file, its size.
        activity.findViewById(R.id.imgSticker).performClick();
        idle();
        Bitmap saved = save();
        File file = new File(ShareState.filePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), ShareState.folderName), file.getParentFile());
        // The name is eight digits, an underscore, six digits and .jpeg.
        assertTrue(file.getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        assertEquals(width, saved.getWidth());
        assertEquals(height, saved.getHeight());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndStaysOnTheScreen() throws IOException {
        // A file where the folder should be leaves the save nowhere to write.
        File folder = new File(Environment.getExternalStorageDirectory(), ShareState.folderName);
        // The storage directory is made first so that createNewFile can succeed, and the plain
        // file then stands where the save's folder would go.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        activity.findViewById(R.id.save_click).performClick();
        assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theTextDialogStylesItsPreviewAndSaveTurnsItIntoASticker() {
        // The shared text-dialog checks run against this screen's canvas.
        TextDialogCheck.run(activity, canvas);
    }

    @Test
    public void backClosesTheScreen() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
