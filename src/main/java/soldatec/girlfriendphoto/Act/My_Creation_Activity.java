/*
 * A process-wide static list; the code here never removes or limits its entries.
 */
package soldatec.girlfriendphoto.Act;

import java.util.ArrayList;

/**
 * The files that the editor has saved, in the order saved.
 */
public class My_Creation_Activity {
    public static ArrayList<String> savedImagePaths = new ArrayList<>();
}
