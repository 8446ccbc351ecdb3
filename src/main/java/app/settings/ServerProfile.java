/*
 * Describes one server entry as JavaFX properties that views can bind to: name, label, host, port
 * as text, certificate and key paths, and selected, secure, verified and enabled flags. The
 * constructor creates every property empty, then fills the six values it receives, so all four
 * flags start false. Port stays a string, and nothing here checks that it is numeric. Name,
 * selected, secure and verified have no accessors in this class.
 */
package app.settings;

import java.nio.file.Path;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public final class ServerProfile {
    private final StringProperty name;
    private final StringProperty label;
    private final ObjectProperty<Path> certificatePath;
    private final BooleanProperty selected;
    private final StringProperty host;
    private final StringProperty port;
    private final BooleanProperty secure;
    private final BooleanProperty verified;
    private final ObjectProperty<Path> keyPath;
    private final BooleanProperty enabled;

    public ServerProfile(
            final String name,
            final Path certificatePath,
            final String label,
            final String host,
            final String port,
            final Path keyPath
    ) {
        // Properties are built empty first; setting a null argument afterwards simply leaves that
        // property null.
        this.name = new SimpleStringProperty();
        this.label = new SimpleStringProperty();
        this.certificatePath = new SimpleObjectProperty<>();
        this.selected = new SimpleBooleanProperty();
        this.host = new SimpleStringProperty();
        this.port = new SimpleStringProperty();
        this.secure = new SimpleBooleanProperty();
        this.verified = new SimpleBooleanProperty();
        this.keyPath = new SimpleObjectProperty<>();
        // No constructor argument sets enabled, so a new profile is disabled until
        // enabledProperty().set(true) is called.
        this.enabled = new SimpleBooleanProperty();

        this.name.setValue(name);
        this.certificatePath.setValue(certificatePath);
        this.label.setValue(label);
        this.host.setValue(host);
        this.port.setValue(port);
        this.keyPath.setValue(keyPath);
    }

    public final StringProperty labelProperty() {
        return this.label;
    }

    public final StringProperty hostProperty() {
        return this.host;
    }

    public final StringProperty portProperty() {
        return this.port;
    }

    /**
     * Null when the profile was built without a key path.
     */
    public final Path getKeyPath() {
        return this.keyPath.get();
    }

    public final ObjectProperty<Path> keyPathProperty() {
        return keyPath;
    }

    public final boolean isEnabled() {
        return enabled.getValue();
    }

    public final BooleanProperty enabledProperty() {
        return enabled;
    }

    public final Path getCertificatePath() {
        return this.certificatePath.get();
    }

    public final ObjectProperty<Path> certificatePathProperty() {
        return this.certificatePath;
    }

    /**
     * The only plain setter; listeners on certificatePathProperty() see the new path.
     */
    public final void setCertificatePath(final Path path) {
        this.certificatePath.set(path);
    }
}
