/*
 * Checks Localizer.translate. Keys without a translation come back as they are, and %n
 * placeholders take the argument at index n. Arguments are substituted once, and null keys and
 * argument arrays are handled.
 */
package com.brabevex.common.javafx.logic.l10n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LocalizerTest {

	@Test
	void untranslatedKeyIsItsOwnText() {
		assertEquals("No such key in any bundle", Localizer.translate("No such key in any bundle"));
	}

	@Test
	void placeholdersAreReplacedByArguments() {
		assertEquals("Copied 3 records to orders", Localizer.translate("Copied %0 records to %1", 3, "orders"));
		// Substitution is a single pass: an argument that itself contains "%0" is not replaced
		// again.
		assertEquals("Moved a to topic%0", Localizer.translate("Moved %0 to %1", "a", "topic%0"));
	}

	@Test
	void tenIsNotReadAsOneFollowedByZero() {
		Object[] args = {"a0", "a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9", "a10"};
		// %10 takes args[10], "a10", and not args[1] followed by "0".
		assertEquals("a10 a1", Localizer.translate("%10 %1", args));
	}

	@Test
	void nullArgumentsAndKeys() {
		assertEquals("value null", Localizer.translate("value %0", (Object) null));
		// A null argument array leaves the placeholders as written, while a single null argument
		// prints "null".
		assertEquals("value %0", Localizer.translate("value %0", (Object[]) null));
		assertNull(Localizer.translate(null));
	}
}
