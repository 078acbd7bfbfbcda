/*
 * Softens the edges of the erased bitmap found in ShareState.bitmap and previews it over a chosen
 * backdrop. When the feather seek bar is released, applyFeather blurs the image's alpha mask,
 * insets the blur, and keeps the image's pixels only inside the softened mask. The result is kept
 * in resultBitmap. A toggle button steps through five backdrop drawables. Done publishes
 * resultBitmap through ShareState.resultBitmap and opens BackgroundActivity.
 */
package soldatec.girlfriendphoto.Act;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import photo.editor.utils.common.ShareState;
import soldatec.girlfriendphoto.R;
import soldatec.girlfriendphoto.Util.ImageUtil;
import soldatec.girlfriendphoto.Util.TouchZoomListener;

public class FeatherActivity extends AppCompatActivity implements View.OnClickListener {
   private ImageView backgroundImage;
   private ImageView mainImage;
   private ImageView doneButton;
   private ImageView bgToggleButton;
   private SeekBar featherSeekBar;
   private Bitmap originalBitmap;
   private RelativeLayout mainLayout;
   private LinearLayout doneContainer;
   private int screenWidth;
   private int imageHeight;
   /**
    * Current output shown in mainImage and handed on by openBackground. It starts as the
    * unfeathered shared bitmap.
    */
   Bitmap resultBitmap = null;
   /**
    * Position 1 to 5 in the backdrop cycle. bgResId is the drawable drawn for that position,
    * starting at tbg1.
    */
   int bgIndex = 1;
   int bgResId = R.drawable.tbg1;


   private void openBackground() {
      Intent intent = new Intent(FeatherActivity.this, BackgroundActivity.class);

      // Published before the next activity starts, so BackgroundActivity can read it. finish then
      // drops this screen from the back stack.
      ShareState.resultBitmap = resultBitmap;
      startActivity(intent);
      finish();
   }


   private void setupListeners() {
      bgToggleButton.setOnClickListener(this);
      TouchZoomListener touchListener = new TouchZoomListener();
      touchListener.setRotationEnabled(true);
      mainImage.setOnTouchListener(touchListener);

      featherSeekBar
              .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                 // Feathering runs only when the drag ends, not on every progress step. It always
                 // starts from ShareState.bitmap, so repeated releases do not stack blur. Progress
                 // 0 shows the unfeathered image.
                 public void onStopTrackingTouch(SeekBar seekBar) {

                    if (seekBar.getProgress() == 0) {
                       resultBitmap = ShareState.bitmap;
                       mainImage.setImageBitmap(resultBitmap);
                    } else {
                       resultBitmap = applyFeather(ShareState.bitmap, seekBar.getProgress());

                       mainImage.setImageBitmap(resultBitmap);
                    }
                 }

                 public void onStartTrackingTouch(SeekBar seekBar) {
                 }

                 public void onProgressChanged(SeekBar seekBar, int progress,
                                               boolean fromUser) {

                 }
              });
   }


   private void findViews() {
      PreferenceManager
              .getDefaultSharedPreferences(getApplicationContext());

      backgroundImage = (ImageView) findViewById(R.id.tbg_img);

      mainImage = (ImageView) findViewById(R.id.main_img);

      doneButton = (ImageView) findViewById(R.id.menu_done);
      doneContainer = (LinearLayout) findViewById(R.id.ddd1);
      doneButton.setOnClickListener(this);

      mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
      featherSeekBar = (SeekBar) findViewById(R.id.seekbar);

      TextView txtbgColor = (TextView) findViewById(R.id.txt_bgColor);

      TextView txtsmooth = (TextView) findViewById(R.id.txtsmooth);

      bgToggleButton = (ImageView) findViewById(R.id.imgbgtransparent);

      RelativeLayout rlmain = (RelativeLayout) findViewById(R.id.rlmain);

   }


   /**
    * Steps the backdrop 1 to 2 to 3 to 4 to 5 and back to 1, changing the toggle icon and the
    * drawable together. From index 1, for example, it sets index 2, the black icon and tbg3. Any
    * other index returns without changes.
    */
   private void cycleBackground() {
      int resId;
      if (bgIndex == 1) {
         bgIndex = 2;

         bgToggleButton.setImageResource(R.drawable.icon_bg_black);
         resId = R.drawable.tbg3;
      } else if (bgIndex == 2) {
         bgIndex = 3;
         bgToggleButton.setImageResource(R.drawable.icon_bg_green);
         resId = R.drawable.tbg;
      } else if (bgIndex == 3) {
         bgIndex = 4;
         bgToggleButton.setImageResource(R.drawable.icon_gray_bg);
         resId = R.drawable.tbg5;
      } else if (bgIndex == 4) {
         bgIndex = 5;
         bgToggleButton.setImageResource(R.drawable.icon_bg_white);
         resId = R.drawable.tbg4;

      } else if (bgIndex == 5) {
         bgIndex = 1;
         bgToggleButton.setImageResource(R.drawable.icon_bg_transparent);
         resId = R.drawable.tbg1;
      } else {
         return;
      }
      bgResId = resId;
      // The backdrop bitmap is rebuilt at the screen width and image height computed in
      // initImages.
      backgroundImage.setImageBitmap(ImageUtil.createBackgroundBitmap(FeatherActivity.this,
              resId, screenWidth, imageHeight));

      mainImage.setImageBitmap(resultBitmap);
   }

   private void initImages() {

      try {
         // originalBitmap and resultBitmap start as the same shared bitmap. applyFeather later
         // replaces originalBitmap with a rescaled copy.
         originalBitmap = ShareState.bitmap;
         resultBitmap = originalBitmap;
      } catch (Exception e) {
         e.printStackTrace();
      }

      DisplayMetrics displayMetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

      int height = displayMetrics.heightPixels;
      screenWidth = displayMetrics.widthPixels;
      // Image area height is the screen height minus ImageUtil.dpToPx of 105, leaving room for the
      // controls.
      imageHeight = height - ImageUtil.dpToPx(FeatherActivity.this, 105);
      // Posted so the images are set after mainLayout has been laid out.
      mainLayout.post(new Runnable() {

         public void run() {

            backgroundImage.setImageBitmap(ImageUtil.createBackgroundBitmap(
                    FeatherActivity.this, bgResId, screenWidth, imageHeight));
            mainImage.setImageBitmap(resultBitmap);
         }
      });

      featherSeekBar.setProgress(0);

   }

   public void showExitDialog() {
      final Dialog dialog = new Dialog(FeatherActivity.this,
              android.R.style.Theme_Translucent_NoTitleBar);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.backdialough);
      dialog.setCancelable(false);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
              android.graphics.Color.TRANSPARENT));

      Button exit = (Button) dialog.findViewById(R.id.yesexit);
      exit.setOnClickListener(new View.OnClickListener() {

         public void onClick(View v) {
            dialog.dismiss();

            // Calls the superclass back handling directly, since the overridden onBackPressed
            // would only reopen this dialog.
            FeatherActivity.super.onBackPressed();

         }

      });
      Button no = (Button) dialog.findViewById(R.id.noexit);
      no.setOnClickListener(new View.OnClickListener() {

         public void onClick(View v) {
            setResult(RESULT_CANCELED);
            dialog.dismiss();
         }
      });
      dialog.show();
   }

   /**
    * Takes the alpha channel alone and draws it through a normal BlurMaskFilter of the given
    * radius, producing a soft-edged mask of the same size. insetScaled then pulls the blur inward.
    */
   public Bitmap createBlurredMask(Bitmap bitmap, int radius) {
      Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),
              bitmap.getHeight(), bitmap.getConfig());
      Bitmap alphaMsk = bitmap.extractAlpha();

      Canvas tempCanvas = new Canvas();
      tempCanvas.setBitmap(resultBitmap);
      Paint blurpaint = new Paint();
      blurpaint.setAntiAlias(true);
      blurpaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));

      tempCanvas.drawBitmap(alphaMsk, 0, 0, blurpaint);

      return insetScaled(resultBitmap, radius);
   }

   /**
    * Shrinks the bitmap by radius on every side and centres it in a same-size canvas. With 400x300
    * and radius 20 it becomes 360x260, drawn at (20, 20), leaving a 20-pixel transparent border.
    * Width and height must exceed 2 * radius, otherwise createScaledBitmap receives a non-positive
    * size and throws IllegalArgumentException.
    */
   public Bitmap insetScaled(Bitmap bitmap, int radius) {
      Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),
              bitmap.getHeight(), bitmap.getConfig());
      bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() - 2 * radius,
              bitmap.getHeight() - 2 * radius, true);

      Canvas tempCanvas = new Canvas();
      tempCanvas.setBitmap(resultBitmap);
      tempCanvas.drawBitmap(bitmap, radius, radius, null);
      return resultBitmap;
   }

   Bitmap applyFeather(Bitmap image, int radius) {

      Bitmap resultBitmap = Bitmap.createBitmap(image.getWidth(),
              image.getHeight(), image.getConfig());
      // Rescales originalBitmap to the input's size without filtering, so the later
      // pixel-for-pixel SRC_IN draw lines up.
      originalBitmap = Bitmap.createScaledBitmap(originalBitmap,
              image.getWidth(), image.getHeight(), false);

      Bitmap mask = createBlurredMask(image, radius);

      Canvas tempCanvas = new Canvas();

      tempCanvas.setBitmap(resultBitmap);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      tempCanvas.drawBitmap(mask, 0, 0, paint);
      // SRC_IN keeps originalBitmap's pixels only where the mask is already drawn, scaled by the
      // mask's alpha, so the edges fade out with the blur.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

      tempCanvas.drawBitmap(originalBitmap, 0, 0, paint);
      // The mask is recycled once it has been composited; only resultBitmap is returned.
      mask.recycle();

      return resultBitmap;
   }

   @Override
   public void onBackPressed() {
      showExitDialog();
   }

   public void onClick(View v) {

      switch (v.getId()) {
         case R.id.menu_done:

            doneContainer.setBackgroundResource(R.drawable.border_share1);
            openBackground();

            break;

         case R.id.imgbgtransparent:
            cycleBackground();
            break;
         default:
            break;
      }
   }

   @SuppressLint("NewApi")
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_feather);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN);

      // findViews must run first, because initImages uses mainLayout and featherSeekBar and
      // setupListeners uses the image views and the seek bar.
      findViews();
      initImages();

      setupListeners();
   }


   @Override
   public View onCreateView(View parent, String name, Context context,
                            AttributeSet attrs) {
      return super.onCreateView(parent, name, context, attrs);
   }

}
