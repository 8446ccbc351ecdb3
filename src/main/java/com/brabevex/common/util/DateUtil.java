/*
 * Holds shared date-time formatters and turns a millisecond count into readable duration text. The
 * static initializer builds java.time formatters for many patterns and stores two of them in
 * public fields. It also configures a Guava loading cache that maps a SimpleDateFormat pattern to
 * a commons-pool object pool and closes a pool when its entry is evicted. Pooled objects are
 * UniqueDateFormat instances made by DateFormatPoolFactory. formatDuration uses none of the
 * formatters; it splits the count into years, days, hours, minutes and seconds.
 */
package com.brabevex.common.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.RemovalNotification;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;

public final class DateUtil {

    /**
     * Uses dashes instead of colons in the time part, for example 10-15-30 after the T. It is
     * assigned once in the static block, and DateTimeFormatter is immutable, so all threads can
     * share it.
     */
    public static final DateTimeFormatter dateTimeWithDashesFormatter;
    /**
     * Formats a 24-hour time with seconds, such as 14:05:09, and is assigned once in the static
     * block like the field above.
     */
    public static final DateTimeFormatter timeFormatter;

    static {
        DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        DateTimeFormatter.ofPattern("dd'.'MM'.'yyyy");
        DateTimeFormatter.ofPattern("dd/MM/yyyy");
        DateTimeFormatter.ofPattern("MM/dd/yyyy");
        DateTimeFormatter.ofPattern("M/d/yyyy");
        DateTimeFormatter.ofPattern("EEE'. 'MM/dd/yyyy");
        DateTimeFormatter.ofPattern("EEE'. 'dd.MM.yyyy");
        DateTimeFormatter.ofPattern("EEE'. 'dd/MM/yyyy");
        DateTimeFormatter.ofPattern("dd-MM-yyyy");
        DateTimeFormatter.ofPattern("d/M/yyyy");
        DateTimeFormatter.ofPattern("MMMM yyyy").withZone(ZoneId.systemDefault());
        DateTimeFormatter.ofPattern("dd/MM/yyyy: EEEE", Locale.UK);
        DateTimeFormatter.ofPattern("dd-MM-yy");
        DateTimeFormatter.ofPattern("MM-dd-yy");
        DateTimeFormatter.ofPattern("MM-dd-yyyy");
        DateTimeFormatter.ofPattern("dd-MM-yy HH:mm");
        DateTimeFormatter.ofPattern("ddMMM");
        DateTimeFormatter.ofPattern("ddMMMyy");
        DateTimeFormatter.ofPattern("dd'-'MMM'-'yyyy");
        DateTimeFormatter.ofPattern("dd'-'MMM'-'yyyy HH:mm");
        DateTimeFormatter.ofPattern("dd'-'MMM'-'yyyy (EEE)");
        DateTimeFormatter.ofPattern("EEEE dd'-'MMM'-'yyyy");
        DateTimeFormatter.ofPattern("dd'-'MMM'-'yyyy HH:mm (EEEE)");
        DateTimeFormatter.ofPattern("dd' 'MMM' 'yyyy");
        DateTimeFormatter.ofPattern("MMM' 'dd");
        DateTimeFormatter.ofPattern("dd'/'MMM'/'yyyy");
        DateTimeFormatter.ofPattern("dd'/'MMM'/'yyyy HH:mm");
        DateTimeFormatter.ofPattern("ddMMyyyy");
        DateTimeFormatter.ofPattern("yyyy-MM-dd");
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        DateTimeFormatter.ofPattern("ddMMyyyyHHmm");
        DateTimeFormatter.ofPattern("MMM dd yyyy hh:mma");
        DateTimeFormatter.ofPattern("HH mm");
        DateTimeFormatter.ofPattern("HH:mm");
        DateTimeFormatter.ofPattern("hh:mm");
        DateTimeFormatter.ofPattern("E HH:mm");
        DateTimeFormatter.ofPattern("dd-MMM-yy HH:mm:ss");
        DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm");
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");
        dateTimeWithDashesFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss");
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HHmm");
        DateTimeFormatter.ofPattern("EEEE");
        timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");
        DateTimeFormatter.ofPattern("hmma");
        DateTimeFormatter.ofPattern("MMM");
        DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm:ss a");
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSSSSS");

        // Pools of SimpleDateFormat instances per pattern, since SimpleDateFormat is not thread-safe
        CacheBuilder.newBuilder()
                .maximumSize(100)
                .expireAfterAccess(3600, TimeUnit.SECONDS)
                .concurrencyLevel(2)
                .removalListener((RemovalNotification<String, GenericObjectPool<UniqueDateFormat>> notification) -> {
                    // Closing the evicted pool releases the formatter instances it holds, so an
                    // entry dropped for size or idle time takes its pool with it.
                    notification.getValue().close();
                }).build(new CacheLoader<String, GenericObjectPool<UniqueDateFormat>>() {
                    @Override
                    public final GenericObjectPool<UniqueDateFormat> load(String pattern) throws Exception {
                        // Each pattern gets its own factory and pool, so an instance borrowed for
                        // a pattern always formats with that pattern.
                        PooledObjectFactory<UniqueDateFormat> factory = new DateFormatPoolFactory(pattern);
                        return new GenericObjectPool<UniqueDateFormat>(factory);
                    }
                });
    }

    /**
     * SimpleDateFormat equality compares the pattern and format settings, so two instances with
     * the same pattern would be equal. The random id makes each instance equal only to itself,
     * which keeps pooled objects with one pattern apart.
     */
    private static final class UniqueDateFormat extends SimpleDateFormat {
        private static final long serialVersionUID = 1L;
        private final UUID id = UUID.randomUUID();

        public UniqueDateFormat(String pattern) {
            super(pattern);
        }

        @Override
        public final boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof UniqueDateFormat) {
                final UniqueDateFormat other = (UniqueDateFormat) obj;
                return Objects.equals(this.id, other.id);
            }
            return false;
        }

        @Override
        public final int hashCode() {
            // The hash comes from the same id that equals compares, so equal objects share a hash.
            return this.id != null ? this.id.hashCode() : 0;
        }
    }

    private static final class DateFormatPoolFactory extends BasePooledObjectFactory {
        private final String pattern;

        public DateFormatPoolFactory(String pattern) {
            this.pattern = pattern;
        }

        @Override
        public final PooledObject wrap(Object o) {
            // Any object that is not a DateFormat fails this cast with a ClassCastException.
            DateFormat dateFormat = (DateFormat) o;
            return new DefaultPooledObject(dateFormat);
        }

        @Override
        public final Object create() throws Exception {
            // Each call makes a new instance with this factory's pattern, so the pool grows by
            // creating copies rather than sharing one.
            return new UniqueDateFormat(this.pattern);
        }
    }

    /**
     * Builds the text from the largest unit down and leaves out zero units. For 3,723,450 ms it
     * gives 3 s, 2 min, 1 h, 0 days and a fraction of 0.45, so the result is "1h 2m 3.45s".
     */
    public static String formatDuration(long millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("Duration must be non-negative");
        }

        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        // A year counts as exactly 365 days, with no leap days: 400 days gives "1y 35d".
        long days = TimeUnit.MILLISECONDS.toDays(millis) % 365;
        long years = TimeUnit.MILLISECONDS.toDays(millis) / 365;
        double millisPart = (millis % 1000) / 1000.0;

        StringBuilder builder = new StringBuilder();

        if (years > 0) {
            builder.append(years).append("y ");
        }
        if (days > 0) {
            builder.append(days).append("d ");
        }
        if (hours > 0) {
            builder.append(hours).append("h ");
        }
        if (minutes > 0) {
            builder.append(minutes).append("m ");
        }
        // Counts under one second always print seconds, so 250 ms gives "0.25s" and 0 ms gives
        // "0.00s". A whole minute such as 60,000 ms gives just "1m".
        if (seconds > 0 || millis < 1000) {
            // String.format uses the default locale, so the decimal separator may be a comma.
            builder.append(String.format("%.2fs", seconds + millisPart));
        }

        // Trimming drops the space left after the last unit, turning "1m " into "1m".
        String result = builder.toString().trim();
        return result.isEmpty() ? "0.00s" : result;
    }
}
