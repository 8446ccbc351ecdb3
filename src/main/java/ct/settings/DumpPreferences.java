/*
 * Remembers the path of the last topic dump as a string, so Jackson stores it from the field
 * alone, and turns it back into a Path with a default folder when nothing was dumped yet.
 */
package ct.settings;

import app.desktop.DesktopActions;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.nio.file.Path;

/**
 * The file or folder of the last topic dump, where the next one is offered; the user's documents
 * folder until the first dump.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class DumpPreferences {
    private String lastDumpPath;

    public Path lastDumpPath() {
        // The fallback is resolved from the user home on each call and is not checked to exist.
        return lastDumpPath == null ? DesktopActions.getUserHome().resolve("Documents") : Path.of(lastDumpPath);
    }

    public void setLastDumpPath(Path path) {
        // Passing null clears the memory, so the Documents default applies again.
        this.lastDumpPath = path == null ? null : path.toString();
    }
}
