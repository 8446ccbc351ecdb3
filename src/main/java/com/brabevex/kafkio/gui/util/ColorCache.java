/*
 * Static map from colour text to parsed colours, shared by all callers; evict drops one entry.
 */
package com.brabevex.kafkio.gui.util;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.paint.Color;

public final class ColorCache {

    private static final Map<String, Color> colors = new HashMap<>();

    public static void evict(final String colorText) {
        colors.remove(colorText);
    }
}
