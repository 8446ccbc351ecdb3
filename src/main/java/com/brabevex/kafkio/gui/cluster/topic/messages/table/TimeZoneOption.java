/*
 * Offers a fixed, immutable list of time zones for the message table. Each option has a clock
 * icon, a zone id and a label built once at construction. Six entries are marked pinned through
 * the private constructor. Lookup by id scans the list in order and returns null for a null or
 * unlisted id. Equality and hash code use the zone id alone, so two options with the same id are
 * equal whatever their icon or pin flag.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.table;

import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

import lombok.Getter;

public final class TimeZoneOption {

	/**
	 * The list is built when the class loads; each entry calls ZoneId.of, so an id it cannot
	 * resolve would fail class initialization.
	 */
	private static final List<TimeZoneOption> zones = List.of(
		new TimeZoneOption("🕛", "UTC", (byte) 0),
		new TimeZoneOption("🕕", "America/Chicago"),
		new TimeZoneOption("🕘", "America/Denver"),
		new TimeZoneOption("🕗", "America/Los_Angeles"),
		new TimeZoneOption("🕕", "America/Mexico_City"),
		new TimeZoneOption("🕔", "America/New_York"),
		new TimeZoneOption("🕔", "America/Toronto"),
		new TimeZoneOption("🕙", "Pacific/Honolulu", (byte) 0),
		new TimeZoneOption("🕒", "America/Sao_Paulo", (byte) 0),
		new TimeZoneOption("🕑", "Africa/Cairo"),
		new TimeZoneOption("🕐", "Africa/Casablanca"),
		new TimeZoneOption("🕑", "Africa/Johannesburg"),
		new TimeZoneOption("🕐", "Africa/Lagos"),
		new TimeZoneOption("🕒", "Africa/Nairobi", (byte) 0),
		new TimeZoneOption("🕖", "Asia/Bangkok"),
		new TimeZoneOption("🕓", "Asia/Dubai"),
		new TimeZoneOption("🕗", "Asia/Hong_Kong"),
		new TimeZoneOption("🕔", "Asia/Kolkata"),
		new TimeZoneOption("🕘", "Asia/Seoul"),
		new TimeZoneOption("🕗", "Asia/Shanghai"),
		new TimeZoneOption("🕗", "Asia/Singapore"),
		new TimeZoneOption("🕘", "Asia/Tokyo", (byte) 0),
		new TimeZoneOption("🕐", "Europe/Berlin"),
		new TimeZoneOption("🕛", "Europe/London"),
		new TimeZoneOption("🕒", "Europe/Moscow"),
		new TimeZoneOption("🕐", "Europe/Paris", (byte) 0),
		new TimeZoneOption("🕙", "Australia/Sydney"),
		new TimeZoneOption("🕛", "Pacific/Auckland")
	);

	private final String clockIcon;
	private final String zoneId;
	private final String label;
	@Getter
	private boolean pinned = false;

	/**
	 * The byte's value is never read. Passing any byte selects this overload, which marks the
	 * option pinned.
	 */
	private TimeZoneOption(String clockIcon, String zoneId, byte pinned) {
		this(clockIcon, zoneId);
		this.pinned = true;
	}

	public TimeZoneOption(String clockIcon, String zoneId) {
		this.clockIcon = clockIcon;
		this.zoneId = zoneId;
		var zone = ZoneId.of(zoneId);
		var zoneName = zoneId;
		// zoneName is just the id. An id ending in UTC gets no suffix, so the UTC entry reads as
		// its icon, a space and UTC. Other ids append, in parentheses, the zone's short display
		// name for the default locale; for example, Asia/Tokyo becomes its icon, Asia/Tokyo and
		// that short name.
		this.label = clockIcon + " " + (zoneId.endsWith("UTC") ? zoneName : zoneName + " (" + zone.getDisplayName(TextStyle.SHORT, Locale.getDefault()) + ")");
	}

	public static List<TimeZoneOption> getZones() {
		return TimeZoneOption.zones;
	}

	public static TimeZoneOption findByZoneId(String zoneId) {
		if (zoneId == null) {
			return null;
		}
		for (TimeZoneOption option : TimeZoneOption.zones) {
			if (option.zoneId.equals(zoneId)) {
				return option;
			}
		}
		return null;
	}

	public final ZoneId toZoneId() {
		// Resolved anew from the stored id on each call.
		return ZoneId.of(this.zoneId);
	}

	public final String getLabel() {
		return this.label;
	}

	@Override
	public final int hashCode() {
		return zoneId.hashCode();
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		TimeZoneOption other = (TimeZoneOption) o;
		return zoneId.equals(other.zoneId);
	}

	@Override
	public final String toString() {
		// Returns the label, so anything that renders the option through toString shows its icon
		// and name.
		return label;
	}

}
