package com.brabevex.kafkio.gui.networktool;

/**
 * A line of the network tool's log: an info line (heading), an error or a success.
 */
public interface LogEntry {
  String getMessage();

  boolean isInfo();

  boolean isError();
}
