/*
 * Stored through its fields: a flag choosing between the two settings folders, and the last export
 * folder kept as a string and turned back into a Path on request.
 */
package ct.settings;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

import java.nio.file.Path;

import lombok.Getter;
import lombok.Setter;

/**
 * Where the settings are kept: in the user's folder, or beside the program (memory stick mode),
 * and the folder preferences were last exported to.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class SettingsPreferences {
    @Getter
    @Setter
    private boolean memoryStickMode;
    private String exportPath;

    public Path getExportDirectory() {
        // Null until a first export; callers then get no folder and must choose their own start.
        return exportPath == null ? null : Path.of(exportPath);
    }

    public void setExportPath(Path path) {
        this.exportPath = path == null ? null : path.toString();
    }
}
