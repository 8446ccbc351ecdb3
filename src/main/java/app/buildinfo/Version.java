/*
 * Parses version texts into their dot-separated numbers and an optional suffix, and orders them;
 * it also reads the system properties for dev mode and the splash screen. compareTo is the base
 * for equals, hashCode and parseLatest, so missing trailing numbers count as zero everywhere: 1.4
 * and 1.4.0 are equal and hash alike.
 */
package app.buildinfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * A program version such as {@code 1.4.2} or {@code 1.5.0-beta1}: numbers separated by dots, with
 * an optional suffix after a dash. A version with a suffix comes before the same version without.
 */
public final class Version implements Comparable<Version> {

    /**
     * System property that starts the program in dev mode.
     */
    public static final String DEV_MODE_PROPERTY = "kafkio.dev";
    /**
     * System property that starts the program without the splash screen.
     */
    public static final String NO_SPLASH_PROPERTY = "kafkio.nosplash";

    private final String version;
    private final List<Integer> numbers;
    private final String suffix;

    private Version(String version) {
        this.version = version;
        // Only the first dash splits the text, so 1.5.0-beta-2 has the suffix beta-2 and the
        // numbers 1, 5 and 0.
        final int dash = version.indexOf('-');
        final String numberPart = dash < 0 ? version : version.substring(0, dash);
        this.suffix = dash < 0 ? "" : version.substring(dash + 1);
        this.numbers = new ArrayList<>();
        // An empty or non-numeric part, as in -beta or 1.x, makes parseInt throw, and parse turns
        // that into an IllegalArgumentException.
        for (String part : numberPart.split("\\.")) {
            numbers.add(Integer.parseInt(part.trim()));
        }
    }

    /**
     * @throws IllegalArgumentException when the text is no version
     */
    public static Version parse(String version) {
        if (version == null || version.isBlank()) {
            throw new IllegalArgumentException("No version given");
        }
        try {
            // Because the text is trimmed here, getVersion and toString also return the trimmed
            // text.
            return new Version(version.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a version: " + version, e);
        }
    }

    public static boolean isDevMode() {
        // Boolean.getBoolean is true only when the property is set to true, ignoring case; an
        // unset property means false.
        return Boolean.getBoolean(DEV_MODE_PROPERTY);
    }

    public static boolean isDevBuild() {
        return isDevMode();
    }

    public static boolean isSplashDisabled() {
        return Boolean.getBoolean(NO_SPLASH_PROPERTY);
    }

    public String getVersion() {
        return version;
    }

    /**
     * @return the newest of the given versions if it is newer than this one
     */
    public Optional<Version> parseLatest(List<Version> versions) {
        // Null entries are skipped. An empty list, or a newest version that is not newer than this
        // one, gives an empty result.
        return versions.stream()
                .filter(Objects::nonNull)
                .max(Version::compareTo)
                .filter(latest -> latest.compareTo(this) > 0);
    }

    /**
     * @return the page of this version under the given base address
     */
    public String buildUrl(String baseUrl) {
        // A slash is added only when the base lacks one, so releases and releases/ both give
        // releases/1.4.2.
        return baseUrl + (baseUrl.endsWith("/") ? "" : "/") + version;
    }

    @Override
    public int compareTo(Version other) {
        final int length = Math.max(numbers.size(), other.numbers.size());
        for (int i = 0; i < length; i++) {
            // The shorter list is padded with zeros: comparing 1.4 with 1.4.1 compares 0 with 1 at
            // the third place, so 1.4 comes first.
            final int mine = i < numbers.size() ? numbers.get(i) : 0;
            final int theirs = i < other.numbers.size() ? other.numbers.get(i) : 0;
            if (mine != theirs) {
                return Integer.compare(mine, theirs);
            }
        }
        // When only one side has a suffix, the side without one is greater, so 1.5.0-beta1 is less
        // than 1.5.0; when neither has a suffix, the result is 0.
        if (suffix.isEmpty() || other.suffix.isEmpty()) {
            return Boolean.compare(suffix.isEmpty(), other.suffix.isEmpty());
        }
        // Two suffixes are compared as text, character by character.
        return suffix.compareTo(other.suffix);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version other && compareTo(other) == 0;
    }

    @Override
    public int hashCode() {
        int trimmed = numbers.size();
        // Trailing zeros are dropped so that versions equal under compareTo, such as 1.4 and
        // 1.4.0, hash the same.
        while (trimmed > 0 && numbers.get(trimmed - 1) == 0) {
            trimmed--;
        }
        return Objects.hash(numbers.subList(0, trimmed), suffix);
    }

    @Override
    public String toString() {
        return version;
    }
}
