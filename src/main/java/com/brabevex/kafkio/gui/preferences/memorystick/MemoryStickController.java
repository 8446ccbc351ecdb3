/*
 * Lists the regular files directly inside the source folder, sorted by path, and pairs each with
 * the same file name under the target folder. Each entry carries a selection property, true at
 * first, for the view to bind. An entry can also tell whether the target already holds an
 * identical copy. prepareTarget creates the target folder so that the chosen files can then be
 * copied.
 */
package com.brabevex.kafkio.gui.preferences.memorystick;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import lombok.Getter;

/**
 * The settings files to take along when the settings move to another folder: each file of the
 * current folder, with its place in the new folder and whether the user chose to copy it.
 */
public class MemoryStickController {

    @Getter
    private final Path targetDir;
    @Getter
    private final List<FileEntry> files;

    public MemoryStickController(Path sourceDir, Path targetDir) {
        this.targetDir = targetDir;
        // A missing source folder, or a file where the folder should be, gives an empty list
        // instead of an error.
        if (!Files.isDirectory(sourceDir)) {
            this.files = List.of();
            return;
        }
        // Subfolders are skipped; try-with-resources closes the stream, which Files.list keeps
        // open on the directory.
        try (Stream<Path> paths = Files.list(sourceDir)) {
            this.files = paths.filter(Files::isRegularFile).sorted()
                    .map(source -> new FileEntry(source, targetDir.resolve(source.getFileName())))
                    .toList();
        } catch (IOException e) {
            // Listing errors are rethrown unchecked, because the constructor declares no
            // IOException.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Creates the new folder, so that the chosen files can be copied into it.
     */
    public void prepareTarget() throws IOException {
        // Does nothing if the folder already exists; missing parent folders are created too.
        Files.createDirectories(targetDir);
    }

    /**
     * A settings file and its place in the new folder; selected by default.
     */
    @Getter
    public static class FileEntry {
        private final Path source;
        private final Path target;
        private final BooleanProperty selectedProperty = new SimpleBooleanProperty(true);

        FileEntry(Path source, Path target) {
            this.source = source;
            this.target = target;
        }

        public boolean isSelected() {
            return selectedProperty.get();
        }

        /**
         * @return false when the new folder holds the same file already
         */
        public boolean isCopyRequired() {
            try {
                // Files.mismatch returns -1 when the contents match byte for byte. So a copy is
                // required when the target is missing or differs, and an error while comparing
                // also counts as required.
                return !Files.exists(target) || Files.mismatch(source, target) != -1;
            } catch (IOException e) {
                return true;
            }
        }
    }
}
