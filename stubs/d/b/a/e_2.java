// Stand-in for the colour picker library, which no registry here serves: told each colour that
// the user picks on the wheel.
package d.b.a;

public interface e_2 {
    void a(int color);
}
