/*
 * Writes text to a path in the given charset. For each write(String) call it also records, in a
 * sorted set, every character the charset's encoder cannot encode. Only that overload is checked,
 * and the text is written before the check, so unencodable characters are still passed on.
 */
package app.io;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

public final class CharsetCheckingWriter extends OutputStreamWriter {
    private final CharsetEncoder encoder;
    private final Set<Character> unencodableChars = new TreeSet<>();

    public CharsetCheckingWriter(final Path p, final Charset cs) throws IOException {
        super(new PathOutputStream(p), cs);
        encoder = cs.newEncoder();
    }

    @Override
    public final void write(String str) throws IOException {
        super.write(str);

        // Check if the string can be encoded without any issue
        if (!this.encoder.canEncode(str)) {
            // The per-character scan runs only when the whole string fails, so text that encodes
            // cleanly costs one check. Repeated characters collapse to one set entry.
            for (int i = 0, n = str.length(); i < n; i++) {
                final char c = str.charAt(i);
                if (!this.encoder.canEncode(c)) {
                    this.unencodableChars.add(c);
                }
            }
        }
    }
}
