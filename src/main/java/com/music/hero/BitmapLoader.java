/*
 * Loads bitmaps away from the calling thread. loadAsync queues a task on one shared worker, and
 * that task asks the callback for its bitmap and then passes the bitmap back to the same
 * callback's display method. Both calls run on the worker thread, so display does not run on the
 * thread that called loadAsync.
 */
package com.music.hero;

import android.graphics.Bitmap;
import android.view.View;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BitmapLoader {
    public interface BitmapCallback {
        void display(Bitmap bitmap, View view);

        Bitmap getBitmap();
    }

    public static abstract class AbstractBitmapCallback implements BitmapCallback {
        private boolean disabled = false;
        final View view;

        public abstract void onDisplay(Bitmap bitmap, View view);

        protected AbstractBitmapCallback(View view) {
            this.view = view;
        }

        @Override
        public final void display(Bitmap bitmap, View view) {
            // onDisplay is reached only while disabled is false, and disabled starts false.
            if (!this.disabled) {
                onDisplay(bitmap, view);
            }
        }
    }

    // At most one worker thread, released after two idle seconds
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 2, TimeUnit.SECONDS, new LinkedBlockingQueue());

    public static void loadAsync(final BitmapCallback bitmapCallback, final View view) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                // getBitmap runs before display inside the same task. The pool has at most one
                // thread, so queued loads run one at a time in the order they were queued.
                bitmapCallback.display(bitmapCallback.getBitmap(), view);
            }
        });
    }
}
