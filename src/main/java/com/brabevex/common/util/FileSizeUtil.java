/*
 * Formats byte counts in 1024-based units and turns gigabytes into bytes by shifting left 30 bits.
 */
package com.brabevex.common.util;

public final class FileSizeUtil {
    public static String formatBytes(long bytes, int fractionDigits) {
        if (bytes < 1024) {
            return bytes + (bytes == 1 ? " byte" : " bytes");
        }

        // For 1536 bytes the log ratio is about 1.06, so index 1 picks K and the result is "1.50
        // KB" with two digits.
        int unitIndex = (int) (Math.log(bytes) / Math.log(1024));
        String unit = "" + "KMGTPE".charAt(unitIndex - 1);
        return String.format("%." + fractionDigits + "f %sB", bytes / Math.pow(1024, unitIndex), unit);
    }

    public static long gigabytesToBytes(long gigabytes) {
        return gigabytes << 10 << 10 << 10;
    }
}
