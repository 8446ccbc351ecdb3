/*
 * Formats a byte array as lines of sixteen bytes: an eight-digit hex offset, the bytes as
 * two-digit hex with an extra gap after the eighth, and a character column where bytes outside
 * 0x20 to 0x7e become '.'.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages;

/**
 * Classic hex dump of raw bytes: offset, sixteen bytes in hex, then the printable characters.
 */
public final class HexDump {

    private static final int WIDTH = 16;

    private HexDump() {
    }

    /**
     * Null bytes give null; an empty array gives an empty text.
     */
    public static String toHexDump(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (int line = 0; line < bytes.length; line += WIDTH) {
            // Twenty bytes give two lines, at offsets 00000000 and 00000010.
            out.append(String.format("%08x  ", line));
            StringBuilder chars = new StringBuilder();
            for (int i = 0; i < WIDTH; i++) {
                if (line + i < bytes.length) {
                    int b = bytes[line + i] & 0xff;
                    out.append(String.format("%02x ", b));
                    chars.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
                } else {
                    // Missing bytes on the last line take three spaces each, so its character
                    // column lines up with the full lines above.
                    out.append("   ");
                }
                if (i == 7) {
                    out.append(' ');
                }
            }
            out.append(" |").append(chars).append('|');
            // No newline follows the final line.
            if (line + WIDTH < bytes.length) {
                out.append('\n');
            }
        }
        return out.toString();
    }
}
