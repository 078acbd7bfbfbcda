/*
 * Checks that the share screen shows the saved JPEG and sends it through a chooser as a content
 * URI from the app's FileProvider. The path comes from ShareState.filePath by default. When a
 * "path" extra is given, that file is shown instead: the second activity shows 80 px while the
 * static still names the 120 px file.
 */
package soldatec.girlfriendphoto.Act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import photo.editor.utils.common.ShareState;
import soldatec.girlfriendphoto.Pictures;
import soldatec.girlfriendphoto.R;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private static String savedJpeg(String name, int width) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // This writes a 100 px high red disc of the given width at quality 90 to the root of
            // external storage.
            Pictures.discOnWhite(width, 100).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static int shownWidth(ShareActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.shared_image)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void showsTheSavedPictureAndSharesItAsAJpeg() throws Exception {
        // This must run before any URI is built, because a root cached by an earlier test points
        // at that test's storage directory.
        Pictures.forgetFileProviderRoots();
        ShareState.filePath = savedJpeg("from_save.jpeg", 120);
        ShareActivity fromSave = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals(120, shownWidth(fromSave));

        String path = savedJpeg("from_editor.jpeg", 80);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("path", path)).setup().get();
        assertEquals(80, shownWidth(activity));

        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("soldatec.girlfriendphoto.provider", stream.getAuthority());
        // The URI ends with the file's name, so the shared file is the one from the extra.
        assertEquals("from_editor.jpeg", stream.getLastPathSegment());
    }
}
