package com.brabevex.common.util;

import java.nio.charset.StandardCharsets;

import com.fasterxml.jackson.databind.JsonNode;

import org.dom4j.DocumentException;

/**
 * ContentSniffer class provides utility methods for detecting the type of content
 */
public final class ContentSniffer {


    /**
     * Enum representing different types of content that can be detected.
     */
    public enum ContentType { JSON, XML, STRING, BINARY}

    /**
     * Detects the type of content in the provided byte array.
     * The content can be either JSON, XML, STRING, or BINARY.
     * @param data The byte array containing the content to be checked.
     * @return The detected content type.
     */
    public static ContentType detectType(byte[] data) {
        if (data == null || data.length == 0) {
            return ContentType.STRING; // default to text if empty
        }

        // The binary check runs first, so a buffer starting with a zero byte is never decoded or
        // parsed as JSON or XML.
        if (isBinary(data)) {
            return ContentType.BINARY;
        }

        // This decodes with the platform default charset.
        String content = new String(data);
        // Only objects and arrays count as JSON, so a bare number or quoted string falls through
        // to the XML and ratio checks.
        if (isJson(content)) {
            return ContentType.JSON;
        } else if (isXml(content)) {
            return ContentType.XML;
        } else {
            // Check if content is mostly printable ASCII/UTF-8 text
            int printableChars = 0;
            int totalChars = 0;
            for (char ch : new String(data, StandardCharsets.UTF_8).toCharArray()) {
                // Characters are counted after UTF-8 decoding; bytes that do not decode become
                // replacement characters and count as non-printable.
                if ((!Character.isISOControl(ch) && ch != '\uFFFD') || ch == '\n' || ch == '\r' || ch == '\t') {
                    printableChars++;
                }
                totalChars++;
            }
            // totalChars counts decoded characters and is never zero, because empty input returned
            // earlier. For example, 95 printable characters out of 100 gives STRING, but exactly 90 out
            // of 100 gives BINARY because the test is strictly greater than 0.9.
            double printableRatio = (double) printableChars / totalChars;
            if (printableRatio > 0.9) {
                return ContentType.STRING;
            } else {
                return ContentType.BINARY;
            }
        }
    }

    /**
     * Checks if the given string is a valid XML document.
     * @param content The string to be checked.
     * @return true if the string is a valid XML document, false otherwise.
     */
    private static boolean isXml(String content) {
        try {
            XmlParser.getInstance().parse(content);
            return true;
        } catch (DocumentException exception) {
            return false;
        }
    }

    /**
     * Checks if the given string is a valid JSON document.
     * @param content The string to be checked.
     * @return true if the string is a valid JSON document, false otherwise.
     */
    private static boolean isJson(String content) {
        try {
            final JsonNode tree = JsonUtil.getInstance().readTree(content);
            return tree.isObject() || tree.isArray();
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Checks if the given byte array contains binary data.
     * @param data The byte array to be checked.
     * @return true if the data contains binary data, false otherwise.
     */
    public static boolean isBinary(byte[] data) {
        // Strong signal: first byte is 0x00 → almost certainly binary
        if (data != null && data.length > 0 && data[0] == 0x00) {
            return true;
        }
        return false;
    }

}
