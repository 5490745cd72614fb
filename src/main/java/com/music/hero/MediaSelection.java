/*
 * Pairs a song list with a view mode that starts at 1.
 */
package com.music.hero;

import java.util.ArrayList;

public final class MediaSelection {
    public int viewMode = 1;
    public ArrayList<Song> items;

    public MediaSelection(ArrayList<Song> list) {
        this.items = list;
    }
}
