/*
 * Runs the erase step of the photo editor. The shared bitmap in ShareState is loaded into an
 * EraseImageView. Toolbar buttons switch that view between zoom, manual, auto and restore modes,
 * each identified by an integer passed to setMODE, and the seek bars feed it offset, radius and
 * threshold values. A second EraseImageView sits underneath and is shown only in restore mode.
 * Undo and redo run through the erase view behind a short progress dialog. Done writes the erased
 * bitmap back into ShareState.bitmap and opens FeatherActivity.
 */
package soldatec.girlfriendphoto.Act;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import photo.editor.utils.common.ShareState;
import soldatec.girlfriendphoto.R;
import soldatec.girlfriendphoto.Util.EraseImageView;
import soldatec.girlfriendphoto.Util.ImageUtil;
import soldatec.girlfriendphoto.Util.TouchZoomListener;

public class EraseActivity1 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Each toolbar button is a LinearLayout with this activity as its click listener; onClick
     * tells them apart by view id.
     */
    public LinearLayout zoomButton, restoreButton, doneButton, autoButton,
            manualButton, undoButton, redoButton;
    /**
     * eraseView is the view being edited. restoreView is stacked beneath it with mode 5 and is
     * made visible only while restore mode is active. Both are created in loadBitmap, so they stay
     * null until the posted load has run.
     */
    private EraseImageView eraseView, restoreView;
    /**
     * Tool icons whose tint marks the active tool: colorPrimary for the selected one and lightblk
     * for the rest.
     */
    private ImageView restoreImage, zoomImage, manualImage, autoImage, undoImage,
            redoImage;
    /**
     * Panel that slides up whenever manual, auto or restore opens its option seek bars.
     */
    private FrameLayout animatedFrame;
    private LinearLayout offsetLayout, thresholdLayout;
    private RelativeLayout mainLayout;

    /**
     * Seek bar progress is mapped onto erase view parameters with fixed shifts: offset = progress
     * - 300, radius = progress + 10, threshold = progress + 10.
     */
    private SeekBar offsetSeekBar, radiusSeekBar, thresholdSeekBar,
            autoOffsetSeekBar;


    /**
     * initialize the variables
     */
    private void initViews() {
        zoomButton = (LinearLayout) findViewById(R.id.iv_Zoom);
        zoomButton.setOnClickListener(this);
        restoreButton = (LinearLayout) findViewById(R.id.iv_Restore);
        restoreButton.setOnClickListener(this);
        autoButton = (LinearLayout) findViewById(R.id.iv_Auto);
        autoButton.setOnClickListener(this);
        manualButton = (LinearLayout) findViewById(R.id.iv_Manual);
        manualButton.setOnClickListener(this);
        undoButton = (LinearLayout) findViewById(R.id.iv_undo);
        undoButton.setOnClickListener(this);
        redoButton = (LinearLayout) findViewById(R.id.iv_redo);
        redoButton.setOnClickListener(this);
        doneButton = (LinearLayout) findViewById(R.id.iv_done);
        doneButton.setOnClickListener(this);

        offsetLayout = (LinearLayout) findViewById(R.id.lay_offset_seek);
        radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
        offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
        thresholdLayout = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        thresholdSeekBar = (SeekBar) findViewById(R.id.threshold_seekbar);
        autoOffsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar1);

        // One listener is shared by both offset seek bars, so moving either one sets the same
        // erase view offset.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Shifts progress down by 300, so the eraser offset can be negative; progress 500
                // gives offset 200 and progress 0 gives -300. onClick applies the reverse +300
                // when it copies the current offset back onto a bar.
                eraseView.setOffset(progress - 300);
                eraseView.invalidate();
            }
        };
        autoOffsetSeekBar.setOnSeekBarChangeListener(listener);
        offsetSeekBar.setOnSeekBarChangeListener(listener);

        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        // Deferred with post so the load runs after layout, when mainLayout has a measured width
        // and height; before layout getWidth and getHeight return 0, and the resize would get a
        // zero target size.
        mainLayout.post(new Runnable() {

            public void run() {
                loadBitmap(ShareState.bitmap);
            }
        });
        radiusSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Adds 10 so the brush radius is at least 10 even at progress 0; the
                        // initial progress of 18 gives radius 28.
                        eraseView.setRadius(progress + 10);

                        eraseView.invalidate();
                    }
                });

        thresholdSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Reads the bar's own progress, which equals the progress argument; the
                        // initial progress 20 gives threshold 30. No invalidate is issued here.
                        eraseView.setThreshold(thresholdSeekBar.getProgress() + 10);
                    }
                });
        restoreImage = (ImageView) findViewById(R.id.image_restore);
        zoomImage = (ImageView) findViewById(R.id.image_zoom);
        autoImage = (ImageView) findViewById(R.id.image_auto);
        manualImage = (ImageView) findViewById(R.id.image_manual);
        undoImage = (ImageView) findViewById(R.id.image_undo);
        redoImage = (ImageView) findViewById(R.id.image_redo);
        ImageView doneImageView = (ImageView) findViewById(R.id.image_done);
        animatedFrame = (FrameLayout) findViewById(R.id.bootmlayer);

        // Zoom is the starting tool, so touches on mainLayout go to the zoom listener while
        // eraseView touch stays disabled.
        TouchZoomListener zoomListener = new TouchZoomListener();

        mainLayout.setOnTouchListener(zoomListener);

    }

    /**
     * Hides both option panels. Each tool case calls this first and then shows only the panel it
     * needs.
     */
    private void hideOptionPanels() {
        offsetLayout.setVisibility(View.GONE);
        thresholdLayout.setVisibility(View.GONE);

    }

    /**
     * Builds the editing views from the shared bitmap. The bitmap is resized to mainLayout's
     * current size, so this must run after layout.
     */
    private void loadBitmap(Bitmap bitmap) {
        eraseView = new EraseImageView(EraseActivity1.this);
        restoreView = new EraseImageView(EraseActivity1.this);
        Bitmap orgBitmap = ImageUtil.resizeBitmap(bitmap,
                mainLayout.getWidth(), mainLayout.getHeight());
        eraseView.setImageBitmap(orgBitmap);


        // Starts in mode 0 with touch disabled, matching the zoom tool set up in initViews.
        eraseView.setTouchEnabled(false);
        eraseView.setMODE(0);
        eraseView.invalidate();
        // These calls fire the seek bar listeners, which push offset 200, radius 28 and threshold
        // 30 into eraseView. They must come after eraseView is created, because the listeners
        // dereference it.
        offsetSeekBar.setProgress(500);
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);
        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.main_rel_parent);
        // Captures the parent's current pixel size as fixed layout params, so later changes inside
        // mainLayout do not resize the parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parentLayout.getWidth(), parentLayout.getHeight());
        // Clears any earlier children and resets mainLayout's scale to 1 before the new views are
        // added.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1);
        mainLayout.setScaleY(1);
        // Add order sets drawing order: restoreView is added first, so eraseView is drawn on top
        // of it.
        mainLayout.addView(restoreView);
        mainLayout.addView(eraseView);
        parentLayout.setLayoutParams(params);
        // restoreView gets mode 5 and has no image or touch of its own here. It stays hidden until
        // the restore tool is chosen.
        restoreView.setMODE(5);
        restoreView.setTouchEnabled(false);
        eraseView.invalidate();
        restoreView.setVisibility(View.GONE);


    }

    /**
     * Hands the result on: ShareState.bitmap now holds the erased image, which FeatherActivity
     * reads when it starts.
     */
    private void goToFeather() {

        hideOptionPanels();

        ShareState.bitmap = eraseView.getFinalBitmap();
        Intent intent = new Intent(EraseActivity1.this, FeatherActivity.class);
        startActivity(intent);

        // Finishing removes this screen from the back stack, so back from the feather screen does
        // not return here.
        finish();
    }

    /**
     * Exit Dialog when User presses Back
     */
    public void showExitDialog() {
        // Full-screen translucent dialog with a transparent window background, so only the custom
        // layout is visible.
        final Dialog dialog = new Dialog(EraseActivity1.this,
                android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.backdialough);
        // Not cancelable, so the user must pick one of the two buttons to close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        Button exit = (Button) dialog.findViewById(R.id.yesexit);
        exit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();

                // Calls the superclass back handling directly, because this class's own
                // onBackPressed would just show the dialog again.
                EraseActivity1.super.onBackPressed();

            }

        });
        Button no = (Button) dialog.findViewById(R.id.noexit);
        no.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Cancelling only sets the result and closes the dialog; the activity stays open.
                setResult(RESULT_CANCELED);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    public void onClick(View v) {

        // Slides from 200 pixels below into place. A fresh animation is built on every click, but
        // only manual, auto and restore start it; setFillAfter keeps the panel at its end
        // position.
        TranslateAnimation slideUp = new TranslateAnimation(0f, 0f, 200f,
                0f);
        switch (v.getId()) {

        case R.id.iv_Zoom:

            hideOptionPanels();

            // Zoom mode: erase touch off, a new zoom listener on mainLayout, and mode 0.
            restoreView.setVisibility(View.GONE);
            eraseView.setTouchEnabled(false);

            TouchZoomListener zoomListener = new TouchZoomListener();
            mainLayout.setOnTouchListener(zoomListener);

            eraseView.setMODE(0);
            eraseView.invalidate();

            restoreImage.setColorFilter(ContextCompat.getColor(this,
                    R.color.lightblk));
            zoomImage.setColorFilter(ContextCompat.getColor(this,
                    R.color.colorPrimary));
            manualImage.setColorFilter(ContextCompat.getColor(this,
                    R.color.lightblk));
            autoImage.setColorFilter(ContextCompat.getColor(this,
                    R.color.lightblk));
            undoImage.setColorFilter(ContextCompat.getColor(this,
                    R.color.lightblk));
            redoImage.setColorFilter(ContextCompat.getColor(this,
                    R.color.lightblk));

            break;
        case R.id.iv_Auto:

            hideOptionPanels();

            restoreView.setVisibility(View.GONE);
            // Copies the erase view's current offset onto the auto offset bar (offset + 300),
            // keeping that bar consistent with the shared listener. Only the threshold panel is
            // shown in this mode.
            autoOffsetSeekBar.setProgress(eraseView.getOffset() + 300);

            thresholdLayout.setVisibility(View.VISIBLE);
            slideUp.setDuration(500);
            slideUp.setFillAfter(true);
            animatedFrame.startAnimation(slideUp);

            eraseView.setTouchEnabled(true);
            // Clears mainLayout's touch listener so touches are not handled as zoom while
            // eraseView takes touch input; every editing tool does the same.
            mainLayout.setOnTouchListener(null);

            eraseView.setMODE(2);
            eraseView.invalidate();

            restoreImage.setColorFilter(ContextCompat.getColor(this,
                    R.color.lightblk));
            zoomImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            manualImage
                    .setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            autoImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
            undoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            redoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));

            break;
        case R.id.iv_Restore:

            hideOptionPanels();

            // Restore is the only tool that shows restoreView; each other tool hides it again.
            restoreView.setVisibility(View.VISIBLE);
            offsetSeekBar.setProgress(eraseView.getOffset() + 300);

            offsetLayout.setVisibility(View.VISIBLE);
            slideUp.setDuration(500);
            slideUp.setFillAfter(true);
            animatedFrame.startAnimation(slideUp);

            eraseView.setTouchEnabled(true);
            mainLayout.setOnTouchListener(null);

            // Mode 4 is the restore mode on the erase view. The offset panel is shown for it, as
            // in manual mode.
            eraseView.setMODE(4);
            eraseView.invalidate();

            restoreImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
            zoomImage.setColorFilter(ContextCompat.getColor(this,
                    R.color.lightblk));
            manualImage
                    .setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            autoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            undoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            redoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));

            break;
        case R.id.iv_Manual:

            hideOptionPanels();

            restoreView.setVisibility(View.GONE);
            offsetSeekBar.setProgress(eraseView.getOffset() + 300);
            eraseView.setTouchEnabled(true);
            mainLayout.setOnTouchListener(null);

            // Manual mode 1 uses the offset panel. Its seek bar was just synced from the erase
            // view's offset.
            eraseView.setMODE(1);
            eraseView.invalidate();

            offsetLayout.setVisibility(View.VISIBLE);
            slideUp.setDuration(500);
            slideUp.setFillAfter(true);

            animatedFrame.startAnimation(slideUp);

            manualImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
            restoreImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            zoomImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            autoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            undoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            redoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));

            break;

        case R.id.iv_done:

            // Done highlights its container background and greys out every tool icon before
            // leaving the screen.
            doneButton.setBackgroundResource(R.drawable.border_share1);
            restoreImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            zoomImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            manualImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            autoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            undoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            redoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            goToFeather();

            break;

        case R.id.iv_undo: {
            // Indeterminate progress dialog that cannot be cancelled, shown while the undo runs.
            final ProgressDialog progress = ProgressDialog.show(EraseActivity1.this, "", getString(R.string.undoing) + "...", true);
            progress.setCancelable(false);

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // The undo is posted to the UI thread because it changes a view. The
                        // worker thread then only waits, so the dialog stays up for roughly 500 ms
                        // after the undo is queued.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                eraseView.undo();
                            }
                        });

                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progress.dismiss();
                }
            });

            thread.start();

            restoreImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            zoomImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            manualImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            autoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            undoImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
            redoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            break;
        }
        case R.id.iv_redo: {
            // Same pattern as undo: redo is posted to the UI thread, then the dialog closes after
            // about 500 ms.
            final ProgressDialog progress = ProgressDialog.show(EraseActivity1.this, "", getString(R.string.redoing) + "...", true);
            progress.setCancelable(false);

            Thread thread1 = new Thread(new Runnable() {
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                eraseView.redo();
                            }
                        });

                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    progress.dismiss();
                }
            });

            thread1.start();

            restoreImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            zoomImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            manualImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            autoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            undoImage.setColorFilter(ContextCompat.getColor(this, R.color.lightblk));
            redoImage.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));

            break;
        }

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase1);
        // Sets the window to full screen, hiding the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Called after setContentView, because it looks up the inflated views.
        initViews();

    }

}
