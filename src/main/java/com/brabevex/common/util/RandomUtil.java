/*
 * Produces random strings, ints and doubles from the current thread's ThreadLocalRandom.
 */
package com.brabevex.common.util;

import java.util.concurrent.ThreadLocalRandom;

public final class RandomUtil {

    public static String randomAlphanumeric(int length) {
        if (length <= 0) {
            return "";
        }
        // Each of the 62 characters is equally likely at every position.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" + "0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(ThreadLocalRandom.current().nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static int randomInt(int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException(
                    "min (" + min + ") must be less than or equal to max (" + max + ")");
        }
        // Equal bounds are returned directly because nextInt(origin, bound) rejects an origin that
        // is not below the bound.
        if (min == max) {
            return min;
        }
        // The upper bound is exclusive: randomInt(1, 3) returns 1 or 2, never 3.
        return ThreadLocalRandom.current().nextInt(min, max);
    }

    public static double randomDouble(double min, double max) {
        if (min > max) {
            throw new IllegalArgumentException(
                    "min (" + min + ") must be less than or equal to max (" + max + ")");
        }
        if (min == max) {
            return min;
        }
        // As with ints, max is exclusive, and equal bounds return min above.
        return ThreadLocalRandom.current().nextDouble(min, max);
    }

}
