// Stand-in for the colour picker library, which no registry here serves: the positive button's
// listener, handed the picked colour.
package d.b.a.k;

import android.content.DialogInterface;

public interface a {
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
