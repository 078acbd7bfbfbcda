/*
 * Walks the text dialog, opened from the activity's imgText button, through each panel and checks
 * every effect on the preview TextView. The order matters: styling and saving are first tried with
 * no text and must answer with toasts, and only after text is entered are font, pattern, colour,
 * size and blur applied, each check relying on the state the step before left. Saving must then
 * dismiss the dialog and append one StickerView to the given canvas.
 */
package soldatec.girlfriendphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soldatec.girlfriendphoto.Util.StickerView;

/** Drives an editor's text dialog through each of its panels, as a user would. */
public class TextDialogCheck {

    /**
     * The dialog is taken as Robolectric's latest one, so a click that opens nothing hands back an
     * earlier dialog; the isShowing check catches that once the earlier one has been dismissed.
     */
    private static Dialog open(Activity activity) {
        activity.findViewById(R.id.imgText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Returns the panel only after asserting that the click on its tab made it visible.
     */
    private static View tab(Dialog dialog, int tabId, int panelId) {
        dialog.findViewById(tabId).performClick();
        View panel = dialog.findViewById(panelId);
        assertEquals(View.VISIBLE, panel.getVisibility());
        return panel;
    }

    public static void run(Activity activity, ViewGroup canvas) {
        Dialog dialog = open(activity);
        TextView preview = dialog.findViewById(R.id.tvMainText);
        dialog.findViewById(R.id.llTextStyle).performClick();
        // Each check reads the latest toast, so it must directly follow its own click.
        assertEquals(activity.getString(R.string.please_add_text_first), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.imgSave).performClick();
        assertEquals(activity.getString(R.string.add_text_first_to_continue), ShadowToast.getTextOfLatestToast());

        tab(dialog, R.id.llAddText, R.id.rlAddText);
        ((EditText) dialog.findViewById(R.id.edtText)).setText("Hi");
        // Done copies the typed text into the preview and hides the typing panel.
        dialog.findViewById(R.id.imgBtnAddTextDone).performClick();
        assertEquals("Hi", preview.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.rlAddText).getVisibility());
        // A key other than Back leaves the dialog open.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertTrue(dialog.isShowing());

        tab(dialog, R.id.llTextStyle, R.id.rlTextStyle);
        GridView fonts = dialog.findViewById(R.id.gvFontstyle);
        // The grid has two fonts, and position 1 must install a different Typeface object,
        // compared by identity.
        assertEquals(2, fonts.getAdapter().getCount());
        Typeface before = preview.getTypeface();
        fonts.performItemClick(null, 1, 1);
        assertNotSame(before, preview.getTypeface());

        tab(dialog, R.id.llTextPattern, R.id.rlTextPattern);
        GridView patterns = dialog.findViewById(R.id.gvTextPattern);
        assertEquals(10, patterns.getAdapter().getCount());
        patterns.performItemClick(null, 2, 2);
        assertTrue(preview.getPaint().getShader() instanceof BitmapShader);

        // Cancelling the pick must keep the pattern's shader, while confirming must set red and
        // drop the shader, so a solid colour replaces the pattern.
        Pictures.pickRed(dialog.findViewById(R.id.llTextColor), DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(preview.getPaint().getShader());
        Pictures.pickRed(dialog.findViewById(R.id.llTextColor), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.RED, preview.getCurrentTextColor());
        assertNull(preview.getPaint().getShader());

        tab(dialog, R.id.llTextSize, R.id.rlTextSize);
        ((SeekBar) dialog.findViewById(R.id.skbTextSize)).setProgress(20);
        // Progress 20 must give 50 sp, converted to pixels with the display metrics, within half a
        // pixel for rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50,
                activity.getResources().getDisplayMetrics()), preview.getTextSize(), 0.5f);

        tab(dialog, R.id.llTextBlur, R.id.rlTextBlur);
        ((RadioGroup) dialog.findViewById(R.id.rg)).check(R.id.rbNormal);
        // The normal blur must set a mask filter on the paint, and none must clear it.
        assertNotNull(preview.getPaint().getMaskFilter());
        ((RadioGroup) dialog.findViewById(R.id.rg)).check(R.id.rbNone);
        assertNull(preview.getPaint().getMaskFilter());

        // Runs queued main-looper tasks first, so the child count taken next already includes
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        int stickers = canvas.getChildCount();
        dialog.findViewById(R.id.imgSave).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals(stickers + 1, canvas.getChildCount());
        // Saves append, so the new sticker's index is the old child count.
        StickerView sticker = (StickerView) canvas.getChildAt(stickers);
        // Zero specs mean UNSPECIFIED, so the sticker reports the size it wants.
        sticker.measure(0, 0);
        // The sticker is the text cropped to its ink with a 10 px margin, narrower than the preview.
        assertTrue(sticker.getMeasuredWidth() > 0 && sticker.getMeasuredWidth() < preview.getWidth() + 24);

        // A second text sticker; a tap on the first then shows the first one's handles alone.
        dialog = open(activity);
        tab(dialog, R.id.llAddText, R.id.rlAddText);
        ((EditText) dialog.findViewById(R.id.edtText)).setText("Yo");
        dialog.findViewById(R.id.imgBtnAddTextDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.imgSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Pictures.drag(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        assertTrue(Pictures.showsHandles(sticker));
        // Index stickers + 1 is the second sticker.
        assertFalse(Pictures.showsHandles(canvas.getChildAt(stickers + 1)));
    }
}
