/*
 * Resolves the path once in onCreate, preferring the intent extra over the shared static. It then
 * shows the file and, when the share button is tapped, sends that same file through a content URI.
 */
package soldatec.girlfriendphoto.Act;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import photo.editor.utils.common.ShareState;
import soldatec.girlfriendphoto.R;

/**
 * Shows the saved picture, whose path comes as the "path" extra (EditingActivity) or in
 * ShareState.filePath (SaveActivity), and shares that file.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        path = getIntent().getStringExtra("path");
        if (path == null) {
            path = ShareState.filePath;
        }
        ImageView sharedImage = (ImageView) findViewById(R.id.shared_image);
        // A path that can't be decoded gives null, which leaves the view empty, yet the share
        // button still uses the path.
        sharedImage.setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.share_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The file goes out through the app's FileProvider, the same authority that
        // BackgroundActivity.launchCamera builds.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the app that receives the share could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser asks the user to pick a target every time instead of using a default.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
