/* Stand-in for the maker's format helper: play times as minutes:seconds and file sizes as B/KB/MB/GB. */
package com.lordavia.lib.core.util;

import java.util.Locale;

public class TimeFormat {

    /** "mm:ss" (minutes not wrapped at an hour); a negative time shows as 00:00. */
    public static String format(long ms) {
        return formatDuration(ms, "%1$02d:%2$02d");
    }

    /**
     * pattern is a String.format pattern given the total minutes (arg 1) and the seconds 0-59
     * (arg 2), e.g. "%1$02d:%2$02d".
     */
    public static String formatDuration(long ms, String pattern) {
        long seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, pattern, seconds / 60, seconds % 60);
    }

    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
