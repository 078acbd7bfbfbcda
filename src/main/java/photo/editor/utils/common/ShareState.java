/*
 * The fields are static, so each value lasts until it is overwritten or the process ends, and a
 * screen must run after the screen that set whatever it reads.
 */
package photo.editor.utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Pictures and paths handed from one screen to the next. The cut-out flow passes bitmap (erase to
 * feather), resultBitmap (feather to background) and finalBitmap (background to save); the editor
 * flow passes currentBitmap.
 */
public class ShareState {
    public static Bitmap bitmap;
    public static Bitmap resultBitmap;
    public static Bitmap finalBitmap;
    public static Bitmap currentBitmap;
    // The folder under external storage that both saves write to.
    public static String folderName = "GirlfriendPhoto";
    public static String filePath;
    public static String savedImagePath;
    public static Uri scannedUri;

    /**
     * The app's string whose name is the text in lower case with underscores for spaces, such as
     * saving_image for "Saving image"; the text itself when the app has no such string.
     */
    public static String getLocalizedText(Context context, String text) {
        // getIdentifier gives 0 when no string has that name, and toLowerCase here uses the
        // default locale.
        int id = context.getResources().getIdentifier(text.toLowerCase().replace(' ', '_'), "string",
                context.getPackageName());
        return id == 0 ? text : context.getString(id);
    }
}
