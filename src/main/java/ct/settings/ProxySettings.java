/*
 * Proxy data for Jackson: the password field itself is ignored, and its JSON key "password" is
 * routed through the private accessors below.
 */
package ct.settings;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.Setter;

/**
 * The proxy of the application's own connections. The address is {@code host:port} or a URL; the
 * password is saved only when the user chose to store it.
 */
@Getter
@Setter
public class ProxySettings {
    private boolean enabled;
    private String url;
    private boolean authenticated;
    private String username;
    private boolean passwordStored;
    @JsonIgnore
    private String password;

    @JsonProperty("password")
    private String getSavedPassword() {
        // With passwordStored false the key is written as null; the setter below takes whatever
        // value is read.
        return passwordStored ? password : null;
    }

    @JsonProperty("password")
    private void setSavedPassword(String password) {
        this.password = password;
    }
}
