/*
 * Holds one set of connection settings as JavaFX properties, so UI controls can bind to each field
 * while other code reads plain values through the getters. Each field has a getter and setter that
 * work on the property's current value, and each also exposes the property itself, debug through
 * the Lombok getter. The checks isProxyEnabled, isAuthEnabled and hasCredentials derive from those
 * same values. equals and hashCode compare value snapshots rather than property objects.
 */
package app.download;

import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import lombok.Getter;

public final class SettingsModel {

    private final BooleanProperty enabled;
    private final StringProperty name;
    private final StringProperty url;
    private final StringProperty username;
    private final BooleanProperty secure;
    private final StringProperty password;
    private final StringProperty token;
    private final BooleanProperty verbose;
    /**
     * Lombok generates getDebug(), which returns the property object itself and is the only
     * binding handle for debug, while isDebug returns the plain value.
     */
    @Getter
    private final BooleanProperty debug;
    private final StringProperty comment;

    /**
     * Each argument becomes the initial value of a new property. enabled and secure are boxed
     * Boolean, so passing null throws NullPointerException when they are unboxed for
     * SimpleBooleanProperty. Null strings are accepted and stored as null values.
     */
    public SettingsModel(Boolean enabled, String name, String url, String username, Boolean secure, String password, String token, boolean verbose, boolean debug, String comment) {
        this.enabled = new SimpleBooleanProperty(enabled);
        this.name = new SimpleStringProperty(name);
        this.url = new SimpleStringProperty(url);
        this.username = new SimpleStringProperty(username);
        this.secure = new SimpleBooleanProperty(secure);
        this.password = new SimpleStringProperty(password);
        this.token = new SimpleStringProperty(token);
        this.verbose = new SimpleBooleanProperty(verbose);
        this.debug = new SimpleBooleanProperty(debug);
        this.comment = new SimpleStringProperty(comment);
    }

    public boolean isEnabled() {
        return enabled.getValue();
    }

    public BooleanProperty enabledProperty() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }

    /**
     * Returns exactly the enabled flag, so setEnabled also changes this result.
     */
    public boolean isProxyEnabled() {
        return isEnabled();
    }

    /**
     * Returns the secure flag unchanged, so setSecure(false) makes this false whatever username
     * and password hold.
     */
    public boolean isAuthEnabled() {
        return isSecure();
    }

    /**
     * The username must be non-null and not blank, but the password only has to be non-empty. A
     * username of "  " gives false, while a password of " " gives true. The token plays no part.
     */
    public boolean hasCredentials() {
        return getUsername() != null && !getUsername().isBlank() && getPassword() != null && !getPassword().isEmpty();
    }

    public String getName() {
        return name.getValue();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public String getUrl() {
        return url.getValue();
    }

    public StringProperty urlProperty() {
        return url;
    }

    public void setUrl(String url) {
        this.url.set(url);
    }

    public String getUsername() {
        return username.getValue();
    }

    public StringProperty usernameProperty() {
        return username;
    }

    public void setUsername(String username) {
        this.username.set(username);
    }

    public boolean isSecure() {
        return secure.get();
    }

    public BooleanProperty secureProperty() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure.set(secure);
    }

    public String getPassword() {
        return password.getValue();
    }

    public StringProperty passwordProperty() {
        return password;
    }

    public void setPassword(String password) {
        this.password.set(password);
    }

    public String getToken() {
        return token.getValue();
    }

    public StringProperty tokenProperty() {
        return token;
    }

    public void setToken(String token) {
        this.token.set(token);
    }

    public boolean isVerbose() {
        return verbose.get();
    }

    public BooleanProperty verboseProperty() {
        return verbose;
    }

    public void setVerbose(boolean verbose) {
        this.verbose.set(verbose);
    }

    public boolean isDebug() {
        return debug.get();
    }

    public void setDebug(boolean debug) {
        this.debug.set(debug);
    }

    public String getComment() {
        return comment.get();
    }

    public void setComment(String comment) {
        this.comment.set(comment);
    }


    /**
     * Compares the current values of all ten properties, password and token included. Two
     * instances with separately created properties are therefore equal when their values match,
     * and null or another class gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final SettingsModel other = (SettingsModel) o;
        return this.enabled.get() == other.enabled.get() && Objects.equals(this.name.get(), other.name.get()) && Objects.equals(this.url.get(), other.url.get()) && Objects.equals(this.username.get(), other.username.get()) && this.secure.get() == other.secure.get() && Objects.equals(this.password.get(), other.password.get()) && Objects.equals(this.token.get(), other.token.get()) && this.verbose.get() == other.verbose.get() && this.debug.get() == other.debug.get() && Objects.equals(this.comment.get(), other.comment.get());
    }


    /**
     * Hashes the same ten current values as equals, so the hash changes whenever any setter runs.
     * An instance must not be modified while it is a HashMap key or HashSet element.
     */
    @Override
    public int hashCode() {
        return Objects.hash(enabled.get(), name.get(), url.get(), username.get(), secure.get(), password.get(), token.get(), verbose.get(), debug.get(), comment.get());
    }

    public StringProperty commentProperty() {
        return comment;
    }

}
