/*
 * Checks the decisions of ContentSniffer.detectType. Null or empty input is STRING, and a leading
 * zero byte is BINARY. JSON objects and arrays and well-formed XML are recognised only when they
 * parse. Anything else is STRING when more than 90% of the content is printable, otherwise BINARY.
 */
package com.brabevex.common.util;

import static com.brabevex.common.util.ContentSniffer.detectType;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brabevex.common.util.ContentSniffer.ContentType;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ContentSnifferTest {

	private static ContentType sniff(String text) {
		return detectType(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void nullAndEmptyAreString() {
		assertEquals(ContentType.STRING, detectType(null));
		assertEquals(ContentType.STRING, detectType(new byte[0]));
	}

	@Test
	void leadingZeroByteIsBinaryEvenIfRestIsJson() {
		// The zero byte is checked before any JSON parsing, so the valid {} after it does not
		// count.
		assertEquals(ContentType.BINARY, detectType(new byte[] {0, '{', '}'}));
	}

	@Test
	void jsonObjectAndArrayAreJson() {
		assertEquals(ContentType.JSON, sniff("{\"a\": 1}"));
		assertEquals(ContentType.JSON, sniff(" [1, 2]"));
	}

	@Test
	void jsonScalarIsNotJson() {
		// Only objects and arrays count as JSON; a bare number stays STRING even though it parses.
		assertEquals(ContentType.STRING, sniff("42"));
	}

	@Test
	void invalidJsonStartingWithBraceIsString() {
		// Starting with a brace is not enough; the whole text must parse.
		assertEquals(ContentType.STRING, sniff("{not json"));
	}

	@Test
	void wellFormedXmlIsXml() {
		assertEquals(ContentType.XML, sniff("<?xml version=\"1.0\"?><a><b>1</b></a>"));
	}

	@Test
	void malformedXmlIsString() {
		// The closing tags do not match, so XML parsing fails and the text falls back to STRING.
		assertEquals(ContentType.STRING, sniff("<a><b></a>"));
	}

	@Test
	void whitespaceOnlyIsString() {
		assertEquals(ContentType.STRING, sniff(" \n\t "));
	}

	@Test
	void textInANonLatinScriptIsString() {
		// Multi-byte UTF-8 text must count as printable, or the ratio would fall under the
		// threshold and give BINARY.
		assertEquals(ContentType.STRING, sniff("Привет, мир: заказ оплачен"));
	}

	@Test
	void mostlyNonPrintableBytesAreBinary() {
		// At most two of these ten bytes are printable, far below the threshold.
		byte[] data = {'a', (byte) 0xFF, 1, 2, 3, 4, 5, 6, 7, 8};
		assertEquals(ContentType.BINARY, detectType(data));
	}

	@Test
	void printableRatioMustExceedNinetyPercent() {
		byte[] data = "abcdefghij".getBytes(StandardCharsets.US_ASCII);
		data[9] = 1; // 9 of 10 printable: exactly 0.9
		assertEquals(ContentType.BINARY, detectType(data));
		byte[] more = "abcdefghijk".getBytes(StandardCharsets.US_ASCII);
		more[10] = 1; // 10 of 11 printable
		// 10 of 11 is about 0.909. Together with the case above, this shows the ratio must be
		// strictly greater than 0.9.
		assertEquals(ContentType.STRING, detectType(more));
	}
}
