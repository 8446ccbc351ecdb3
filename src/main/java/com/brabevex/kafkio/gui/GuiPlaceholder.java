/*
 * Empty public class with no fields, constructors or methods.
 */
package com.brabevex.kafkio.gui;

public class GuiPlaceholder {
}
