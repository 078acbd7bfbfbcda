/*
 * Lets the user decorate an already edited photo and save it. The incoming image is read from
 * ShareState.finalBitmap. The user can put a frame behind it, apply color effects, browse two
 * pagers of sticker and overlay pages, and add styled text that becomes a StickerView child of
 * canvasFrame. onCreate wires the views in initViews and then fills the frame lists from assets; a
 * tapped thumbnail comes back through onStickerClick to swap the background. Static fields such as
 * canvasFrame, stickerIds and the capture bitmaps are shared across calls and outlive one activity
 * instance. Saving hides sticker controls, renders canvasFrame to a bitmap, stores it in
 * ShareState and on external storage, and only then starts ShareActivity.
 */
package soldatec.girlfriendphoto.Act;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import photo.editor.adapters.FontAdapter;
import photo.editor.adapters.PatternAdapter;
import photo.editor.adapters.StickerPagerAdapter;
import app.sticker.adapter.StickerAdapter;
import photo.editor.effects.EffectFilters;
import app.sticker.ui.BubbleStickerFragment;
import app.sticker.ui.ButterflyStickerFragment;
import app.sticker.ui.HeartStickerFragment;
import app.sticker.ui.LightStickerFragment;
import app.sticker.ui.RainbowStickerFragment;
import app.sticker.ui.SparkleStickerFragment;
import app.sticker.fragments.EmojiFragment;
import app.sticker.fragments.HolidayFragment;
import app.sticker.fragments.LoveFragment;
import app.sticker.fragments.TeddyFragment;
import app.sticker.fragments.TextFragment;
import app.sticker.listener.OnStickerClickListener;
import photo.editor.utils.common.ShareState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import soldatec.girlfriendphoto.R;
import soldatec.girlfriendphoto.Util.StickerView;
import soldatec.girlfriendphoto.Util.listener.ControlsHideListener;

/**
 * Implements View.OnClickListener for the toolbar, effect and save buttons wired in initViews, and
 * OnStickerClickListener for taps in the frame thumbnail list. It shows whatever
 * ShareState.finalBitmap holds when it starts, and it passes the finished image on through the
 * same holder.
 */
public class SaveActivity extends AppCompatActivity implements View.OnClickListener, OnStickerClickListener {
    /**
     * Holds the most recent text snapshot built by the dialog's save button, first as captured and
     * then replaced by its cropped version; being static, it outlives this activity instance.
     */
    public static Bitmap lastBitmap;
    /**
     * Scratch bitmap and canvas that each captureView call reassigns with newly created objects,
     * so bitmaps returned by earlier calls are not overwritten.
     */
    public static Bitmap measureBitmap;
    public static Canvas measureCanvas;
    /**
     * Set in initViews to the layout that holds the photo and frame; addStickerView adds stickers
     * to it, and the save case renders it to the output bitmap.
     */
    public static ViewGroup canvasFrame;
    /**
     * Last StickerView created by addStickerView; earlier ones can be reached only through their
     * ids in stickerIds.
     */
    public static StickerView stickerView;
    /**
     * Ids of every sticker added so far, used by hideStickerControls to find them again. The list
     * is static, so ids from an earlier instance remain; lookups for them find nothing and are
     * skipped by the instanceof check.
     */
    public static ArrayList<Integer> stickerIds = new ArrayList<>();
    /**
     * Each addStickerView call overwrites this with a random positive id; the initial 1 is only a
     * default.
     */
    public static int stickerId = 1;
    /**
     * Pager and tabs for the six pages built in initViews, Bubbles through Sparkles;
     * effectFragments and effectTitles are filled in matching order and handed together to
     * effectAdapter.
     */
    private ViewPager effectPager;
    private TabLayout effectTabs;
    private ArrayList<Fragment> effectFragments = new ArrayList<>();
    private ArrayList<String> effectTitles = new ArrayList<>();
    StickerPagerAdapter effectAdapter;
    /**
     * Pager and tabs for the five sticker pages; stickerFragments and stickerTitles, declared
     * further down, are filled in matching order in initViews.
     */
    private ViewPager stickerPager;
    private TabLayout stickerTabs;
    private StickerPagerAdapter stickerAdapter;
    /**
     * Start tab read from the launching intent's index extra, with 0 as the default. The same
     * number is applied to both pagers, so it selects the same position in each.
     */
    private int initialIndex;

    /**
     * Reloaded at the start of every onClick and attached to panels as they open or close.
     */
    Animation bottomUpAnim;
    Animation bottomDownAnim;

    RecyclerView thumbnailList;
    /**
     * Asset paths of the full frames and of their thumbnails. A thumbnail tapped at position p
     * makes onStickerClick load framePaths at p, so both folders must list the same frames in the
     * same order.
     */
    ArrayList<String> framePaths = new ArrayList<>();
    ArrayList<String> thumbnailPaths = new ArrayList<>();
    ImageView textButton;
    private ImageView frameButton;
    private ImageView noneButton;
    LinearLayout stickerLayout;
    LinearLayout overlayLayout;
    LinearLayout backgroundLayout;
    /**
     * Shows the incoming photo; every effect button applies its filter here through EffectFilters.
     */
    ImageView finalImage;
    HorizontalScrollView effectScroll;
    /**
     * Small previews; each one gets the same EffectFilters call as the onClick case with its id,
     * so the preview matches what a tap applies to finalImage.
     */
    private ImageView effectView1, effectView2, effectView4, effectView5, effectView6, effectView7, effectOriginal
            , effectView9, effectView10, effectView11, effectView12, effectView14, effectView15, effectView16,
            effectView17, effectView18, effectView19, effectView20, effectView21, effectView22;
    /**
     * Given the border_share1 background when save is tapped.
     */
    private LinearLayout shareBar;
    ImageView saveClick;
    /**
     * Outer frame that hideStickerControls searches for sticker ids; a touch on it hides sticker
     * controls.
     */
    FrameLayout frameLayout;
    ImageView effectButton;
    ImageView overlayButton;
    ImageView backArrow;
    ImageView stickerButton;
    /**
     * Typeface last picked in the style grid, created from an entry of fontPaths.
     */
    public Typeface fontTypeface;
    private ImageView backgroundView;
    /**
     * Asset paths under fonts, filled by loadFontPaths; a grid position in the style panel is used
     * as an index into this list.
     */
    public ArrayList<String> fontPaths;
    /**
     * Text last confirmed in the add-text panel; updateText applies it again whenever color, font
     * or pattern changes.
     */
    public String overlayText = "";
    /**
     * Seek bar progress plus 30, applied as the text size in sp; it stays 0 until the seek bar
     * first reports a change.
     */
    public int textSize = 0;
    public int shadowColor = Color.BLACK;
    /**
     * Full-size pattern tiles. The grid shows thumbPatternIds, and a tap at position p uses
     * patternIds at p, so the two arrays must keep the same length (ten each here) and the same
     * order.
     */
    public int[] patternIds = {R.drawable.pattern_01, R.drawable.pattern_02, R.drawable.pattern_03, R.drawable.pattern_04, R.drawable.pattern_05,
            R.drawable.pattern_06, R.drawable.pattern_07, R.drawable.pattern_08, R.drawable.pattern_09, R.drawable.pattern_10};

    public int[] thumbPatternIds = {R.drawable.thumb_pattern_01, R.drawable.thumb_pattern_02, R.drawable.thumb_pattern_03,
            R.drawable.thumb_pattern_04, R.drawable.thumb_pattern_05, R.drawable.thumb_pattern_06, R.drawable.thumb_pattern_07,
            R.drawable.thumb_pattern_08, R.drawable.thumb_pattern_09, R.drawable.thumb_pattern_10 };

    /**
     * Tab icons of the text dialog; each tab handler tints its own icon with colorPrimary and the
     * rest with lightblk, and the blur tab tints alignmentIcon.
     */
    public ImageView alignmentIcon;
    public ImageView colorIcon;
    public ImageView textSizeIcon;
    public ImageView styleIcon;
    public ImageView addTextIcon;
    public ImageView patternIcon;

    /**
     * Option panels of the text dialog; a tab handler opens one of them and sets the others to
     * GONE.
     */
    public RelativeLayout addTextPanel;
    public RelativeLayout textSizePanel;
    public RelativeLayout stylePanel;
    public RelativeLayout patternPanel;
    public RelativeLayout blurPanel;

    public LinearLayout addTextTab;
    public LinearLayout textSizeTab;
    public LinearLayout styleTab;
    public LinearLayout patternTab;
    public LinearLayout colorTab;
    public LinearLayout blurTab;

    /**
     * Each showTextDialog call rebinds these fields to a fresh dialog, so they only ever point at
     * views of the latest dialog.
     */
    public Dialog textDialog;
    public EditText textInput;
    public SeekBar textSizeSeek;
    public GridView patternGrid;
    public GridView fontGrid;
    public TextView mainText;
    public ImageView dialogBackButton, saveButton, addTextDoneButton;
    public RadioGroup blurGroup;

    public TextView textDoneButton;
    public TextView blurDoneButton;
    public TextView fontStyleDoneButton;
    public TextView patternDoneButton;

    /**
     * Shadow values passed to updateText by every caller here; they start at 0, and nothing in
     * this class changes them.
     */
    public float shadowDx = 0, shadowDy = 0, shadowRadiusValue = 0;

    /**
     * Renders the view at its current laid-out size into a new ARGB_8888 bitmap. The view must
     * already be laid out, because a width or height of 0 makes Bitmap.createBitmap throw
     * IllegalArgumentException. The save case uses it on canvasFrame, so the output holds the
     * photo, frame and stickers as they appear on screen.
     */
    private Bitmap drawViewToBitmap(View v) {
        Bitmap bitmapRedraw = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapRedraw);
        v.draw(canvas);
        return bitmapRedraw;
    }

    /**
     * Looks up and wires every view of the main layout, builds both pagers, prepares the effect
     * previews and loads the font list. It must run after setContentView and before loadThumbnails
     * and loadFrames, which use thumbnailList and backgroundView found here.
     */
    private void initViews() {
        /*top icons*/
        textButton = findViewById(R.id.imgText);
        textButton.setOnClickListener(this);
        frameButton = findViewById(R.id.imgFrame);
        frameButton.setOnClickListener(this);

        /* sticker */
        stickerPager = (ViewPager) findViewById(R.id.view_pager);
        stickerTabs = (TabLayout) findViewById(R.id.tab_layout);
        /*Effects*/
        effectPager = findViewById(R.id.view_pager1);
        effectTabs = findViewById(R.id.tab_layout1);

        /*Frames*/
        thumbnailList = (RecyclerView) findViewById(R.id.hl_background);
        backgroundLayout = findViewById(R.id.ll_bg);
        noneButton = findViewById(R.id.noneimage);
        noneButton.setOnClickListener(this);


        stickerLayout = (LinearLayout) findViewById(R.id.sticker_lay);
        // The sticker and overlay panels start hidden; the toolbar cases in onClick toggle them.
        stickerLayout.setVisibility(View.GONE);
        overlayLayout = findViewById(R.id.overlay_lay);
        overlayLayout.setVisibility(View.GONE);

        //get the selected position from intent
        initialIndex = getIntent().getIntExtra("index", 0);

        // stickerFragments and stickerTitles are declared below this method, but field
        // initializers run before onCreate, so both lists already exist here.
        stickerFragments.add(new EmojiFragment());
        stickerFragments.add(new HolidayFragment());
        stickerFragments.add(new LoveFragment());
        stickerFragments.add(new TeddyFragment());
        stickerFragments.add(new TextFragment());

        stickerTitles.add("Emoji");
        stickerTitles.add("Holiday");
        stickerTitles.add("Love");
        stickerTitles.add("Teddy");
        stickerTitles.add("Texts");

        //adapter for the viewpager
        stickerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), stickerFragments, stickerTitles);
        // setupWithViewPager takes its tab titles from the pager's adapter, so the adapter is set
        // first; setCurrentItem then moves to the requested start tab.
        stickerPager.setAdapter(stickerAdapter);
        stickerTabs.setupWithViewPager(stickerPager);
        stickerPager.setCurrentItem(initialIndex);

        effectFragments.add(new BubbleStickerFragment());
        effectFragments.add(new ButterflyStickerFragment());
        effectFragments.add(new HeartStickerFragment());
        effectFragments.add(new LightStickerFragment());
        effectFragments.add(new RainbowStickerFragment());
        effectFragments.add(new SparkleStickerFragment());

        effectTitles.add("Bubbles");
        effectTitles.add("Butterfly");
        effectTitles.add("Heart");
        effectTitles.add("Light");
        effectTitles.add("Rainbow");
        effectTitles.add("Sparkles");
        //adapter for the viewpager
        effectAdapter = new StickerPagerAdapter(getSupportFragmentManager(), effectFragments, effectTitles);
        effectPager.setAdapter(effectAdapter);
        effectTabs.setupWithViewPager(effectPager);
        effectPager.setCurrentItem(initialIndex);


        backgroundView = findViewById(R.id.bgview);

        effectButton = findViewById(R.id.imgeffect);
        effectButton.setOnClickListener(this);
        backArrow = findViewById(R.id.back);
        backArrow.setOnClickListener(this);
        stickerButton = findViewById(R.id.imgSticker);
        stickerButton.setOnClickListener(this);
        overlayButton = findViewById(R.id.imgover);
        overlayButton.setOnClickListener(this);

        ImageView overlayImage = findViewById(R.id.overlayview);

        finalImage = findViewById(R.id.saveimgfinal);
        // Shows the bitmap that another screen left in ShareState.finalBitmap; the save case later
        // replaces that field with the decorated result.
        finalImage.setImageBitmap(ShareState.finalBitmap);
        canvasFrame = findViewById(R.id.saveimgfrm);
        frameLayout = findViewById(R.id.frm);
        saveClick = findViewById(R.id.save_click);
        shareBar = findViewById(R.id.fff1);
        saveClick.setOnClickListener(this);
        effectScroll = findViewById(R.id.horizontalscroll);

        effectOriginal = findViewById(R.id.ef_original);
        effectView1 = findViewById(R.id.ef1);
        effectView2 = findViewById(R.id.ef2);
        effectView4 = findViewById(R.id.ef4);
        effectView5 = findViewById(R.id.ef5);
        effectView6 = findViewById(R.id.ef6);
        effectView7 = findViewById(R.id.ef7);
        effectView9 = findViewById(R.id.ef9);
        effectView10 = findViewById(R.id.ef10);
        effectView11 = findViewById(R.id.ef11);
        effectView12 = findViewById(R.id.ef12);
        effectView14 = findViewById(R.id.ef14);
        effectView15 = findViewById(R.id.ef15);
        effectView16 = findViewById(R.id.ef16);
        effectView17 = findViewById(R.id.ef17);
        effectView18 = findViewById(R.id.ef18);
        effectView19 = findViewById(R.id.ef19);
        effectView20 = findViewById(R.id.ef20);
        effectView21 = findViewById(R.id.ef21);
        effectView22 = findViewById(R.id.ef22);

        effectOriginal.setOnClickListener(this);
        effectView1.setOnClickListener(this);
        effectView2.setOnClickListener(this);
        effectView4.setOnClickListener(this);
        effectView5.setOnClickListener(this);
        effectView6.setOnClickListener(this);
        effectView7.setOnClickListener(this);
        effectView9.setOnClickListener(this);
        effectView10.setOnClickListener(this);
        effectView11.setOnClickListener(this);
        effectView12.setOnClickListener(this);
        effectView14.setOnClickListener(this);
        effectView15.setOnClickListener(this);
        effectView16.setOnClickListener(this);
        effectView17.setOnClickListener(this);
        effectView18.setOnClickListener(this);
        effectView19.setOnClickListener(this);
        effectView20.setOnClickListener(this);
        effectView21.setOnClickListener(this);
        effectView22.setOnClickListener(this);

        // Each preview gets the same filter that a tap later applies to finalImage, so the
        // thumbnails show the result in advance.
        EffectFilters.applyEffectOriginal(effectOriginal);
        EffectFilters.applyEffect1(effectView1);
        EffectFilters.applyEffect2(effectView2);
        EffectFilters.applyEffect4(effectView4);
        EffectFilters.applyEffect5(effectView5);
        EffectFilters.applyEffect6(effectView6);
        EffectFilters.applyEffect7(effectView7);
        EffectFilters.applyEffect9(effectView9);
        EffectFilters.applyEffect10(effectView10);
        EffectFilters.applyEffect11(effectView11);
        EffectFilters.applyEffect12(effectView12);
        EffectFilters.applyEffect14(effectView14);
        EffectFilters.applyEffect15(effectView15);
        EffectFilters.applyEffect16(effectView16);
        EffectFilters.applyEffect17(effectView17);
        EffectFilters.applyEffect18(effectView18);
        EffectFilters.applyEffect19(effectView19);
        EffectFilters.applyEffect20(effectView20);
        EffectFilters.applyEffect21(effectView21);
        EffectFilters.applyEffect22(effectView22);

        // The fonts must be listed before the style tab opens, because that tab builds its grid
        // from fontPaths.
        loadFontPaths("fonts");

        // Any touch that reaches these listeners on the canvas or the outer frame hides the
        // controls of all stickers. Returning false leaves the event unconsumed, so normal
        // handling goes on.
        canvasFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideStickerControls();
                return false;
            }
        });
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideStickerControls();
                return false;
            }
        });
    }

    /**
     * Lists the given asset folder into thumbnailPaths and binds it to the horizontal list. This
     * activity receives the selections through onStickerClick.
     */
    private void loadThumbnails(String thumbnailsFolder) {
        // A fresh list replaces any previous one, so a second call does not append duplicates. If
        // listing throws IOException, the list stays empty and an empty adapter is still bound.
        thumbnailPaths = new ArrayList<>();
        thumbnailPaths.clear();
        AssetManager am = getResources().getAssets();
        try {
            // Each entry is prefixed with the folder name, giving folder/name paths that
            // AssetManager.open accepts directly.
            String[] images = am.list(thumbnailsFolder);
            if (images != null)
                for (int i = 0; i < images.length; i++) {
                    thumbnailPaths.add(thumbnailsFolder + "/" + images[i]);
                }
        } catch (IOException e) {
            e.printStackTrace();
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        thumbnailList.setLayoutManager(layoutManager);
        thumbnailList.setItemAnimator(new DefaultItemAnimator());
        // This activity is passed as the listener, so a tapped thumbnail arrives in onStickerClick
        // with its position.
        StickerAdapter recyclerViewAdapter = new StickerAdapter(this,thumbnailPaths, this);
        thumbnailList.setAdapter(recyclerViewAdapter);
    }

    /**
     * Lists the frame assets into framePaths, which onStickerClick indexes later, and shows the
     * first frame in backgroundView as the starting background.
     */
    private void loadFrames(String thumbnailsFolder) {
        framePaths = new ArrayList<>();
        framePaths.clear();
        AssetManager am = getResources().getAssets();
        try {
            String[] images = am.list(thumbnailsFolder);
            if (images != null)
                for (int i = 0; i < images.length; i++) {
                    framePaths.add(thumbnailsFolder + "/" + images[i]);
                }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        AssetManager assetManager = getAssets();
        // get(0) needs at least one frame: an empty or unreadable folder leaves framePaths empty,
        // and this call then throws IndexOutOfBoundsException, which the IOException handler does
        // not catch. If the file cannot be decoded, decodeStream returns null and the background
        // is cleared.
        try (InputStream stream = assetManager.open(framePaths.get(0))) {
            bitmap = BitmapFactory.decodeStream(stream);
            backgroundView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a view into a new bitmap, stores it in measureBitmap and returns it. A view with no
     * measured height is first measured and laid out at the origin so that it has a size; a view
     * that already has a height is drawn at its current width and height. The text snapshot's
     * ImageView is never attached to a window, so it takes the first branch.
     */
    public static Bitmap captureView(View view) {
        if (view.getMeasuredHeight() <= 0) {
            view.measure(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            measureBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            measureCanvas = new Canvas(measureBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } else {
            measureBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            measureCanvas = new Canvas(measureBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        view.draw(measureCanvas);

        return measureBitmap;
    }

    /**
     * Looks up each recorded id under frameLayout and hides the controls of any StickerView found.
     * An id that matches nothing, such as one left from an earlier activity instance, gives null
     * and fails the instanceof check, so it is skipped.
     */
    private void hideStickerControls() {
        for (int i = 0; i < stickerIds.size(); i++) {
            View view = frameLayout.findViewById(stickerIds.get(i));
            if (view instanceof StickerView) {
                StickerView stickerView = ((StickerView) view);
                stickerView.setControlItemsHidden(true);
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG under ShareState.folderName in external storage and asks the
     * media scanner to index it. A failure is logged and told to the user, and gives false.
     */
    private boolean saveImageToStorage(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");
        // The folder is built under the external storage root. mkdirs does nothing when the folder
        // already exists; if the folder cannot be created, the FileOutputStream below throws and
        // the method returns false.
        File directory = Environment.getExternalStorageDirectory();
        File sdCardDirectory = new File(directory.getAbsolutePath() + "/" + ShareState.folderName);
        sdCardDirectory.mkdirs();
        // The name is the current time to the second plus .jpeg. Two saves within the same second
        // get the same name, and FileOutputStream replaces the earlier file.
        String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) +".jpeg";
        File image = new File(sdCardDirectory, imageFileName);
        String imageUri = "file://" + directory.getAbsolutePath() + "/" + ShareState.folderName + "/"+ imageFileName;
        // ShareState.filePath is set to the intended path before writing, so it is set even if the
        // write then fails; the scan callback may later replace it with the path reported by the
        // scanner.
        ShareState.filePath = directory.getAbsolutePath()+ "/" + ShareState.folderName + "/" + imageFileName;
        Log.d("cache uri=", imageUri);
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(image);
            // Quality 100 is the highest JPEG setting. The stream is flushed and closed before any
            // scan request, so the scanner reads the finished file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // The scan broadcast carries a file URI of the saved image; the same broadcast is sent
            // again after scanFile is requested.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(image));
            this.sendBroadcast(scanIntent);
            // scanFile reports back asynchronously: onScanCompleted fills ShareState.scannedUri
            // some time after this method has returned. Code that runs right after saving
            // therefore cannot count on scannedUri being set yet.
            MediaScannerConnection.scanFile(SaveActivity.this, new String[]{ShareState.filePath},
                    null, new MediaScannerConnection.MediaScannerConnectionClient() {
                        public void onMediaScannerConnected() {
                        }

                        public void onScanCompleted(String path, Uri uri) {
                            ShareState.filePath = path;
                            ShareState.scannedUri = uri;
                        }
                    });
            Intent secondScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(image));
            this.sendBroadcast(secondScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Hides the soft keyboard 100 ms later through HideKeyboardTask. The task is posted on the
     * view, so it runs on that view's UI thread and uses only its window token and context.
     */
    public static void closeInput(View view) { view.postDelayed(new HideKeyboardTask(view), 100L);
    }

    // Crops the bitmap to its non-transparent pixels plus a 10px margin; null if fully transparent.
    Bitmap cropToContent(Bitmap bmp) {

        // The bounds start inverted, with the small values at the far edges and the large values
        // at -1, so the first opaque pixel sets all four. If no opaque pixel is found, largeX
        // stays below smallX and the method returns null.
        int smallX = bmp.getWidth();
        int smallY = bmp.getHeight();
        int largeX = -1;
        int largeY = -1;

        // Scans every pixel row by row with getPixel and reads the alpha byte from the top 8 bits
        // of the ARGB int, so the cost grows with width times height.
        for (int i = 0; i < bmp.getHeight(); i++){
            for (int j = 0; j < bmp.getWidth(); j++){
                 if (((bmp.getPixel(j, i) >> 24) & 0xff) > 0){
                    if (j < smallX){
                        smallX = j;
                    }
                    if (j > largeX){
                        largeX = j;
                    }
                    if (i < smallY){
                        smallY = i;
                    }
                    if (i > largeY){
                        largeY = i;
                    }
                }
            }
        }

        // Example: content spanning x 15..84 and y 20..59 gives a crop starting at (5, 10), 89 px
        // wide and 59 px tall. The margin stops at the bitmap's edges.
        if (largeX >= smallX && largeY >= smallY) {
            int x = Math.max(smallX - 10, 0);
            int y = Math.max(smallY - 10, 0);
            return Bitmap.createBitmap(bmp, x, y, Math.min(largeX + 10, bmp.getWidth()) - x, Math.min(largeY + 10, bmp.getHeight()) - y);
        }
        // Reached only for a bitmap in which no pixel has a nonzero alpha.
        return null;
    }

    /**
     * Runnable posted by closeInput; it holds a reference to the view until it runs.
     */
    static class HideKeyboardTask implements Runnable {
        public final View view;

        HideKeyboardTask(View view) {
            this.view = view;
        }

        public void run() {
            // The view's window token tells the input method which window's keyboard to hide;
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in place.
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds a new full-screen text editor dialog on every call, wires its tabs and panels, and
     * shows it. The user enters text and styles mainText with color, font, pattern, blur and size;
     * the save button then turns mainText into a cropped bitmap that addStickerView places on the
     * canvas.
     */
    protected void showTextDialog() {
        // Uses the app theme rather than a dialog theme, with no title and a transparent window
        // background; SOFT_INPUT_ADJUST_PAN pans the window instead of resizing it when the
        // keyboard opens.
        textDialog = new Dialog(this, R.style.AppTheme);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        textDialog.setContentView(R.layout.dialog_text);

        mainText = (TextView) textDialog.findViewById(R.id.tvMainText);
        TextView navText = (TextView) textDialog.findViewById(R.id.tvNavText);
        TextView sizeLabel = (TextView) textDialog.findViewById(R.id.txtSize2);
        TextView fontStyleLabel = (TextView) textDialog.findViewById(R.id.tvFontStyle2);
        TextView patternLabel = (TextView) textDialog.findViewById(R.id.tvpattern2);
        TextView addTextLabel = (TextView) textDialog.findViewById(R.id.tvAddtext);

        blurGroup = (RadioGroup) textDialog.findViewById(R.id.rg);
        // None is checked before the change listener is attached below, so this starting choice
        // does not trigger that listener.
        blurGroup.check(R.id.rbNone);
        RadioButton none = (RadioButton) textDialog.findViewById(R.id.rbNone);
        RadioButton inner = (RadioButton) textDialog.findViewById(R.id.rbInner);
        RadioButton normal = (RadioButton) textDialog.findViewById(R.id.rbNormal);
        RadioButton outer = (RadioButton) textDialog.findViewById(R.id.rbOuter);
        RadioButton solid = (RadioButton) textDialog.findViewById(R.id.rbSolid);
        addTextIcon = (ImageView) textDialog.findViewById(R.id.imgAddText);
        textSizeIcon = (ImageView) textDialog.findViewById(R.id.imgTextSizeBtn);
        colorIcon = (ImageView) textDialog.findViewById(R.id.imgColorBtn);
        styleIcon = (ImageView) textDialog.findViewById(R.id.imgStyleBtn);
        patternIcon = (ImageView) textDialog.findViewById(R.id.imgPatternBtn);
        alignmentIcon = (ImageView) textDialog.findViewById(R.id.imgAlignmentBtn);
        textDoneButton = (TextView) textDialog.findViewById(R.id.tvBtnTextDone);
        blurDoneButton = (TextView) textDialog.findViewById(R.id.tvBtnBlurDone);
        patternDoneButton = (TextView) textDialog.findViewById(R.id.tvBtnPatternDone);
        fontStyleDoneButton = (TextView) textDialog.findViewById(R.id.tvBtnFontStyleDone);
        addTextDoneButton = (ImageView) textDialog.findViewById(R.id.imgBtnAddTextDone);

        textSizePanel = (RelativeLayout) textDialog.findViewById(R.id.rlTextSize);
        blurPanel = (RelativeLayout) textDialog.findViewById(R.id.rlTextBlur);
        patternPanel = (RelativeLayout) textDialog.findViewById(R.id.rlTextPattern);
        stylePanel = (RelativeLayout) textDialog.findViewById(R.id.rlTextStyle);
        addTextPanel = (RelativeLayout) textDialog.findViewById(R.id.rlAddText);

        addTextTab = (LinearLayout) textDialog.findViewById(R.id.llAddText);
        textSizeTab = (LinearLayout) textDialog.findViewById(R.id.llTextSize);
        colorTab = (LinearLayout) textDialog.findViewById(R.id.llTextColor);
        patternTab = (LinearLayout) textDialog.findViewById(R.id.llTextPattern);
        styleTab = (LinearLayout) textDialog.findViewById(R.id.llTextStyle);
        blurTab = (LinearLayout) textDialog.findViewById(R.id.llTextBlur);
        dialogBackButton = (ImageView) textDialog.findViewById(R.id.imgBack);
        saveButton = (ImageView) textDialog.findViewById(R.id.imgSave);

        textSizeSeek = (SeekBar) textDialog.findViewById(R.id.skbTextSize);
        patternGrid = textDialog.findViewById(R.id.gvTextPattern);
        fontGrid = textDialog.findViewById(R.id.gvFontstyle);
        textInput = (EditText) textDialog.findViewById(R.id.edtText);

        // Back closes the dialog without adding anything to the canvas.
        dialogBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textDialog.dismiss();
            }
        });

        // Opens the add-text panel only while it is hidden; a tap while it is open does nothing.
        // The input is pre-filled with the current mainText, so editing starts from the text on
        // show, and the other panels close.
        addTextTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTextIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.colorPrimary));
                textSizeIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                colorIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                styleIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                patternIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                alignmentIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));

                if (addTextPanel.getVisibility() == View.GONE) {
                    addTextPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                    addTextPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                    addTextPanel.setVisibility(View.VISIBLE);
                    textInput.setText(mainText.getText());
                    blurPanel.setVisibility(View.GONE);
                    textSizePanel.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);
                }
            }
        });

        // The listener reports double taps as handled and takes no other action.
        final GestureDetector doubleTapDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }

        });

        // Touches on mainText go only through doubleTapDetector, and its return value decides
        // whether the event is consumed.
        mainText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return doubleTapDetector.onTouchEvent(event);
            }
        });

        // Each Done button only closes its own panel; the changes that panel controls were already
        // applied to mainText as they were made.
        textDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textSizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                textSizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                textSizePanel.setVisibility(View.GONE);
            }
        });

        patternDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                patternPanel.setVisibility(View.GONE);
            }
        });

        fontStyleDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                stylePanel.setVisibility(View.GONE);
            }
        });

        blurDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                blurPanel.setVisibility(View.GONE);
            }
        });

        // Confirms the typed text: empty input only shows a toast, and otherwise the text becomes
        // overlayText and mainText. The keyboard is closed and the input cleared in both cases.
        // closeInput gets textDoneButton, which lives in the same dialog window, so its token
        // identifies the window that holds the keyboard.
        addTextDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SaveActivity.closeInput(textDoneButton);
                if (textInput.getText().toString().equals("")) {
                    Toast.makeText(SaveActivity.this, "add text first", Toast.LENGTH_SHORT).show();
                } else {
                    overlayText = textInput.getText().toString();
                    updateText(overlayText, shadowDx, shadowDy, shadowRadiusValue);
                    addTextPanel.setVisibility(View.GONE);
                    addTextPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                    addTextPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                }
                textInput.setText("");
            }

        });

        // Opens the color picker only when mainText has text and the add-text panel is closed;
        // otherwise a toast asks for text. After that check, the other option panels close in
        // either case.
        colorTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTextIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                textSizeIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                colorIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.colorPrimary));
                styleIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                patternIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                alignmentIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                if (!mainText.getText().toString().equalsIgnoreCase("")
                        && addTextPanel.getVisibility() == View.GONE) {
                    // Of the three callbacks given to the builder, only the one attached with the
                    // ok label changes anything; the other two are empty.
                    final d.b.a.k.b_2 colorDialogBuilder = d.b.a.k.b_2.n(SaveActivity.this, R.style.AppDialog);
                    colorDialogBuilder.l("Choose color");
                    colorDialogBuilder.g(getResources().getColor(R.color.white));
                    colorDialogBuilder.m(d.b.a.c_2.c_3.FLOWER);
                    colorDialogBuilder.c(12);
                    colorDialogBuilder.j(new d.b.a.e_2() {
                        public void a(int selectedColor) {
                        }
                    });
                    colorDialogBuilder.k("ok", new d.b.a.k.a() {
                        public void a(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            // A shader on the paint overrides its color, so any shader a pattern
                            // set is removed before the chosen color is applied; picking a color
                            // therefore replaces a pattern.
                            mainText.getPaint().setShader(null);
                            mainText.setTextColor(selectedColor);
                            updateText(overlayText, shadowDx, shadowDy, shadowRadiusValue);
                        }
                    });
                    colorDialogBuilder.i("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    colorDialogBuilder.b().show();
                } else {
                    Toast.makeText(SaveActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
                blurPanel.setVisibility(View.GONE);
                textSizePanel.setVisibility(View.GONE);
                stylePanel.setVisibility(View.GONE);
                patternPanel.setVisibility(View.GONE);

            }
        });

        styleTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTextIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                textSizeIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                colorIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                styleIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.colorPrimary));
                patternIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                alignmentIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                if (!mainText.getText().toString().equalsIgnoreCase("")
                        && addTextPanel.getVisibility() == View.GONE) {
                    // Tapping the tab toggles its panel, and the other panels close either way.
                    if (stylePanel.getVisibility() == View.GONE) {
                        stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        stylePanel.setVisibility(View.VISIBLE);
                    } else {
                        stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        stylePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        stylePanel.setVisibility(View.GONE);
                    }

                    blurPanel.setVisibility(View.GONE);
                    textSizePanel.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);

                    // The grid adapter and its click listener are rebuilt on each tap. A tap at
                    // position p loads the font at that index of fontPaths from assets and applies
                    // it to mainText.
                    fontGrid.setAdapter(new FontAdapter(SaveActivity.this, fontPaths));
                    fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            fontTypeface = Typeface.createFromAsset(getAssets(), fontPaths.get(position));
                            mainText.setTypeface(fontTypeface);
                            updateText(overlayText, shadowDx, shadowDy, shadowRadiusValue);
                        }
                    });
                } else {
                    Toast.makeText(SaveActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        patternTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTextIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                textSizeIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                colorIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                styleIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                patternIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.colorPrimary));
                alignmentIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                if (!mainText.getText().toString().equalsIgnoreCase("")
                        && addTextPanel.getVisibility() == View.GONE) {
                    if (patternPanel.getVisibility() == View.GONE) {
                        patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        patternPanel.setVisibility(View.VISIBLE);
                    } else {
                        patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        patternPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        patternPanel.setVisibility(View.GONE);
                    }
                    blurPanel.setVisibility(View.GONE);
                    textSizePanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);

                    // The grid shows the thumbnails, while a tap decodes the full patternIds entry
                    // at the same position and sets it on mainText's paint as a repeating shader,
                    // so the pattern tiles across the glyphs. The tile is decoded again on every
                    // tap.
                    patternGrid.setAdapter(new PatternAdapter(SaveActivity.this, thumbPatternIds));
                    patternGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            mainText.getPaint().setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), patternIds[position]), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                            updateText(overlayText, shadowDx, shadowDy, shadowRadiusValue);
                        }
                    });
                } else {
                    Toast.makeText(SaveActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        textSizeTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTextIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                textSizeIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.colorPrimary));
                colorIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                styleIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                patternIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                alignmentIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                if (!mainText.getText().toString().equalsIgnoreCase("")
                        && addTextPanel.getVisibility() == View.GONE) {
                    if (textSizePanel.getVisibility() == View.GONE) {
                        textSizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        textSizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        textSizePanel.setVisibility(View.VISIBLE);
                    } else {
                        textSizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        textSizePanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        textSizePanel.setVisibility(View.GONE);
                    }
                    blurPanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);
                } else {
                    Toast.makeText(SaveActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The blur tab uses the same toggle logic as the other tabs, but its highlight goes to
        // alignmentIcon.
        blurTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addTextIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                textSizeIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                colorIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                styleIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                patternIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.lightblk));
                alignmentIcon.setColorFilter(ContextCompat.getColor(SaveActivity.this, R.color.colorPrimary));
                if (!mainText.getText().toString().equalsIgnoreCase("")
                        && addTextPanel.getVisibility() == View.GONE) {
                    if (blurPanel.getVisibility() == View.GONE) {
                        blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        blurPanel.setVisibility(View.VISIBLE);
                    } else {
                        blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_in));
                        blurPanel.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_up_out));
                        blurPanel.setVisibility(View.GONE);
                    }
                    textSizePanel.setVisibility(View.GONE);
                    patternPanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);
                } else {
                    Toast.makeText(SaveActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Each checked id maps to a BlurMaskFilter style; None clears the mask filter but leaves
        // the software layer in place.
        blurGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbNone) {
                    mainText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    mainText.getPaint().setMaskFilter(null);
                }
                if (checkedId == R.id.rbInner) {
                    applyBlur(mainText, BlurMaskFilter.Blur.INNER);
                }
                if (checkedId == R.id.rbNormal) {
                    applyBlur(mainText, BlurMaskFilter.Blur.NORMAL);
                }
                if (checkedId == R.id.rbOuter) {
                    applyBlur(mainText, BlurMaskFilter.Blur.OUTER);
                }
                if (checkedId == R.id.rbSolid) {
                    applyBlur(mainText, BlurMaskFilter.Blur.SOLID);
                }
            }
        });

        // Set before the listener is attached, so no callback runs: textSize keeps its 0 and
        // mainText keeps the size its layout gives it until the user moves the bar.
        textSizeSeek.setProgress(10);

        textSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p gives p plus 30 sp: progress 0 gives 30 sp, and the starting progress
                // of 10 gives 40 sp once it is reported.
                textSize = progress + 30;
                mainText.setTextSize(textSize);
            }
        });

        // The drawing cache must be enabled so that buildDrawingCache below has a bitmap to
        // produce for the snapshot.
        mainText.setDrawingCacheEnabled(true);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty mainText is not saved; only a toast is shown.
                if (mainText.getText().toString().equals(""))
                    Toast.makeText(SaveActivity.this, R.string.add_text_first_to_continue, Toast.LENGTH_SHORT)
                            .show();
                else {
                    // Snapshot path: mainText's drawing cache goes into an off-screen ImageView,
                    // captureView draws that view to a bitmap, cropToContent trims the transparent
                    // border, and the result becomes a new sticker. cropToContent returns null
                    // when no pixel is opaque, and that null is passed on unchanged.
                    ImageView imageViewText = new ImageView(getApplicationContext());
                    mainText.buildDrawingCache();
                    imageViewText.setImageBitmap(mainText.getDrawingCache());
                    imageViewText.setVisibility(View.GONE);
                    lastBitmap = captureView(imageViewText);
                    lastBitmap = cropToContent(lastBitmap);
                    addStickerView(lastBitmap);
                    textDialog.dismiss();
                }
            }
        });
        // The key listener is set after show and still receives back presses while the dialog is
        // open.
        textDialog.show();
        textDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Every back key event, down or up, dismisses the dialog and is reported as
                // handled.
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    }
                    textDialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Wraps a bitmap in a new StickerView, gives it a random positive id that is recorded in
     * stickerIds, and adds it to canvasFrame. hideControlsListener goes to the sticker's
     * constructor, and a click on the sticker shows its controls again.
     */
    public void addStickerView(Bitmap bitmap) {
        stickerView = new StickerView(this, hideControlsListener);
        stickerView.setImageBitmap(bitmap);
        Random rand = new Random();
        // A random id lets hideStickerControls find the view later with findViewById.
        stickerId = rand.nextInt();
        // keep the view id positive
        if (stickerId < 0) {
            // Subtracting twice the value negates it: -7 minus -14 gives 7.
            stickerId = stickerId - (2 * stickerId);
        }
        stickerView.setId(stickerId);
        stickerIds.add(stickerId);
        stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerView) v).setControlItemsHidden(false);
            }
        });
        canvasFrame.addView(stickerView);
    }

    /**
     * Sets the text and a shadow in shadowColor. The second to fourth arguments go to
     * setShadowLayer as radius, dx and dy, in that order. Every caller here passes the zero-valued
     * shadow fields, which gives a radius of 0 and so no shadow.
     */
    public void updateText(String text, float radius, float dx, float dy) {
        mainText.setText(text);
        mainText.setShadowLayer(radius, dx, dy, shadowColor);
    }

    public void applyBlur(TextView text, BlurMaskFilter.Blur style) {
        // The blur radius scales with the text size in pixels: 60 px text gives a radius of 6.
        float radius = text.getTextSize() / 10;
        BlurMaskFilter filter = new BlurMaskFilter(radius, style);
        // Older Android versions do not draw mask filters under hardware acceleration, so the view
        // is switched to a software layer first.
        text.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        text.getPaint().setMaskFilter(filter);
    }

    /**
     * Passed to every StickerView created here; each time it is called, it hides the controls of
     * all recorded stickers.
     */
    private ControlsHideListener hideControlsListener = new ControlsHideListener() {
        @Override
        public void hideControls() {
            hideStickerControls();
        }
    };

    /**
     * Lists the asset folder into a new fontPaths list as folder/name paths; a listing error
     * leaves the list empty and is only logged.
     */
    public void loadFontPaths(String fontsFolderName) {
        fontPaths = new ArrayList<>();
        fontPaths.clear();
        AssetManager am = getResources().getAssets();
        try {
            String[] images = am.list(fontsFolderName);
            if (images != null)
                for (int i = 0; i < images.length; i++) {
                    fontPaths.add(fontsFolderName + "/" + images[i]);
                }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sticker page fragments and their tab titles, filled in matching order by initViews.
     */
    private ArrayList<Fragment> stickerFragments = new ArrayList<>();
    private ArrayList<String> stickerTitles = new ArrayList<>();

    /**
     * Called with the position of a tapped frame thumbnail; it decodes the framePaths entry at
     * that position and shows it behind the photo. An IOException is logged and leaves the
     * background as it was, while a position beyond the end of framePaths throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void onStickerClick(int position) {
        Bitmap bitmap = null;
        AssetManager assetManager = getAssets();
        try (InputStream stream = assetManager.open(framePaths.get(position))) {
            bitmap = BitmapFactory.decodeStream(stream);
            backgroundView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only forwards to the superclass; no request code is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back leaves the editor without saving.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Single handler for the toolbar, effect and save buttons, dispatched by view id. Each toolbar
     * case tints the chosen icon with colorPrimary and the others with lightblk, then opens or
     * closes its panel.
     */
    @Override
    public void onClick(View v) {
        // Loaded anew on each click; setAnimation only attaches an animation to a view, it does
        // not start it right away.
        bottomUpAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        bottomDownAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_down);

        switch (v.getId()) {
            // Removes the frame behind the photo.
            case R.id.noneimage:
                backgroundView.setImageDrawable(null);
                break;

            case R.id.imgText:
                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                overlayButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                frameButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                // Opens a fresh text dialog each time; after this the fields no longer refer to
                // the earlier dialog's views.
                showTextDialog();
                break;

            case R.id.imgFrame:
                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                overlayButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                frameButton.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));

                // Toggles the frame list: opening it hides the overlay, sticker and effect panels,
                // and closing it changes nothing else.
                if (backgroundLayout.getVisibility() == View.GONE) {
                    overlayLayout.setAnimation(bottomDownAnim);
                    backgroundLayout.setVisibility(View.VISIBLE);
                    overlayLayout.setVisibility(View.GONE);
                    stickerLayout.setAnimation(bottomDownAnim);
                    stickerLayout.setVisibility(View.GONE);
                    effectScroll.setVisibility(View.GONE);
                } else {
                    backgroundLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.imgeffect:
                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                overlayButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                frameButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));

                // Toggles the effect row; opening it hides the sticker, overlay and frame panels.
                if (effectScroll.getVisibility() == View.GONE) {
                    stickerLayout.setAnimation(bottomDownAnim);
                    overlayLayout.setAnimation(bottomDownAnim);
                    stickerLayout.setVisibility(View.GONE);
                    overlayLayout.setVisibility(View.GONE);
                    backgroundLayout.setVisibility(View.GONE);
                    effectScroll.setVisibility(View.VISIBLE);
                } else {
                    effectScroll.setVisibility(View.GONE);
                }
                break;

            case R.id.imgover:
                // The sticker panel closes first, whichever branch runs afterwards.
                stickerLayout.setVisibility(View.GONE);

                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                overlayButton.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                frameButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));

                if (overlayLayout.getVisibility() == View.GONE) {
                    overlayLayout.setAnimation(bottomUpAnim);
                    overlayLayout.setVisibility(View.VISIBLE);
                    stickerLayout.setAnimation(bottomDownAnim);
                    stickerLayout.setVisibility(View.GONE);
                    backgroundLayout.setVisibility(View.GONE);
                    effectScroll.setVisibility(View.GONE);
                } else {
                    overlayLayout.setAnimation(bottomDownAnim);
                    overlayLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.imgSticker:
                // Like the overlay case, but opening the sticker panel hides the overlay panel and
                // the effects and leaves the frame list as it is.
                overlayLayout.setVisibility(View.GONE);

                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                overlayButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                frameButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));

                if (stickerLayout.getVisibility() == View.GONE) {
                    stickerLayout.setAnimation(bottomUpAnim);
                    stickerLayout.setVisibility(View.VISIBLE);
                    overlayLayout.setAnimation(bottomDownAnim);
                    overlayLayout.setVisibility(View.GONE);
                    effectScroll.setVisibility(View.GONE);
                } else {
                    stickerLayout.setAnimation(bottomDownAnim);
                    stickerLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.back:
                // Goes through onBackPressed, which finishes the activity.
                onBackPressed();
                finish();
                break;


            // Each effect id applies its matching EffectFilters method to finalImage only; the
            // frame and the stickers are separate views and are not passed to it.
            case R.id.ef_original:
                EffectFilters.applyEffectOriginal(finalImage);
                break;

            case R.id.ef1:
                EffectFilters.applyEffect1(finalImage);
                break;

            case R.id.ef2:
                EffectFilters.applyEffect2(finalImage);
                break;

            case R.id.ef4:
                EffectFilters.applyEffect4(finalImage);
                break;

            case R.id.ef5:
                EffectFilters.applyEffect5(finalImage);
                break;

            case R.id.ef6:
                EffectFilters.applyEffect6(finalImage);
                break;

            case R.id.ef7:
                EffectFilters.applyEffect7(finalImage);
                break;

            case R.id.ef9:
                EffectFilters.applyEffect9(finalImage);
                break;

            case R.id.ef10:
                EffectFilters.applyEffect10(finalImage);
                break;

            case R.id.ef11:
                EffectFilters.applyEffect11(finalImage);
                break;

            case R.id.ef12:
                EffectFilters.applyEffect12(finalImage);
                break;

            case R.id.ef14:
                EffectFilters.applyEffect14(finalImage);
                break;

            case R.id.ef15:
                EffectFilters.applyEffect15(finalImage);
                break;

            case R.id.ef16:
                EffectFilters.applyEffect16(finalImage);
                break;

            case R.id.ef17:
                EffectFilters.applyEffect17(finalImage);
                break;

            case R.id.ef18:
                EffectFilters.applyEffect18(finalImage);
                break;

            case R.id.ef19:
                EffectFilters.applyEffect19(finalImage);
                break;

            case R.id.ef21:
                EffectFilters.applyEffect21(finalImage);
                break;

            case R.id.ef20:
                EffectFilters.applyEffect20(finalImage);
                break;

            case R.id.ef22:
                EffectFilters.applyEffect22(finalImage);
                break;

            case R.id.save_click:

                shareBar.setBackgroundResource(R.drawable.border_share1);
                effectButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                stickerButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                overlayButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                textButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                frameButton.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));

                // Sticker controls are hidden before rendering so they do not appear in the saved
                // image.
                hideStickerControls();
                stickerLayout.setAnimation(bottomDownAnim);
                overlayLayout.setAnimation(bottomDownAnim);
                backgroundLayout.setVisibility(View.GONE);
                stickerLayout.setVisibility(View.GONE);
                effectScroll.setVisibility(View.GONE);

                // The order matters: render the frame, publish it in ShareState.finalBitmap, write
                // it to disk, and only once it is written start ShareActivity and finish. The file
                // write runs synchronously on the UI thread.
                Bitmap bitmap = drawViewToBitmap(canvasFrame);
                ShareState.finalBitmap = bitmap;
                // On failure, saveImageToStorage has already shown a toast; breaking here keeps
                // the user on this screen with ShareState.finalBitmap already replaced.
                if (!saveImageToStorage(bitmap)) {
                    break;
                }
                startActivity(new Intent(this, ShareActivity.class));
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Inflates layout_edit_second, wires it in initViews, and then lists the thumbnail and frame
     * assets; the last step also shows the first frame as the default background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_edit_second);
        initViews();


        loadThumbnails("thumbframes");
        loadFrames("frames");
    }

}
