/*
 * Holds the queue's songs in a public list and tells registered listeners of changes. add and
 * removeAt notify for themselves, while code that edits items directly must call notifyListeners
 * itself.
 */
package com.music.hero;

import java.util.ArrayList;
import java.util.List;

/**
 * The play queue. Changes made through it, or announced with notifyListeners, reach its
 * listeners: event 0 = added (index), 1 = removed (index), 2 = moved (from, to).
 */
public class MediaItemList {
    public interface Listener {
        void onListChanged(int event, int index, int to);
    }

    public final List<Song> items = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void notifyListeners(int event, int index, int to) {
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without a concurrent modification error.
        for (Listener listener : new ArrayList<>(listeners)) listener.onListChanged(event, index, to);
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The location of the item at index as a string, or null outside the list. */
    public String getLocation(int index) {
        return isValidIndex(index) ? items.get(index).location.toString() : null;
    }

    public void add(Song song) {
        items.add(song);
        // Added songs always go at the end, so the index sent is the new last one; -1 fills the
        // unused "to".
        notifyListeners(0, items.size() - 1, -1);
    }

    public void removeAt(int index) {
        items.remove(index);
        notifyListeners(1, index, -1);
    }
}
