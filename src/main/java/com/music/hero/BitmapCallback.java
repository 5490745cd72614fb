/*
 * Callback interface that hands a finished bitmap to its one method.
 */
package com.music.hero;

import android.graphics.Bitmap;

/**
 * Receives a bitmap when it is ready, such as the picture VnCropImageView cropped.
 */
public interface BitmapCallback {

    void onBitmap(Bitmap bitmap);
}
