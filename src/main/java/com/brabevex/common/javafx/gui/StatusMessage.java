/*
 * Status message with level, title, text and throwable; Lombok adds getters and a four-argument
 * constructor.
 */
package com.brabevex.common.javafx.gui;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public class StatusMessage {
    public enum Level {ERROR, WARN, INFO}

    private final Level level;
    private final String title;
    private final String message;

    private Throwable throwable;
}
