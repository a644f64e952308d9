package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Turns play times and download byte counts into the texts and numbers the podcast screens show.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /** A position or duration in milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String formatMillis(int millis) {
        return formatTotalSeconds(millis / 1000L);
    }

    /** A duration in seconds, such as AudioItem.getDuration(), as "m:ss" or "h:mm:ss". */
    public static String formatSeconds(int seconds) {
        return formatTotalSeconds(seconds);
    }

    /** Bytes as whole kilobytes, the unit of the download progress bar. */
    public static int toProgressUnits(long bytes) {
        return (int) (bytes / 1024L);
    }

    /**
     * Fills format (R.string.downloading_x_bytesize, one %s) with the byte count as a readable
     * size, for a download whose total is unknown.
     */
    public static String formatBytes(Context context, long bytes, String format) {
        return String.format(format, Formatter.formatFileSize(context, bytes));
    }

    /**
     * Fills format (R.string.downloading_x_of_y_bytesize, two %s) with the bytes done and the
     * total as readable sizes.
     */
    public static String formatByteProgress(Context context, long bytes, long totalBytes, String format) {
        return String.format(format, Formatter.formatFileSize(context, bytes),
                Formatter.formatFileSize(context, totalBytes));
    }

    private static String formatTotalSeconds(long totalSeconds) {
        if (totalSeconds < 0) {
            totalSeconds = 0;
        }
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
