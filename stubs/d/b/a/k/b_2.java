// Stand-in for the colour picker library, which no registry here serves: the builder of the
// colour picker dialog, with only the members that the app calls.
package d.b.a.k;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import d.b.a.c_2;
import d.b.a.e_2;

public class b_2 {
    private final Context context;
    private final int theme;
    private String title;
    private int initialColor;
    private int density = 10;
    private e_2 colorListener;
    private String positiveText, negativeText;
    private a positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private b_2(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public static b_2 n(Context context, int theme) {
        return new b_2(context, theme);
    }

    public b_2 l(String title) {
        this.title = title;
        return this;
    }

    public b_2 g(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    // The flower wheel is the only type there is.
    public b_2 m(c_2.c_3 wheelType) {
        return this;
    }

    public b_2 c(int density) {
        this.density = density;
        return this;
    }

    public b_2 j(e_2 colorListener) {
        this.colorListener = colorListener;
        return this;
    }

    public b_2 k(String text, a listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public b_2 i(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public Dialog b() {
        final c_2 wheel = new c_2(context, density, initialColor, colorListener);
        return new AlertDialog.Builder(context, theme)
                .setTitle(title)
                .setView(wheel)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positiveListener.a(dialog, wheel.selectedColor, new Integer[]{wheel.selectedColor});
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }
}
