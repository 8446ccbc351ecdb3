/*
 * Holds the converter's inputs as JavaFX properties for the view to bind, and carries out the
 * conversion. chooseTruststoreFile fills the source path from an open-file dialog. convertToJks
 * loads that file into a KeyStoreWriter chosen by the selected file type, asks for a target path
 * and stores the keystore there. The validation status comes from a CompositeValidator that stays
 * empty until addValidators is called. Failures while loading and while saving are each reported
 * in their own error dialog, not thrown to the caller.
 */
package com.brabevex.kafkio.gui.jksconverter;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.FileChooserConfig;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.FileUtil;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;

import app.tasks.ExtensionFilter;
import ct.filetypes.FileFilterTypes;

import security.keystore.CertificateKeyStoreWriter;
import security.keystore.KeyStoreWriter;
import security.keystore.Pkcs12KeyStoreWriter;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

public class JksConverterViewModel extends GuiPlaceholder
{
  private final AppContext context;
  private final List<Validator> validators = new ArrayList<>();
  private final StringProperty truststoreLocation = new SimpleStringProperty();
  private final StringProperty truststorePassword = new SimpleStringProperty();
  private final StringProperty existingKeyPassword = new SimpleStringProperty();
  private final ObjectProperty<CertificateFileType> existingFileType = new SimpleObjectProperty<>();
  /**
   * Its status drives the view's convert button, and its validators arrive only through
   * addValidators.
   */
  private CompositeValidator validator;

  public JksConverterViewModel(AppContext context)
  {
    this.context = Objects.requireNonNull(context);
    validator = new CompositeValidator();
  }

  public final ValidationStatus getValidationStatus()
  {
    return validator.getValidationStatus();
  }

  public final void chooseTruststoreFile()
  {
    String existingFile = truststoreLocation.get();
    // If the current path names an existing file, that path itself is given as the dialog's
    // starting location. An empty or missing path falls back to the last directory stored in the
    // preferences.
    Path directory = FileUtil.isExistingFile(existingFile)
        ? Path.of(existingFile)
        : context.getPreferences().getFileLocations().getLastDirectory();

    FileChooserConfig fileChooserConfig = new FileChooserConfig.Builder()
        .addFilters(new ExtensionFilter[] {FileFilterTypes.ANY_FILE})
        .setDirectory(directory)
        .build();

    // On a chosen file, both the source path and the last-directory preference are set to it.
    // Cancelling leaves both unchanged.
    context.getDialogs().showOpenFileDialog(fileChooserConfig)
        .ifPresent(value -> {
          truststoreLocation.set(value.toString());
          context.getPreferences().getFileLocations().setLastDirectory(value);
        });
  }

  public final void addValidators(List<Validator> v)
  {
    validators.addAll(v);
    // Each call adds to the validators given by earlier calls and does not replace them.
    validator.addValidators(v.toArray(new Validator[0]));
  }

  public final StringProperty truststoreLocationProperty()
  {
    return truststoreLocation;
  }

  public final StringProperty truststorePasswordProperty()
  {
    return truststorePassword;
  }

  public final StringProperty existingKeyPasswordProperty()
  {
    return existingKeyPassword;
  }

  public final ObjectProperty<CertificateFileType> existingFileTypeProperty()
  {
    return existingFileType;
  }

  public final void convertToJks(Node owner)
  {
    try
    {
      // Stays null when the file type matches neither branch, and then no save dialog is shown.
      KeyStoreWriter tempKeystore = null;

      if (existingFileType.get().equals(CertificateFileType.P12))
      {
        Pkcs12KeyStoreWriter p12keystore;
        tempKeystore = p12keystore = new Pkcs12KeyStoreWriter();

        // Loading P12 takes both the truststore password and the separate key password, whereas
        // the CRT branch passes only truststorePassword.
        p12keystore.load(truststoreLocation.get(), truststorePassword.get(), existingKeyPassword.get());
      }
      else if (existingFileType.get().equals(CertificateFileType.CRT))
      {
        CertificateKeyStoreWriter keystore;
        tempKeystore = keystore = new CertificateKeyStoreWriter();

        keystore.load(truststoreLocation.get(), truststorePassword.get());
      }

      // The copy is needed because tempKeystore is assigned more than once, so it is not
      // effectively final and the save lambda cannot capture it.
      KeyStoreWriter inMemoryKeyStore = tempKeystore;

      if (inMemoryKeyStore != null)
      {
        FileChooserConfig fileChooserConfig = new FileChooserConfig.Builder()
            .addFilters(new ExtensionFilter[] {FileFilterTypes.JAVA_KEYSTORE})
            .setInitialFilter(FileFilterTypes.JAVA_KEYSTORE)
            .setTitle("jksstore")
            .setDirectory(context.getPreferences().getFileLocations().getLastDirectory())
            .build();

        // Cancelling the save dialog writes nothing and shows no message.
        context.getDialogs().showSaveFileDialog(fileChooserConfig)
            .ifPresent(path -> {
              boolean save = true;

              // the extension is appended here, so an existing file with that name has not been confirmed yet
              if (!path.getFileName().toString().toLowerCase().endsWith(".jks"))
              {
                // Example: "store" becomes "store.jks". "Store.JKS" is kept as it is because the
                // check lowercases the name first.
                path = Path.of(path + ".jks");

                if (Files.exists(path))
                {
                  boolean overwrite = context.getDialogs()
                      .showConfirmation(ToolbarButtons.windowOf(owner),
                          Localizer.localize("Overwrite file"),
                          Localizer.localize("'%0' exists. Overwrite file?", path.getFileName()));

                  // Declining leaves save false, so nothing is written and no notification
                  // appears.
                  if (overwrite == false)
                    save = false;
                }
              }

              if (save)
              {
                // Store failures are caught here and get their own error naming the target file,
                // so the outer handler sees only load and dialog failures.
                try
                {
                  inMemoryKeyStore.store(path);
                  context.getDialogs().showNotification("JKS saved.");
                }
                catch (Exception e)
                {
                  context.getDialogs().showError(ToolbarButtons.windowOf(owner),
                      "Could not save JKS file: " + path.getFileName().toString(),
                      e);
                }
              }
            });
      }
    }
    catch (Exception e)
    {
      // This message does not name the file, unlike the save error.
      context.getDialogs().showError(ToolbarButtons.windowOf(owner),
          "Could not convert to JKS file",
          e);
    }
  }
}
