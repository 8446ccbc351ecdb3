/*
 * Wraps a file stream from Files.newOutputStream; closing this stream flushes and closes the file.
 */
package app.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Output stream to a file, created or truncated on open.
 */
public final class PathOutputStream extends FilterOutputStream {

    public PathOutputStream(Path path) throws IOException {
        super(Files.newOutputStream(path));
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws IOException {
        // FilterOutputStream would write the range one byte at a time; passing it through writes
        // it in a single call.
        out.write(bytes, offset, length);
    }
}
