/*
 * Both buttons share one click handler, which opens the system image picker with a request code
 * that names the flow. The result is decoded to screen width and stored in ShareState before the
 * flow's first screen starts.
 */
package soldatec.girlfriendphoto.Act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import photo.editor.utils.common.ShareState;
import soldatec.girlfriendphoto.R;
import soldatec.girlfriendphoto.Util.ImageUtil;

/**
 * The launcher: each button picks a photo from the gallery and opens its flow with it, the cut-out
 * flow at EraseActivity1 or the editor flow at EditingActivity.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    // Request codes, one for each flow.
    static final int PICK_FOR_CUTOUT = 1;
    static final int PICK_FOR_EDITOR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_cutout).setOnClickListener(this);
        findViewById(R.id.btn_editor).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Any view other than btn_cutout counts as the editor button.
        startActivityForResult(intent, v.getId() == R.id.btn_cutout ? PICK_FOR_CUTOUT : PICK_FOR_EDITOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picture is scaled to the screen's pixel width with its aspect kept, so a 4000 x 3000
        // photo on a 1080-wide screen arrives as 1080 x 810.
        Bitmap bitmap = ImageUtil.decodeUriBitmap(data.getData(), this,
                getResources().getDisplayMetrics().widthPixels);
        if (bitmap == null) {
            Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
        } else if (requestCode == PICK_FOR_CUTOUT) {
            // Set before startActivity, because the intent carries no extra and the next screen
            // gets the picture only through this field.
            ShareState.bitmap = bitmap;
            startActivity(new Intent(this, EraseActivity1.class));
        } else {
            ShareState.currentBitmap = bitmap;
            startActivity(new Intent(this, EditingActivity.class));
        }
    }
}
