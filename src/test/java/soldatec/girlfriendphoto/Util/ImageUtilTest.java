/*
 * Robolectric tests for the sample-size calculation, the fitting resize and the localized-text
 * lookup.
 */
package soldatec.girlfriendphoto.Util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photo.editor.utils.common.ShareState;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    /**
     * Only outWidth and outHeight are set, as a bounds-only decode would leave them.
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return SampleSizeCalculator.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    @Test
    public void theSampleSizeIsTheLargestPowerOfTwoThatKeepsTheRequestedSize() {
        // From 4000x3000, halving to 2000x1500 and then 1000x750 keeps both sides at or above
        // 1000x750, so 4; a height of 751 stops at 2; an image already smaller than the request
        // gets 1.
        assertEquals(4, sampleSize(4000, 3000, 1000, 700));
        assertEquals(4, sampleSize(4000, 3000, 1000, 750));
        assertEquals(2, sampleSize(4000, 3000, 1000, 751));
        assertEquals(1, sampleSize(100, 100, 200, 200));
    }

    @Test
    public void resizeFitsInsideTheBoxWithTheAspectKept() {
        Bitmap tall = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
        // A tall 100x400 is bound by height: 600/400 = 1.5 gives 150x600; a wide 400x100 is bound
        // by width: 300/400 = 0.75 gives 300x75.
        Bitmap fitted = ImageUtil.resizeBitmap(tall, 300, 600);
        assertEquals(150, fitted.getWidth());
        assertEquals(600, fitted.getHeight());
        Bitmap wide = ImageUtil.resizeBitmap(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888), 300, 600);
        assertEquals(300, wide.getWidth());
        assertEquals(75, wide.getHeight());
    }

    @Test
    public void theLocalizedTextIsTheAppsStringWhereOneExistsElseTheText() {
        // Text with no matching string resource comes back unchanged.
        assertEquals(RuntimeEnvironment.getApplication().getString(soldatec.girlfriendphoto.R.string.saving_image),
                ShareState.getLocalizedText(RuntimeEnvironment.getApplication(), "Saving image"));
        assertEquals("Loading frames", ShareState.getLocalizedText(RuntimeEnvironment.getApplication(), "Loading frames"));
    }
}
