/*
 * Dialog controller that loads its FXML layout in the constructor and, in initialize, creates a
 * JksConverterViewModel and binds all four input controls to its properties in both directions.
 * Picking a file type shows or hides the key password row. The convert button is enabled only
 * while the view model's validation status is valid. The two FXML handlers pass button clicks on
 * to the view model, which does the file choosing and the conversion.
 */
package com.brabevex.kafkio.gui.jksconverter;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.FileChooserTextField;
import com.brabevex.common.javafx.gui.controls.InfoButton;
import com.brabevex.common.javafx.gui.controls.InfoComboBox;
import com.brabevex.common.javafx.gui.controls.ViewablePasswordField;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.util.BaseDialog;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.stage.Modality;

import lombok.Getter;

public class JksConverterView extends BaseDialog<Void>
{
  private final AppContext context;

  @FXML
  private Label descriptionLabel;

  @FXML
  private FileChooserTextField truststoreLocationChooser;

  @FXML
  private InfoButton convertBtn;

  @FXML
  private InfoComboBox<CertificateFileType> existingFileType;

  @FXML
  private ViewablePasswordField existingKeyPassword;

  @FXML
  private ViewablePasswordField truststorePassword;

  @FXML
  private Label existingKeyPasswordLbl;

  @Getter
  private JksConverterViewModel viewModel;

  public JksConverterView(AppContext context)
  {
    this.context = context;
    ViewLoader.view(this).load().setAsDialogPane(this);
  }

  @FXML
  private void initialize()
  {
    viewModel = new JksConverterViewModel(context);

    // Modality.NONE leaves the other windows usable while the converter is open.
    initModality(Modality.NONE);
    setTitle(Localizer.localize("JKS Converter"));
    descriptionLabel.setGraphic(IconSet.FILE_EYE.getGraphicNode());

    ComboBox<CertificateFileType> combo = existingFileType.getField();

    // The combo gets one entry per enum constant, in declaration order, so P12 is listed before
    // CRT.
    for (CertificateFileType fileType : CertificateFileType.values())
    {
      combo.getItems().add(fileType);
    }

    existingFileType.getField().valueProperty().bindBidirectional(viewModel.existingFileTypeProperty());


    // setManaged(false) takes the hidden field and label out of layout as well, so no empty gap is
    // left where the password row was.
    combo.getSelectionModel().selectedItemProperty().addListener(
        (
            ChangeListener<CertificateFileType>)
            (observable, oldValue, newValue) -> {
              if (newValue.equals(CertificateFileType.P12))
              {
                existingKeyPassword.setVisible(true);
                existingKeyPasswordLbl.setVisible(true);
                existingKeyPassword.setManaged(true);
                existingKeyPasswordLbl.setManaged(true);
              }
              else
              {
                existingKeyPassword.setVisible(false);
                existingKeyPasswordLbl.setVisible(false);
                existingKeyPassword.setManaged(false);
                existingKeyPasswordLbl.setManaged(false);
              }
            }
        );

    // This runs after the listener is attached, so the change from no selection to CRT fires it
    // once and hides the key password row at start. Through the binding, it also sets the view
    // model's file type to CRT instead of null.
    combo.getSelectionModel().select(CertificateFileType.CRT);

    truststoreLocationChooser.filePathProperty().bindBidirectional(viewModel.truststoreLocationProperty());
    truststoreLocationChooser.validateFileExistsWithMessage(false, true);
    existingKeyPassword.textProperty().bindBidirectional(viewModel.existingKeyPasswordProperty());
    truststorePassword.textProperty().bindBidirectional(viewModel.truststorePasswordProperty());
    // Bound to the negated valid property, so the button follows the validation status as
    // validators are added later and as inputs change.
    convertBtn.disableProperty().bind(viewModel.getValidationStatus().validProperty().not());

    // Only the file chooser's validators are passed on, so the composite status reflects the
    // truststore path check alone.
    viewModel.addValidators(truststoreLocationChooser.getValidators());
  }

  @FXML
  private void addFileToConvert()
  {
    viewModel.chooseTruststoreFile();
  }

  @FXML
  private void convert()
  {
    viewModel.convertToJks(getDialogPane());
  }
}
