/*
 * Boots the app the way its host does and also serves as a manual runner. host grants permissions,
 * binds a real PlaybackService and fills the music folder. launch follows RequestPermActivity's
 * started intent into MainActivity. settle pumps the main looper and the background queue until
 * the library stops working. The start test prints each song row's text and renders the window to
 * target/main-screen.png, and other tests reuse the static controller to drive the same activity's
 * lifecycle.
 */
package com.music.hero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.musicplayer.mp3player.freemusic.equalizer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.VLCApplication;

/**
 * Starts the app as its host does: mvn test -Dtest=MainStart -Dstart.music=FOLDER copies the files
 * of FOLDER into the device's music folder, runs the launcher, prints what the main screen lists
 * and saves target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainStart {
    /**
     * launch sets this and leaves it for callers to pause, stop, restart or resume the same
     * MainActivity. It is null until the first launch.
     */
    static ActivityController<MainActivity> controller;

    /** Grants the launcher's permissions, registers the playback service and fills the music folder. */
    static void host(String folder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These are granted up front so that the launcher starts the main screen; launch reads
        // that started intent and needs it to be present.
        shadowOf(app).grantPermissions("android.permission.MODIFY_AUDIO_SETTINGS",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        // Every bindService for the PlaybackService component returns this instance's binder, so
        // the app talks to a real service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), service.onBind(null));
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        // As on a device, the music folder is one of the storage root's folders.
        ShadowEnvironment.setExternalStorageDirectory(music.getParentFile().toPath());
        // A null or empty folder means nothing is copied. listFiles returns null for a path that
        // is not a directory, and the loop condition handles that too.
        File[] files = folder == null || folder.isEmpty() ? null : new File(folder).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Only plain files are copied, and subfolders are skipped. REPLACE_EXISTING overwrites
            // a file of the same name left from an earlier run.
            if (files[i].isFile()) {
                Files.copy(files[i].toPath(), new File(music, files[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Runs the main looper until the library scan and the background work are done. */
    static void settle() throws Exception {
        // Each round drains the looper and waits up to 500 × 10 ms = 5 s for the library scan. It
        // then posts a marker to the background queue and waits up to 5 s for it to run, ignoring
        // a timeout. The round repeats while a scan is still running.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 500 && MediaLibrary.getInstance().isWorking(); i++) {
                Thread.sleep(10);
            }
            CountDownLatch done = new CountDownLatch(1);
            VLCApplication.runBackground(done::countDown);
            done.await(5, TimeUnit.SECONDS);
            // This second idle delivers whatever the background work posted back to the main
            // thread.
            shadowOf(Looper.getMainLooper()).idle();
        } while (MediaLibrary.getInstance().isWorking());
    }

    /** Launches RequestPermActivity and follows it to the main screen. */
    static MainActivity launch() throws Exception {
        RequestPermActivity launcher = Robolectric.buildActivity(RequestPermActivity.class).setup().get();
        // MainActivity is built from the intent the launcher started, so it gets the same action
        // and extras it would get on a device.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        settle();
        return controller.get();
    }

    /**
     * Collects the text of every TextView under view, depth first, adding a space after each. A
     * view that is neither a TextView nor a ViewGroup gives an empty string.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void start() throws Exception {
        // The start.music system property names the source folder. When it is unset, host gets
        // null and copies nothing.
        host(System.getProperty("start.music"));
        MainActivity main = launch();
        ListView list = (ListView) main.findViewById(R.id.song_list);
        System.out.println("Main screen (" + main.getTitle() + "):");
        if (list.getAdapter().getCount() == 0) {
            System.out.println("  (no songs)");
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + texts(list.getAdapter().getView(i, null, list)).trim());
        }
        View decor = main.getWindow().getDecorView();
        // Class-level NATIVE graphics mode lets draw produce real pixels. The bitmap takes the
        // decor view's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }
}
