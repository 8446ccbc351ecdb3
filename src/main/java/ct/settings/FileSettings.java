/*
 * Keeps, as a string for the JSON, the folder the file choosers start in; callers hand over
 * whatever path the user picked, and only its folder is stored.
 */
package ct.settings;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The folder the file choosers open in: the one a file was last chosen from.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class FileSettings {

    private String lastDirectoryPath;

    /**
     * The folder last chosen from, or the user's home folder.
     */
    public Path getLastDirectory() {
        return lastDirectoryPath == null ? Path.of(System.getProperty("user.home")) : Path.of(lastDirectoryPath);
    }

    public void setLastDirectory(Path path) {
        rememberLocation(path);
    }

    /**
     * Keeps the folder of the chosen file, or the chosen folder itself.
     */
    public void rememberLocation(Path path) {
        // Files.isDirectory is false for a path that does not exist, so a name typed into a save
        // dialog counts as a file: "/home/u/out.json" keeps "/home/u". Making the path absolute
        // first gives a bare "out.json" a parent.
        Path folder = Files.isDirectory(path) ? path : path.toAbsolutePath().getParent();
        // A root path has no parent; the previous folder then stays.
        if (folder != null) {
            lastDirectoryPath = folder.toString();
        }
    }
}
