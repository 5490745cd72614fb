/*
 * Loads the picture named in the intent, scales it against the screen size, rotates it by its EXIF
 * orientation and shows it in a crop view locked to a 9:16 frame. The rotate button turns the
 * image by 90 degrees, either through the crop view's animator or at once. Confirm hands a crop
 * callback to the crop view. The cropped bitmap then goes to SaveBitmapTask, which writes it to
 * the path created at the end of onCreate, posts a theme message on the EventBus when the write
 * succeeds, and closes the screen. The shown bitmap is attached only while the activity is resumed
 * and is recycled in onDestroy.
 */
package com.music.hero.theme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.music.hero.BannerHelper;
import com.music.hero.BitmapCallback;
import com.music.hero.CropAnimator;
import com.music.hero.ThemeFragment;
import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * screen crop photo create theme
 */
public class ThemeAddActivity extends Activity
{
	private VnCropImageView cropView;
	private ImageView confirmButton;
	
	private ProgressDialog progressDialog;
	/**
	 * Screen-sized, orientation-corrected copy shown in the crop view; recycled in onDestroy.
	 */
	private Bitmap scaledBitmap;
	private String outputPath;
	
	/**
	 * Passes the change to super without reloading the picture.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Stays 0 when the EXIF tag is missing, since the read defaults to -1, and for any
        // orientation other than the three rotations.
        int rotationDegrees = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_add);
        try
        {
        	String filePath = getIntent().getStringExtra("EXTRA_MAIN_PIC");
        	Bitmap bitmap = BannerHelper.loadBitmap(this, filePath);
        	
        	DisplayMetrics metrics = new DisplayMetrics();
        	getWindowManager().getDefaultDisplay().getMetrics(metrics);
        	final int widthPixels = metrics.widthPixels;
        	final int heightPixels = metrics.heightPixels;
        	
        	// Kept as is when it fits both screen dimensions. Otherwise the larger of the two
        	// ratios is applied. On a 1080x1920 screen, a 2160x3000 picture gives 0.5 and 0.64, so
        	// the else branch makes it 1382x1920.
        	if (bitmap.getWidth() <= widthPixels && bitmap.getHeight() <= heightPixels)
        	{
        		scaledBitmap = bitmap;
        	}
        	else
        	{
        		float scaleWidth = (widthPixels * 1.0f) / bitmap.getWidth();
           	 	float scaleHeight = (heightPixels * 1.0f) / bitmap.getHeight();
           	 	if (scaleWidth >= scaleHeight)
           	 	{
           	 		scaledBitmap = Bitmap.createScaledBitmap
           	 				(bitmap, widthPixels, (int)(bitmap.getHeight() * scaleWidth), true);
           	 	}
           	 	else
           	 	{
           	 		scaledBitmap = Bitmap.createScaledBitmap
           	 				(bitmap, (int)(bitmap.getWidth() * scaleHeight), heightPixels, true);
           	 	}
        	}
        	// rotate according to the EXIF orientation of the picture
        	int orientation = new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
        	if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
        	{
        		rotationDegrees = 90;
        	}
        	else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
        	{
        		rotationDegrees = 180;
        	}
        	else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
        	{
        		rotationDegrees = 270;
        	}
        	if (rotationDegrees != 0)
        	{
        		Matrix matrix = new Matrix();
        		matrix.postRotate(rotationDegrees);
        		// Rotation is applied to the already scaled bitmap; 90 and 270 degrees swap its
        		// width and height.
        		scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        	}
        }
        catch (Exception e)
        {
       		// A missing picture fails at getWidth and a failed EXIF read throws here. If scaling
       		// already succeeded, the unrotated bitmap is kept. finish() does not stop onCreate, so
       		// the setup below still runs.
       		e.printStackTrace();
       		// A picture that could not be loaded leaves nothing to crop.
       		if (scaledBitmap == null)
       		{
       			finish();
       		}
        }
        
        cropView = (VnCropImageView) findViewById(R.id.cropIvPic);
        cropView.setScaleType(ImageView.ScaleType.FIT_XY);
        cropView.setAdjustViewBounds(true);
        cropView.setCropMode(VnCropImageView.CropMode.RATIO_9_16);
        
        ImageView backButton = (ImageView) findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public final void onClick(View view)
            {
            	finish();
            }
        });
        
        ImageView rotateButton = (ImageView) findViewById(R.id.ivRotate);
        rotateButton.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public final void onClick(View view)
            {
            	// Cancels any running animation before starting another. targetAngle is the
            	// current angle plus 90, and targetScale is recomputed for that angle against the
            	// view size. In the immediate path an angle of 270 becomes 360 and is stored as 0.
            	// In the animated path, the listener receives the start values, the deltas and the
            	// final values.
            	VnCropImageView cropImageView = cropView;
            	VnCropImageView.Rotation rotation = VnCropImageView.Rotation.ROTATE_90D;
            	int duration = cropImageView.animationDuration;
            	if (cropImageView.isAnimating)
            	{
            		cropImageView.getAnimator().cancelAnimation();
            	}
            	float currentAngle = cropImageView.imageAngle;
            	float targetAngle = cropImageView.imageAngle + rotation.degrees;
            	float angleDiff = targetAngle - currentAngle;
            	float currentScale = cropImageView.scale;
            	float targetScale = cropImageView.calcScale(cropImageView.viewWidth, cropImageView.viewHeight, targetAngle);
            	if (cropImageView.animationEnabled)
            	{
            		CropAnimator animator = cropImageView.getAnimator();
            		animator.addAnimatorListener(new VnCropImageView.RotateAnimatorListener(cropImageView, currentAngle, angleDiff, currentScale, targetScale - currentScale, targetAngle, targetScale));
            		animator.startAnimation(duration);
            	}
            	else
            	{
            		cropImageView.imageAngle = targetAngle % 360.0f;
            		cropImageView.scale = targetScale;
            		cropImageView.setupLayout(cropImageView.viewWidth, cropImageView.viewHeight);
            	}
            }
        });
        
        confirmButton = (ImageView) findViewById(R.id.ivConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public final void onClick(View view)
            {
            	VnCropImageView cropImageView = cropView;
            	Uri uri = Uri.fromFile(new File(outputPath));
            	BitmapCallback callback = new BitmapCallback()
				{
					@Override
					public void onBitmap(Bitmap bitmap)
					{
						new SaveBitmapTask(bitmap).execute();
					}
            	};
            	// saveCallback is null, so only cropCallback leads to a save, through
            	// SaveBitmapTask.
            	cropImageView.saveUri = uri;
            	cropImageView.cropCallback = callback;
            	cropImageView.saveCallback = null;
            	// While a crop is in progress, the callbacks just set are passed to the notify
            	// methods instead of submitting a second task. Otherwise isCropping is set before
            	// submitting, so repeated taps take the first branch.
            	if (cropImageView.isCropping)
            	{
            		cropImageView.notifyCropCallback(cropImageView.cropCallback);
            		cropImageView.notifySaveCallback(cropImageView.saveCallback);
            	}
            	else
            	{
            		cropImageView.isCropping = true;
            		cropImageView.executor.submit(new VnCropImageView.CropSaveTask(cropImageView));
            	}
            }
        });
        
        // Assigned after the listeners are registered; taps can only arrive after onCreate
        // returns, so confirm always sees it.
        outputPath = BannerHelper.createOutputPath(this);
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Detaches the bitmap from the view before recycling it, so the view no longer holds it.
    	cropView.setImageBitmap(null);
        if (scaledBitmap != null && !scaledBitmap.isRecycled())
        {
        	scaledBitmap.recycle();
        	scaledBitmap = null;
        }
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	// The view holds the bitmap only while the screen is resumed; onResume attaches it again.
    	cropView.setImageBitmap(null);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	cropView.setImageBitmap(scaledBitmap);
    }
    
    /**
     * asynctask save photo
     */
    final class SaveBitmapTask extends AsyncTask
	{
		/**
		 * The cropped result delivered to onBitmap.
		 */
		private Bitmap bitmap;
        
		private SaveBitmapTask(Bitmap bitmap)
		{
			this.bitmap = bitmap;
		}
        
        /**
         * Returns true only when saveBitmap finishes without an IOException; the bitmap is
         * recycled only on that path.
         */
        private Boolean writeBitmapToFile()
        {
			try
			{
                BannerHelper.saveBitmap(outputPath, bitmap);
                if (bitmap != null && !bitmap.isRecycled())
                {
                    bitmap.recycle();
                    bitmap = null;
                }
                return true;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
            return false;
        }
        @Override
        protected final Object doInBackground(Object[] objects)
        {
            // AsyncTask runs this off the main thread; onPreExecute and onPostExecute run on the
            // main thread.
            return writeBitmapToFile();
        }
        @Override
        protected final void onPostExecute(Object saved)
        {
            // The screen closes whether or not the write succeeded.
            if (progressDialog != null && progressDialog.isShowing())
            {
            	progressDialog.dismiss();
            }
            // Posts a theme message, only when the picture was written, before closing the screen.
            if (Boolean.TRUE.equals(saved))
            {
                EventBus.getDefault().post(new ThemeFragment.ThemeMessage("THEME_MSG"));
            }
            finish();
        }
        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
            // Shows the cropped result in place of the full picture while it is being saved.
            cropView.setImageBitmap(bitmap);
            if (progressDialog != null && progressDialog.isShowing())
            {
            	progressDialog.dismiss();
            }
            // The dialog is created once per activity and reused by later saves.
            if (progressDialog == null)
            {
            	progressDialog = BannerHelper.createProgressDialog(ThemeAddActivity.this);
            }
            progressDialog.show();
        }
    }
}
