/*
 * Compares a setting, ignoring case, with an expected value, looking it up first as a system
 * property, then as an environment variable of the same name, then as the given default.
 */
package com.brabevex.common.util;

public final class PropertyUtil {
    public static boolean propertyEqualsIgnoreCase(String sysPropertyName, String value,
                                                   String defaultVal) {
        String continuousIntegrationSystem = System.getProperty(sysPropertyName);
        if (continuousIntegrationSystem == null) {
            continuousIntegrationSystem = System.getenv(sysPropertyName);
        }
        if (continuousIntegrationSystem == null) {
            continuousIntegrationSystem = defaultVal;
        }
        // If all three are null the result is false; value itself must not be null.
        return value.equalsIgnoreCase(continuousIntegrationSystem);
    }
}
