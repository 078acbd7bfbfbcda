/*
 * Checks the start screen's two buttons. Each asks for an image with ACTION_PICK, and the result,
 * handed back through Robolectric, decides what goes into the static ShareState and which screen
 * opens next. The cut-out button fills bitmap and opens EraseActivity1, and the editor button
 * fills currentBitmap and opens EditingActivity. An unreadable file only raises a toast, and a
 * cancel does nothing.
 */
package soldatec.girlfriendphoto.Act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import photo.editor.utils.common.ShareState;
import soldatec.girlfriendphoto.Pictures;
import soldatec.girlfriendphoto.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // ShareState's fields are static and outlive a test, so they are cleared first to make the
        // null checks mean something.
        ShareState.bitmap = null;
        ShareState.currentBitmap = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ShadowActivity.IntentForResult pick(int buttonId) {
        activity.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // Robolectric also queues the pick as a plain start. Draining it here leaves the next
        // getNextStartedActivity to report only the screen that the result opens.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        return pick;
    }

    @Test
    public void cutOutButtonOpensTheEraseScreenWithThePickedPhoto() throws Exception {
        ShadowActivity.IntentForResult pick = pick(R.id.btn_cutout);
        Uri photo = Pictures.jpeg(Pictures.discOnWhite(640, 480), "photo.jpg");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        assertEquals(EraseActivity1.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Scaled to the display's width with its aspect kept.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, ShareState.bitmap.getWidth());
        // A 640 by 480 photo keeps its 3:4 height-to-width ratio, so at a display width of 320 it
        // would become 320 by 240.
        assertEquals(width * 3 / 4, ShareState.bitmap.getHeight());
    }

    @Test
    public void editButtonOpensTheEditorWithThePickedPhoto() throws Exception {
        ShadowActivity.IntentForResult pick = pick(R.id.btn_editor);
        Uri photo = Pictures.jpeg(Pictures.discOnWhite(300, 400), "photo.jpg");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        assertEquals(EditingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ShareState.currentBitmap.getWidth());
        // The editor path leaves bitmap untouched.
        assertNull(ShareState.bitmap);
    }

    @Test
    public void aFileThatIsNoPictureGivesTheToastAndACancelChangesNothing() throws Exception {
        ShadowActivity.IntentForResult pick = pick(R.id.btn_cutout);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Pictures.notAPicture()));
        assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());

        pick = pick(R.id.btn_editor);
        // A cancelled pick carries no data intent.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShareState.bitmap);
        assertNull(ShareState.currentBitmap);
    }
}
