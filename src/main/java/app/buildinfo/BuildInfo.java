/*
 * Reads build.properties from the classpath through a caller-supplied anchor class into public
 * fields: the app's version, build date, web links and folder names. Static fields hold facts
 * about the running JVM and OS, captured when the class is loaded. The constructor opens the
 * resource and hands it to loadProperties, which closes it and turns read failures into
 * CtFxException, then copies each key into its field. Keys absent from the file leave their fields
 * null, and Version.parse receives a missing "version" as null.
 */
package app.buildinfo;

import com.brabevex.common.javafx.logic.exception.CtFxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Locale;
import java.util.Properties;

public final class BuildInfo {

    /**
     * os.name keeps its original case, while the other three values are lowercased with
     * Locale.ROOT so they don't vary with the user's locale; each falls back to "UNKNOWN" when the
     * property is unset.
     */
    public final static String osName = System.getProperty("os.name", "UNKNOWN");
    public final static String osVersion = System.getProperty("os.version", "UNKNOWN").toLowerCase(Locale.ROOT);
    public final static String osArch = System.getProperty("os.arch", "UNKNOWN").toLowerCase(Locale.ROOT);
    public final static String javaVersion = System.getProperty("java.version", "UNKNOWN").toLowerCase(Locale.ROOT);
    /**
     * Set once at class initialization, so it marks when BuildInfo was first touched, not
     * necessarily when the process started.
     */
    public final static Instant startTime = Instant.now();

    public final Class<?> anchorClass;
    public Version version;
    public String buildDate;
    public String vendorUrl;
    public String downloadUrl;
    public String contactUrl;
    public String supportUrl;
    public String changeLogUrl;
    public String latestReleaseVersionUrl;
    public String submitIssueUrl;
    public String twitterUrl;
    public String linkedInUrl;
    public String baseUrl;
    public String donateUrl;
    public String appDirAppName;
    public String appDirAppAuthor;
    public String logFileName;

    public BuildInfo(Class<?> anchorClass) throws CtFxException {
        final Properties properties;

        // The leading slash resolves from the classpath root rather than the anchor's package; the
        // anchor only decides which loader or module is searched, and a missing resource yields
        // null.
        InputStream stream = anchorClass.getResourceAsStream("/build.properties");
        properties = loadProperties(stream);

        this.version = Version.parse(properties.getProperty("version"));
        this.buildDate = properties.getProperty("buildDate");
        this.vendorUrl = properties.getProperty("vendorUrl");
        this.downloadUrl = properties.getProperty("downloadUrl");
        this.contactUrl = properties.getProperty("contactUrl");
        this.supportUrl = properties.getProperty("supportUrl");
        this.changeLogUrl = properties.getProperty("changeLogUrl");
        this.latestReleaseVersionUrl = properties.getProperty("latestReleaseVersionUrl");
        this.submitIssueUrl = properties.getProperty("submitIssueUrl");
        this.twitterUrl = properties.getProperty("twitterUrl");
        this.linkedInUrl = properties.getProperty("linkedInUrl");
        this.baseUrl = properties.getProperty("baseUrl");
        this.donateUrl = properties.getProperty("donateUrl");
        this.appDirAppName = properties.getProperty("appDirAppName");
        this.appDirAppAuthor = properties.getProperty("appDirAppAuthor");
        // Log files are named after the app unless build.properties names them otherwise.
        this.logFileName = properties.getProperty("logFileName", this.appDirAppName);

        this.anchorClass = anchorClass;
    }

    /**
     * A null stream is allowed in try-with-resources, so the explicit check is what reports a
     * missing file. The UTF-8 reader replaces the ISO-8859-1 decoding that
     * Properties.load(InputStream) would apply.
     */
    private static Properties loadProperties(InputStream stream) throws CtFxException {
        final Properties properties = new Properties();
        try (stream) {
            if (stream == null) {
                throw new CtFxException("Could not open properties file from path: " + "/build.properties");
            }
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        } catch (IOException e) {
            throw new CtFxException("Could not open properties file", e);
        }
        return properties;
    }

    /**
     * The application's name, as used for its folders.
     */
    public String getName() {
        // Returns null when build.properties has no appDirAppName key.
        return appDirAppName;
    }
}
