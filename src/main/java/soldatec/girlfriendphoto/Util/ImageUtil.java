/*
 * Helpers used across the screens: dp conversion, a bitmap filled from a drawable, two scalings,
 * and a decoder that loads a gallery picture at a target width without decoding it at full size.
 */
package soldatec.girlfriendphoto.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fits, decodes and scales the pictures that the screens show.
 */
public class ImageUtil {

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel, so 13 dp at density 1.5 gives 19.5, which becomes 20.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A width x height bitmap filled with the drawable.
     */
    public static Bitmap createBackgroundBitmap(Context context, int resId, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // The drawable is stretched to the bounds, so its aspect isn't kept.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The picture scaled to fit inside width x height with its aspect kept.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio wins so that both sides fit: 4000 x 3000 into 1080 x 1920 uses 0.27
        // and gives 1080 x 810, and max(1) stops a tiny side from rounding to 0.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The picture behind a content or file URI, scaled to width with its aspect kept; null when
     * it can't be read as a picture.
     */
    public static Bitmap decodeUriBitmap(Uri uri, Context context, int width) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
                // This first pass reads only the size, and since it uses up the stream, the second
                // decode opens its own.
                BitmapFactory.decodeStream(stream, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int height = Math.max(1, Math.round((float) width * options.outHeight / options.outWidth));
            options.inSampleSize = SampleSizeCalculator.calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            }
            // Sampling only comes near the size, so this final scale makes it exactly width x
            // height, and it also enlarges pictures narrower than width.
            return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Stretches to the given size without keeping the aspect.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The capture of the background screen's canvas, handed on as it is, at the view's size.
     */
    public static Bitmap processCapturedBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
