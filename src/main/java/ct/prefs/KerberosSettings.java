/*
 * Lombok's @Value makes these three strings private final fields with getters and value equality.
 */
package ct.prefs;

import lombok.Value;

/**
 * Kerberos settings of the preferences; blank values are unset.
 */
@Value
public class KerberosSettings {
    String configPath;
    String realm;
    String kdc;
}
