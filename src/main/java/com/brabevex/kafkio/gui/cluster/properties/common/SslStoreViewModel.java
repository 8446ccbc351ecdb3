/*
 * Holds the truststore and keystore form state: paths, types, enabled flags, selected KeyStoreType
 * entries and the keystore password. The two choose methods open a file dialog that starts at the
 * current path if that file exists, or else at the last remembered directory. When the user picks
 * a file, its path is stored and the location is remembered for next time. convertToJks starts the
 * JKS converter for a truststore view.
 */
package com.brabevex.kafkio.gui.cluster.properties.common;

import com.brabevex.common.javafx.gui.util.FileChooserConfig;
import com.brabevex.common.util.FileUtil;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.jksconverter.JksConverterAction;

import ct.filetypes.FileFilterTypes;
import ct.security.KeyStoreType;

import java.nio.file.Path;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import lombok.Getter;

/**
 * The shared viewmodel for the truststore and keystore in the SSL properties config
 */
public class SslStoreViewModel {
  @Getter
  private final StringProperty truststoreType = new SimpleStringProperty();
  @Getter
  private final StringProperty truststorePath = new SimpleStringProperty();
  @Getter
  private final StringProperty keystorePath = new SimpleStringProperty();
  @Getter
  private final StringProperty keystoreType = new SimpleStringProperty();
  @Getter
  private final StringProperty keystorePassword = new SimpleStringProperty();
  @Getter
  private final BooleanProperty truststoreEnabled = new SimpleBooleanProperty();
  @Getter
  private final BooleanProperty keystoreEnabled = new SimpleBooleanProperty();
  /**
   * The store type chosen for each store, kept apart from the free-text type properties above.
   */
  @Getter
  private final ObjectProperty<KeyStoreType> truststoreEntry = new SimpleObjectProperty<>();
  @Getter
  private final ObjectProperty<KeyStoreType> keystoreEntry = new SimpleObjectProperty<>();
  /**
   * Supplies the dialogs service and the file settings used to remember locations.
   */
  private final AppContext services;

  public SslStoreViewModel(final AppContext services) {
    this.services = services;
  }

  /**
   * Show a FileChooser and set the selected file as this truststore
   */
  public final void chooseTruststore() {
    // The current truststore path decides where the dialog starts.
    FileChooserConfig fileChooserConfig = buildFileChooser(truststorePath.get(), FileFilterTypes.CRYPTO_KEY);
    final var truststore = services.getDialogs().showOpenDialog(fileChooserConfig);
    // Runs only when a file is chosen; cancelling leaves the stored path and the remembered
    // location unchanged.
    truststore.ifPresent(path -> {
      truststorePath.set(path.toString());
      applyPath(path);
    });
  }

  /**
   * Show a FileChooser and set the selected file as this keystore
   */
  public final void chooseKeystore() {
    FileChooserConfig fileChooserConfig = buildFileChooser(keystorePath.get(), FileFilterTypes.CRYPTO_KEY);
    final var keystore = services.getDialogs().showOpenDialog(fileChooserConfig);
    // Same flow as the truststore, writing to keystorePath instead.
    keystore.ifPresent(path -> {
      keystorePath.set(path.toString());
      applyPath(path);
    });
  }

  /**
   * Records the chosen file's location in the file settings; later choosers fall back to it when
   * their path does not name an existing file.
   */
  private void applyPath(final Path path) {
    final var directory = services.getSettings().getFileSettings();
    directory.rememberLocation(path);
  }

  /**
   * Filters are added in order: the given types first, then the any-file filter.
   */
  private FileChooserConfig buildFileChooser(final String path, final FileFilterTypes... fileTypes) {
    final var directory = services.getSettings().getFileSettings();
    Path startingDirectory;
    // A path such as /certs/trust.jks that exists is used as the starting point as it is, and any
    // other value falls back to the last directory.
    if (FileUtil.isExistingFile(path)) {
      startingDirectory = Path.of(path);
    } else {
      startingDirectory = directory.getLastDirectory();
    }
    FileChooserConfig.Builder fileChooserConfig = new FileChooserConfig.Builder()
        .addFilters(fileTypes)
        .addFilters(FileFilterTypes.ANY_FILE)
        .setDirectory(startingDirectory);
    return fileChooserConfig.build();
  }

  /**
   * Opens the converter for the given truststore view, using the same services.
   */
  public final void convertToJks(final TruststorePropertiesView truststoreProperties) {
    new JksConverterAction(truststoreProperties, services).execute();
  }
}
