/*
 * Holds one timestamped health line whose lines list carries CSS style classes: always "log", plus
 * the given style when it is not null. The timestamp is taken when the message is created.
 */
package com.brabevex.kafkio.gui.health;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public final class HealthMessage {

  private final List<String> lines = new ArrayList<>();
  private final String title;
  private final LocalTime timestamp;

  private HealthMessage(String title, String style) {
    this.lines.add("log");
    if (style != null) this.lines.add(style);
    this.title = title;
    this.timestamp = LocalTime.now();
  }

  public static HealthMessage create(String title) {
    return new HealthMessage(title, null);
  }

  public static HealthMessage create(String title, String style) {
    return new HealthMessage(title, style);
  }
}
