/*
 * Builds 4 x 5 colour matrices and sets them on an ImageView. channels scales red, green and blue
 * and adds an offset, saturation greys or boosts colour, and tinted greys first and then scales,
 * so each effect is one of these matrices or a product of them; the view's pixels stay untouched.
 */
package photo.editor.effects;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Colour effects for an ImageView. Each replaces the one before, and since it is the view's colour
 * filter, a capture of the view's canvas carries it.
 */
public class EffectFilters {

    private static void apply(ImageView view, ColorMatrix matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    // A matrix that multiplies the red, green and blue channels and adds an offset to each.
    private static ColorMatrix channels(float r, float g, float b, float offset) {
        // Each row gives one output channel as a weighted sum of R, G, B and A plus a constant,
        // and results are clamped to 0..255, so an offset of 50 takes 220 to 255, not 270.
        return new ColorMatrix(new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0});
    }

    private static ColorMatrix saturation(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix;
    }

    // Grey first, then each channel scaled, so the picture takes one tint.
    private static ColorMatrix tinted(float r, float g, float b) {
        ColorMatrix matrix = saturation(0);
        // postConcat applies the channel scaling after the grey step, so under sepia a grey of 200
        // becomes about 214 red, 148 green and 86 blue.
        matrix.postConcat(channels(r, g, b, 0));
        return matrix;
    }

    public static void applyEffectOriginal(ImageView view) {
        view.clearColorFilter();
    }

    // Grey.
    public static void applyEffect1(ImageView view) {
        apply(view, saturation(0));
    }

    // Sepia.
    public static void applyEffect2(ImageView view) {
        apply(view, tinted(1.07f, 0.74f, 0.43f));
    }

    // Negative.
    public static void applyEffect4(ImageView view) {
        // Each channel becomes 255 minus itself, so 200 turns into 55, and alpha stays as it is.
        apply(view, new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0}));
    }

    // Warmer.
    public static void applyEffect5(ImageView view) {
        apply(view, channels(1.2f, 1.0f, 0.8f, 0));
    }

    // Cooler.
    public static void applyEffect6(ImageView view) {
        apply(view, channels(0.8f, 1.0f, 1.2f, 0));
    }

    // Brighter.
    public static void applyEffect7(ImageView view) {
        apply(view, channels(1, 1, 1, 50));
    }

    // Darker.
    public static void applyEffect9(ImageView view) {
        apply(view, channels(0.6f, 0.6f, 0.6f, 0));
    }

    // More contrast.
    public static void applyEffect10(ImageView view) {
        // Scaling by 1.5 and subtracting 64 keeps 128 at 128 but pushes 200 to 236 and 50 to 11,
        // spreading values away from the middle.
        apply(view, channels(1.5f, 1.5f, 1.5f, -64));
    }

    // Faded: less colour and less contrast.
    public static void applyEffect11(ImageView view) {
        ColorMatrix matrix = saturation(0.4f);
        // Once colour drops to 40 percent, black lifts to 40 and white falls to 244, which narrows
        // the range.
        matrix.postConcat(channels(0.8f, 0.8f, 0.8f, 40));
        apply(view, matrix);
    }

    // Vivid: more colour.
    public static void applyEffect12(ImageView view) {
        // A saturation above 1 pushes each channel further from the pixel's grey.
        apply(view, saturation(2));
    }

    // Red tint.
    public static void applyEffect14(ImageView view) {
        apply(view, tinted(1.2f, 0.4f, 0.4f));
    }

    // Green tint.
    public static void applyEffect15(ImageView view) {
        apply(view, tinted(0.4f, 1.2f, 0.4f));
    }

    // Blue tint.
    public static void applyEffect16(ImageView view) {
        apply(view, tinted(0.4f, 0.4f, 1.2f));
    }

    // Purple tint.
    public static void applyEffect17(ImageView view) {
        apply(view, tinted(1.0f, 0.4f, 1.0f));
    }

    // Golden tint.
    public static void applyEffect18(ImageView view) {
        apply(view, tinted(1.2f, 1.0f, 0.3f));
    }

    // Red and blue swapped.
    public static void applyEffect19(ImageView view) {
        // The rows pick the sources: red out takes blue in, and blue out takes red in.
        apply(view, new ColorMatrix(new float[]{
                0, 0, 1, 0, 0,
                0, 1, 0, 0, 0,
                1, 0, 0, 0, 0,
                0, 0, 0, 1, 0}));
    }

    // Cyan tint.
    public static void applyEffect20(ImageView view) {
        apply(view, tinted(0.3f, 1.0f, 1.1f));
    }

    // Black and white, hard contrast.
    public static void applyEffect21(ImageView view) {
        ColorMatrix matrix = saturation(0);
        // Grey g becomes 3g - 255, so anything at or below 85 goes black, anything at or above 170
        // goes white, and only the band between keeps its shades.
        matrix.postConcat(channels(3, 3, 3, -255));
        apply(view, matrix);
    }

    // Pink tint.
    public static void applyEffect22(ImageView view) {
        apply(view, tinted(1.2f, 0.7f, 0.9f));
    }
}
