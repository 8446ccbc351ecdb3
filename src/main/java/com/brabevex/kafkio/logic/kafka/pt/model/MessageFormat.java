/*
 * The four encodings a key or value can be told apart as, held as plain constants without extra
 * data.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

/**
 * How a message key or value was written.
 */
public enum MessageFormat {
  STRING, JSON, XML, BINARY
}
