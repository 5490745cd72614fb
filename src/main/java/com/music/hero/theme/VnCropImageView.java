/*
 * Displays a bitmap centred in the view, scaled to fit and turned by imageAngle, and shades
 * everything outside a centred frame of the crop mode's ratio. setImageBitmap and onSizeChanged
 * first refresh scale through calcScale, then rebuild matrix and frame in setupLayout, and onDraw
 * uses both. RotateAnimatorListener changes the same angle and scale fields on each animation
 * frame. CropSaveTask runs cropFrame, which maps the frame back into bitmap pixels through the
 * inverse matrix, optionally saves the result, and then posts to the main thread to clear
 * isCropping and hand the result to the callbacks.
 */
package com.music.hero.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.music.hero.BannerHelper;
import com.music.hero.BitmapCallback;
import com.music.hero.CropAnimator;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture fitted into the view, turned by imageAngle, under a centred frame of the crop
 * mode's ratio; crops what the frame shows.
 */
public class VnCropImageView extends ImageView {

    public enum CropMode {
        /**
         * Only the quotient of the two parts is used, so 9:16 yields a frame 9 units wide for
         * every 16 high.
         */
        RATIO_9_16(9, 16);

        final int width;
        final int height;

        CropMode(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum Rotation {
        ROTATE_90D(90);

        final int degrees;

        Rotation(int degrees) {
            this.degrees = degrees;
        }
    }

    /**
     * Told the Uri the crop was saved to.
     */
    public interface SaveCallback {

        void onSaved(Uri uri);
    }

    int animationDuration = 300;
    boolean animationEnabled = true;
    /**
     * True from the rotate listener's start callback until its finish callback.
     */
    boolean isAnimating;

    /**
     * Degrees the picture is turned on screen; each finished rotation reduces it modulo 360, but
     * between frames it can hold any interpolated value.
     */
    float imageAngle;
    /**
     * Screen pixels per bitmap pixel; calcScale's fit value, except while a rotation animates
     * between two fit values.
     */
    float scale = 1f;
    /**
     * Size from the last onSizeChanged; while it is zero, calcScale returns 1 and setupLayout does
     * nothing.
     */
    int viewWidth;
    int viewHeight;

    Uri saveUri;
    BitmapCallback cropCallback;
    SaveCallback saveCallback;
    /**
     * Cleared on the main thread once a CropSaveTask has finished.
     */
    boolean isCropping;
    /**
     * A single-thread executor, so tasks given to it run one at a time in submission order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    private CropMode cropMode = CropMode.RATIO_9_16;
    private CropAnimator animator;
    private Bitmap bitmap;
    /**
     * Set only while the callbacks of the crop that just ended are told.
     */
    private Bitmap croppedBitmap;
    private Uri savedUri;
    /**
     * Bitmap-to-view transform built by setupLayout; onDraw draws with it and cropFrame inverts
     * it.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Crop frame in view coordinates, always inside the bounds of the mapped image.
     */
    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public VnCropImageView(Context context) {
        super(context);
    }

    public VnCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        // The frame is rebuilt at once for the new ratio; scale stays as it is because it depends
        // only on the bitmap, the view size and the angle.
        setupLayout(viewWidth, viewHeight);
    }

    public CropAnimator getAnimator() {
        // Created on the first request and reused after that.
        if (animator == null) {
            animator = new CropAnimator();
        }
        return animator;
    }

    /**
     * A new picture starts unturned; null only hides the current one.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null && bm != bitmap) {
            imageAngle = 0;
        }
        bitmap = bm;
        super.setImageBitmap(bm);
        // The fit scale must be recomputed before setupLayout reads it, since a new bitmap or a
        // reset angle changes it.
        scale = calcScale(viewWidth, viewHeight, imageAngle);
        setupLayout(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Order matters here: setupLayout reads the scale field, so that field must be refreshed
        // first.
        scale = calcScale(w, h, imageAngle);
        setupLayout(w, h);
    }

    /**
     * The scale that fits the picture, turned by angle, into the view.
     */
    float calcScale(int viewWidth, int viewHeight, float angle) {
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return 1f;
        }
        // Rounding to the nearest quarter turn covers angles in between: 44 degrees rounds to 0
        // and 46 rounds to 1. Only odd quarter turns swap width and height, and because the test
        // is != 0, negative angles (where % gives -1) count too.
        boolean quarter = Math.round(angle / 90f) % 2 != 0;
        int w = quarter ? bitmap.getHeight() : bitmap.getWidth();
        int h = quarter ? bitmap.getWidth() : bitmap.getHeight();
        // Example: a 1000x2000 bitmap turned 90 degrees inside a 1080x1920 view is treated as
        // 2000x1000, which gives min(0.54, 1.92) = 0.54.
        return Math.min((float) viewWidth / w, (float) viewHeight / h);
    }

    /**
     * Places the picture in the middle of the view and the largest frame of the crop mode's ratio
     * inside it.
     */
    void setupLayout(int viewWidth, int viewHeight) {
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        matrix.reset();
        // Order of steps: move the bitmap's centre to the origin, rotate and scale about it, then
        // move it to the view's centre. Any other order would rotate or scale about the top-left
        // corner.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(imageAngle);
        matrix.postScale(scale, scale);
        matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // mapRect yields the axis-aligned bounds of the turned image, which match the image's real
        // outline only at quarter-turn angles.
        matrix.mapRect(image);
        // This finds the largest frame of the ratio that fits. For example, a 1080x960 image at
        // 9:16 gives w = min(1080, 960*9/16 = 540) = 540 and h = 540*16/9 = 960.
        float w = Math.min(image.width(), image.height() * cropMode.width / cropMode.height);
        float h = w * cropMode.height / cropMode.width;
        frame.set(image.centerX() - w / 2, image.centerY() - h / 2, image.centerX() + w / 2, image.centerY() + h / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The shade is drawn as four rectangles around the frame so the frame's own area stays
        // clear; the white outline is drawn last, on top.
        canvas.drawBitmap(bitmap, matrix, paint);
        Paint shade = new Paint();
        shade.setColor(0x99000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, shade);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shade);
        shade.setColor(Color.WHITE);
        shade.setStyle(Paint.Style.STROKE);
        canvas.drawRect(frame, shade);
    }

    /**
     * The part of the picture under the frame, turned as shown.
     */
    Bitmap cropFrame() {
        Matrix inverse = new Matrix();
        // The inverse maps the frame from view coordinates back into bitmap pixels.
        matrix.invert(inverse);
        RectF r = new RectF(frame);
        inverse.mapRect(r);
        // The mapped frame is clamped to the bitmap so that createBitmap gets a region inside it;
        // for example, a frame that maps to -0.4..539.6 becomes left 0, width 540.
        int left = Math.max(0, Math.round(r.left));
        int top = Math.max(0, Math.round(r.top));
        int width = Math.min(bitmap.getWidth(), Math.round(r.right)) - left;
        int height = Math.min(bitmap.getHeight(), Math.round(r.bottom)) - top;
        Matrix turn = new Matrix();
        // Mapping the rectangle back removes the rotation, so the cut region is turned again here
        // to match what the screen showed; the filter flag smooths the turned pixels.
        turn.postRotate(imageAngle);
        return Bitmap.createBitmap(bitmap, left, top, width, height, turn, true);
    }

    /**
     * Hands the bitmap of the crop that just ended to the callback. While a crop runs there is none
     * yet: the running crop hands its bitmap to cropCallback when it ends.
     */
    void notifyCropCallback(BitmapCallback callback) {
        if (callback != null && croppedBitmap != null) {
            callback.onBitmap(croppedBitmap);
        }
    }

    /**
     * Tells the callback where the crop that just ended was saved (see notifyCropCallback).
     */
    void notifySaveCallback(SaveCallback callback) {
        if (callback != null && savedUri != null) {
            callback.onSaved(savedUri);
        }
    }

    /**
     * Turns the view from its angle and scale to the target ones as the animation runs.
     */
    static class RotateAnimatorListener implements CropAnimator.Listener {

        private final VnCropImageView view;
        /**
         * Start values and their distances to the targets, combined as start + diff * fraction on
         * each update.
         */
        private final float currentAngle;
        private final float angleDiff;
        private final float currentScale;
        private final float scaleDiff;
        private final float targetAngle;
        private final float targetScale;

        RotateAnimatorListener(VnCropImageView view, float currentAngle, float angleDiff, float currentScale,
                float scaleDiff, float targetAngle, float targetScale) {
            this.view = view;
            this.currentAngle = currentAngle;
            this.angleDiff = angleDiff;
            this.currentScale = currentScale;
            this.scaleDiff = scaleDiff;
            this.targetAngle = targetAngle;
            this.targetScale = targetScale;
        }

        @Override
        public void onAnimationStarted() {
            view.isAnimating = true;
        }

        @Override
        public void onAnimationUpdated(float fraction) {
            // Angle and scale move linearly with fraction: going from 0 to 90 degrees, fraction
            // 0.5 gives 45. setupLayout then redraws at every step.
            view.imageAngle = currentAngle + angleDiff * fraction;
            view.scale = currentScale + scaleDiff * fraction;
            view.setupLayout(view.viewWidth, view.viewHeight);
        }

        @Override
        public void onAnimationFinished() {
            // The final values come from the targets and not from the last fraction, so the
            // picture always ends exactly on them. Taking % 360 stops repeated turns from growing
            // the angle, e.g. 450 becomes 90.
            view.imageAngle = targetAngle % 360.0f;
            view.scale = targetScale;
            view.setupLayout(view.viewWidth, view.viewHeight);
            // Cleared only after the final layout has been set.
            view.isAnimating = false;
        }
    }

    /**
     * Crops the frame off the main thread (and saves it to saveUri when a save callback is set),
     * then tells the callbacks on the main thread.
     */
    static class CropSaveTask implements Runnable {

        private final VnCropImageView view;

        CropSaveTask(VnCropImageView view) {
            this.view = view;
        }

        @Override
        public void run() {
            // The crop is always taken, even when nothing will be saved, because cropCallback
            // receives it either way.
            final Bitmap cropped = view.cropFrame();
            Uri saved = null;
            // Saving needs both a save callback and a target; getPath() turns the Uri into the
            // file path the helper writes to.
            if (view.saveCallback != null && view.saveUri != null) {
                try {
                    BannerHelper.saveBitmap(view.saveUri.getPath(), cropped);
                    saved = view.saveUri;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            final Uri savedUri = saved;
            // The fields and callbacks are touched only inside this post, which runs on the main
            // thread.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.isCropping = false;
                    // croppedBitmap and savedUri are set just for the two notify calls and cleared
                    // right after, so a notify call made at any other time tells nothing.
                    view.croppedBitmap = cropped;
                    view.savedUri = savedUri;
                    view.notifyCropCallback(view.cropCallback);
                    view.notifySaveCallback(view.saveCallback);
                    view.croppedBitmap = null;
                    view.savedUri = null;
                }
            });
        }
    }
}
