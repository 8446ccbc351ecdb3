/*
 * Immutable value of one log line; getMessage returns the same text as getText, and isInfo the
 * same flag as isHeading.
 */
package com.brabevex.kafkio.gui.networktool;

import lombok.Getter;

/**
 * One line of the network test log, flagged as a heading or an error.
 */
public final class LogEntry
{
  @Getter
  private final String text;
  @Getter private final boolean heading;
  @Getter private final boolean error;

  public LogEntry(String text, boolean heading, boolean error)
  {
    this.text = text;
    this.heading = heading;
    this.error = error;
  }

  public String getMessage()
  {
    return text;
  }

  public boolean isInfo()
  {
    return heading;
  }
}
