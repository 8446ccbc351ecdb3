package com.brabevex.kafkio.gui.common;

import com.brabevex.common.util.JsonUtil;
import com.brabevex.common.util.PrettyPrinter;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.StreamReadFeature;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import json.errors.JsonErrorInfo;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

/**
 * Utility class for JSON-related operations including serialization, formatting,
 * and validation of JSON content.
 */
@Slf4j
@UtilityClass
public class JsonUtils {

    /**
     * INCLUDE_SOURCE_IN_LOCATION lets parse error locations and messages include the offending
     * source, which validateJson passes on as detail text.
     */
    private static final JsonFactory jsonFactory = JsonFactory.builder()
                                                       .enable(StreamReadFeature.INCLUDE_SOURCE_IN_LOCATION)
                                                       .build();
    /**
     * Shared by all calls. A configured ObjectMapper can be used from several threads for reading.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper(jsonFactory);

    /**
     * Returns pretty-printed JSON, or null when serialisation fails. The failure is logged, not
     * thrown.
     */
    public static String toJsonString(Map<String, Object> map) {
        try {

            return prettyPrint(JsonUtil.getInstance().toJson(map));
        } catch (Exception e) {
            log.error("Could not create JSON from map", e);
            return null;
        }
    }

    /**
     * Never throws; on any formatting failure it returns the input unchanged.
     */
    public static String prettyPrint(String json) {
        try {
            return PrettyPrinter.formatJson(json);
        } catch (Exception e) {
            log.warn("Could not pretty-print JSON", e);
            return json;
        }
    }

    /**
     * Parses a JSON string into a Map where the keys are Strings.
     *
     * @param json The JSON string to parse.
     * @return A Map representing the JSON object.
     */
    public static Map<String, Object> parseMap(String json) throws JsonProcessingException {
        // Throws for malformed JSON, and also for a valid top-level array or scalar, because the
        // target type is a Map.
        return objectMapper.readValue(json, new TypeReference<Map<String, Object>>() {
        });
    }

    /**
     * Validates the provided JSON string.
     *
     * @param json The JSON string to validate.
     * @return JsonErrorInfo object containing error details, or null if the JSON is valid.
     */
    public static JsonErrorInfo validateJson(String json) {
        try {
            objectMapper.readTree(json);  // Attempt to parse the JSON, throws exception if invalid
            // If no exception, JSON is valid, return null
            return null;
        } catch (JsonParseException e) {
            JsonParseException jpe = e;
            // Jackson's line and column numbers start at 1.
            int lineNumber = jpe.getLocation().getLineNr();
            int columnNumber = jpe.getLocation().getColumnNr();
            String message = jpe.getOriginalMessage();
            return new JsonErrorInfo(lineNumber, columnNumber, message, jpe.getMessage());
        } catch (JsonProcessingException e) {
            // No position is known here, so line and column are 0, which no real parse error
            // position can be.
            return new JsonErrorInfo(0, 0, "Unexpected error occurred", e.getMessage());
        }
    }
}
