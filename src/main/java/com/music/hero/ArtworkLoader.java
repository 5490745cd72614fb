/*
 * Pulls the cover picture stored in an audio file's tags and decodes it into a bitmap, returning
 * null instead of throwing for any failure.
 */
package com.music.hero;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;

/** Reads the picture embedded in an audio file. */
public final class ArtworkLoader {
    private ArtworkLoader() {
    }

    /** The embedded picture, null when the file has none or can't be read. */
    public static Bitmap loadArtwork(File file) {
        if (file == null) {
            return null;
        }
        // Any failure from setDataSource or decoding, such as an unreadable path, lands in the
        // catch and gives null, and the retriever is released on every path.
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(file.getPath());
            byte[] picture = retriever.getEmbeddedPicture();
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (Exception e) {
            return null;
        }
    }
}
