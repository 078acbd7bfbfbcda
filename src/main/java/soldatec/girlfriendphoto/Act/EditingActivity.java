/*
 * An Android editing screen that shows ShareState.currentBitmap, lets the user apply a colour
 * effect to it, lays stickers and styled text over it, and saves the composed picture. onCreate
 * sets the layout, then initViews finds the bottom sheet, tab icons and pagers, then setupEditor
 * wires the effect thumbnails, sticker pagers and click handlers; setupEditor relies on fields
 * that initViews fills, so that order must hold. Text is built in a full-screen dialog that styles
 * a preview TextView, snapshots it, trims its transparent edges and adds it to canvasLayout as a
 * StickerView. canvasLayout and viewIds are static and shared with SaveActivity. SaveImageTask
 * renders canvasLayout, writes a JPEG and passes the path to ShareActivity.
 */
package soldatec.girlfriendphoto.Act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.comix.rounded.RoundedCornerImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import d.b.a.e_2;

import photo.editor.adapters.FontAdapter;
import photo.editor.adapters.PatternAdapter;
import photo.editor.adapters.StickerPagerAdapter;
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
import photo.editor.utils.common.ShareState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import soldatec.girlfriendphoto.R;
import soldatec.girlfriendphoto.Util.StickerView;
import soldatec.girlfriendphoto.Util.listener.ControlsHideListener;

/**
 * The activity is the click listener for the effect thumbnails, the bottom tab icons, the done
 * button and the canvas itself, and onClick dispatches on the clicked view's id.
 */
@SuppressLint({"WrongConstant"})
public class EditingActivity extends AppCompatActivity implements View.OnClickListener {
    // Set by SaveImageTask to the same path it stores in ShareState.savedImagePath, whether or not
    // the write then succeeds; being static, it outlives this activity instance.
    public static String lastSavedPath;
    // Holds the text preview snapshot made by the text dialog's save button: first the full
    // snapshot, then the trimmed one, which is null when the snapshot has no visible pixel.
    public static Bitmap capturedBitmap;
    // Last id handed to a sticker by addStickerView; it starts at 1 and is replaced by a random
    // non-negative value on each call.
    public static int viewId = 1;
    // Ids of every sticker added through addStickerView. This class only adds to the list. It is
    // SaveActivity's list, so the stickers that the sticker fragments add are recorded here too.
    public static ArrayList<Integer> viewIds = SaveActivity.stickerIds;
    // Static, so every createViewBitmap call replaces the previous snapshot and the canvas drawing
    // into it.
    public static Bitmap snapshotBitmap;
    public static Canvas snapshotCanvas;
    // The mainll layout that holds the photo and every sticker. It is set in setupEditor, searched
    // by hideStickerControls and rendered whole by SaveImageTask, so those calls need setupEditor
    // to have run.
    public static RelativeLayout canvasLayout;
    // The sticker most recently created by addStickerView.
    public static StickerView lastStickerView;
    // Shows the photo being edited; each effect thumbnail's click runs the same EffectFilters
    // method on this view.
    public static ImageView effectImage;
    // Each thumbnail's number matches the EffectFilters method that setupEditor uses to preview it
    // and that onClick uses to apply it to effectImage.
    public RoundedCornerImageView effectOriginalThumb;
    public RoundedCornerImageView effectThumb1;
    public RoundedCornerImageView effectThumb2;
    public RoundedCornerImageView effectThumb4;
    public RoundedCornerImageView effectThumb5;
    public RoundedCornerImageView effectThumb6;
    public RoundedCornerImageView effectThumb7;
    public RoundedCornerImageView effectThumb9;
    public RoundedCornerImageView effectThumb10;
    public RoundedCornerImageView effectThumb11;
    public RoundedCornerImageView effectThumb12;
    public RoundedCornerImageView effectThumb14;
    public RoundedCornerImageView effectThumb15;
    public RoundedCornerImageView effectThumb16;
    public RoundedCornerImageView effectThumb17;
    public RoundedCornerImageView effectThumb18;
    public RoundedCornerImageView effectThumb19;
    public RoundedCornerImageView effectThumb20;
    public RoundedCornerImageView effectThumb21;
    public RoundedCornerImageView effectThumb22;
    // Starts the save through SaveImageTask when clicked.
    ImageView finalDoneButton;
    // File name built from the save time in SaveImageTask.doInBackground.
    public String savedFileName;
    // Recreated on every showTextDialog call, and the view fields after it up to textInput are
    // rebound to the new dialog's views each time.
    public Dialog textDialog;
    public ImageView overlayImage;
    public ImageView textIcon;
    public ImageView addTextIcon;
    public ImageView colorIcon;
    public ImageView styleIcon;
    public ImageView patternButton;
    // Tinted as the selected icon by the blur tab's handler.
    public ImageView alignmentButton;
    LinearLayout bottomSheetLayout;
    public ImageView textSizeIcon;
    public ImageView effectTabIcon;
    public ImageView addTextDoneButton;
    // Closes the text size panel, not the add-text panel.
    public TextView textDoneText;
    public TextView blurDoneText;
    public TextView patternDoneText;
    public TextView fontStyleDoneText;
    public LinearLayout addTextTab;
    public LinearLayout sizeTab;
    public LinearLayout colorTab;
    public LinearLayout styleTab;
    public LinearLayout patternTab;
    public LinearLayout blurTab;
    public ImageView backButton;
    public ImageView saveButton;
    // Holds textInput and opens from the add-text tab; while it is visible the colour, style,
    // pattern, size and blur tabs refuse to open.
    public RelativeLayout addTextLayout;
    // The blur, style, pattern and size panels are shown one at a time: each tab handler that
    // opens one sets the other three to GONE.
    public RelativeLayout blurPanel;
    public RelativeLayout stylePanel;
    public RelativeLayout patternPanel;
    public RelativeLayout sizePanel;
    // Its progress maps to a text size of progress + 30 sp.
    public SeekBar textSizeBar;
    // Effect thumbnail strip, shown only while the effect tab is chosen.
    HorizontalScrollView effectScroll;
    // Holds the primary sticker pager; the sticker tab shows it and hides the effect strip and
    // overlay layout.
    LinearLayout stickerLayout;
    // Holds the secondary pager; the overlay tab shows it.
    LinearLayout overlayLayout;
    public ImageView stickerIcon;
    public GridView patternGrid;
    public GridView fontGrid;
    public EditText textInput;
    // Chooses the blur style of the preview text; its listener either clears the mask filter or
    // calls applyBlur.
    public RadioGroup blurGroup;
    // The styled text that the save button captures as a sticker bitmap; every style change is
    // applied to this view's paint.
    public TextView previewText;
    // Expanded by the sticker, effect and overlay tabs and collapsed by back, by the text tab and
    // by the done button.
    BottomSheetBehavior bottomSheetBehavior;
    // Used only in the pager's touch handler to decide whether vertical drags go to the scroll
    // view.
    private NestedScrollView nestedScroll;
    // Its height is set per tab in onClick, 420 px for stickers and overlays and 170 px for
    // effects.
    private LinearLayout bottomSheetContent;
    private ViewPager primaryPager;
    private TabLayout primaryTabLayout;
    // Start page of the primary pager, from the "index" intent extra.
    private int initialTab;
    private ViewPager secondaryPager;
    private TabLayout secondaryTabLayout;
    // Start page of the secondary pager, from the "index2" intent extra.
    private int initialSecondaryTab;
    // Passed to every StickerView that addStickerView creates; its callback hides the controls of
    // all recorded stickers through hideStickerControls.
    public ControlsHideListener viewActionListener = new ControlsHideListener() {
        @Override
        public void hideControls() {
            EditingActivity.this.hideStickerControls();
        }
    };
    // Path of the JPEG being written; SaveImageTask resets it to null when the write throws, and
    // onPostExecute treats null as failure.
    String savedPath;
    // Full-size patterns, indexed by the same grid position as thumbPatternResIds, so both arrays
    // must keep the same length and order.
    public int[] patternResIds = {R.drawable.pattern_01, R.drawable.pattern_02, R.drawable.pattern_03, R.drawable.pattern_04, R.drawable.pattern_05, R.drawable.pattern_06, R.drawable.pattern_07, R.drawable.pattern_08, R.drawable.pattern_09, R.drawable.pattern_10};
    // Asset-relative font paths such as "fonts/<name>", filled by loadFontFiles and indexed by
    // font grid position.
    public ArrayList<String> fontFiles;
    // Shadow radius and offsets passed to updateText on every restyle; with a radius of 0 no
    // shadow is drawn.
    public float shadowRadius = 0.0F;
    public float shadowDx = 0.0F;
    public float shadowDy = 0.0F;
    // Last non-empty text accepted from the add-text panel; colour, font and pattern changes
    // reapply it.
    public String currentText = "";
    // Typeface last chosen from the font grid.
    public Typeface currentTypeface;
    // Colour of the shadow layer that updateText sets.
    public int shadowColor = Color.BLACK;
    // Stays 0 until the size bar is moved, then holds progress + 30.
    public int textSize = 0;
    // Thumbnails shown by the pattern grid; position n here selects patternResIds[n].
    public int[] thumbPatternResIds = {R.drawable.thumb_pattern_01, R.drawable.thumb_pattern_02, R.drawable.thumb_pattern_03, R.drawable.thumb_pattern_04, R.drawable.thumb_pattern_05, R.drawable.thumb_pattern_06, R.drawable.thumb_pattern_07, R.drawable.thumb_pattern_08, R.drawable.thumb_pattern_09, R.drawable.thumb_pattern_10};
    private StickerPagerAdapter primaryAdapter;
    // Pages of the primary pager; primaryTitles must hold one title per fragment in the same
    // order.
    private ArrayList<Fragment> primaryFragments = new ArrayList<>();
    private ArrayList<String> primaryTitles = new ArrayList<>();
    private StickerPagerAdapter secondaryAdapter;
    // Pages of the secondary pager, paired by index with secondaryTitles.
    private ArrayList<Fragment> secondaryFragments = new ArrayList<>();
    private ArrayList<String> secondaryTitles = new ArrayList<>();
    // Given a new background drawable when the done button is pressed.
    private LinearLayout shareLayout;

    // Snapshots a view into a new ARGB_8888 bitmap. A view that is already laid out keeps its
    // bounds; a detached view is first measured and laid out at the origin so draw has a size to
    // paint into.
    public static Bitmap createViewBitmap(View view) {
        // A view that has never been measured, such as the new ImageView built by the text
        // dialog's save button, reports a measured height of 0 and takes this branch.
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            snapshotBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            snapshotCanvas = new Canvas(snapshotBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } else {
            // The bitmap takes the view's current size, and re-laying it at its own bounds leaves
            // its position unchanged.
            snapshotBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            snapshotCanvas = new Canvas(snapshotBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }

        // Drawing happens after layout so the view paints at the size the bitmap was made for.
        view.draw(snapshotCanvas);
        return snapshotBitmap;
    }

    // The keyboard is hidden 100 ms later on the view's message queue, not during the current
    // event.
    public static void closeInput(View view) {
        view.postDelayed(new EditingActivity.HideKeyboardTask(view), 100L);
    }

    // Crops the bitmap to its non-transparent pixels plus a 10px margin on each side.
    Bitmap trimBitmap(Bitmap bitmap) {
        // Sentinels: left and top start past any valid index and right and bottom at -1, so the
        // first visible pixel sets all four bounds.
        int left = bitmap.getWidth();
        int top = bitmap.getHeight();
        int right = -1;
        int bottom = -1;

        // Reads every pixel with getPixel, so the cost grows with width times height.
        for (int y = 0; y < bitmap.getHeight(); ++y) {
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                // Shifting by 24 and masking with 255 gives the alpha byte; any pixel with alpha
                // above 0 counts as content.
                if ((bitmap.getPixel(x, y) >> 24 & 255) > 0) {
                    if (x < left) {
                        left = x;
                    }

                    if (x > right) {
                        right = x;
                    }

                    if (y < top) {
                        top = y;
                    }

                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }

        // If no pixel had alpha above 0, right stays -1 below left, and the method returns null;
        // the save button then passes that null on to addStickerView.
        if (right >= left && bottom >= top) {
            // Worked example: content spanning x 30..69 and y 15..34 in a 100×50 bitmap gives a
            // crop origin of (20, 5) and a size of 59×39. The margin stops at the bitmap's edges.
            int x = Math.max(left - 10, 0);
            int y = Math.max(top - 10, 0);
            // The right and bottom ends are exclusive, so clamping them to getWidth and getHeight
            // keeps the crop inside the source bitmap.
            return Bitmap.createBitmap(bitmap, x, y, Math.min(right + 10, bitmap.getWidth()) - x, Math.min(bottom + 10, bitmap.getHeight()) - y);
        } else {
            return null;
        }
    }

    // Builds a new full-screen text dialog on each call, binds its views to the fields, wires one
    // listener per tab, panel and button, and shows it. The preview text is styled live, and the
    // save button turns it into a sticker on canvasLayout.
    @SuppressLint({"NewApi"})
    protected void showTextDialog() {
        // A new Dialog each time, so styles chosen earlier are not carried over to the new preview
        // except through fields such as currentText and currentTypeface.
        this.textDialog = new Dialog(this, R.style.AppTheme);
        // No title must be requested before setContentView. The window pans instead of resizing
        // when the keyboard opens.
        this.textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background lets the dialog layout define everything that is drawn.
        this.textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.textDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Every findViewById call below needs the content view that this line sets.
        this.textDialog.setContentView(R.layout.dialog_text);
        this.previewText = (TextView)this.textDialog.findViewById(R.id.tvMainText);
        TextView navText = (TextView)this.textDialog.findViewById(R.id.tvNavText);
        TextView sizeLabel = (TextView)this.textDialog.findViewById(R.id.txtSize2);
        TextView fontStyleLabel = (TextView)this.textDialog.findViewById(R.id.tvFontStyle2);
        TextView patternLabel = (TextView)this.textDialog.findViewById(R.id.tvpattern2);
        TextView addTextLabel = (TextView)this.textDialog.findViewById(R.id.tvAddtext);
        // None is checked before the change listener is attached further down, so opening the
        // dialog applies no blur.
        this.blurGroup = (RadioGroup)this.textDialog.findViewById(R.id.rg);
        this.blurGroup.check(R.id.rbNone);
        RadioButton noneButton = (RadioButton)this.textDialog.findViewById(R.id.rbNone);
        RadioButton innerButton = (RadioButton)this.textDialog.findViewById(R.id.rbInner);
        RadioButton normalButton = (RadioButton)this.textDialog.findViewById(R.id.rbNormal);
        RadioButton outerButton = (RadioButton)this.textDialog.findViewById(R.id.rbOuter);
        RadioButton solidButton = (RadioButton)this.textDialog.findViewById(R.id.rbSolid);
        this.addTextIcon = (ImageView)this.textDialog.findViewById(R.id.imgAddText);
        this.textSizeIcon = (ImageView)this.textDialog.findViewById(R.id.imgTextSizeBtn);
        this.colorIcon = (ImageView)this.textDialog.findViewById(R.id.imgColorBtn);
        this.styleIcon = (ImageView)this.textDialog.findViewById(R.id.imgStyleBtn);
        this.patternButton = (ImageView)this.textDialog.findViewById(R.id.imgPatternBtn);
        this.alignmentButton = (ImageView)this.textDialog.findViewById(R.id.imgAlignmentBtn);
        this.textDoneText = (TextView)this.textDialog.findViewById(R.id.tvBtnTextDone);
        this.blurDoneText = (TextView)this.textDialog.findViewById(R.id.tvBtnBlurDone);
        this.patternDoneText = (TextView)this.textDialog.findViewById(R.id.tvBtnPatternDone);
        this.fontStyleDoneText = (TextView)this.textDialog.findViewById(R.id.tvBtnFontStyleDone);
        this.addTextDoneButton = (ImageView)this.textDialog.findViewById(R.id.imgBtnAddTextDone);
        this.sizePanel = (RelativeLayout)this.textDialog.findViewById(R.id.rlTextSize);
        this.blurPanel = (RelativeLayout)this.textDialog.findViewById(R.id.rlTextBlur);
        this.patternPanel = (RelativeLayout)this.textDialog.findViewById(R.id.rlTextPattern);
        this.stylePanel = (RelativeLayout)this.textDialog.findViewById(R.id.rlTextStyle);
        this.addTextLayout = (RelativeLayout)this.textDialog.findViewById(R.id.rlAddText);
        this.addTextTab = (LinearLayout)this.textDialog.findViewById(R.id.llAddText);
        this.sizeTab = (LinearLayout)this.textDialog.findViewById(R.id.llTextSize);
        this.colorTab = (LinearLayout)this.textDialog.findViewById(R.id.llTextColor);
        this.patternTab = (LinearLayout)this.textDialog.findViewById(R.id.llTextPattern);
        this.styleTab = (LinearLayout)this.textDialog.findViewById(R.id.llTextStyle);
        this.blurTab = (LinearLayout)this.textDialog.findViewById(R.id.llTextBlur);
        this.backButton = (ImageView)this.textDialog.findViewById(R.id.imgBack);
        this.saveButton = (ImageView)this.textDialog.findViewById(R.id.imgSave);
        this.textSizeBar = (SeekBar)this.textDialog.findViewById(R.id.skbTextSize);
        this.patternGrid = (GridView)this.textDialog.findViewById(R.id.gvTextPattern);
        this.fontGrid = (GridView)this.textDialog.findViewById(R.id.gvFontstyle);
        this.textInput = (EditText)this.textDialog.findViewById(R.id.edtText);
        // Back closes the dialog without adding a sticker.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditingActivity.this.textDialog.dismiss();
            }
        });
        // Highlights the add-text icon and dims the rest, then opens the add-text panel only if it
        // is hidden, loading the current preview text into the input so it can be edited, and
        // closing the other four panels.
        this.addTextTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditingActivity activity = EditingActivity.this;
                activity.addTextIcon.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
                activity.textSizeIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.colorIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.styleIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.patternButton.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.alignmentButton.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                if (EditingActivity.this.addTextLayout.getVisibility() == View.GONE) {
                    // startAnimation replaces a running animation, so of these two calls
                    // push_up_in is the one that plays.
                    activity.addTextLayout.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                    activity.addTextLayout.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                    EditingActivity.this.addTextLayout.setVisibility(View.VISIBLE);
                    activity.textInput.setText(activity.previewText.getText());
                    EditingActivity.this.blurPanel.setVisibility(View.GONE);
                    EditingActivity.this.sizePanel.setVisibility(View.GONE);
                    EditingActivity.this.patternPanel.setVisibility(View.GONE);
                    EditingActivity.this.stylePanel.setVisibility(View.GONE);
                }

            }
        });
        // The touch listener below returns what this detector returns, so a touch on the preview
        // is consumed only when the detector reports a double tap; other touches reach the
        // TextView as usual.
        final GestureDetector doubleTapDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent event) {
                return true;
            }
        });
        this.previewText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return doubleTapDetector.onTouchEvent(event);
            }
        });
        // Each done label closes its own panel with the push-up animation.
        this.textDoneText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditingActivity activity = EditingActivity.this;
                activity.sizePanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                activity.sizePanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                EditingActivity.this.sizePanel.setVisibility(View.GONE);
            }
        });
        this.patternDoneText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditingActivity activity = EditingActivity.this;
                activity.patternPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                activity.patternPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                EditingActivity.this.patternPanel.setVisibility(View.GONE);
            }
        });
        this.fontStyleDoneText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditingActivity activity = EditingActivity.this;
                activity.stylePanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                activity.stylePanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                EditingActivity.this.stylePanel.setVisibility(View.GONE);
            }
        });
        this.blurDoneText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditingActivity activity = EditingActivity.this;
                activity.blurPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                activity.blurPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                EditingActivity.this.blurPanel.setVisibility(View.GONE);
            }
        });
        // Hides the keyboard through textDoneText, which shares the dialog's window. Empty input
        // shows a toast and leaves the panel open; otherwise the text is stored in currentText,
        // applied to the preview, and the panel closes.
        this.addTextDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditingActivity.closeInput(EditingActivity.this.textDoneText);
                if (EditingActivity.this.textInput.getText().toString().equals("")) {
                    Toast.makeText(EditingActivity.this, "add text first", Toast.LENGTH_SHORT).show();
                } else {
                    EditingActivity activity = EditingActivity.this;
                    activity.currentText = activity.textInput.getText().toString();
                    activity.updateText(activity.currentText, activity.shadowRadius, activity.shadowDx, activity.shadowDy);
                    EditingActivity.this.addTextLayout.setVisibility(View.GONE);
                    activity.addTextLayout.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                    activity.addTextLayout.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                }

                // Runs on both branches; the next opening of the add-text panel refills the input
                // from previewText.
                EditingActivity.this.textInput.setText("");
            }
        });
        // Highlights the colour icon, then opens a colour picker only when the preview has text
        // and the add-text panel is closed; otherwise it shows a toast.
        this.colorTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditingActivity activity = EditingActivity.this;
                activity.addTextIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.textSizeIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.colorIcon.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
                activity.styleIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.patternButton.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.alignmentButton.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                // The same guard as the style, pattern, size and blur tabs: a non-empty preview
                // and a closed add-text panel.
                if (!EditingActivity.this.previewText.getText().toString().equalsIgnoreCase("") && EditingActivity.this.addTextLayout.getVisibility() == View.GONE) {
                    d.b.a.k.b_2 colorDialogBuilder = d.b.a.k.b_2.n(EditingActivity.this, R.style.AppDialog);
                    colorDialogBuilder.l("Choose color");
                    colorDialogBuilder.g(EditingActivity.this.getResources().getColor(R.color.white));
                    colorDialogBuilder.m(d.b.a.c_2.c_3.FLOWER);
                    colorDialogBuilder.c(12);
                    // The selection callback is empty, so the preview changes only when the "ok"
                    // callback below runs.
                    colorDialogBuilder.j(new e_2() {
                        public void a(int color) {
                        }
                    });
                    colorDialogBuilder.k("ok", new d.b.a.k.a() {
                        // A shader on the paint decides the glyph colour, so any pattern shader is
                        // cleared before the chosen colour is set, then text and shadow are
                        // reapplied.
                        public void a(DialogInterface dialog, int color, Integer[] allColors) {
                            EditingActivity.this.previewText.getPaint().setShader(null);
                            EditingActivity.this.previewText.setTextColor(color);
                            EditingActivity activity = EditingActivity.this;
                            activity.updateText(activity.currentText, activity.shadowRadius, activity.shadowDx, activity.shadowDy);
                        }
                    });
                    // Cancel leaves the preview unchanged.
                    colorDialogBuilder.i("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    colorDialogBuilder.b().show();
                } else {
                    Toast.makeText(EditingActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }

                // These four lines run on both branches, so all four panels close whenever the
                // colour tab is tapped.
                EditingActivity.this.blurPanel.setVisibility(View.GONE);
                EditingActivity.this.sizePanel.setVisibility(View.GONE);
                EditingActivity.this.stylePanel.setVisibility(View.GONE);
                EditingActivity.this.patternPanel.setVisibility(View.GONE);
            }
        });
        // Highlights the style icon and, when the guard passes, toggles the style panel, closes
        // the other three and rebinds the font grid to fontFiles on every tap.
        this.styleTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditingActivity activity = EditingActivity.this;
                activity.addTextIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.textSizeIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.colorIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.styleIcon.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
                activity.patternButton.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.alignmentButton.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                if (!EditingActivity.this.previewText.getText().toString().equalsIgnoreCase("") && EditingActivity.this.addTextLayout.getVisibility() == View.GONE) {
                    if (EditingActivity.this.stylePanel.getVisibility() == View.GONE) {
                        activity.stylePanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                        activity.stylePanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                        EditingActivity.this.stylePanel.setVisibility(View.VISIBLE);
                    } else {
                        activity.stylePanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                        activity.stylePanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                        EditingActivity.this.stylePanel.setVisibility(View.GONE);
                    }

                    EditingActivity.this.blurPanel.setVisibility(View.GONE);
                    EditingActivity.this.sizePanel.setVisibility(View.GONE);
                    EditingActivity.this.patternPanel.setVisibility(View.GONE);
                    activity.fontGrid.setAdapter(new FontAdapter(activity, activity.fontFiles));
                    EditingActivity.this.fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                            EditingActivity activity = EditingActivity.this;
                            // The tapped position indexes fontFiles, the list the adapter was
                            // built from, and the font file is loaded from assets again on each
                            // tap.
                            activity.currentTypeface = Typeface.createFromAsset(activity.getAssets(), EditingActivity.this.fontFiles.get(position));
                            activity.previewText.setTypeface(activity.currentTypeface);
                            activity.updateText(activity.currentText, activity.shadowRadius, activity.shadowDx, activity.shadowDy);
                        }
                    });
                } else {
                    Toast.makeText(EditingActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Highlights the pattern icon and, when the guard passes, toggles the pattern panel,
        // closes the other three and fills the grid with thumbnails.
        this.patternTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditingActivity activity = EditingActivity.this;
                activity.addTextIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.textSizeIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.colorIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.styleIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.patternButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
                activity.alignmentButton.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                if (!EditingActivity.this.previewText.getText().toString().equalsIgnoreCase("") && EditingActivity.this.addTextLayout.getVisibility() == View.GONE) {
                    if (EditingActivity.this.patternPanel.getVisibility() == View.GONE) {
                        activity.patternPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                        activity.patternPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                        EditingActivity.this.patternPanel.setVisibility(View.VISIBLE);
                    } else {
                        activity.patternPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                        activity.patternPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                        EditingActivity.this.patternPanel.setVisibility(View.GONE);
                    }

                    EditingActivity.this.blurPanel.setVisibility(View.GONE);
                    EditingActivity.this.sizePanel.setVisibility(View.GONE);
                    EditingActivity.this.stylePanel.setVisibility(View.GONE);
                    activity.patternGrid.setAdapter(new PatternAdapter(activity, activity.thumbPatternResIds));
                    EditingActivity.this.patternGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                            // Position 2, for example, shows thumb_pattern_03 in the grid and
                            // decodes pattern_03 here. REPEAT tiling in both directions fills
                            // every glyph with the pattern, and the shader stays on the paint
                            // until the colour picker clears it.
                            Bitmap patternBitmap = BitmapFactory.decodeResource(EditingActivity.this.getResources(), EditingActivity.this.patternResIds[position]);
                            Shader.TileMode tileMode = Shader.TileMode.REPEAT;
                            EditingActivity.this.previewText.getPaint().setShader(new BitmapShader(patternBitmap, tileMode, tileMode));
                            EditingActivity activity = EditingActivity.this;
                            activity.updateText(activity.currentText, activity.shadowRadius, activity.shadowDx, activity.shadowDy);
                        }
                    });
                } else {
                    Toast.makeText(EditingActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Highlights the size icon and, when the guard passes, toggles the size panel and closes
        // the other three.
        this.sizeTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditingActivity activity = EditingActivity.this;
                activity.addTextIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.textSizeIcon.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
                activity.colorIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.styleIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.patternButton.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.alignmentButton.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                if (!EditingActivity.this.previewText.getText().toString().equalsIgnoreCase("") && EditingActivity.this.addTextLayout.getVisibility() == View.GONE) {
                    if (EditingActivity.this.sizePanel.getVisibility() == View.GONE) {
                        activity.sizePanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                        activity.sizePanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                        EditingActivity.this.sizePanel.setVisibility(View.VISIBLE);
                    } else {
                        activity.sizePanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                        activity.sizePanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                        EditingActivity.this.sizePanel.setVisibility(View.GONE);
                    }

                    EditingActivity.this.blurPanel.setVisibility(View.GONE);
                    EditingActivity.this.patternPanel.setVisibility(View.GONE);
                    EditingActivity.this.stylePanel.setVisibility(View.GONE);
                } else {
                    Toast.makeText(EditingActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Highlights the alignment icon and, when the guard passes, toggles the blur panel and
        // closes the other three.
        this.blurTab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditingActivity activity = EditingActivity.this;
                activity.addTextIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.textSizeIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.colorIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.styleIcon.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.patternButton.setColorFilter(ContextCompat.getColor(activity, R.color.lightblk));
                activity.alignmentButton.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary));
                if (!EditingActivity.this.previewText.getText().toString().equalsIgnoreCase("") && EditingActivity.this.addTextLayout.getVisibility() == View.GONE) {
                    if (EditingActivity.this.blurPanel.getVisibility() == View.GONE) {
                        activity.blurPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                        activity.blurPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                        EditingActivity.this.blurPanel.setVisibility(View.VISIBLE);
                    } else {
                        activity.blurPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_in));
                        activity.blurPanel.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.push_up_out));
                        EditingActivity.this.blurPanel.setVisibility(View.GONE);
                    }

                    EditingActivity.this.sizePanel.setVisibility(View.GONE);
                    EditingActivity.this.patternPanel.setVisibility(View.GONE);
                    EditingActivity.this.stylePanel.setVisibility(View.GONE);
                } else {
                    Toast.makeText(EditingActivity.this, R.string.please_add_text_first, Toast.LENGTH_SHORT).show();
                }

            }

        });
        // None switches the preview to a software layer and removes the mask filter; each other
        // button calls applyBlur with its blur style.
        this.blurGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rbNone) {
                    EditingActivity.this.previewText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    EditingActivity.this.previewText.getPaint().setMaskFilter(null);
                }

                if (checkedId == R.id.rbInner) {
                    EditingActivity activity = EditingActivity.this;
                    activity.applyBlur(activity.previewText, BlurMaskFilter.Blur.INNER);
                }

                if (checkedId == R.id.rbNormal) {
                    EditingActivity activity = EditingActivity.this;
                    activity.applyBlur(activity.previewText, BlurMaskFilter.Blur.NORMAL);
                }

                if (checkedId == R.id.rbOuter) {
                    EditingActivity activity = EditingActivity.this;
                    activity.applyBlur(activity.previewText, BlurMaskFilter.Blur.OUTER);
                }

                if (checkedId == R.id.rbSolid) {
                    EditingActivity activity = EditingActivity.this;
                    activity.applyBlur(activity.previewText, BlurMaskFilter.Blur.SOLID);
                }

            }
        });
        // Set before the listener is attached, so this call does not update textSize or the
        // preview; the first move of the bar does, for example progress 25 giving a 55 sp text
        // size.
        this.textSizeBar.setProgress(10);
        this.textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 gives 30, so the text size has a floor of 30 sp; the int is passed to
                // setTextSize in sp units.
                EditingActivity.this.textSize = progress + 30;
                EditingActivity.this.previewText.setTextSize(EditingActivity.this.textSize);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The save button reads the preview's drawing cache, which needs caching enabled here.
        this.previewText.setDrawingCacheEnabled(true);
        // With an empty preview it shows a toast. Otherwise it wraps the preview's drawing cache
        // in a new ImageView, snapshots that view with createViewBitmap, trims it, adds the result
        // to the canvas as a sticker and closes the dialog.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (EditingActivity.this.previewText.getText().toString().equals("")) {
                    Toast.makeText(EditingActivity.this, R.string.add_text_first_to_continue, Toast.LENGTH_SHORT).show();
                } else {
                    ImageView textImage = new ImageView(EditingActivity.this.getApplicationContext());
                    EditingActivity.this.previewText.buildDrawingCache();
                    textImage.setImageBitmap(EditingActivity.this.previewText.getDrawingCache());
                    textImage.setVisibility(View.GONE);
                    // The ImageView is never attached to a window, so createViewBitmap takes its
                    // measure-and-layout branch.
                    EditingActivity.capturedBitmap = EditingActivity.createViewBitmap(textImage);
                    EditingActivity.capturedBitmap = EditingActivity.this.trimBitmap(EditingActivity.capturedBitmap);
                    EditingActivity.this.addStickerView(EditingActivity.capturedBitmap);
                    EditingActivity.this.textDialog.dismiss();
                }

            }
        });
        this.textDialog.show();
        this.textDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.isCanceled()) {
                    ;
                }
                // Back dismisses the dialog; any other key goes on to the text field.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    // Returning false lets keys other than back reach the focused view, such as
                    // the text input.
                    return false;
                }

                // Back is consumed here and closes the dialog.
                EditingActivity.this.textDialog.dismiss();
                return true;
            }
        });
    }

    // Creates a StickerView for the bitmap, gives it a random non-negative id, records that id in
    // viewIds so hideStickerControls can find it, and adds it to canvasLayout, which setupEditor
    // must have set.
    public void addStickerView(Bitmap bitmap) {
        lastStickerView = new StickerView(this, this.viewActionListener);
        lastStickerView.setImageBitmap(bitmap);
        Random random = new Random();
        // Ids are random, so the same id can come up twice; hideStickerControls looks each
        // recorded id up with findViewById.
        viewId = random.nextInt();
        int randomId = viewId;
        // Use a non-negative view id.
        if (randomId < 0) {
            // randomId - randomId * 2 equals -randomId; for example -7 - (-14) = 7.
            viewId = randomId - randomId * 2;
        }

        lastStickerView.setId(viewId);
        viewIds.add(viewId);
        lastStickerView.setOnClickListener(new View.OnClickListener() {
            // Tapping a sticker shows its controls again after they were hidden.
            public void onClick(View view) {
                ((StickerView) view).setControlItemsHidden(false);
            }
        });
        canvasLayout.addView(lastStickerView);
    }

    // Sets the text and applies the shadow; the add-text, colour, font and pattern handlers call
    // it after each change.
    public void updateText(String text, float radius, float dx, float dy) {
        this.previewText.setText(text);
        this.previewText.setShadowLayer(radius, dx, dy, this.shadowColor);
    }

    public void applyBlur(TextView textView, BlurMaskFilter.Blur blur) {
        // The radius is a tenth of the current text size in pixels, so 60 px text gives a 6 px
        // blur; changing the size afterwards does not change the radius until another blur button
        // is checked.
        BlurMaskFilter filter = new BlurMaskFilter(textView.getTextSize() / 10.0F, blur);
        // Mask filters are not applied by hardware-accelerated
        // drawing on many platform versions, so the layer is switched before the filter is set.
        textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        textView.getPaint().setMaskFilter(filter);
    }

    // Finds the views of the main layout and reads the start tabs from the intent. It must run
    // before setupEditor, which uses effectImage, the pagers and the tab icons found here.
    public void initViews() {
        this.overlayImage = (ImageView)this.findViewById(R.id.imgover);
        effectImage = (ImageView)this.findViewById(R.id.ivEffect);
        this.bottomSheetLayout = (LinearLayout)this.findViewById(R.id.bottomsheet1);
        this.stickerLayout = (LinearLayout)this.findViewById(R.id.stickerlay);
        this.bottomSheetContent = (LinearLayout)this.findViewById(R.id.aaa);
        this.nestedScroll = (NestedScrollView)this.findViewById(R.id.nestedScrollView);
        this.overlayLayout = (LinearLayout)this.findViewById(R.id.overlay2);
        this.bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheetLayout);
        // Not hideable, so the sheet moves only between its expanded and collapsed states.
        this.bottomSheetBehavior.setHideable(false);
        this.effectTabIcon = (ImageView)this.findViewById(R.id.imgeffect);
        this.stickerIcon = (ImageView)this.findViewById(R.id.imgSticker);
        this.textIcon = (ImageView)this.findViewById(R.id.imgText);
        // The sticker and overlay layouts start hidden until their tabs are tapped.
        this.stickerLayout.setVisibility(View.GONE);
        this.overlayLayout.setVisibility(View.GONE);
        this.primaryPager = (ViewPager)this.findViewById(R.id.view_pager);
        this.primaryTabLayout = (TabLayout)this.findViewById(R.id.tab_layout);
        this.secondaryPager = (ViewPager)this.findViewById(R.id.view_pager2);
        this.secondaryTabLayout = (TabLayout)this.findViewById(R.id.tab_layout2);
        // Both extras default to 0, the first page.
        this.initialTab = this.getIntent().getIntExtra("index", 0);
        this.initialSecondaryTab = this.getIntent().getIntExtra("index2", 0);
    }

    // Shows a non-cancelable confirmation dialog, so only its two buttons close it. "yes"
    // dismisses it and runs the superclass back action; "no" sets RESULT_CANCELED and keeps the
    // editor open.
    public void showExitDialog() {
        Dialog exitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.backdialough);
        exitDialog.setCancelable(false);
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((Button) exitDialog.findViewById(R.id.yesexit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                exitDialog.dismiss();
                // Calls the superclass directly, because this class's onBackPressed would show
                // this dialog again.
                EditingActivity.super.onBackPressed();
            }
        });
        ((Button) exitDialog.findViewById(R.id.noexit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EditingActivity.this.setResult(RESULT_CANCELED);
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    // Draws the view at its current size; it needs a laid-out view, since Bitmap.createBitmap
    // rejects a width or height of 0.
    public Bitmap renderView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Shows ShareState.currentBitmap, publishes canvasLayout, binds each effect thumbnail to
    // onClick and previews its effect on it, loads the fonts, and builds the two sticker pagers
    // with their titles and start pages.
    public void setupEditor() {
        // effectImage must already have been set by initViews.
        effectImage.setImageBitmap(ShareState.currentBitmap);
        canvasLayout = (RelativeLayout)this.findViewById(R.id.mainll);
        // The sticker fragments add their stickers to SaveActivity.canvasFrame.
        SaveActivity.canvasFrame = canvasLayout;
        this.finalDoneButton = (ImageView)this.findViewById(R.id.finaldone1);
        this.shareLayout = (LinearLayout)this.findViewById(R.id.eee1);
        this.effectScroll = (HorizontalScrollView)this.findViewById(R.id.horizontalscroll);
        this.effectOriginalThumb = (RoundedCornerImageView)this.findViewById(R.id.ef_original);
        this.effectThumb1 = (RoundedCornerImageView)this.findViewById(R.id.ef1);
        this.effectThumb2 = (RoundedCornerImageView)this.findViewById(R.id.ef2);
        this.effectThumb4 = (RoundedCornerImageView)this.findViewById(R.id.ef4);
        this.effectThumb5 = (RoundedCornerImageView)this.findViewById(R.id.ef5);
        this.effectThumb6 = (RoundedCornerImageView)this.findViewById(R.id.ef6);
        this.effectThumb7 = (RoundedCornerImageView)this.findViewById(R.id.ef7);
        this.effectThumb9 = (RoundedCornerImageView)this.findViewById(R.id.ef9);
        this.effectThumb10 = (RoundedCornerImageView)this.findViewById(R.id.ef10);
        this.effectThumb11 = (RoundedCornerImageView)this.findViewById(R.id.ef11);
        this.effectThumb12 = (RoundedCornerImageView)this.findViewById(R.id.ef12);
        this.effectThumb14 = (RoundedCornerImageView)this.findViewById(R.id.ef14);
        this.effectThumb15 = (RoundedCornerImageView)this.findViewById(R.id.ef15);
        this.effectThumb16 = (RoundedCornerImageView)this.findViewById(R.id.ef16);
        this.effectThumb17 = (RoundedCornerImageView)this.findViewById(R.id.ef17);
        this.effectThumb18 = (RoundedCornerImageView)this.findViewById(R.id.ef18);
        this.effectThumb19 = (RoundedCornerImageView)this.findViewById(R.id.ef19);
        this.effectThumb20 = (RoundedCornerImageView)this.findViewById(R.id.ef20);
        this.effectThumb21 = (RoundedCornerImageView)this.findViewById(R.id.ef21);
        this.effectThumb22 = (RoundedCornerImageView)this.findViewById(R.id.ef22);
        // Every thumbnail and the done button route to onClick, which switches on the view id.
        this.finalDoneButton.setOnClickListener(this);
        this.effectOriginalThumb.setOnClickListener(this);
        this.effectThumb1.setOnClickListener(this);
        this.effectThumb2.setOnClickListener(this);
        this.effectThumb4.setOnClickListener(this);
        this.effectThumb5.setOnClickListener(this);
        this.effectThumb6.setOnClickListener(this);
        this.effectThumb7.setOnClickListener(this);
        this.effectThumb9.setOnClickListener(this);
        this.effectThumb10.setOnClickListener(this);
        this.effectThumb11.setOnClickListener(this);
        this.effectThumb12.setOnClickListener(this);
        this.effectThumb14.setOnClickListener(this);
        this.effectThumb15.setOnClickListener(this);
        this.effectThumb16.setOnClickListener(this);
        this.effectThumb17.setOnClickListener(this);
        this.effectThumb18.setOnClickListener(this);
        this.effectThumb19.setOnClickListener(this);
        this.effectThumb20.setOnClickListener(this);
        this.effectThumb21.setOnClickListener(this);
        this.effectThumb22.setOnClickListener(this);
        // Each thumbnail previews its own effect.
        EffectFilters.applyEffectOriginal(this.effectOriginalThumb);
        EffectFilters.applyEffect1(this.effectThumb1);
        EffectFilters.applyEffect2(this.effectThumb2);
        EffectFilters.applyEffect4(this.effectThumb4);
        EffectFilters.applyEffect5(this.effectThumb5);
        EffectFilters.applyEffect6(this.effectThumb6);
        EffectFilters.applyEffect7(this.effectThumb7);
        EffectFilters.applyEffect9(this.effectThumb9);
        EffectFilters.applyEffect10(this.effectThumb10);
        EffectFilters.applyEffect11(this.effectThumb11);
        EffectFilters.applyEffect12(this.effectThumb12);
        EffectFilters.applyEffect14(this.effectThumb14);
        EffectFilters.applyEffect15(this.effectThumb15);
        EffectFilters.applyEffect16(this.effectThumb16);
        EffectFilters.applyEffect17(this.effectThumb17);
        EffectFilters.applyEffect18(this.effectThumb18);
        EffectFilters.applyEffect19(this.effectThumb19);
        EffectFilters.applyEffect20(this.effectThumb20);
        EffectFilters.applyEffect21(this.effectThumb21);
        EffectFilters.applyEffect22(this.effectThumb22);
        // Tapping empty canvas reaches onClick's mainll case and hides all sticker controls.
        canvasLayout.setOnClickListener(this);
        this.overlayImage.setOnClickListener(this);
        this.stickerIcon.setOnClickListener(this);
        this.textIcon.setOnClickListener(this);
        this.effectTabIcon.setOnClickListener(this);
        // Fills fontFiles before any font grid is built by the style tab.
        this.loadFontFiles("fonts");
        this.primaryFragments.add(new EmojiFragment());
        this.primaryFragments.add(new HolidayFragment());
        this.primaryFragments.add(new LoveFragment());
        this.primaryFragments.add(new TextFragment());
        this.primaryFragments.add(new TeddyFragment());
        this.primaryTitles.add("Emoji");
        this.primaryTitles.add("Holiday");
        this.primaryTitles.add("Love");
        this.primaryTitles.add("Texts");
        this.primaryTitles.add("Teddy");
        // Both pager adapters use the same support FragmentManager.
        this.primaryAdapter = new StickerPagerAdapter(this.getSupportFragmentManager(), this.primaryFragments, this.primaryTitles);
        this.primaryPager.setAdapter(this.primaryAdapter);
        this.primaryTabLayout.setupWithViewPager(this.primaryPager);
        this.primaryPager.setCurrentItem(this.initialTab);
        // Lets horizontal swipes go to the pager and vertical ones to the scroll view.
        this.primaryPager.setOnTouchListener(new View.OnTouchListener() {
            // Raw coordinates of the last ACTION_DOWN, and the slop in pixels a drag must pass
            // before a direction is chosen.
            int startX;
            int startY;
            int threshold = 30;

            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                // DOWN records the start, UP releases both parents, and MOVE picks a direction
                // once one delta is the larger and above 30 px. A drag of 50 px sideways and 10 px
                // down gives deltaX 50, so the pager's parent is told not to intercept and the
                // scroll view's parent may.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        if (action != MotionEvent.ACTION_MOVE) {
                            return false;
                        }

                        int deltaX = Math.abs((int) event.getRawX() - this.startX);
                        int deltaY = Math.abs((int) event.getRawY() - this.startY);
                        if (deltaY > deltaX && deltaY > this.threshold) {
                            EditingActivity.this.primaryPager.getParent().requestDisallowInterceptTouchEvent(false);
                            EditingActivity.this.nestedScroll.getParent().requestDisallowInterceptTouchEvent(true);
                        } else if (deltaX > deltaY && deltaX > this.threshold) {
                            EditingActivity.this.primaryPager.getParent().requestDisallowInterceptTouchEvent(true);
                            EditingActivity.this.nestedScroll.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        EditingActivity.this.nestedScroll.getParent().requestDisallowInterceptTouchEvent(false);
                        EditingActivity.this.primaryPager.getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    // Every path returns false, so the pager still handles each event itself.
                    return false;
                } else {
                    this.startX = (int) event.getRawX();
                    this.startY = (int) event.getRawY();
                    return false;
                }
            }
        });
        // Same pattern as the primary pager: six fragments with six titles in the same order.
        this.secondaryFragments.add(new LightStickerFragment());
        this.secondaryFragments.add(new HeartStickerFragment());
        this.secondaryFragments.add(new RainbowStickerFragment());
        this.secondaryFragments.add(new ButterflyStickerFragment());
        this.secondaryFragments.add(new SparkleStickerFragment());
        this.secondaryFragments.add(new BubbleStickerFragment());
        this.secondaryTitles.add("Light");
        this.secondaryTitles.add("Heart");
        this.secondaryTitles.add("Rainbow");
        this.secondaryTitles.add("Butterfly");
        this.secondaryTitles.add("Sparkles");
        this.secondaryTitles.add("Bubbles");
        this.secondaryAdapter = new StickerPagerAdapter(this.getSupportFragmentManager(), this.secondaryFragments, this.secondaryTitles);
        this.secondaryPager.setAdapter(this.secondaryAdapter);
        this.secondaryTabLayout.setupWithViewPager(this.secondaryPager);
        this.secondaryPager.setCurrentItem(this.initialSecondaryTab);
    }

    // Replaces fontFiles with the entries of the asset folder, each prefixed with the folder name
    // so Typeface.createFromAsset can open it; for "fonts" holding "a.ttf" the list gets
    // "fonts/a.ttf".
    public void loadFontFiles(String folder) {
        this.fontFiles = new ArrayList<>();
        this.fontFiles.clear();
        AssetManager assets = this.getResources().getAssets();

        try {
            // If listing throws, the exception is printed and fontFiles keeps whatever was added
            // before it, so it may be empty.
            String[] fileNames = assets.list(folder);
            if (fileNames != null) {
                for(int index = 0; index < fileNames.length; ++index) {
                    this.fontFiles.add(folder + "/" + fileNames[index]);
                }
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }

    }

    // Looks each recorded id up in canvasLayout and hides the controls of every match that is a
    // StickerView; ids with no view, or with a view of another type, are skipped.
    public void hideStickerControls() {
        for(int index = 0; index < viewIds.size(); ++index) {
            View view = canvasLayout.findViewById(viewIds.get(index));
            if (view instanceof StickerView) {
                StickerView stickerView = (StickerView)view;
                stickerView.setControlItemsHidden(true);
            }
        }

    }

    // The first back press collapses an expanded bottom sheet; otherwise the exit confirmation
    // opens.
    public void onBackPressed() {
        if (this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            this.showExitDialog();
        }

    }

    // Effect thumbnails apply their effect to effectImage, and the tab icons resize and expand the
    // bottom sheet and show one section. The done button starts the save and a tap on the canvas
    // hides sticker controls.
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ef1: {
                EffectFilters.applyEffect1(effectImage);
                break;
            } case R.id.ef10: {
                EffectFilters.applyEffect10(effectImage);
                break;
            } case R.id.ef11: {
                EffectFilters.applyEffect11(effectImage);
                break;
            } case R.id.ef12: {
                EffectFilters.applyEffect12(effectImage);
                break;
            } case R.id.ef14: {
                EffectFilters.applyEffect14(effectImage);
                break;
            } case R.id.ef15: {
                EffectFilters.applyEffect15(effectImage);
                break;
            } case R.id.ef16: {
                EffectFilters.applyEffect16(effectImage);
                break;
            } case R.id.ef17: {
                EffectFilters.applyEffect17(effectImage);
                break;
            } case R.id.ef18: {
                EffectFilters.applyEffect18(effectImage);
                break;
            } case R.id.ef19: {
                EffectFilters.applyEffect19(effectImage);
                break;
            } case R.id.ef2: {
                EffectFilters.applyEffect2(effectImage);
                break;
            } case R.id.ef20: {
                EffectFilters.applyEffect20(effectImage);
                break;
            } case R.id.ef21: {
                EffectFilters.applyEffect21(effectImage);
                break;
            } case R.id.ef22: {
                EffectFilters.applyEffect22(effectImage);
                break;
            } case R.id.ef4: {
                EffectFilters.applyEffect4(effectImage);
                break;
            } case R.id.ef5: {
                EffectFilters.applyEffect5(effectImage);
                break;
            } case R.id.ef6: {
                EffectFilters.applyEffect6(effectImage);
                break;
            } case R.id.ef7: {
                EffectFilters.applyEffect7(effectImage);
                break;
            } case R.id.ef9: {
                EffectFilters.applyEffect9(effectImage);
                break;
            } case R.id.ef_original: {
                EffectFilters.applyEffectOriginal(effectImage);
                break;
            } case R.id.finaldone1: {
                this.shareLayout.setBackgroundResource(R.drawable.border_share1);
                if (this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                // Hidden before execute, because onPreExecute renders canvasLayout as the saved
                // picture.
                this.hideStickerControls();
                this.effectTabIcon.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                this.stickerIcon.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                this.textIcon.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                new SaveImageTask().execute();
                break;
            } case R.id.imgSticker: {
                LinearLayout.LayoutParams stickerParams = (LinearLayout.LayoutParams)this.bottomSheetContent.getLayoutParams();
                // Layout params heights are in pixels, so the sheet content is 420 px tall
                // whatever the screen density.
                stickerParams.height = 420;
                // Keeps the current measured width while only the height changes.
                stickerParams.width = this.bottomSheetContent.getWidth();
                this.bottomSheetContent.setLayoutParams(stickerParams);
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                this.effectScroll.setVisibility(View.GONE);
                this.overlayLayout.setVisibility(View.GONE);
                this.stickerLayout.setVisibility(View.VISIBLE);
                this.effectTabIcon.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                this.stickerIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                this.textIcon.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                this.overlayImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                break;
            } case R.id.imgText: {
                // The text tab collapses the sheet and opens the text dialog instead of a bottom
                // section.
                if (this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                this.effectTabIcon.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                this.stickerIcon.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                this.textIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                this.overlayImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                this.effectScroll.setVisibility(View.GONE);
                this.showTextDialog();
                break;
            } case R.id.imgeffect: {
                LinearLayout.LayoutParams effectParams = (LinearLayout.LayoutParams)this.bottomSheetContent.getLayoutParams();
                effectParams.height = 170;
                effectParams.width = this.bottomSheetContent.getWidth();
                this.bottomSheetContent.setLayoutParams(effectParams);
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                this.effectScroll.setVisibility(View.VISIBLE);
                this.overlayLayout.setVisibility(View.GONE);
                this.stickerLayout.setVisibility(View.GONE);
                this.effectTabIcon.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                this.stickerIcon.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                this.textIcon.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                this.overlayImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                break;
            } case R.id.imgover: {
                LinearLayout.LayoutParams overlayParams = (LinearLayout.LayoutParams)this.bottomSheetContent.getLayoutParams();
                overlayParams.height = 420;
                overlayParams.width = this.bottomSheetContent.getWidth();
                this.bottomSheetContent.setLayoutParams(overlayParams);
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                this.effectScroll.setVisibility(View.GONE);
                this.stickerLayout.setVisibility(View.GONE);
                this.overlayLayout.setVisibility(View.VISIBLE);
                this.effectTabIcon.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                this.stickerIcon.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                this.textIcon.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
                this.overlayImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
                break;
            } case R.id.mainll: {
                this.hideStickerControls();
            }
        }

    }

    // The content view must be set before initViews can find views in it, and initViews must run
    // before setupEditor.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.extra_activity_editing);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.initViews();
        this.setupEditor();
    }

    // Both overrides only delegate to the superclass.
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    // Holds the view whose window token is used to hide the keyboard when closeInput's delayed run
    // happens.
    static class HideKeyboardTask implements Runnable {
        public final View targetView;

        HideKeyboardTask(View view) {
            this.targetView = view;
        }

        public void run() {
            // A keyboard that was forced open stays showing.
            InputMethodManager inputManager = (InputMethodManager)this.targetView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.targetView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Renders canvasLayout on the main thread and shows a progress dialog, then writes the picture
    // as a JPEG under external storage in ShareState.folderName. Once it is written it opens
    // ShareActivity with the saved path; a failed write is told to the user instead.
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        public ProgressDialog progressDialog;
        /**
         * Rendered in onPreExecute on the UI thread; doInBackground only compresses it.
         */
        private Bitmap bitmap;

        /**
         * Publishes the bitmap, builds the target folder and a time-based file name, records the
         * path, then writes the JPEG. A failed write sets savedPath to null for onPostExecute to
         * report.
         */
        protected Void doInBackground(Void... params) {
            Log.e("bitmap", "bitmap" + bitmap);
            ShareState.currentBitmap = bitmap;
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ShareState.folderName + "/");
            // The result of mkdirs is ignored; a folder that cannot be created surfaces as the
            // exception from FileOutputStream below.
            folder.mkdirs();
            EditingActivity activity = EditingActivity.this;
            // The name has the form yyyyMMdd_HHmmss.jpeg, so two saves within the same second
            // share a name and the second write replaces the first file.
            activity.savedFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
            File file = new File(folder, EditingActivity.this.savedFileName);
            activity.savedPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ShareState.folderName + "/" + EditingActivity.this.savedFileName;
            // Both static copies get the path before the write, and a later failure resets only
            // savedPath.
            ShareState.savedImagePath = EditingActivity.lastSavedPath = activity.savedPath;

            try {
                OutputStream outputStream = new FileOutputStream(file);
                // The path is listed only after the stream opens, but before compress runs.
                My_Creation_Activity.savedImagePaths.add(file.getAbsolutePath());
                // Quality 100 is the highest JPEG setting that compress accepts.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (Exception exception) {
                exception.printStackTrace();
                // Null tells onPostExecute that the save failed.
                activity.savedPath = null;
            }

            return null;
        }

        /**
         * Closes the progress dialog, then either reports a failed save with a toast and stays on
         * this screen, or opens ShareActivity with the saved path and finishes this editor.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Dismissing is wrapped so an exception from it is printed and does not stop the rest
            // of this method.
            try {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (EditingActivity.this.savedPath == null) {
                Toast.makeText(EditingActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            Intent intent = new Intent(EditingActivity.this, ShareActivity.class);
            intent.putExtra("path", EditingActivity.this.savedPath);
            // Tells ShareActivity that it was opened from this editor's save flow, alongside the
            // saved file path.
            intent.putExtra("fromAddBackground", true);
            EditingActivity.this.startActivity(intent);
            // Finishing removes the editor, so back from ShareActivity does not return here.
            EditingActivity.this.finish();
        }

        /**
         * Runs on the UI thread before doInBackground, so the canvas is drawn from the UI thread
         * while it is laid out. The progress dialog cannot be cancelled and stays until
         * onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.bitmap = EditingActivity.this.renderView(EditingActivity.canvasLayout);
            this.progressDialog = new ProgressDialog(EditingActivity.this);
            this.progressDialog.setMessage(ShareState.getLocalizedText(EditingActivity.this, "Saving image"));
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }
}
