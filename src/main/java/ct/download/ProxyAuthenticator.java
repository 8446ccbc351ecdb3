/*
 * Supplies the proxy user and password that ProxySetup wrote to the system properties, looking
 * them up again on each request.
 */
package ct.download;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Locale;

/**
 * Answers proxy authentication requests with the credentials {@link ProxySetup} put into the
 * system properties; other requests get none.
 */
public class ProxyAuthenticator extends Authenticator {

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        if (getRequestorType() != RequestorType.PROXY) {
            return null;
        }
        // An HTTPS request reads https.proxyUser and https.proxyPassword, and each falls back to
        // its http.* value; without both a user and a password, no credentials are offered.
        String scheme = getRequestingProtocol() == null ? "http" : getRequestingProtocol().toLowerCase(Locale.ROOT);
        String user = System.getProperty(scheme + ".proxyUser", System.getProperty("http.proxyUser"));
        String password = System.getProperty(scheme + ".proxyPassword", System.getProperty("http.proxyPassword"));
        if (user == null || password == null) {
            return null;
        }
        return new PasswordAuthentication(user, password.toCharArray());
    }
}
