package com.brabevex.kafkio.gui.cluster.topic.create;

/**
 * A configuration key offered in the create/update dialog, with its default and description.
 */
public record ConfigEntry(String key, String defaultValue, String description) {
}
