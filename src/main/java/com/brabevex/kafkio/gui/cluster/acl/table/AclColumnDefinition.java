/*
 * Defines the seven columns of the ACL table, each with an internal key and a localized header
 * text, and wraps a chosen column in a ColumnState so other code can hold it as column state;
 * fromString maps a stored key back to its constant.
 */
package com.brabevex.kafkio.gui.cluster.acl.table;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import org.slf4j.LoggerFactory;

/** Column Definition Class for Acl */
public class AclColumnDefinition extends ColumnState<AclColumnDefinition.Column> {

	static {
		LoggerFactory.getLogger(AclColumnDefinition.class);
	}

	/** column definition */
	public AclColumnDefinition(Column column) {
		super(column);
	}

    /** defined columns */
	public enum Column implements DisplayNamed {
		PRINCIPAL("principal", Localizer.translate("Principal")),
		HOST("host", Localizer.translate("Host")),
		RESOURCE_TYPE("resource_type", Localizer.translate("Resource Type")),
		RESOURCE_NAME("resource_name", Localizer.translate("Resource Name")),
		PATTERN("pattern", Localizer.translate("Pattern")),
		OPERATION("operation", Localizer.translate("Operation")),
		PERMISSION("permission", Localizer.translate("Permission"));

		private final String name;
		private final String displayName;

		/**
		 * With only a key given, the key also serves as the header text.
		 */
		Column(String name) {
			this.name = name;
			this.displayName = name;
		}

		Column(String name, String displayName) {
			this.name = name;
			this.displayName = displayName;
		}

		/**
		 * Matches on the internal key, not the header text, so "resource_type" yields
		 * RESOURCE_TYPE; an unknown or null key throws IllegalArgumentException carrying that key.
		 */
		public static Column fromString(String s) {
			for (Column column : Column.values()) {
				if (column.getName().equals(s)) {
					return column;
				}
			}

			throw new IllegalArgumentException(s);
		}

		public final String getName() {
			return name;
		}

		@Override
		public final String getDisplayName() {
			return displayName;
		}
	}
}
