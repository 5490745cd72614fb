/*
 * Keeps the running Application in a static field so app-wide context and resources can be
 * reached, holds the sleep time shared with the playback service, and runs background tasks one at
 * a time on a single worker thread.
 */
package org.videolan.vlc;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: gives the app-wide context and resources, runs background work off the UI
 * thread, and holds the sleep time (null when no sleep timer is set).
 */
public class VLCApplication extends Application {
    /** When playback should stop; PlaybackService checks it while playing. */
    public static Calendar sleepTime;

    /**
     * Set in onCreate; before then getAppContext returns null and getAppResources throws.
     */
    private static VLCApplication instance;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static void runBackground(Runnable task) {
        worker.execute(task);
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }
}
