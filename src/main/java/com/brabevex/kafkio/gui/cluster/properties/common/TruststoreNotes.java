package com.brabevex.kafkio.gui.cluster.properties.common;

/**
 * Static class with a simple method that sets the localized description/notes for the fields in the
 * {@link TruststorePropertiesView}.
 */
public final class TruststoreNotes {
  /**
   * Each note key is the base string with the Kafka config name appended and no separator added. A
   * base of "x." gives "x.ssl.truststore.location". Keystore notes are set here as well.
   */
  public static void setNotes(final TruststorePropertiesView view, final String baseTranslationString) {
    view.setNoteForTruststoreFileLbl(baseTranslationString + "ssl.truststore.location");
    view.setNoteForTruststoreTypeLbl(baseTranslationString + "ssl.truststore.type");
    view.setNoteForTruststorePasswordLbl(baseTranslationString + "ssl.truststore.password");

    view.setNoteForKeystoreFileLbl(baseTranslationString + "ssl.keystore.location");
    view.setNoteForKeystoreTypeLbl(baseTranslationString + "ssl.keystore.type");
    view.setNoteForKeystorePasswordLbl(baseTranslationString + "ssl.keystore.password");
    view.setNoteForKeystorePrivateKeyPasswordLbl(baseTranslationString + "ssl.key.password");
  }
}
