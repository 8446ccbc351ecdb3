/*
 * Stacks the three parts of one ksqlDB configuration form: the cluster name, the HTTP endpoint and
 * the truststore/keystore. It keeps an observable list of the validators that currently apply to
 * them. That list is rebuilt whenever two-way SSL is switched on or off, so listeners of the list
 * can re-register the validators.
 */
package com.brabevex.kafkio.gui.cluster.properties.ksqldb;

import com.brabevex.kafkio.gui.cluster.properties.common.HttpEndpointPropertiesView;
import com.brabevex.kafkio.gui.cluster.properties.common.TruststorePropertiesView;

import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.VBox;

import lombok.Getter;

public class KsqldbConfigVBox extends VBox {

    @Getter private final KsqldbClusterPropertiesView ksqldbClusterPropertiesView;
    @Getter private final HttpEndpointPropertiesView httpEndpointPropertiesView;
    @Getter private final TruststorePropertiesView truststorePropertiesView;

    @Getter private final ObservableList<Validator> validators = FXCollections.observableArrayList();

    public KsqldbConfigVBox(final List<KsqldbConfigViewModels> configs) {
        this.ksqldbClusterPropertiesView = new KsqldbClusterPropertiesView(configs);
        this.httpEndpointPropertiesView = new HttpEndpointPropertiesView();
        this.truststorePropertiesView = new TruststorePropertiesView();

        this.getChildren().addAll(this.ksqldbClusterPropertiesView, this.httpEndpointPropertiesView, this.truststorePropertiesView);

        // subscribe runs at once, so the list is filled during construction. Each rebuild does a
        // clear and then an addAll, which is two separate list changes for listeners.
        this.truststorePropertiesView.getViewModel().getKeystoreEnabled().subscribe((final Boolean checked) -> {
            this.validators.clear();
            this.validators.addAll(collectValidators());
        });
    }

    private List<Validator> collectValidators() {
        final List<Validator> validators = new ArrayList<>();

        validators.add(this.ksqldbClusterPropertiesView.getViewModel().getValidator());
        validators.add(this.httpEndpointPropertiesView.getViewModel().getValidator());
        validators.addAll(this.truststorePropertiesView.truststoreLocationChooser().getValidators());

        // The keystore choosers are only checked while the keystore, that is two-way SSL, is
        // enabled.
        if(this.truststorePropertiesView.getViewModel().getKeystoreEnabled().get()) {
            validators.addAll(this.truststorePropertiesView.keystoreLocationChooser().getValidators());
        }

        return validators;
    }

    public KsqldbConfigViewModels getViewModels() {
        // A new holder is made on each call, but it wraps the same three view models every time.
        return new KsqldbConfigViewModels(
        this.ksqldbClusterPropertiesView.getViewModel(),
        this.httpEndpointPropertiesView.getViewModel(),
        this.truststorePropertiesView.getViewModel());
    }
}
