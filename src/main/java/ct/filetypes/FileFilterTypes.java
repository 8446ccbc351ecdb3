/*
 * Each constant pairs a display name with its extensions, kept in an unmodifiable list; the
 * wildcard * stands alone under ANY_FILE, and jks appears under both keystore constants.
 */
package ct.filetypes;

import java.util.List;

import app.tasks.ExtensionFilter;

/**
 * File types offered in the program's file choosers.
 */
public enum FileFilterTypes implements ExtensionFilter {
    XML("XML", "xml"),
    ANY_FILE("Any", "*"),
    JAVA_KEYSTORE("Java keystore", "jks"),
    CRYPTO_KEY("Key or certificate store", "jks", "p12", "pfx", "pem", "crt", "cer", "key");

    private final String name;
    private final List<String> extensions;

    FileFilterTypes(String name, String... extensions) {
        this.name = name;
        this.extensions = List.of(extensions);
    }

    @Override
    public List<String> getExtensions() {
        return extensions;
    }

    @Override
    public String getName() {
        return name;
    }
}
