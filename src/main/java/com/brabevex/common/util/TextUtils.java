package com.brabevex.common.util;

import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public final class TextUtils {
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("\\r\\n|\\r|\\n");

    static {
        new Initializer();
    }

    public static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Each key is the lower bound of its range, so floorEntry picks the largest suffix not above
     * the value.
     */
    private static final NavigableMap<Long, String> SUFFIXES = new TreeMap<>();
    static {
        SUFFIXES.put(1_000L, "K");
        SUFFIXES.put(1_000_000L, "M");
        SUFFIXES.put(1_000_000_000L, "B");
        SUFFIXES.put(1_000_000_000_000L, "T");
        SUFFIXES.put(1_000_000_000_000_000L, "Q");
        SUFFIXES.put(1_000_000_000_000_000_000L, "Qi");
    }

    /**
     * NumberFormat instances are not thread-safe, so each thread gets its own.
     */
    private static final ThreadLocal<NumberFormat> NUMBER_FORMAT =
            ThreadLocal.withInitial(NumberFormat::getInstance);

    public static byte[] toBytes(String string) {
        if (string == null)
            return EMPTY_BYTES;

        // This encodes with the platform default charset.
        return string.getBytes();
    }

    /**
     * Remove all non-alphanumeric characters from a string.
     *
     * @param string The input string.
     * @return The input string with non-alphanumeric characters removed.
     */
    public static String stripNonAlphanumeric(String string) {
        return string == null ? null : string.replaceAll("[^a-zA-Z0-9]", "");
    }

    /**
     * Formats a number using the default locale's number format.
     *
     * @param number The original number.
     * @return The formatted number as a string.
     */
    public static String formatNumber(Number number) {
        return NUMBER_FORMAT.get().format(number);
    }

    /**
     * Format a number with a short name.
     *
     * @param value The original number.
     * @return The formatted number as a string.
     */
    public static String formatShortNumber(long value) {
        //Long.MIN_VALUE == -Long.MIN_VALUE so we need an adjustment here
        if (value == Long.MIN_VALUE)
            return formatShortNumber(Long.MIN_VALUE + 1);

        // Negative values are formatted by their magnitude with a leading minus sign.
        if (value < 0)
            return "-" + formatShortNumber(-value);

        if (value < 1000)
            return Long.toString(value); // deal with easy case

        // Because value is at least 1000 here, floorEntry never returns null.
        Map.Entry<Long, String> e = SUFFIXES.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();
        String formatted;
        // Digits are truncated, not rounded. For example, 1,234,567 gives 12 and "1.2M", 15,000
        // gives 150 and "15K", and 1,999 gives 19 and "1.9K".
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only when the leading part is one digit and its tenth is nonzero, so
        // 2,000,000 gives 20 and prints "2M", not "2.0M".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        formatted = hasDecimal ? ((truncated/10d) + "" + suffix) : ((truncated/10) + "" + suffix);

        return formatted;
    }


    /**
     * Check if the given string contains a list of comma-separated HTTP URLs.
     *
     * @param string The input string.
     * @return True if the input string is a list of HTTP URLs, false otherwise.
     */
    public static boolean isUrlList(String string) {
        if (string == null || string.isBlank())
            return false;

        // Split by comma
        String[] parts = string.split(",");

        // Validate each part
        for (String part : parts) {
            if (!isHttpUrl(part.trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if the given string contains an HTTP URL.
     *
     * @param string The input string.
     * @return True if the input string is an HTTP URL, false otherwise.
     */
    public static boolean isHttpUrl(String string) {
        if (string == null || string.isBlank())
            return false;

        try {
            // The URL constructor checks syntax only and makes no network connection.
            URL url = new URL(string.trim());
            String protocol = url.getProtocol();
            String host = url.getHost();

            // Must be http/https with a non-empty host
            return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
                    && host != null
                    && !host.isBlank();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Quote a string.
     *
     * @param string The input string.
     * @return The quoted string.
     */
    public static String quote(String string) {
        if (string == null || string.isEmpty()) {
            return "\"\"";
        }

        // A lone quote both starts and ends with a quote, so without this check it would be
        // returned unchanged below.
        if (string.equals("\"")) {
            return "\"\"\"";
        }

        boolean alreadyPreceded = string.startsWith("\"");
        boolean alreadyEnded = string.endsWith("\"");

        // Existing outer quotes are kept as they are, and inner quotes are never escaped.
        if (alreadyPreceded && alreadyEnded) {
            return string;
        }

        if (alreadyPreceded){
            return string + "\"";
        }

        if (alreadyEnded){
            return "\"" + string;
        }

        return "\"" + string + "\"";
    }

    /**
     * Escape a string.
     *
     * @param text The input string.
     * @return The escaped string.
     */
    public static String escape(String text, String needEscape) {
        if (text == null) {
            return "";
        }
        StringBuilder escapedText = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A backslash always gets exactly one escape, even if needEscape also lists it.
            if (c == '\\' | (needEscape != null && needEscape.indexOf(c) >= 0)) {
                escapedText.append('\\');
            }
            escapedText.append(c);
        }
        return escapedText.toString();
    }

    /**
     * Summarizes the given string by truncating it to a specified maximum length
     * and removing any extra whitespace.
     *
     * @param string The input string to be summarized.
     * @param maxLength The maximum length to truncate the string.
     * @return The summarized string.
     */
    public static String summarize(String string, int maxLength) {
        if (string == null)
            return null;

        // The "..." is added beyond maxLength, and truncation happens before whitespace is
        // collapsed.
        if (string.length() > maxLength) {
            string = string.substring(0, maxLength) + "...";
        }

        // Line breaks are removed rather than turned into spaces, so "a\nb" becomes "ab". A lone
        // \r is whitespace and becomes a space.
        return removeLineBreaks(string).replaceAll("\\s+", " ");
    }

    /**
     * Remove line breaks from a string.
     *
     * @param string The input string.
     * @return The string with line breaks removed.
     */
    public static String removeLineBreaks(String string) {
        return string == null ?  null : string.replaceAll("\\r?\\n", "");
    }

    /**
     * Remove blank lines from a string.
     *
     * @param string The input string.
     * @return The string with blank lines removed.
     */
    public static String removeBlankLines(String string) {
        // With (?m), ^ matches at each line start, and \s* can span several consecutive blank
        // lines. A final blank line with no trailing \n is kept.
        return string == null ? null : Pattern.compile("(?m)^\\s*\\n")
                .matcher(string)
                .replaceAll("");
    }

    /**
     * Replace newlines in a string.
     *
     * @param input The input string.
     * @param replacement The replacement string.
     * @return The string with newlines replaced.
     */
    public static String replaceNewlines(String input, String replacement) {
        // Unlike the other helpers, input must not be null. \r\n is listed first so it is replaced
        // once, not twice.
        return NEWLINE_PATTERN.matcher(input).replaceAll(replacement);
    }

    /**
     * Truncate a string with ellipsis.
     *
     * @param string    The input string.
     * @param maxLength The maximum length.
     * @return The string truncated with ellipsis.
     */
    public static String truncateWithEllipsis(String string, int maxLength) {
        if (string == null) {
            return "";
        }
        if (string.length() <= maxLength) {
            return string;
        }
        // The result is exactly maxLength characters long. When the string is longer, maxLength
        // must be at least 3, or the substring end is negative.
        return string.substring(0, maxLength - 3) + "...";
    }

    /**
     * Count the number of lines in a string.
     *
     * @param input The input string.
     * @param max   The maximum number of lines to count.
     * @return The number of lines in the input string.
     */
    public static int countLines(String input, int max) {
        if (input == null || input.isEmpty()) {
            return 0;
        }

        int lineCount = 0;

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            // Only \n is counted, so "a\nb" gives 1 and a lone \r is not counted.
            if (c == '\n') {
                lineCount++;

                // Counting stops at max. A max of zero or less never matches, so all newlines are
                // counted.
                if (lineCount == max) {
                    return lineCount;
                }
            }
        }

        return lineCount;
    }

    /**
     * Check if a string is null or empty.
     *
     * @param string The input string.
     * @return true if the string is null or empty, false otherwise.
     */
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Check if a string is blank.
     *
     * @param text The input string.
     * @return true if the string is blank, false otherwise.
     */
    public static boolean isBlank(String text) {
        return !isNotBlank(text);
    }

    /**
     * Check if a string is not blank.
     *
     * @param text The input string.
     * @return true if the string is not blank, false otherwise.
     */
    public static boolean isNotBlank(String text) {
        return StringUtils.isNotBlank(text);
    }

    /**
     * Try to parse an integer from a string.
     * @param string The input string.
     * @return The parsed integer, or null if the string is null or cannot be parsed.
     */
    public static Integer parseInt(String string) {
        if (string == null) {
            return null;
        }
        // Guava returns null for text that is not a number or is out of int range.
        return Ints.tryParse(string);
    }

    /**
     * Try to parse a long from a string.
     * @param string The input string.
     * @return The parsed long, or null if the string is null or cannot be parsed.
     */
    public static Long parseLong(String string) {
        if (string == null) {
            return null;
        }
        return Longs.tryParse(string);
    }

    /**
     * Capitalize the first letter of a string.
     * @param str The input string.
     * @return The capitalized string.
     */
    public static String capitalize(String str) {
        // Null input throws. Empty input reaches the else branch and returns "". The rest is
        // lowercased, so "hELLO" becomes "Hello".
        if (str.length() > 1)
            return str.substring(0, 1).toUpperCase(Locale.ROOT) + str.substring(1).toLowerCase(Locale.ROOT);
        else
            return str.toUpperCase(Locale.ROOT);
    }

    /**
     * Convert a string to kebab-case.
     * @param input The input string.
     * @return The kebab-case string.
     */
    public static String toKebabCase(String input) {
        if (input == null) {
            return "";
        }

        // Replace camel case boundaries with hyphens
        // Insert hyphen between lower-case and upper-case letters
        input = input.replaceAll("([a-z])([A-Z])", "$1-$2");

        // Convert to lower case
        return input.toLowerCase();
    }

    /**
     * Convert a string to a slug.
     * @param input The input string.
     * @return The slug string.
     */
    public static String toSlug(String input) {
        if (input == null) {
            return "";
        }

        // Remove leading and trailing whitespace
        input = input.trim();

        // Replace spaces with hyphens
        return input.replaceAll("\\s+", "-");
    }

    /**
     * Trim a string, returning null for null input.
     * @param string The input string.
     * @return The trimmed string, or null if the input is null.
     */
    public static String trimToNull(String string){
        // Blank input returns "", not null.
        return string == null ? null : string.trim();
    }
}
