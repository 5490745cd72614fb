/*
 * Comparators for sorting Song lists, all string keys going through compareStrings. Ties cascade:
 * title, then artist, then location string, and duration falls back to title. Play count sorts
 * from highest to lowest. The numeric pair compares primaryIndex, then secondaryIndex, both
 * ascending.
 */
package com.music.hero;

import java.util.Comparator;

public final class TrackComparators {

    /** Sorting criteria */
    public static final Comparator<Song> byPlayCount = (lhs, rhs) -> lhs.playCount > rhs.playCount ? -1
            : (lhs.playCount < rhs.playCount ) ? 1 : 0;
    public static final Comparator<Song> byKey = (lhs, rhs) -> compareStrings(lhs.getKey(), rhs.getKey());
    static final Comparator<Song> byTitle = (lhs, rhs) -> {
        final int c = compareStrings(lhs.getTitle(), rhs.getTitle());
        // The qualified name is needed because byArtist is declared later, and a simple-name
        // forward reference in an initializer is not allowed.
        return c != 0 ? c : TrackComparators.byArtist.compare(lhs, rhs);
    };
    public static final Comparator<Song> byDuration = (lhs, rhs) -> {
        // Durations compare as text, not as numbers: "10:00" sorts before "9:00" because '1' <
        // '9'.
        final int c = compareStrings(lhs.getDuration(), rhs.getDuration());
        return c != 0 ? c : byTitle.compare(lhs, rhs);
    };

    private static final Comparator<Song> byDisplayName = (o1, o2) -> compareStrings(o1.location.toString(),
            o2.location.toString());
    static final Comparator<Song> byArtist = (lhs, rhs) -> {
        final int c = compareStrings(lhs.artist, rhs.artist);
        return c != 0 ? c : byDisplayName.compare(lhs, rhs);
    };

    public static final Comparator<Song> byNumericPair = (a, b) -> a.primaryIndex < b.primaryIndex ? -1
            : a.primaryIndex > b.primaryIndex ? 1
            : a.secondaryIndex < b.secondaryIndex ? -1 : a.secondaryIndex > b.secondaryIndex ? 1 : 0;

    /**
     * Null sorts before non-null, empty before non-empty, and a string not starting with a digit
     * before one that does; otherwise compares case-insensitively.
     */
    static int compareStrings(String lhs, String rhs) {
        if ((lhs == null) != (rhs == null)) {
            return lhs == null ? -1 : 1;
        }
        if (lhs == null) {
            return 0;
        }
        if (lhs.isEmpty() != rhs.isEmpty()) {
            return lhs.isEmpty() ? -1 : 1;
        }
        if (lhs.isEmpty()) {
            return 0;
        }
        // Both strings are non-empty here, so charAt(0) is in range. For example, "abc" vs "1abc"
        // gives -1, while "Abc" vs "abd" falls through to the case-insensitive compare and is
        // negative.
        final boolean lhsDigit = Character.isDigit(lhs.charAt(0));
        final boolean rhsDigit = Character.isDigit(rhs.charAt(0));
        if (lhsDigit != rhsDigit) {
            return lhsDigit ? 1 : -1;
        }
        return String.CASE_INSENSITIVE_ORDER.compare(lhs, rhs);
    }
}
