/*
 * Forwards the same way as TimeUtil, so both classes always give identical strings for the same
 * duration.
 */
package com.renvafen.albums.selector.util;

/**
 * {@link TimeFormat}'s duration format under the name its callers use.
 */
public class TimeUtils {
    /**
     * Duration in milliseconds as {@link TimeFormat#formatDuration(int)} gives it.
     */
    public static String formatDuration(int duration) {
        return TimeFormat.formatDuration(duration);
    }
}
