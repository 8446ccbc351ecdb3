/*
 * Gives callers one shared Jackson ObjectMapper through a singleton and caches parse results keyed
 * by the input text. getInstance() creates the mapper lazily and sets it to read floating-point
 * numbers as BigDecimal, so it must run before readTree, readValue or toJson. Each cache holds at
 * most 20 entries, each kept for 5 minutes after it is stored. Every caller with the same input
 * therefore gets the same instance back, and changes made to it are seen by later callers.
 */
package com.brabevex.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class JsonUtil {
    private static final JsonUtil INSTANCE = new JsonUtil();

    private static final Cache<String, JsonNode> nodeCache = CacheBuilder.newBuilder()
            .maximumSize(20)
            .expireAfterWrite(5, TimeUnit.MINUTES)
            .build();

    private static final Cache<String, Object> objectCache = CacheBuilder.newBuilder()
            .maximumSize(20)
            .expireAfterWrite(5, TimeUnit.MINUTES)
            .build();

    /**
     * Starts null and is set by the first getInstance() call, which writer() also makes.
     */
    private static ObjectMapper mapper;

    private JsonUtil() {
    }

    public static JsonUtil getInstance() {
        if (mapper == null) {
            mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true);
        }
        return INSTANCE;
    }

    public final JsonNode readTree(String s) throws JsonProcessingException {
        try {
            // A failing parse is not cached, so the same bad text is parsed again on the next
            // call.
            return nodeCache.get(s, () -> mapper.readTree(s));
        } catch (ExecutionException e) {
            // The JsonProcessingException(String) constructor is protected, so an empty anonymous
            // subclass carries the cause's message.
            throw new JsonProcessingException(e.getCause().getMessage()) {
            };
        }
    }

    @SuppressWarnings("unchecked")
    public final <T> T readValue(String s, Class<T> aClass) throws JsonProcessingException {
        try {
            // The key joins the text and the class name, so "{}" read as Object and "{}" read as
            // Map are cached apart.
            return (T) objectCache.get(s + aClass.getName(), () -> mapper.readValue(s, aClass));
        } catch (ExecutionException e) {
            throw new JsonProcessingException(e.getCause().getMessage()) {
            };
        }
    }

    public final String toJson(Object o) throws JsonProcessingException {
        return mapper.writeValueAsString(o);
    }

    public static ObjectWriter writer() {
        // Makes sure the mapper exists before a writer is taken from it.
        getInstance();
        return mapper.writer();
    }
}
