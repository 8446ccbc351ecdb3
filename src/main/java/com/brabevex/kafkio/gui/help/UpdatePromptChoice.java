/*
 * Lists the three choices an update prompt can return.
 */
package com.brabevex.kafkio.gui.help;

public enum UpdatePromptChoice {
    IGNORE,
    REMIND_LATER,
    DOWNLOAD;
}
