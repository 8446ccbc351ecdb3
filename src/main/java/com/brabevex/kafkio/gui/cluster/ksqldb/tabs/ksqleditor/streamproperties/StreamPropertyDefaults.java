/*
 * Holds the default stream-properties JSON that seeds the view model and is restored by the
 * editor's default action.
 */
package com.brabevex.kafkio.gui.cluster.ksqldb.tabs.ksqleditor.streamproperties;

public final class StreamPropertyDefaults {

    public static String defaultProperties = """
            {
               "auto.offset.reset": "latest"
            }""";

}
