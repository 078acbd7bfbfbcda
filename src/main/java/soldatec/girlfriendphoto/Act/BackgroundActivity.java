/*
 * Lets the user set a background behind the image held in ShareState.resultBitmap, add stickers
 * over it, and then capture the result. onCreate binds the views, sizes the canvas and sends every
 * click to one onClick handler. onClick dispatches by view id. It can pick a bundled drawable, a
 * solid colour, a gallery image or a camera photo as the background, mirror resetImage, or open
 * the bottom sheet with background thumbnails or an asset sticker grid. Camera and gallery results
 * come back through onActivityResult under request codes 9062 and 9072. Each sticker's id is kept
 * in EditingActivity.viewIds so hideAllControls can find it before CaptureTask snapshots
 * canvasLayout into ShareState.finalBitmap and opens SaveActivity.
 */
package soldatec.girlfriendphoto.Act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.comix.rounded.RoundedCornerImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.sticker.adapter.StickerAdapter;
import app.sticker.listener.OnStickerClickListener;
import photo.editor.utils.common.ShareState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import soldatec.girlfriendphoto.R;
import soldatec.girlfriendphoto.Util.ImageUtil;
import soldatec.girlfriendphoto.Util.SampleSizeCalculator;
import soldatec.girlfriendphoto.Util.StickerView;
import soldatec.girlfriendphoto.Util.TouchZoomListener;
import soldatec.girlfriendphoto.Util.listener.ControlsHideListener;

public class BackgroundActivity extends AppCompatActivity implements View.OnClickListener,
        OnStickerClickListener {
    /**
     * The current background bitmap shown in image. A drawable, gallery or camera pick replaces
     * it. Choosing a colour clears the image view but leaves this field as it was.
     */
    public Bitmap background;
    /**
     * Thumbnail views bound in bindViews. The number in a field name does not follow its id (for
     * example, cocktailBackground11 is b21), so onClick dispatches on view ids alone.
     */
    public RoundedCornerImageView cocktailBackground;
    public RoundedCornerImageView cocktailBackground1;
    public RoundedCornerImageView cocktailBackground11;
    public RoundedCornerImageView cocktailBackground13;
    public RoundedCornerImageView cocktailBackground14;
    public RoundedCornerImageView cocktailBackground15;
    public RoundedCornerImageView cocktailBackground16;
    public RoundedCornerImageView cocktailBackground17;
    public RoundedCornerImageView cocktailBackground18;
    public RoundedCornerImageView cocktailBackground19;
    public RoundedCornerImageView cocktailBackground2;
    public RoundedCornerImageView cocktailBackground20;
    public RoundedCornerImageView cocktailBackground21;
    public RoundedCornerImageView cocktailBackground22;
    public RoundedCornerImageView cocktailBackground23;
    public RoundedCornerImageView cocktailBackground3;
    public RoundedCornerImageView cocktailBackground4;
    public RoundedCornerImageView cocktailBackground5;
    private LinearLayout girlBgView;
    /**
     * Cumulative Y rotation of resetImage in degrees. Each flip adds 180, so odd taps leave it
     * mirrored and even taps restore it.
     */
    int rotation=0;
    public ImageView cam1;
    public ImageView gal1;
    public ImageView imggirl;
    public RecyclerView girlRecycler;
    public ImageView imgflip;
    public ImageView finaldone;
    public ImageView imgbackground;
    /**
     * Set in setupCanvas from the display metrics. A gallery pick is scaled to canvasWidth by
     * canvasHeight in onActivityResult.
     */
    public int canvasHeight;
    public RelativeLayout canvasLayout;
    public int canvasWidth;
    /**
     * The last colour accepted in the colour dialog, applied to canvasLayout in the same callback.
     */
    public int backgroundColor;
    public ImageView colorback;
    private LinearLayout bgview, bgview1;
    public ImageView image;
    /**
     * The URI given to the camera as EXTRA_OUTPUT in launchCamera. onActivityResult rebuilds the
     * same file path rather than reading this field.
     */
    public Uri photoUri;
    public RelativeLayout rel;
    public ImageView resetImage;
    private LinearLayout shareFrame;
    LinearLayout bottomSheet;
    BottomSheetBehavior sheetBehavior;
    /**
     * Paths of the form folder/name from the last loadAssetFolder call. The sticker adapter gets
     * this same list, so a clicked position indexes it directly in addAssetItem.
     */
    ArrayList<String> assetPaths;
    /**
     * Handed to each new StickerView, which lets a sticker ask the activity to hide the controls
     * of every sticker found through EditingActivity.viewIds.
     */
    private ControlsHideListener hideControlsListener = new ControlsHideListener() {
        @Override
        public void hideControls() {
            hideAllControls();
        }
    };
    /**
     * Adds the asset at assetPaths[pos] to canvasLayout as a new StickerView and records it as
     * EditingActivity.lastStickerView. This needs loadAssetFolder to have run, because assetPaths
     * is only created there. If opening the asset throws an IOException, the stack trace is logged
     * and the view is still added, but no bitmap is set on it.
     */
    private void addAssetItem(int pos) {
        EditingActivity.lastStickerView = new StickerView(BackgroundActivity.this, hideControlsListener);

        Bitmap actualImageBitmap = null;
        AssetManager assetManager = getAssets();
        try {
            InputStream inputStream = assetManager.open(assetPaths.get(pos));
            actualImageBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            EditingActivity.lastStickerView.setImageBitmap(actualImageBitmap);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // A random id lets hideAllControls find this sticker later with findViewById on
        // canvasLayout.
        EditingActivity.viewId = new Random().nextInt();
        // make the random view id positive
        if (EditingActivity.viewId < 0) {
            // Subtracting twice the value negates it. For example, -5 - (-10) = 5.
            EditingActivity.viewId -= EditingActivity.viewId * 2;
        }
        EditingActivity.lastStickerView.setId(EditingActivity.viewId);
        // Recording the id here is what lets hideAllControls reach this sticker. Without it, this
        // sticker's controls would not be hidden when the done button runs.
        EditingActivity.viewIds.add(EditingActivity.viewId);

        // Tapping a sticker shows its own controls again after hideAllControls has hidden them.
        EditingActivity.lastStickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerView) v).setControlItemsHidden(false);
            }
        });
        canvasLayout.addView(EditingActivity.lastStickerView);
    }

    /**
     * Hides the controls of every sticker whose id is in EditingActivity.viewIds. An id with no
     * matching view under canvasLayout gives null, fails the instanceof test and is skipped.
     */
    private void hideAllControls() {
        for (int i = 0; i < EditingActivity.viewIds.size(); i++) {
            View view = canvasLayout.findViewById(EditingActivity.viewIds.get(i));
            if (view instanceof StickerView) {
                StickerView stickerView = (StickerView) view;
                stickerView.setControlItemsHidden(true);
            }
        }
    }

    /**
     * Lists the given asset folder and fills a fresh assetPaths. It then shows the list in
     * girlRecycler through a new StickerAdapter, which receives this activity as its click
     * listener. If listing fails, the list stays empty and the grid shows nothing.
     */
    private void loadAssetFolder(String folder) {
        assetPaths = new ArrayList<String>();
        assetPaths.clear();
        AssetManager assetManager = getResources().getAssets();
        String[] files = null;
        try {
            files = assetManager.list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // For example, folder girls and file a.png give girls/a.png, the full asset path
                // that AssetManager.open receives in addAssetItem.
                assetPaths.add(folder + "/" + files[i]);
            }
        }
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        girlRecycler.setLayoutManager(layoutManager);
        // Only this six-column grid stays in effect, since it replaces the linear manager set just
        // above.
        GridLayoutManager verticalLinearLayoutManager = new GridLayoutManager(getApplicationContext(),6);
        girlRecycler.setLayoutManager(verticalLinearLayoutManager);
        girlRecycler.setItemAnimator(new DefaultItemAnimator());
        StickerAdapter listAdapter = new StickerAdapter(BackgroundActivity.this, assetPaths, BackgroundActivity.this);
        girlRecycler.setAdapter(listAdapter);
    }
    /**
     * Routes tool and thumbnail clicks to onClick. This must run after bindViews, because every
     * field is dereferenced here.
     */
    public void setClickListeners() {
        this.colorback.setOnClickListener(this);
        this.cam1.setOnClickListener(this);
        this.gal1.setOnClickListener(this);
        this.imggirl.setOnClickListener(this);
        this.cocktailBackground.setOnClickListener(this);
        this.cocktailBackground1.setOnClickListener(this);
        this.cocktailBackground2.setOnClickListener(this);
        this.cocktailBackground3.setOnClickListener(this);
        this.cocktailBackground4.setOnClickListener(this);
        this.cocktailBackground5.setOnClickListener(this);
        this.cocktailBackground11.setOnClickListener(this);
        this.cocktailBackground13.setOnClickListener(this);
        this.cocktailBackground14.setOnClickListener(this);
        this.cocktailBackground15.setOnClickListener(this);
        this.cocktailBackground16.setOnClickListener(this);
        this.cocktailBackground17.setOnClickListener(this);
        this.cocktailBackground18.setOnClickListener(this);
        this.cocktailBackground19.setOnClickListener(this);
        this.cocktailBackground20.setOnClickListener(this);
        this.cocktailBackground21.setOnClickListener(this);
        this.cocktailBackground22.setOnClickListener(this);
        this.cocktailBackground23.setOnClickListener(this);
        this.imgflip.setOnClickListener(this);
        this.canvasLayout.setOnClickListener(this);
        this.imgbackground.setOnClickListener(this);
    }

    /**
     * Looks up every view by id. This must run before setupCanvas and setClickListeners, which
     * dereference these fields.
     */
    public void bindViews() {
        this.canvasLayout = (RelativeLayout) findViewById(R.id.rel);
        this.rel = (RelativeLayout) findViewById(R.id.main_rel);
        this.colorback = (ImageView) findViewById(R.id.colorback);
        this.cam1 = (ImageView) findViewById(R.id.cam1);
        this.gal1 = (ImageView) findViewById(R.id.gal1);
        this.imggirl = (ImageView) findViewById(R.id.imggirl);
        this.imgflip = (ImageView) findViewById(R.id.imgflip);
        this.imgbackground = (ImageView) findViewById(R.id.imgbackground);
        this.finaldone = (ImageView) findViewById(R.id.finaldone);
        this.shareFrame = (LinearLayout) findViewById(R.id.aaa1);
        this.image = (ImageView) findViewById(R.id.image);
        this.resetImage = (ImageView) findViewById(R.id.erased_image);

        LinearLayout linearLayoutFooterMain = (LinearLayout) findViewById(R.id.footer);
        // The done button gets its listener here rather than in setClickListeners.
        this.finaldone.setOnClickListener(this);

        cocktailBackground = (RoundedCornerImageView) findViewById(R.id.b1);
        cocktailBackground1 = (RoundedCornerImageView) findViewById(R.id.b2);
        cocktailBackground2 = (RoundedCornerImageView) findViewById(R.id.b3);
        cocktailBackground3 = (RoundedCornerImageView) findViewById(R.id.b4);
        cocktailBackground4 = (RoundedCornerImageView) findViewById(R.id.b5);
        cocktailBackground5 = (RoundedCornerImageView) findViewById(R.id.b8);
        cocktailBackground11 = (RoundedCornerImageView) findViewById(R.id.b21);
        cocktailBackground13 = (RoundedCornerImageView) findViewById(R.id.b22);
        cocktailBackground14 = (RoundedCornerImageView) findViewById(R.id.b23);
        cocktailBackground15 = (RoundedCornerImageView) findViewById(R.id.b24);
        cocktailBackground16 = (RoundedCornerImageView) findViewById(R.id.b25);
        cocktailBackground17 = (RoundedCornerImageView) findViewById(R.id.b26);
        cocktailBackground18 = (RoundedCornerImageView) findViewById(R.id.b27);
        cocktailBackground19 = (RoundedCornerImageView) findViewById(R.id.b28);
        cocktailBackground20 = (RoundedCornerImageView) findViewById(R.id.b29);
        cocktailBackground21 = (RoundedCornerImageView) findViewById(R.id.b30);
        cocktailBackground22 = (RoundedCornerImageView) findViewById(R.id.b31);
        cocktailBackground23 = (RoundedCornerImageView) findViewById(R.id.b32);


        bottomSheet = findViewById(R.id.bottom_sheet);
        girlBgView=findViewById(R.id.withgirlbg);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // With hiding disabled, the sheet cannot be swiped away, so onClick and onBackPressed only
        // move it between collapsed and expanded.
        sheetBehavior.setHideable(false);
        bgview = findViewById(R.id.bgview);
        bgview1 = findViewById(R.id.bgview1);
        NestedScrollView hsBackMenu = findViewById(R.id.hsBackMenus);
        NestedScrollView hsBackMenu1 = findViewById(R.id.hsBackMenus1);
        girlRecycler = findViewById(R.id.girlrecycler);
    }

    /**
     * Decodes the image behind uriString at about screen size and returns it turned upright by its
     * EXIF orientation. The first pass reads only the bounds. The target box is the display less
     * one twentieth of its height and one tenth of its width, shrunk on one side to keep the
     * photo's aspect ratio.
     */
    public Bitmap decodeScaledBitmap(String uriString) {
        String mediaFileStr = resolveUriPath(uriString);
        Options options = new Options();
        options.inJustDecodeBounds = true;
        Bitmap sourceBitmap = BitmapFactory.decodeFile(mediaFileStr, options);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        // Integer division applies. On a 1080x1920 display, height = 1920 - 96 = 1824 and width =
        // 1080 - 108 = 972.
        float height = ((float) (getWindowManager().getDefaultDisplay().getHeight()
                - (getWindowManager().getDefaultDisplay().getHeight() / 20)));
        float width = (float) (getWindowManager().getDefaultDisplay().getWidth()
                - (getWindowManager().getDefaultDisplay().getWidth() / 10));
        // The ratio is taken in floating point, so a portrait photo's ratio stays below 1.
        float imageRatio = (float) outWidth / outHeight;
        int targetWidth = (int) width;
        int targetHeight = (int) height;
        // The image is fitted inside the box. A 3000x6000 photo (ratio 0.5) is narrower than
        // 972/1824 (about 0.533), so width becomes 3000 * 1824/6000 = 912 at height 1824. A
        // 3000x4000 photo (ratio 0.75) gives height 4000 * 972/3000 = 1296 at width 972. Equal
        // ratios keep the full box.
        if (imageRatio < width / height) {
            targetWidth = (int) (((float) outWidth) * (height / ((float) outHeight)));
        } else {
            if (imageRatio > width / height) {
                targetHeight = (int) (((float) outHeight) * (width / ((float) outWidth)));
            }
        }
        // The sample size is chosen from the bounds and the fitted target. The bounds-only flag
        // must be cleared next, or the second decode would again return no pixels.
        options.inSampleSize = SampleSizeCalculator.calculateInSampleSize(options, targetWidth, targetHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer for the decoder.
        options.inTempStorage = new byte[16384];
        try {
            // After this decode, options.outWidth and outHeight hold the sampled bitmap's size,
            // which the scale factors below rely on.
            sourceBitmap = BitmapFactory.decodeFile(mediaFileStr, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        Bitmap bitmap;
        try {
            // The output bitmap is allocated at the fitted target size. An OutOfMemoryError is
            // logged and leaves it null.
            bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        }
        // These factors map the sampled bitmap onto the target. For example, if it decodes at
        // 1500x2000 for a 972x1296 target, both factors are 0.648.
        float scaleX = ((float) targetWidth) / ((float) options.outWidth);
        float scaleY = ((float) targetHeight) / ((float) options.outHeight);
        float centerX = ((float) targetWidth) / 2.0f;
        float centerY = ((float) targetHeight) / 2.0f;
        Matrix matrix = new Matrix();
        // Scaling is about the target centre and the bitmap is drawn centred there. Its left edge
        // at 486 - 750 = -264 therefore maps to 486 - 750 * 0.648 = 0, so the bitmap fills the
        // target exactly.
        matrix.setScale(scaleX, scaleY, centerX, centerY);
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(sourceBitmap, centerX - ((float) (sourceBitmap.getWidth() / 2)),
                centerY - ((float) (sourceBitmap.getHeight() / 2)), new Paint(Paint.FILTER_BITMAP_FLAG));
        try {
            // A missing tag reads as 0 and, like any other code, leaves the matrix as identity.
            int orientation = new ExifInterface(mediaFileStr).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix rotationMatrix = new Matrix();
            // The rotation angle follows the EXIF code. For ROTATE_90 or ROTATE_270, the copy made
            // below swaps width and height, so a 972x1296 bitmap becomes 1296x972.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationMatrix.postRotate(90.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationMatrix.postRotate(180.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationMatrix.postRotate(270.0f);
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("Tag", bitmap == null ? "Null" : " Not Null");
        return bitmap;
    }

    /**
     * Shows a full-screen transparent confirmation dialog before leaving. It is not cancelable, so
     * only its two buttons close it.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        // No title must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backdialough);
        dialog.setCancelable(false);
        // Only the dialog layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((Button) dialog.findViewById(R.id.yesexit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Calls the superclass handler directly, bypassing this class's onBackPressed,
                // which would show this dialog again.
                BackgroundActivity.super.onBackPressed();
            }
        });
        ((Button) dialog.findViewById(R.id.noexit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing "no" only closes the dialog.
                setResult(RESULT_CANCELED);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Turns a URI string into a file path. With a cursor, it reads the MediaStore DATA column of
     * the first row. When the resolver returns no cursor, it uses the URI's own path.
     */
    public String resolveUriPath(String uriString) {
        Uri uri = Uri.parse(uriString);
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
    }

    /**
     * Computes canvasWidth and canvasHeight from the display metrics less ImageUtil.dpToPx margins
     * of 2 and 107. It then shows ShareState.resultBitmap in resetImage with touch zoom down to a
     * scale of 0.1. ShareState.resultBitmap is read here and not stored, so it must be set before
     * this activity is created.
     */
    public void setupCanvas() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        this.canvasWidth = displayMetrics.widthPixels - ImageUtil.dpToPx(this, 2);
        this.canvasHeight = heightPixels - ImageUtil.dpToPx(this, 107);
        this.resetImage.setImageBitmap(ShareState.resultBitmap);
        ImageView imageView = this.resetImage;
        TouchZoomListener touchZoomListener = new TouchZoomListener();
        touchZoomListener.setZoomEnabled(true);
        touchZoomListener.setMinZoom(0.1f);
        imageView.setOnTouchListener(touchZoomListener);
        // The background tool starts out selected, matching the thumbnails that imgbackground
        // reveals.
        this.imgbackground.setSelected(true);
    }

    /**
     * Starts the camera with a fixed output file, photobg.jpg, at the external storage root.
     * onActivityResult reads the photo back from the same path under request code 9062.
     */
    public void launchCamera() {
        // Replaces the VM policy with an empty one, so no VM-level StrictMode checks run when the
        // URI below is handed to another app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File file = new File(new File(Environment.getExternalStorageDirectory().getPath(), "photobg.jpg").toString());
            // Above KitKat, the file is shared as a content URI from the FileProvider whose
            // authority is the package name plus .provider, which must be declared for
            // getUriForFile to succeed. Older versions get a plain file URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                this.photoUri = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".provider",
                        file);
            } else {
                this.photoUri = Uri.fromFile(file);
            }
            // This tells the camera where to write the full-size photo.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, this.photoUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 9062);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a chooser for any image type. The pick returns under request code 9072.
     */
    public void launchGalleryPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.select_picture)), 9072);
    }

    /**
     * Decodes a bundled drawable into background and shows it in image. On a NullPointerException,
     * it logs the error and loads bg1 instead.
     */
    public void setBackgroundImage(int resId) {
        try {
            this.background = BitmapFactory.decodeResource(getResources(), resId);
            this.image.setImageBitmap(this.background);
        } catch (NullPointerException e) {
            e.printStackTrace();
            setBackgroundImage(R.drawable.bg1);
        }
    }


    /**
     * Draws the view's current appearance into a new ARGB_8888 bitmap of its laid-out size and
     * returns ImageUtil.processCapturedBitmap of it. The view must already be laid out, since
     * Bitmap.createBitmap rejects a zero width or height.
     */
    public Bitmap captureLayout(RelativeLayout viewToShare) {
        try {
            Bitmap returnedBitmap = Bitmap.createBitmap(viewToShare.getWidth(), viewToShare.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(returnedBitmap);
            viewToShare.draw(c);

            return ImageUtil.processCapturedBitmap(returnedBitmap);
        } finally {
            // This runs whether the capture returns or throws.
            viewToShare.destroyDrawingCache();
        }
    }
    /**
     * The StickerAdapter built in loadAssetFolder has this activity as its listener, so position
     * is an index into the same assetPaths list.
     */
    @Override
    public void onStickerClick(int position) {
        addAssetItem(position);
    }

    /**
     * Handles gallery (9072) and camera (9062) results. Any failure, including a null decode, ends
     * in the import_error toast and leaves the image view showing what it had.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Bitmap scaledBitmap;
        // Cancelled or failed picks change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 9072) {
                try {
                    // Decoded with reference to rel's current width, then scaled to the canvas
                    // bounds from setupCanvas.
                    scaledBitmap = ImageUtil.decodeUriBitmap(intent.getData(), this, this.rel.getWidth());
                    this.background = scaledBitmap;
                    if (scaledBitmap == null) {
                        // Throwing here sends a null decode to the same toast as any other
                        // failure.
                        throw new Exception();
                    }
                    this.background = ImageUtil.scaleBitmap(this.background, this.canvasWidth, this.canvasHeight);
                    this.image.setImageBitmap(this.background);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }
            if (requestCode == 9062) {
                try {
                    // The camera result is read from the file given as EXTRA_OUTPUT, not from the
                    // returned intent. Its file URI string goes through resolveUriPath in
                    // decodeScaledBitmap to become a path.
                    scaledBitmap = decodeScaledBitmap(
                            Uri.fromFile(
                                    new File(Environment.getExternalStorageDirectory().getPath(),
                                            "photobg.jpg"))
                                    .toString());

                    this.background = scaledBitmap;
                    if (this.background == null) {
                        throw new Exception();
                    }
                    this.image.setImageBitmap(this.background);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Back first collapses an expanded bottom sheet. Only when the sheet is not expanded does it
     * ask to exit.
     */
    @Override
    public void onBackPressed() {
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            showExitDialog();
        }
    }

    /**
     * Dispatches every click by view id. Each tool case except done tints its own button
     * colorPrimary and the other five lightblk to mark the active tool. Thumbnail ids only set a
     * background drawable.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgflip:
                // Flip only ever collapses the sheet, never expands it.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                colorback.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                cam1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                gal1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgflip.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.colorPrimary));
                imgbackground.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imggirl.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                // setRotationY(180) mirrors resetImage horizontally, and 360 looks the same as 0.
                rotation = rotation + 180;
                resetImage.setRotationY(rotation);

                break;
            case R.id.imgbackground:
                // Shows the background thumbnail panels and hides the sticker grid, then toggles
                // the sheet open or closed.
                girlRecycler.setVisibility(View.GONE);
                bgview.setVisibility(View.VISIBLE);
                bgview1.setVisibility(View.GONE);
                girlBgView.setVisibility(View.VISIBLE);
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

                colorback.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                cam1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                gal1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgflip.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgbackground.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.colorPrimary));
                imggirl.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgbackground.setSelected(true);
                gal1.setSelected(false);
                cam1.setSelected(false);
                colorback.setSelected(false);
                break;
            case R.id.imggirl:
                // Reloads the girls asset folder on every tap, building a new list and a new
                // adapter each time.
                loadAssetFolder("girls");
                bgview.setVisibility(View.GONE);
                bgview1.setVisibility(View.GONE);
                girlBgView.setVisibility(View.GONE);
                girlRecycler.setVisibility(View.VISIBLE);
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

                colorback.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                cam1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                gal1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgflip.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgbackground.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imggirl.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.colorPrimary));
                imgbackground.setSelected(true);
                gal1.setSelected(false);
                cam1.setSelected(false);
                colorback.setSelected(false);
                break;
            // Each thumbnail id loads its matching bundled drawable. These cases leave the tool
            // tints and the sheet state unchanged.
            case R.id.b21:
                setBackgroundImage(R.drawable.bg21);
                break;
            case R.id.b22:
                setBackgroundImage(R.drawable.bg22);
                break;
            case R.id.b23:
                setBackgroundImage(R.drawable.bg23);
                break;
            case R.id.b24:
                setBackgroundImage(R.drawable.bg24);
                break;
            case R.id.b25:
                setBackgroundImage(R.drawable.bg25);
                break;
            case R.id.b26:
                setBackgroundImage(R.drawable.bg26);
                break;
            case R.id.b27:
                setBackgroundImage(R.drawable.bg27);
                break;
            case R.id.b28:
                setBackgroundImage(R.drawable.bg28);
                break;
            case R.id.b29:
                setBackgroundImage(R.drawable.bg29);
                break;
            case R.id.b30:
                setBackgroundImage(R.drawable.bg30);
                break;
            case R.id.b31:
                setBackgroundImage(R.drawable.bg31);
                break;
            case R.id.b32:
                setBackgroundImage(R.drawable.bg32);
                break;
            // The colour tool collapses the sheet, marks itself active and shows the dialog built
            // below. Of its listeners, only the one registered with the label ok changes the
            // canvas.
            case R.id.colorback:

                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                colorback.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.colorPrimary));
                cam1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                gal1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgflip.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgbackground.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imggirl.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgbackground.setSelected(false);
                gal1.setSelected(false);
                cam1.setSelected(false);
                colorback.setSelected(true);

                d.b.a.k.b_2 builder = d.b.a.k.b_2.n(BackgroundActivity.this, R.style.AppDialog);
                builder.l("Choose color");
                builder.g(getResources().getColor(R.color.white));
                builder.m(d.b.a.c_2.c_3.FLOWER);
                builder.c(12);
                builder.j(new d.b.a.e_2() {
                    @Override
                    public void a(int selectedColor) {
                    }
                });
                builder.k("ok", new d.b.a.k.a() {
                    @Override
                    public void a(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                        // The coloured canvas fills its parent. The image
                        // is cleared so that the colour is not covered.
                        canvasLayout.setBackgroundColor(selectedColor);
                        backgroundColor = selectedColor;
                        canvasLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        image.setImageBitmap(null);
                    }
                });
                builder.i("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                Dialog dialog = builder.b();
                dialog.show();

                // return here and break elsewhere both end onClick, since nothing follows the
                // switch.
                return;

            case R.id.b1:
                setBackgroundImage(R.drawable.bg1);
                break;
            case R.id.b2:
                setBackgroundImage(R.drawable.bg2);
                break;
            case R.id.b3:
                setBackgroundImage(R.drawable.bg3);
                break;
            case R.id.b4:
                setBackgroundImage(R.drawable.bg4);
                break;
            // The gallery tool marks itself active and opens the picker. The chosen image arrives
            // later in onActivityResult.
            case R.id.gal1:
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                colorback.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                cam1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                gal1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.colorPrimary));
                imgflip.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgbackground.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imggirl.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgbackground.setSelected(false);
                gal1.setSelected(true);
                cam1.setSelected(false);
                colorback.setSelected(false);
                launchGalleryPicker();
                break;
            case R.id.b5:
                setBackgroundImage(R.drawable.bg5);
                break;
            case R.id.b8:
                setBackgroundImage(R.drawable.bg8);
                break;

            // The camera tool marks itself active and launches the camera. The photo is read back
            // from its output file in onActivityResult.
            case R.id.cam1:
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                colorback.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                cam1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.colorPrimary));
                gal1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgflip.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgbackground.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imggirl.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgbackground.setSelected(false);
                gal1.setSelected(false);
                cam1.setSelected(true);
                colorback.setSelected(false);
                launchCamera();
                break;

            // Sets the share border and hides every sticker's controls before CaptureTask draws
            // canvasLayout, so they are already hidden when the snapshot is taken.
            case R.id.finaldone:
                shareFrame.setBackgroundResource(R.drawable.border_share1);

                hideAllControls();
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                colorback.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                cam1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                gal1.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgflip.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imgbackground.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                imggirl.setColorFilter(ContextCompat.getColor(BackgroundActivity.this, R.color.lightblk));
                // The capture stores its result in ShareState.finalBitmap, then opens
                // SaveActivity and closes this screen.
                new CaptureTask().execute();

                break;

        }

    }

    /**
     * bindViews must come first, since setupCanvas and setClickListeners both dereference the
     * fields it assigns.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_background11);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bindViews();
        setupCanvas();
        setClickListeners();
    }

    /**
     * Both onCreateView overrides only delegate to the superclass.
     */
    @Override
    public View onCreateView(View view, String str, Context context,
                             AttributeSet attributeSet) {
        return super.onCreateView(view, str, context, attributeSet);
    }

    @Override
    public View onCreateView(String str, Context context, AttributeSet attributeSet) {
        return super.onCreateView(str, context, attributeSet);
    }

    /**
     * Draws the canvas into ShareState.finalBitmap on the main thread and shows a non-cancelable
     * progress dialog. Afterwards it moves on to SaveActivity and finishes this activity.
     */
    class CaptureTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created and shown in onPreExecute, then dismissed and set to null in onPostExecute.
         */
        public ProgressDialog progressDialog;

        /**
         * Returns at once, so onPostExecute follows the capture with no work done off the main
         * thread in between.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        /**
         * Dismisses the dialog, opens SaveActivity and finishes this activity, so going back from
         * SaveActivity does not return here. A failure to dismiss is logged and does not stop the
         * navigation.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(BackgroundActivity.this, SaveActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // ShareState.finalBitmap must be set here, before SaveActivity is started in
            // onPostExecute.
            ShareState.finalBitmap = captureLayout(canvasLayout);
            this.progressDialog = new ProgressDialog(BackgroundActivity.this);
            this.progressDialog.setMessage("please wait");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }
}
