/*
 * Holds the state behind one HTTP endpoint form: URL, basic auth text, proxy flag and header
 * entries, plus one validator on the URL. The validation rule is chosen once in the constructor
 * from allowMultipleUrls. The network tool reads the current URL text.
 */
package com.brabevex.kafkio.gui.cluster.properties.common;

import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.topic.produce.MessageHeaderEntry;
import com.brabevex.kafkio.gui.networktool.HostPortTarget;
import com.brabevex.kafkio.gui.networktool.NetworkToolAction;

import de.saxsys.mvvmfx.utils.validation.FunctionBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;

import lombok.Getter;

/**
 * The shared viewmodel for the HTTP Endpoint view
 */
public class HttpEndpointViewModel {
  @Getter
  private final StringProperty url = new SimpleStringProperty("");
  @Getter
  private final StringProperty basicAuthUserPass = new SimpleStringProperty("");
  @Getter
  private final BooleanProperty useProxyIfConfigured = new SimpleBooleanProperty();
  @Getter
  private final Validator validator;
  /**
   * Starts with an empty observable list, and the view adds or removes entries in it directly.
   */
  @Getter
  private final ListProperty<MessageHeaderEntry> headers = new SimpleListProperty<>(FXCollections.observableArrayList());
  private final AppContext services;
  private final boolean allowMultipleUrls;

  public HttpEndpointViewModel(final AppContext services, final boolean allowMultipleUrls) {
    this.services = services;
    this.allowMultipleUrls = allowMultipleUrls;
    // With multiple URLs allowed, the text must pass TextUtils::isUrlList; otherwise it must be a
    // single URL accepted by TextUtils::isHttpUrl. Either way a failure produces an error message.
    if (this.allowMultipleUrls) {
      this.validator = new FunctionBasedValidator<>(url, TextUtils::isUrlList, ValidationMessage.error(Localizer.translate("Please enter one or more valid URLs separated by commas.")));
    } else {
      this.validator = new FunctionBasedValidator<>(url, TextUtils::isHttpUrl, ValidationMessage.error(Localizer.translate("Please enter a valid URL.")));
    }
  }

  public final ValidationStatus getValidationStatus() {
    return validator.getValidationStatus();
  }

  public final void runNetworkTool(HttpEndpointPropertiesView httpEndpointPropertiesView) {
    // Parses the current URL text, which may be a comma-separated list, into host and port targets
    // for the network tool.
    var hostPortTargets = HostPortTarget.parseTargets(url.getValue());
    new NetworkToolAction(httpEndpointPropertiesView, services, hostPortTargets).execute();
  }
}
