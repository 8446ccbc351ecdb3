/*
 * Detects Windows by checking whether the lowercased os.name property contains "win".
 */
package com.brabevex.common.util;

public final class OsUtil {

    private static final String OS_NAME_SYSTEM_PROPERTY = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows() {
        return OS_NAME_SYSTEM_PROPERTY.contains("win");
    }
}
