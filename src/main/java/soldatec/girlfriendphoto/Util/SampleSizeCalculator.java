/*
 * Spares memory on large photos by choosing how many source pixels each decoded pixel covers.
 */
package soldatec.girlfriendphoto.Util;

import android.graphics.BitmapFactory;

/**
 * Picks the sample size for a decode whose bounds are already in the options.
 */
public class SampleSizeCalculator {

    /**
     * The largest power of two that keeps the decoded picture at least reqWidth by reqHeight. A
     * 4000 x 3000 picture asked for 1000 x 700 gives 4 (1000 x 750).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        // Integer division tests the next doubling: at 4, 4000 / 8 = 500 falls below 1000, so the
        // loop stops.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
