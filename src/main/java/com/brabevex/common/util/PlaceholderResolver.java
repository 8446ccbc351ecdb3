package com.brabevex.common.util;

import com.google.common.base.Strings;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StringSubstitutor;

/**
 * Resolves placeholders in a string with various values.
 */
@Slf4j
public class PlaceholderResolver {

	/**
	 * The counter is per instance, starts at 1, and is incremented atomically.
	 */
	private final AtomicLong counter = new AtomicLong(1);
	
	private final StringSubstitutor substitutor;

	/**
	 * Constructs a new {@link PlaceholderResolver} with a lookup function that can
	 * handle different types of placeholder keys.
	 */
	public PlaceholderResolver() {
		this(1);
	}

	/**
	 * A resolver whose ${counter} starts at the given number.
	 */
	public PlaceholderResolver(long counterStart) {
		this.counter.set(counterStart);

		// When the lookup returns null, StringSubstitutor leaves ${key} unchanged in the output.
		this.substitutor = new StringSubstitutor(key -> {
			
			if (key.startsWith("random.int")) {
				String modifier = key;
				if (key.contains(":")) {
					// The 11 characters skipped are "random.int:", so "random.int:5:10" yields the
					// arguments 5 and 10. Non-numeric arguments throw, and more than two arguments
					// fall through to the default range.
					modifier = key.substring(11);
					String[] args = modifier.split(":");
					if (args.length == 1) {
						return randomIntString(Integer.parseInt(args[0]), Integer.MAX_VALUE);
					} else if (args.length == 2) {
						return randomIntString(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
					}
				}
				return randomIntString(0, Integer.MAX_VALUE);
			}
			else if (key.startsWith("random.double")) {
				String modifier = key;
				if (key.contains(":")) {
					// The 14 characters skipped are "random.double:". Note that the default lower
					// bound is 1, not 0.
					modifier = key.substring(14);
					String[] args = modifier.split(":");
					if (args.length == 1) {
						return randomDoubleString(Double.parseDouble(args[0]), Double.MAX_VALUE);
					} else if (args.length == 2) {
						return randomDoubleString(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
					}
				}
				return randomDoubleString(1, Double.MAX_VALUE);
			}
			else if (key.startsWith("random.string")) {
                int minLength = 0;
                int maxLength = 64;
				if (key.contains(":")) {
					// The 14 characters skipped are "random.string:". With a single argument, the
					// maximum length stays 64.
					String modifier = key.substring(14);
					String[] args = modifier.split(":");
					if (args.length == 1) {
						minLength = Integer.parseInt(args[0]);
					} else if (args.length == 2) {
						minLength = Integer.parseInt(args[0]);
						maxLength = Integer.parseInt(args[1]);
					}
                    int length = minLength == maxLength ? minLength : RandomUtil.randomInt(minLength, maxLength);
                    return RandomUtil.randomAlphanumeric(length);
				}
                // Without a colon the length range is 1 to 64, and the minimum of 0 is not used.
                return RandomUtil.randomAlphanumeric(RandomUtil.randomInt(1, 64));
			}
			else if (key.equals("random.uuid")) {
				return UUID.randomUUID().toString();
			}
			else if (key.equals("epoch.seconds")) {
				return String.valueOf(System.currentTimeMillis() / 1000);
			}
			else if (key.equals("epoch.millis")) {
				return String.valueOf(System.currentTimeMillis());
			}
			else if (key.startsWith("current.datetime")) {
				// This branch must stay before current.date, because "current.datetime" also
				// starts with "current.date".
				String modifier = key;
				if (key.contains(":")) {
					// The 17 characters skipped are "current.datetime:". The rest is not split, so
					// "current.datetime:HH:mm" passes the pattern "HH:mm".
					modifier = key.substring(17);
					return currentDateTime(modifier);
				} else {
					return currentDateTime("uuuu-MM-dd'T'HH:mm:ss.SSSSSSSSS");
				}
			}
			else if (key.startsWith("current.date")) {
				String modifier = key;
				if (key.contains(":")) {
					// The 13 characters skipped are "current.date:".
					modifier = key.substring(13);
					return currentDate(modifier);
				} else {
					return currentDate(null);
				}
			}
			else if (key.equals("counter")) {
				return counter.getAndIncrement() + "";
			}
			else {
				log.warn("Unknown substitution key: {}; not replacing", key);
			}
			return null;
		});

		// This turns off the ":-" default-value syntax, so a key like "random.int:-5:5" reaches
		// the lookup whole instead of being read as a default.
		substitutor.setValueDelimiterMatcher(null);
	}

    public String resolve(final String template) {
        return substitutor.replace(template);
    }

	/**
	 * Generates a random integer string within the given range.
	 *
	 * @param min the minimum value
	 * @param max the maximum value
	 * @return a random integer string
	 */
	private static String randomIntString(int min, int max) {
		return String.valueOf(RandomUtil.randomInt(min, max));
	}

	/**
	 * Generates a random double string within the given range.
	 *
	 * @param min the minimum value
	 * @param max the maximum value
	 * @return a random double string
	 */
	private static String randomDoubleString(double min, double max) {
		return String.valueOf(RandomUtil.randomDouble(min, max));
	}

	/**
	 * Formats the current date using the given pattern.
	 * If the pattern is null or empty, uses the default ISO date format.
	 *
	 * @param pattern the date format pattern
	 * @return formatted current date as a string
	 */
	private static String currentDate(String pattern) {
		if (Strings.isNullOrEmpty(pattern)) {
			return LocalDate.now().toString();
		}

		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
		return LocalDate.now().format(formatter);
	}

	/**
	 * Formats the current date-time using the given pattern.
	 * If the pattern is null or empty, uses the default ISO local date-time format.
	 *
	 * @param pattern the date-time format pattern
	 * @return formatted current date-time as a string
	 */
	private static String currentDateTime(String pattern) {
		if (Strings.isNullOrEmpty(pattern)) {
			return LocalDateTime.now().toString();
		}

		DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
		return LocalDateTime.now().format(formatter);
	}

}
