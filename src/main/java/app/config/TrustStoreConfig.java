/*
 * Holds trust store settings as JavaFX properties and decides which file path to use.
 * getTrustStorePath reads useDefault on each call. When it is true, the result is an absolute path
 * to ct_truststore.jks inside the binary directory that DesktopActions gives for the build's
 * anchor class; otherwise the custom path is returned as stored, possibly null. useDefault is the
 * caller's own property, so flipping it elsewhere changes the result.
 */
package app.config;

import app.desktop.DesktopActions;

import app.buildinfo.BuildInfo;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public final class TrustStoreConfig {
    private final StringProperty customPath;
    private final BooleanProperty enabled;
    private final BooleanProperty useDefault;
    private final DesktopActions appDirs;
    private final BuildInfo buildInfo;
    /**
     * enabled is a boxed Boolean; passing null throws NullPointerException when it is unboxed for
     * SimpleBooleanProperty.
     */
    public TrustStoreConfig(DesktopActions appDirs, BuildInfo buildInfo, final BooleanProperty useDefault, final Boolean enabled, final String customPath) {
        this.customPath = new SimpleStringProperty(customPath);
        this.useDefault = useDefault;
        this.enabled = new SimpleBooleanProperty(enabled);
        this.appDirs = appDirs;
        this.buildInfo = buildInfo;
    }

    public final boolean isEnabled() {
        return enabled.getValue();
    }
    public final BooleanProperty enabledProperty() {
        return enabled;
    }
    public final void setEnabled(final boolean v) {
        enabled.set(v);
    }

    public final String getTrustStorePath() {
        if (useDefault.get()) {
            return appDirs.getBinaryDir(buildInfo.anchorClass).resolve("ct_truststore.jks").toAbsolutePath().toString();
        } else {
            return customPath.getValue();
        }
    }
}
