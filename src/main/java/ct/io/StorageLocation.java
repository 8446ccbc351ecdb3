/*
 * The memory stick folder lies beside the jar or classes folder the class was loaded from. A
 * marker file named after it, beside that folder, decides between it and the user's folder.
 * configDir checks the marker, and apply creates or deletes it. Both are synchronized, so the
 * check and the marker change do not interleave within this JVM.
 */
package ct.io;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.extern.slf4j.Slf4j;

/**
 * The folder the settings files are read from and written to: the user's config folder, or in
 * memory stick mode a folder beside the program, marked as in use by a marker file beside it so
 * that the program finds it there at its next start.
 */
@Slf4j
public final class StorageLocation {

    private static final String MEMORY_STICK_FOLDER = "kafkio-settings";
    private static final String MARKER = MEMORY_STICK_FOLDER + ".inuse";

    private StorageLocation() {
    }

    /**
     * @param userConfigDir the config folder in the user's application folder
     * @return the memory stick folder when it is marked in use, else userConfigDir
     */
    public static synchronized Path configDir(Path userConfigDir) {
        Path memoryStickDir = memoryStickDir();
        // Only a regular file counts as the marker; a folder of that name does not.
        return Files.isRegularFile(memoryStickDir.resolveSibling(MARKER)) ? memoryStickDir : userConfigDir;
    }

    /**
     * The settings folder beside the program: beside its jar, or beside its classes folder.
     */
    public static Path memoryStickDir() {
        try {
            // For a jar at lib/app.jar, the folder is lib/kafkio-settings and the marker is
            // lib/kafkio-settings.inuse.
            Path code = Path.of(StorageLocation.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return code.toAbsolutePath().getParent().resolve(MEMORY_STICK_FOLDER);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads and writes the settings in dir from now on, and at later starts: marks the memory
     * stick folder in use when dir is that folder, else unmarks it.
     *
     * @param name the name of the location, for the log
     */
    public static synchronized void apply(Path dir, String name) {
        Path marker = memoryStickDir().resolveSibling(MARKER);
        try {
            // Path.equals compares the paths as given, so the same folder written relative or
            // unnormalised counts as another location, and the marker is deleted.
            if (dir.equals(memoryStickDir())) {
                Files.createDirectories(dir);
                if (!Files.exists(marker)) {
                    Files.createFile(marker);
                }
            } else {
                Files.deleteIfExists(marker);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        log.info("Settings are kept in {} ({})", dir, name);
    }
}
