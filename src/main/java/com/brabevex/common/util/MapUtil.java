/*
 * Copies a map into a new one, applying separate functions to each key and to each value.
 */
package com.brabevex.common.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public final class MapUtil {
    public static <K, V, RK, RV> Map<RK, RV> transformMap(
            final Map<K, V> map,
            final Function<K, RK> keyMapper,
            final Function<V, RV> valueMapper) {
        if (map == null || keyMapper == null || valueMapper == null) {
            throw new IllegalArgumentException("Arguments must not be null");
        }

        // LinkedHashMap keeps the source map's iteration order in the result.
        final Map<RK, RV> result = new LinkedHashMap<>();
        // If two keys map to the same new key, the entry that comes later in iteration order
        // overwrites the earlier one.
        map.forEach((k, v) -> result.put(keyMapper.apply(k), valueMapper.apply(v)));
        return result;
    }

}
