/*
 * Declares a single no-argument, no-result method that implementing types must provide.
 */
package com.brabevex.kafkio.gui.common;

public interface Cleanable {

    void cleanupToClose();
}
