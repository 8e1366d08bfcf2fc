package com.mivorio.dev86290.app230516;

import java.util.Locale;

/**
 * Text for times, percentages and byte counts shown by the podcast screens.
 */
final class FormatUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    private FormatUtils() {
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    static String formatSeconds(int seconds) {
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }

    static String formatMillis(int millis) {
        return formatSeconds(millis / 1000);
    }

    /**
     * How far position is through duration, both in seconds, as "n%".
     */
    static String formatPercent(int position, int duration) {
        return (duration > 0 ? position * 100 / duration : 0) + "%";
    }

    /**
     * format takes the number and the unit, e.g. "%.1f %s" gives "1.5 MB".
     */
    static String formatSize(long bytes, String format) {
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, format, value, UNITS[unit]);
    }

    /**
     * format takes the downloaded and the total size, e.g. "%1$s of %2$s".
     */
    static String formatProgress(long bytes, long total, String format) {
        return String.format(format, formatSize(bytes, "%.1f %s"), formatSize(total, "%.1f %s"));
    }

    /**
     * A byte count in KiB, so that file sizes fit a ProgressBar's int range.
     */
    static int toProgressValue(long bytes) {
        return (int) (bytes >> 10);
    }
}
