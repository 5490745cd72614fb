/*
 * Exercises a small task-completion library and its helpers under Robolectric. It covers a
 * completion source whose task notifies listeners once, a runnable that fails a task and releases
 * a latch waiter, typed readers for one shared-preferences file, and six version selectors. Every
 * listener runs on DirectExecutors.DIRECT, so callbacks land in the heard list on the calling
 * thread and their order can be asserted right after each step. The selector test feeds each row
 * of a table through an anonymous ModuleVersionSource that reports fixed local and remote
 * versions.
 */
package com.music.hero;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.dynamite.DynamiteModule$d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LibTasksTest {
    @Test
    public void taskCompletesOnceAndTellsQueuedAndLateListeners() throws Exception {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        List<String> heard = new ArrayList<>();
        // Both listeners are added while the task is still open, so they wait in the queue. The
        // cancel listener must never fire because the task ends in success, and the later list
        // check proves it.
        source.task.addSuccessListener(DirectExecutors.DIRECT, () -> heard.add("queued"));
        source.task.addCancelListener(DirectExecutors.DIRECT, () -> heard.add("cancel"));
        assertEquals(Arrays.asList(), heard);
        source.setResult("done");
        // A listener added after completion runs at once on the direct executor, which gives the
        // order queued, then late.
        source.task.addSuccessListener(DirectExecutors.DIRECT, () -> heard.add("late"));
        assertEquals(Arrays.asList("queued", "late"), heard);
        assertEquals("done", Tasks.await(source.task));
        // A task completes only once: a second outcome throws IllegalStateException, and the task
        // stays successful with its first result.
        try {
            source.setException(new IOException());
            fail();
        } catch (IllegalStateException expected) {
        }
        assertTrue(source.task.isSuccessful());
    }

    @Test
    public void failedRunnableReleasesLatchWaiterAndAwaitThrows() throws Exception {
        TaskImpl<String> task = new TaskImpl<>();
        // The waiter is attached while the task is still open. The latch await below can only
        // return true once the worker thread's failure completes the task.
        Tasks.LatchWaiter waiter = new Tasks.LatchWaiter((byte) 0);
        Tasks.awaitCompletion(task, waiter);
        IOException cause = new IOException("no");
        // TaskRunnable runs the throwing callable on its own thread, and the thrown IOException
        // becomes the task's failure.
        new Thread(new TaskRunnable(task, () -> { throw cause; })).start();
        assertTrue(waiter.latch.await(5, TimeUnit.SECONDS));
        try {
            // The same cause is reported two ways: Tasks.await wraps it in ExecutionException,
            // while getResult wraps it in TaskException.
            Tasks.await(task);
            fail();
        } catch (ExecutionException e) {
            assertSame(cause, e.getCause());
        }
        try {
            task.getResult();
            fail();
        } catch (TaskException e) {
            assertSame(cause, e.getCause());
        }
    }

    @Test
    public void flagsReadTheSdkPreferencesOrFallBack() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = SharedPreferencesProvider.getPreferences(context);
        assertSame(context.getSharedPreferences("google_sdk_flags", Context.MODE_PRIVATE), prefs);
        // commit, unlike apply, writes synchronously, so the reads below already see these values.
        prefs.edit().putBoolean("b", true).putInt("i", 7).putLong("l", 8L).putString("s", "on").commit();
        assertEquals(true, BooleanFlag.getFlag(prefs, "b", false));
        assertEquals(7, (int) IntegerFlag.getFlag(prefs, "i", 1));
        assertEquals(8L, (long) LongFlag.getFlag(prefs, "l", 1L));
        assertEquals("on", StringFlag.getFlag(prefs, "s", "off"));
        // a missing key or a value of another type gives the fallback
        assertEquals("off", StringFlag.getFlag(prefs, "none", "off"));
        assertEquals(3, (int) IntegerFlag.getFlag(prefs, "s", 3));
        assertEquals(false, BooleanFlag.getFlag(prefs, "i", false));
        assertEquals(5L, (long) LongFlag.getFlag(prefs, "b", 5L));
    }

    @Test
    public void selectorsPickLocalRemoteOrNone() {
        DynamiteModule$d[] selectors = {new LocalFirstSelector(), new LocalPreferredSelector(),
                new NewestVersionSelector(), new RemoteFirstSelector(), new RemotePreferredSelector(),
                new HigherVersionSelector()};
        // local version, remote version, then the selection of each selector above (-1 local, 1 remote)
        int[][] cases = {{0, 0, 0, 0, 0, 0, 0, 0}, {3, 0, -1, -1, -1, -1, -1, -1}, {0, 3, 1, 1, 1, 1, 1, 1},
                {3, 5, -1, 1, 1, 1, 1, 1}, {5, 3, -1, -1, -1, 1, -1, -1}, {4, 4, -1, -1, -1, 1, 1, 1}};
        // Example: the case {3, 5, ...} reports local 3 and remote 5. Only LocalFirstSelector
        // keeps local (-1), and the other five pick remote (1). With {0, 0}, every selector gives
        // 0, which is neither local nor remote.
        for (int[] c : cases) {
            ModuleVersionSource source = new ModuleVersionSource() {
                // checkRemote is ignored, so every query returns the case's remote version.
                public int getVersion(Context context, String name, boolean checkRemote) {
                    return c[1];
                }

                public int getLocalVersion(Context context, String name) {
                    return c[0];
                }
            };
            for (int i = 0; i < selectors.length; i++) {
                // A null context is passed because the stub source never reads it.
                SelectionResult result = selectors[i].a(null, "m", source);
                // The message names the selector and the local/remote pair, so a failing case can
                // be told apart.
                assertEquals(selectors[i] + " " + c[0] + "/" + c[1], c[2 + i], result.selection);
            }
        }
    }
}
