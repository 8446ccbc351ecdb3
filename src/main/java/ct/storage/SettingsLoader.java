/*
 * Asks AppSettings for the storage of the given mode and lists the regular files directly in its
 * folder; subfolders are skipped and no file is read.
 */
package ct.storage;

import ct.settings.AppSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

/**
 * Lists the settings files kept in the user's folder or in the memory stick folder.
 */
@Slf4j
public class SettingsLoader {

    private final AppSettings settings;

    public SettingsLoader(AppSettings settings) {
        this.settings = settings;
    }

    /**
     * @return the files of the settings folder of that mode, by name; none when it does not exist
     */
    public List<Path> load(boolean memoryStickMode) {
        // storageOf chooses the storage for the mode; its path string becomes the folder that is
        // searched.
        Path dir = Path.of(settings.storageOf(memoryStickMode).getPath());
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        // The stream holds an open directory handle, which the try block closes; sorting uses Path
        // order, which is by name within one folder.
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(Files::isRegularFile).sorted().toList();
        } catch (IOException e) {
            log.error("Could not list the settings files in {}", dir, e);
            // A listing error is logged and treated like an empty folder.
            return List.of();
        }
    }
}
