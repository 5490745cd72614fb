/*
 * Static formatters for play times, playback rates and file locations. All of them use Locale.US,
 * so digits and separators do not follow the device's language.
 */
package com.music.hero;

import java.util.Locale;

/**
 * Text forms of play times and rates.
 */
public final class TimeFormat {

    /** m:ss, or h:mm:ss from one hour on; a negative time (remaining time) gets a leading minus. */
    public static String format(long millis) {
        String sign = millis < 0 ? "-" : "";
        long seconds = Math.abs(millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, giving "1:02:05".
            return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, seconds / 60 % 60, seconds % 60);
        }
        // -65000 ms gives "-1:05"; minutes are not zero-padded.
        return String.format(Locale.US, "%s%d:%02d", sign, seconds / 60, seconds % 60);
    }

    /** A playback rate, e.g. 1.00x. */
    public static String formatSpeed(float speed) {
        return String.format(Locale.US, "%.2fx", speed);
    }

    /** Drops a leading file:// so the rest is a plain path. */
    public static String stripFileScheme(String location) {
        return location.startsWith("file://") ? location.substring(7) : location;
    }
}
