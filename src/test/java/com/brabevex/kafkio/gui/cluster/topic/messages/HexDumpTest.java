package com.brabevex.kafkio.gui.cluster.topic.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Hex dump lines: offset, sixteen bytes in two groups of eight, printable characters; a short
 * last line is padded, missing bytes give no dump.
 */
class HexDumpTest {

    @Test
    void linesOfSixteenBytes() {
        byte[] bytes = "Kafka topic dump\n\u0001".getBytes(StandardCharsets.ISO_8859_1);
        assertEquals("00000000  4b 61 66 6b 61 20 74 6f  70 69 63 20 64 75 6d 70  |Kafka topic dump|\n"
                + "00000010  0a 01" + " ".repeat(45) + "|..|", HexDump.toHexDump(bytes));
        assertNull(HexDump.toHexDump(null));
    }
}
