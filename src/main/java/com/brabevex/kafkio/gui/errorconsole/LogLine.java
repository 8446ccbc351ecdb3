/*
 * Adapts a tinylog LogEntry for display by mapping its level to a kind string and an icon, and by
 * rendering the message together with any attached exception's stack trace.
 */
package com.brabevex.kafkio.gui.errorconsole;

import com.brabevex.kafkio.gui.icon.IconLoader;
import com.google.common.base.Throwables;

import ct.core.TextConstants;

import java.util.Objects;
import java.util.Optional;

import org.tinylog.core.LogEntry;

public final class LogLine {
  private final LogEntry entry;

  public LogLine(LogEntry entry) {
    this.entry = Objects.requireNonNull(entry);
  }

  public final String getMessage() {
    return this.entry.getMessage();
  }

  public final String getKind() {
    // ERROR and WARN get their own kind and icon; every other level, such as INFO or DEBUG, falls
    // to the default branch.
    return switch (this.entry.getLevel()) {
      case ERROR -> "exception";
      case WARN -> "output";
      default -> "log";
    };
  }

  public final IconLoader.AppIcon getIcon() {
    return switch (this.entry.getLevel()) {
      case ERROR -> IconLoader.AppIcon.INTEGRITY_FAIL;
      case WARN -> IconLoader.AppIcon.INTEGRITY_WARN;
      default -> IconLoader.AppIcon.INTEGRITY_INFO;
    };
  }

  public final Optional<String> getStackTrace() {
    return Optional.ofNullable(this.entry.getException())
        .map(Throwables::getStackTraceAsString);
  }

  public final String getFullText() {
    String log = this.getMessage();
    Optional<String> trace = this.getStackTrace();
    // Without an exception the result is just the message; with one, the separator and the
    // Guava-rendered stack trace are appended.
    return log + trace.map((s) -> (TextConstants.SEPARATOR + s)).orElse("");
  }
}
