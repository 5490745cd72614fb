/*
 * Robolectric tests for small helpers, each built on the least setup the helper needs: a view, a
 * laid-out RecyclerView, songs with set indexes, a local HTTP server or raw socket, an app-op mode
 * or a cache file. Each test checks only the observable result: what was displayed and on which
 * thread, the rectangles drawn, the sort order, the bytes returned or the connection state, the
 * intent started, or the file removed.
 */
package com.music.hero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LibHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bitmapLoaderLoadsOffTheCallingThreadThenDisplays() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        View view = new View(context);
        // Slots for the bitmap, the view and the thread onDisplay ran on, filled from another
        // thread; the latch wait makes them visible to the test thread.
        Object[] shown = new Object[3];
        CountDownLatch done = new CountDownLatch(1);
        BitmapLoader.loadAsync(new BitmapLoader.AbstractBitmapCallback(view) {
            public Bitmap getBitmap() {
                return bitmap;
            }

            public void onDisplay(Bitmap b, View v) {
                shown[0] = b;
                shown[1] = v;
                shown[2] = Thread.currentThread();
                done.countDown();
            }
        }, view);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertArrayEquals(new Object[] {bitmap, view}, Arrays.copyOf(shown, 2));
        // onDisplay must not run on the test thread, which is the one that called loadAsync.
        assertNotSame(Thread.currentThread(), shown[2]);
    }

    @Test
    public void dividerSitsUnderEveryRow() {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View row = new View(context);
                // Fixed 40 px rows make the expected positions plain arithmetic.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new RecyclerView.ViewHolder(row) { };
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 3;
            }
        });
        DividerItemDecoration divider = new DividerItemDecoration(context);
        list.addItemDecoration(divider);
        // An exact 100 by 400 measure, then layout, so all three rows are placed before onDraw.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 400);
        // The height comes from the theme's listDivider, the drawable the decoration is expected
        // to draw.
        int height = context.obtainStyledAttributes(new int[] {android.R.attr.listDivider}).getDrawable(0)
                .getIntrinsicHeight();
        assertTrue(height > 0);
        List<RectF> drawn = new ArrayList<>();
        // This Canvas only records each drawRect, one per row expected.
        divider.onDraw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                drawn.add(new RectF(rect));
            }
        }, list, null);
        assertEquals(3, drawn.size());
        for (int i = 0; i < 3; i++) {
            int bottom = list.getChildAt(i).getBottom();
            // Each row is pushed down by the divider above it: with a 2 px divider the bottoms
            // would be 40, 82 and 124.
            assertEquals(i * (40 + height) + 40, bottom);
            // Each divider spans the full width, from the row's bottom down by the divider height.
            assertEquals(new RectF(0, bottom, 100, bottom + height), drawn.get(i));
        }
    }

    private static Song song(String path, int primary, int secondary) {
        Song song = new Song(Uri.parse("file://" + path));
        song.primaryIndex = primary;
        song.secondaryIndex = secondary;
        return song;
    }

    @Test
    public void trackComparatorsSortByIndexesAndByTitle() {
        Song a = song("/m/a.mp3", 1, 5);
        Song b = song("/m/B.mp3", 1, 2);
        // Its file name begins with a digit, for the byTitle case.
        Song digit = song("/m/10 b.mp3", 0, 9);
        Song aByZ = song("/m/z.mp3", 2, 1);
        aByZ.title = "A";
        aByZ.artist = "Z";
        List<Song> songs = new ArrayList<>(Arrays.asList(a, b, digit, aByZ));
        songs.sort(TrackComparators.byNumericPair);
        // Sorted by primary then secondary index: digit (0, 9), b (1, 2), a (1, 5), aByZ (2, 1).
        assertEquals(Arrays.asList(digit, b, a, aByZ), songs);
        // case-insensitive titles, a leading digit last, equal titles by artist (none first)
        songs.sort(TrackComparators.byTitle);
        assertEquals(Arrays.asList(a, aByZ, b, digit), songs);
    }

    @Test
    public void urlDownloaderReadsSizedAndChunkedReplies() throws Exception {
        // 1500 bytes, all 7.
        byte[] body = new byte[1500];
        Arrays.fill(body, (byte) 7);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean chunked = exchange.getRequestURI().getPath().equals("/chunked");
            // A length of 0 makes HttpServer send the body chunked; otherwise Content-Length is
            // 1500.
            exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertArrayEquals(body, UrlDownloader.downloadBytes(base + "/sized"));
            assertArrayEquals(body, UrlDownloader.downloadBytes(base + "/chunked"));
            // A malformed URL is expected to give null rather than throw.
            assertNull(UrlDownloader.downloadBytes("not a url"));
        } finally {
            server.stop(0);
        }
        // a failed download closes its connection
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            int[] afterReply = {0};
            Thread peer = new Thread(() -> {
                try (Socket socket = listener.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads the request headers up to the blank line that ends them.
                    while (!in.readLine().isEmpty()) {
                    }
                    socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 2\r\n\r\nno".getBytes());
                    socket.setSoTimeout(3000);
                    // Waits up to 3 s for more input: -1 means the downloader closed its end,
                    // while a timeout or other IOException stores -2 and fails the assert.
                    afterReply[0] = in.read();
                } catch (IOException e) {
                    afterReply[0] = -2;
                }
            });
            peer.start();
            assertNull(UrlDownloader.downloadBytes("http://127.0.0.1:" + listener.getLocalPort() + "/"));
            // join makes the peer's write to afterReply visible here.
            peer.join();
            assertEquals(-1, afterReply[0]);
        }
    }

    @Test
    public void writeSettingsHelperAsksOnlyWhenNotAllowed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // By default the app may write settings, so true comes back and no intent is started.
        assertTrue(WriteSettingsHelper.checkOrRequestWriteSettings(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // MODE_ERRORED denies the permission, so the helper is expected to return false and open
        // the settings screen for this package.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                android.os.Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(WriteSettingsHelper.checkOrRequestWriteSettings(activity));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", intent.getAction());
        assertEquals(Uri.parse("package:" + context.getPackageName()), intent.getData());
    }

    @Test
    public void deleteButtonDeletesTheDecodedFileThenCallsBack() throws Exception {
        File file = new File(context.getCacheDir(), "my song.mp3");
        assertTrue(file.createNewFile());
        boolean[] called = new boolean[1];
        // The space is encoded as %20, so the file is found only if the listener decodes the URI.
        new DeleteOnClickListener("file://" + file.getPath().replace(" ", "%20"), () -> called[0] = true)
                .onClick(null, -1);
        assertFalse(file.exists());
        assertTrue(called[0]);
    }
}
