/*
 * Column model for the log directory table. It wraps one ColumnType in the shared ColumnState. The
 * ColumnType enum pairs each column's lookup key with a display name that Localizer translates
 * when the enum is initialized.
 */
package com.brabevex.kafkio.gui.cluster.broker.tabs.logdirs;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.common.ColumnState;
import com.brabevex.kafkio.gui.common.DisplayNamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogDirColumnModel extends ColumnState<LogDirColumnModel.ColumnType> {

  private static final Logger LOGGER = LoggerFactory.getLogger(
      LogDirColumnModel.class);

 public LogDirColumnModel(ColumnType value) {
    super(value);
  }

  @SuppressWarnings("checkstyle:APIDocComment")
  public enum ColumnType implements DisplayNamed {

    /**
     * Display names are translated once, when the enum constants are created, so each later use
     * sees that same text.
     */
    NAME("name", Localizer.translate("Name")),
      ERROR("error", Localizer.translate("Error")),
      TOPICS("topics", Localizer.translate("Topics")),
      PARTITIONS("partitions", Localizer.translate("Partitions"));

    private final String name;
    private final String displayName;

    /**
     * With only a key given, the key doubles as the display name.
     */
    ColumnType(String name) {
      this.name = name;
      this.displayName = name;
    }

    ColumnType(String name, String displayName) {
      this.name = name;
      this.displayName = displayName;
    }

    /**
     * Get Log Dir Column Type from String.
     *
     * @param name the name
     * @return Log Dir Column Type
     */
    public static ColumnType fromString(String name) {
      // Matches the key exactly and case-sensitively, so "topics" returns TOPICS, while "Topics"
      // or null falls through to an IllegalArgumentException carrying the input.
      for (ColumnType c : ColumnType.values()) {
        if (c.getName().equals(name)) {
          return c;
        }
      }
      throw new IllegalArgumentException(name);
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
