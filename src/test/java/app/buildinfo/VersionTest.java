/*
 * Checks how Version orders and compares. Numeric parts compare as numbers, and missing trailing
 * parts count as zero for both equals and hashCode. A suffixed version sorts just below its
 * release. parseLatest returns the newest candidate above the receiver, or empty when none is
 * newer. Malformed or blank text throws IllegalArgumentException.
 */
package app.buildinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class VersionTest {

	private static Version v(String text) {
		return Version.parse(text);
	}

	@Test
	void numbersCompareNumericallyNotLexically() {
		// Compared as numbers, 10 > 9 makes 1.10 newer; compared as strings, "1.10" would sort
		// before "1.9".
		assertTrue(v("1.10").compareTo(v("1.9")) > 0);
		assertTrue(v("1.9").compareTo(v("1.10")) < 0);
	}

	@Test
	void missingPartsCountAsZero() {
		assertEquals(v("1.2"), v("1.2.0"));
		assertEquals(v("1.2").hashCode(), v("1.2.0").hashCode());
		assertTrue(v("1.2").compareTo(v("1.2.1")) < 0);
	}

	@Test
	void suffixSortsBeforeRelease() {
		assertTrue(v("1.5.0-beta1").compareTo(v("1.5.0")) < 0);
		assertTrue(v("1.5.0").compareTo(v("1.5.0-beta1")) > 0);
		// The suffix only counts once the numeric parts tie, so 1.5.0-beta1 still outranks 1.4.9.
		assertTrue(v("1.5.0-beta1").compareTo(v("1.4.9")) > 0);
	}

	@Test
	void parseLatestReturnsNewestWhenNewer() {
		// parseLatest has to cope with a null entry. Both 1.4.10 and 1.5.0 are newer than 1.4.2,
		// and 1.5.0 wins.
		List<Version> available = Arrays.asList(v("1.4.10"), null, v("1.5.0"), v("1.3"));
		assertEquals(Optional.of(v("1.5.0")), v("1.4.2").parseLatest(available));
	}

	@Test
	void parseLatestIsEmptyWhenNothingIsNewer() {
		// "1.5" equals 1.5.0, so it is not newer. 1.5.0-rc1 and 1.4.9 are older, which leaves
		// nothing.
		assertEquals(Optional.empty(), v("1.5.0").parseLatest(List.of(v("1.5"), v("1.5.0-rc1"), v("1.4.9"))));
	}

	@Test
	void invalidTextThrowsIllegalArgument() {
		assertThrows(IllegalArgumentException.class, () -> Version.parse("1.x.3"));
		assertThrows(IllegalArgumentException.class, () -> Version.parse(" "));
	}
}
