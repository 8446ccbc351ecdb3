package com.brabevex.common.util;

import com.google.common.base.Strings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

@UtilityClass
@Slf4j
public final class FileUtil {

    /**
     * True only where the default file system supports the posix attribute view.
     */
    public static final boolean POSIX_SUPPORTED = FileSystems.getDefault()
            .supportedFileAttributeViews()
            .contains("posix");

    /**
     * Finds the latest file in a directory matching an optional substring, comparing by last modified time.
     *
     * @param directory    the directory to search
     * @param nameContains optional substring to filter file names (null for no filter)
     * @return the latest matching file, or null if none found or the directory cannot be listed
     */
    public static Path findLatestFile(Path directory, String nameContains) throws IOException {
        try (Stream<Path> files = Files.list(directory)) {
            // Files whose modification time cannot be read rank as oldest. On a tie the first file
            // listed wins, and the listing order is not defined.
            return files
                    .filter(Files::isRegularFile)
                    .filter(file -> nameContains == null || file.getFileName().toString().contains(nameContains))
                    .max(Comparator.comparingLong(file -> {
                        try {
                            return Files.getLastModifiedTime(file).toMillis();
                        } catch (IOException e) {
                            return 0L; // treat inaccessible files as oldest
                        }
                    }))
                    .orElse(null);
        } catch (IOException ix) {
            // A directory that cannot be listed gives null, the same as when no file matches.
            return null;
        }
    }

    /**
     * Generates a timestamped file name with an optional extension.
     *
     * @param baseName name the base name of the file
     * @param ext      the extension to append (e.g., "json", ".txt", or null/empty for no extension)
     * @return a string in format "name_yyyy-MM-dd_HH-mm-ss_SSS[.ext]"
     */
    public static String timestampedName(String baseName, String ext) {
        Date now = new Date(); // Current timestamp
        // A new format is made on every call because SimpleDateFormat is not safe to share between
        // threads. The time uses the default zone and includes milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS");
        String timestamp = sdf.format(now);
        String normalizedExt = ext;
        // A leading dot is added only if the extension lacks one, so both "json" and ".json" end
        // in ".json".
        return baseName + "_" + timestamp + (Strings.isNullOrEmpty(normalizedExt) ? "" : (normalizedExt.startsWith(".") ? "" : ".") + normalizedExt);
    }

    /**
     * Reads the contents of a file as a string.
     *
     * @param path the path to the file
     * @return the file contents as a string
     * @throws Exception if an I/O error occurs
     */
    public static String readFile(String path) throws Exception {
        // Bytes are decoded with the platform default charset.
        return new String(Files.readAllBytes(Paths.get(path)));
    }

    /**
     * Checks if a file or its parent directory is writable.
     *
     * @param path the path to the file or directory
     * @return true if the file or directory is writable, false otherwise
     */
    public static boolean isWritable(Path path) {
        // A path that is not itself writable, such as a file not yet created, still counts as
        // writable when its directory is writable.
        if (Files.isWritable(path)) {
            log.info("File {} is writable", path);
            return true;
        }
        Path dir = Files.isDirectory(path) ? path : path.toAbsolutePath().getParent();
        if (Files.isWritable(dir)) {
            log.info("Directory {} is writable", dir);
            return true;
        }
        log.info("Directory {} is not writable", dir);
        return false;
    }

    /**
     * Returns the size of a file in bytes.
     *
     * @param path the path to the file
     * @return the file size in bytes, or Long.MIN_VALUE if an error occurs
     */
    public static long fileSize(Path path) {
        try {
            return Files.size(path);
        } catch (IOException e) {
            // Long.MIN_VALUE signals failure and is distinct from an empty file's 0, so callers
            // must check for it before doing arithmetic.
            return Long.MIN_VALUE;
        }
    }

    /**
     * Appends a string to the file name of a path.
     *
     * @param path   the original path
     * @param suffix the string to append
     * @return a new path with the appended suffix in the file name
     */
    public static Path appendToFileName(Path path, String suffix) {
        // The suffix goes after any extension, e.g. "a.txt" with "_bak" gives "a.txt_bak" in the
        // same directory.
        return path.resolveSibling(path.getFileName() + suffix);
    }

    /**
     * Copies a file from source to target, overwriting if it exists.
     *
     * @param source the source file path
     * @param target the target file path
     * @return true if the copy succeeded, false otherwise
     */
    public static boolean copyFile(Path source, Path target) {
        log.info("Attempting to copy {} to {}", source, target);

        if (!Files.exists(source)) {
            log.error("Path to the source file ({}) doesn't exist.", source);
            return false;
        }

        Files.exists(target);

        try {
            // The whole source is read into memory. The target is created or truncated, its parent
            // directory must already exist, and file attributes are not copied.
            Files.write(target, Files.readAllBytes(source),
                    StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE,
                    StandardOpenOption.TRUNCATE_EXISTING);
            log.info("Copied {} to {}", source, target);
            return true;
        } catch (IOException e) {
            log.error("Copying files failed", e);
            return false;
        }
    }

    /**
     * Checks if a given file path represents an existing regular file.
     *
     * @param filePath the file path to check
     * @return true if the file exists and is a regular file, false otherwise
     */
    public static boolean isExistingFile(String filePath) {
        if (Strings.isNullOrEmpty(filePath)) {
            return false;
        }
        Path path = Path.of(filePath);
        return Files.exists(path) && Files.isRegularFile(path);
    }

    // Characters rejected in file names (sorted for binary search):
    // ASCII control characters 0x00 to 0x1F, " (quotes), * (asterisk), : (colon),
    // < (less than), > (greater than), ? (question mark), { | } (braces and pipeline)
    private static final int[] INVALID_CHARS_LINUX = {
            0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f,
            0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f,
            '"', '*', ':', '<', '>', '?',
            '{', '|', '}'
    };

    /**
     * Checks if a file name contains invalid characters.
     *
     * @param fileNameString the file name to check
     * @return true if the path is invalid or the file name contains invalid characters, false otherwise
     */
    public static boolean hasInvalidChars(String fileNameString) {
        String fullPathInvalidChars = "";
        try {
            Path path = Path.of(fileNameString);
            // Only the last path segment is checked, so "a/b:c" is invalid while "dir<x/file"
            // passes. Where the path parser itself rejects the string, the name counts as invalid.
            fullPathInvalidChars = path.getFileName().toString(); // Restrict the file path to just the file name
        } catch (InvalidPathException ix) {
            return true;
        }

        for (int i = 0; i < fullPathInvalidChars.length(); i++) {
            char ch = fullPathInvalidChars.charAt(i);
            if (Arrays.binarySearch(INVALID_CHARS_LINUX, ch) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extracts a resource from the classpath to a temporary file.
     *
     * @param resourcePath the path to the resource in the classpath
     * @param resourceName the original resource name with extension
     * @return the {@link Path} to the extracted temporary file
     * @throws IOException if an I/O error occurs or the resource is not found
     */
    public static Path extractResource(String resourcePath, String resourceName) throws IOException {
        InputStream inputStream = FileUtil.class.getClassLoader().getResourceAsStream(resourcePath);
        if (inputStream == null) {
            throw new FileNotFoundException(resourcePath + " not found");
        }
        // With mid > 0, a name that starts with its only dot, such as ".env", or that ends in a
        // dot, gets no extension.
        int mid = resourceName.lastIndexOf('.');
        String extension = (mid > 0 && mid < resourceName.length() - 1 ?
                Optional.of(resourceName.substring(mid + 1).trim().toLowerCase(Locale.ROOT)) :
                Optional.<String>empty())
                        .orElse(""); // If extension is missing, return an empty string
        // The extension is lowercased, so "Config.JSON" becomes a temp file such as
        // "Config-<random>.json". A name without an extension gets a bare trailing dot.
        Path tempFile = Files.createTempFile(com.google.common.io.Files.getNameWithoutExtension(resourceName) + "-", "." + extension);
        Files.copy(inputStream, tempFile, StandardCopyOption.REPLACE_EXISTING);
        // The file is removed only when the JVM exits normally.
        tempFile.toFile().deleteOnExit();
        return tempFile;
    }
}
