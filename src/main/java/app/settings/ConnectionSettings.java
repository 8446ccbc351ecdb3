/*
 * Bundles one connection's host, user, password and domain as observable JavaFX properties; host,
 * user and password each pair with a flag saying whether to use them. The constructor wraps every
 * argument in a fresh property, so later edits go through the property accessors and reach any
 * bound controls. Nothing here ties a flag to its value, so clearing a flag keeps the stored text.
 */
package app.settings;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public final class ConnectionSettings {
    private final StringProperty host;
    private final BooleanProperty useHost;
    private final StringProperty user;
    private final BooleanProperty useUser;
    private final StringProperty password;
    private final BooleanProperty usePassword;
    private final StringProperty domain;

    /**
     * Arguments come in value/flag pairs in field order; domain has no flag.
     */
    public ConnectionSettings(final String host, final boolean useHost,
                              final String user, final boolean useUser,
                              final String password, final boolean usePassword,
                              final String domain) {
        this.host = new SimpleStringProperty(host);
        this.useHost = new SimpleBooleanProperty(useHost);
        this.user = new SimpleStringProperty(user);
        this.useUser = new SimpleBooleanProperty(useUser);
        this.password = new SimpleStringProperty(password);
        this.usePassword = new SimpleBooleanProperty(usePassword);
        this.domain = new SimpleStringProperty(domain);
    }

    /**
     * Host and user have no plain getters; read them with hostProperty().get() or
     * userProperty().get().
     */
    public final StringProperty hostProperty() {
        return host;
    }

    public final BooleanProperty useHostProperty() {
        return useHost;
    }

    public final StringProperty userProperty() {
        return user;
    }

    public final boolean isUseUser() {
        return useUser.get();
    }

    public final BooleanProperty useUserProperty() {
        return useUser;
    }

    /**
     * Returns the stored password whatever usePassword says; check isUsePassword() first to honour
     * the flag.
     */
    public final String getPassword() {
        return password.get();
    }

    public final StringProperty passwordProperty() {
        return password;
    }

    public final boolean isUsePassword() {
        return usePassword.get();
    }

    public final BooleanProperty usePasswordProperty() {
        return usePassword;
    }

    public final String getDomain() {
        return domain.get();
    }

    public final StringProperty domainProperty() {
        return domain;
    }
}
