/*
 * Checks the ${...} placeholders of PlaceholderResolver. These are random numbers and strings with
 * colon-separated bounds, random UUIDs, epoch times, the current date and datetime with an
 * optional pattern, and a counter; unknown names are left as written. JUnit creates a new instance
 * of this class for each test method, so every test starts with a fresh resolver whose counter has
 * not been used.
 */
package com.brabevex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PlaceholderResolverTest {

	/**
	 * The counter lives in the resolver instance; a second resolver counts on its own.
	 */
	private final PlaceholderResolver resolver = new PlaceholderResolver();

	private long resolveLong(String template) {
		return Long.parseLong(resolver.resolve(template));
	}

	@Test
	void randomIntHonoursBoundsWithMaxExclusive() {
		for (int i = 0; i < 200; i++) {
			// With 200 draws and an exclusive upper bound of 7, only 5 or 6 may come out.
			long value = resolveLong("${random.int:5:7}");
			assertTrue(value == 5 || value == 6, "got " + value);
		}
	}

	@Test
	void randomIntAcceptsNegativeBoundsBecauseDefaultSyntaxIsOff() {
		// ":-5" is read as a bound, and the only int from -5 up to, but not including, -4 is -5.
		long value = resolveLong("${random.int:-5:-4}");
		assertEquals(-5, value);
	}

	@Test
	void randomIntSingleArgumentIsTheLowerBound() {
		// A single argument is the lower bound. Only MAX_VALUE - 1 comes out, so MAX_VALUE itself
		// is never returned.
		assertEquals(Integer.MAX_VALUE - 1, resolveLong("${random.int:" + (Integer.MAX_VALUE - 1) + "}"));
	}

	@Test
	void randomIntWithoutArgumentsOrWithTooManyIsNonNegative() {
		assertTrue(resolveLong("${random.int}") >= 0);
		// Three arguments are ignored: the result is non-negative even though every bound is
		// negative.
		assertTrue(resolveLong("${random.int:-9:-8:-7}") >= 0);
	}

	@Test
	void randomIntRejectsBadArguments() {
		assertThrows(NumberFormatException.class, () -> resolver.resolve("${random.int:abc}"));
		// A non-numeric bound fails while parsing, and a minimum of 10 above a maximum of 5 is
		// rejected.
		assertThrows(IllegalArgumentException.class, () -> resolver.resolve("${random.int:10:5}"));
	}

	@Test
	void randomDoubleHonoursBoundsAndDefaultsToAtLeastOne() {
		double ranged = Double.parseDouble(resolver.resolve("${random.double:0.25:0.5}"));
		assertTrue(ranged >= 0.25 && ranged < 0.5, "got " + ranged);
		// Bounds of 0.25 and 0.5 give a value in [0.25, 0.5). Without arguments, the value is at
		// least 1.
		assertTrue(Double.parseDouble(resolver.resolve("${random.double}")) >= 1);
	}

	@Test
	void randomStringLengthFollowsArguments() {
		assertTrue(resolver.resolve("${random.string:12:12}").matches("[A-Za-z0-9]{12}"));
		// 12:12 gives exactly 12 letters or digits. One argument, 60, is the minimum length with
		// at most 63, and no argument gives 1 to 63.
		assertTrue(resolver.resolve("${random.string:60}").matches("[A-Za-z0-9]{60,63}"));
		assertTrue(resolver.resolve("${random.string}").matches("[A-Za-z0-9]{1,63}"));
	}

	@Test
	void randomUuidIsAUuid() {
		String value = resolver.resolve("${random.uuid}");
		// The round trip through UUID.fromString only matches for a UUID in its canonical form.
		assertEquals(value, UUID.fromString(value).toString());
	}

	@Test
	void epochValuesAreCurrentTime() {
		// Both epoch values must fall between two clock readings; the seconds are compared with
		// those readings divided by 1000.
		long before = System.currentTimeMillis();
		long millis = resolveLong("${epoch.millis}");
		long seconds = resolveLong("${epoch.seconds}");
		long after = System.currentTimeMillis();
		assertTrue(millis >= before && millis <= after);
		assertTrue(seconds >= before / 1000 && seconds <= after / 1000);
	}

	@Test
	void currentDateUsesIsoOrGivenPattern() {
		LocalDate before = LocalDate.now();
		String iso = resolver.resolve("${current.date}");
		String pattern = resolver.resolve("${current.date:yyyyMMdd}");
		LocalDate after = LocalDate.now();
		// The day can change between the two calls, so either date is accepted.
		assertTrue(iso.equals(before.toString()) || iso.equals(after.toString()), iso);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMdd");
		assertTrue(pattern.equals(before.format(f)) || pattern.equals(after.format(f)), pattern);
	}

	@Test
	void currentDateTimeKeepsColonsInPatternAndDefaultsToNanos() {
		// before is cut to the whole minute, so either minute is accepted when the minute changes
		// during the call.
		LocalDateTime before = LocalDateTime.now().withSecond(0).withNano(0);
		// Only the first colon separates name from argument, so the colon inside HH:mm stays part
		// of the pattern.
		String hhmm = resolver.resolve("${current.datetime:HH:mm}");
		LocalDateTime after = LocalDateTime.now();
		DateTimeFormatter f = DateTimeFormatter.ofPattern("HH:mm");
		assertTrue(hhmm.equals(before.format(f)) || hhmm.equals(after.format(f)), hhmm);
		// Without a pattern, the datetime prints with seconds and nine fraction digits.
		assertTrue(resolver.resolve("${current.datetime}").matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}\\.\\d{9}"));
	}

	@Test
	void invalidDatePatternThrows() {
		// A pattern the formatter cannot use ends in IllegalArgumentException instead of being
		// printed as text.
		assertThrows(IllegalArgumentException.class, () -> resolver.resolve("${current.date:bb}"));
	}

	@Test
	void counterStartsAtOnePerInstanceAndCountsEachOccurrence() {
		// Each occurrence advances the counter, even twice within one template: 1 and 2 here, then
		// 3 on the next call. A new resolver starts again at 1.
		assertEquals("1-2", resolver.resolve("${counter}-${counter}"));
		assertEquals("3", resolver.resolve("${counter}"));
		assertEquals("1", new PlaceholderResolver().resolve("${counter}"));
	}

	@Test
	void unknownPlaceholderIsLeftUnchanged() {
		// An unknown placeholder is kept verbatim together with its surrounding text.
		assertEquals("a ${no.such} b", resolver.resolve("a ${no.such} b"));
	}
}
