/*
 * Keeps song covers in an access-ordered memory map capped at 100 entries, and downloaded image
 * bytes as files in a cache folder. The single instance comes from getInstance. The disk half
 * works only after getInstance(Context) has set the folder; before that, contains is false and
 * byte puts are dropped.
 */
package com.music.hero;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Song covers in memory (the most recent 100, a null value meaning "no cover") and downloaded
 * images as bytes on disk (once a Context gave the cache folder).
 */
public final class ImageCache {
    private static final int MAX_ENTRIES = 100;
    private static ImageCache instance;
    /**
     * Access order (the true flag) makes get move a key to the end, so removeEldestEntry drops the
     * least recently used cover once a 101st is put.
     */
    private final Map<String, Bitmap> memory = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MAX_ENTRIES;
        }
    };
    private File dir;

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public static synchronized ImageCache getInstance(Context context) {
        ImageCache cache = getInstance();
        if (cache.dir == null) {
            cache.dir = new File(context.getApplicationContext().getCacheDir(), "images");
            cache.dir.mkdirs();
        }
        return cache;
    }

    public synchronized Bitmap get(String key) {
        return memory.get(key);
    }

    public synchronized void put(String key, Bitmap bitmap) {
        memory.put(key, bitmap);
    }

    private File file(String key) {
        // Uri.encode turns slashes and other reserved characters of the key into escapes, so each
        // key maps to one flat file name inside the folder.
        return new File(dir, Uri.encode(key));
    }

    public boolean contains(String key) {
        return dir != null && file(key).isFile();
    }

    /** The stored image decoded, null when there is none. */
    public Bitmap getBitmap(String key) {
        return contains(key) ? BitmapFactory.decodeFile(file(key).getPath()) : null;
    }

    public void put(String key, byte[] data) {
        if (dir == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(data);
        } catch (IOException e) {
            // A failed write leaves no partial file behind, so contains does not report a
            // truncated image.
            file(key).delete();
        }
    }
}
