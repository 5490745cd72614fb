// Stands in for libvlc's org.videolan.libvlc.Media (libvlc-android can't be had here): a media item known by its Uri.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;

    /**
     * Unlike libvlc, whose Media is also given the LibVLC instance, this stub builds a media from
     * the Uri alone.
     */
    public Media(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
