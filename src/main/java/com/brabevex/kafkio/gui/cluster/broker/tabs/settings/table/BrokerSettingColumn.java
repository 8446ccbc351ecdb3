/*
 * Defines the column kinds of the broker settings table. Each enum constant holds a lookup key and
 * a display name, which is translated when the enum class initialises; the outer class wraps one
 * constant as column state.
 */
package com.brabevex.kafkio.gui.cluster.broker.tabs.settings.table;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BrokerSettingColumn extends ColumnState<BrokerSettingColumn.Column> {

	public enum Column implements DisplayNamed {
		
		NAME("name", Localizer.translate("Name")),
		
		VALUE("value", Localizer.translate("Value")),
		
		SOURCE("source", Localizer.translate("Source")),
		
		READ_ONLY("read_only", Localizer.translate("Read Only")),
		
		SEARCH_ONLINE("search", Localizer.translate("Search")),
		
		EDIT("edit", Localizer.translate("Edit"));
		
		private final String name;
		private final String displayName;

		/**
		 * Uses the key as the display name as well, with no translation.
		 */
		Column(String named) {
			this.name = named;
			this.displayName = named;
		}

		Column(String named, String displayName) {
			this.name = named;
			this.displayName = displayName;
		}

		/**
		 * Matches linearly on the key, not on the constant name, so "read_only" gives READ_ONLY
		 * while "READ_ONLY" throws. An unmatched or null input raises IllegalArgumentException.
		 */
		public static Column fromString(String str) {
			for (final Column t : Column.values()) {
				if (t.getName().equals(str)) {
					return t;
				}
			}
			throw new IllegalArgumentException(str);
		}

		public final String getName() {
			return name;
		}

		@Override
		public final String getDisplayName() {
			return displayName;
		}
	}

	public BrokerSettingColumn(Column value) {
		super(value);
	}

}
