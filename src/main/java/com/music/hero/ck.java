package com.music.hero;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

/**
 * Image loader: ck.a(activity) or ck.b(context), then a(path) or a(resource id), b() to crop to
 * the centre, a() to show without animation, and a(imageView) to show it. It decodes at once, so
 * nothing is animated; a picture that can't be read throws.
 */
public final class ck {

    private final Context context;

    private String path;

    private Integer resId;

    private boolean centerCrop;

    private ck(Context context) {
        this.context = context;
    }

    public static ck a(Activity activity) {
        return new ck(activity);
    }

    public static ck b(Context context) {
        return new ck(context);
    }

    public ck a(String path) {
        this.path = path;
        return this;
    }

    public ck a(Integer resId) {
        this.resId = resId;
        return this;
    }

    public ck b() {
        centerCrop = true;
        return this;
    }

    public ck a() {
        return this;
    }

    public void a(ImageView view) {
        if (path != null) {
            // A view not laid out yet is taken as a thumbnail, a quarter of the display wide.
            int width = view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels / 4;
            Bitmap bitmap = decode(path, width);
            if (bitmap == null) {
                throw new IllegalArgumentException("cannot decode " + path);
            }
            view.setImageBitmap(bitmap);
        } else {
            view.setImageDrawable(ContextCompat.getDrawable(context, resId));
        }
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Decodes the file, halving its size while it stays at least width wide.
     */
    private static Bitmap decode(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BannerHelper.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= Math.max(1, width)) {
            options.inSampleSize *= 2;
        }
        return BannerHelper.decodeFile(path, options);
    }
}
