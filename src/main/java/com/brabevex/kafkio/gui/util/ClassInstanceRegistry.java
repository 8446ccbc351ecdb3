/*
 * Wraps a private hash map from Class keys to object instances, with one entry per class.
 */
package com.brabevex.kafkio.gui.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClassInstanceRegistry {

    private final Map<Class<?>, Object> instancesByClass = new HashMap<>();

    static {
        Class listClass = List.class;
    }
}
