/*
 * Stacks the name, HTTP endpoint and truststore editors for one Kafka Connect entry and keeps a
 * validator list that matches the current settings. The list is rebuilt whenever keystore-enabled
 * changes, adding the keystore chooser's validators only while it is on. getViewModels bundles the
 * three editors' view models for the section view model.
 */
package com.brabevex.kafkio.gui.cluster.properties.kafkaconnect;

import com.brabevex.kafkio.gui.cluster.properties.common.HttpEndpointPropertiesView;
import com.brabevex.kafkio.gui.cluster.properties.common.TruststorePropertiesView;

import de.saxsys.mvvmfx.utils.validation.Validator;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.VBox;

import lombok.Getter;

public class ConnectConfigVBox extends VBox {

    @Getter private final KafkaConnectClusterPropertiesView kafkaConnectClusterPropertiesView;
    @Getter private final HttpEndpointPropertiesView httpEndpointPropertiesView;
    @Getter private final TruststorePropertiesView truststorePropertiesView;
    /**
     * Observable, so code watching the list sees each rebuild.
     */
    @Getter private final ObservableList<Validator> validators = FXCollections.observableArrayList();

    public ConnectConfigVBox(List<KafkaConnectViewModels> connectConfigEntries) {
        // The shared entry list goes to the name view model, which scans it for duplicate names.
        kafkaConnectClusterPropertiesView = new KafkaConnectClusterPropertiesView(connectConfigEntries);
        httpEndpointPropertiesView = new HttpEndpointPropertiesView();
        truststorePropertiesView = new TruststorePropertiesView();
        getChildren().addAll(kafkaConnectClusterPropertiesView
                , httpEndpointPropertiesView, truststorePropertiesView);

        // subscribe calls the consumer once right away with the current value, so the list is
        // filled during construction and again on each change.
        truststorePropertiesView.getViewModel().getKeystoreEnabled().subscribe(value -> {
            // Clearing before addAll keeps validators from piling up across rebuilds; observers
            // see an empty list in between.
            validators.clear();
            validators.addAll(collectValidators());
        });
    }

    private List<Validator> collectValidators() {
        final List<Validator> validators = new ArrayList<>();
        validators.add(kafkaConnectClusterPropertiesView.getViewModel().getValidator());
        validators.add(httpEndpointPropertiesView.getViewModel().getValidator());
        validators.addAll(truststorePropertiesView.truststoreLocationChooser().getValidators());

        // Keystore validators are included only when two-way SSL is on, so an unused keystore path
        // does not fail validation.
        if (truststorePropertiesView.getViewModel().getKeystoreEnabled().get()) {
            validators.addAll(truststorePropertiesView.keystoreLocationChooser().getValidators());
        }

        return validators;
    }

    /**
     * Returns a new wrapper on each call, but around the same view model instances. The
     * duplicate-name check compares name view models by identity, so a fresh wrapper still
     * matches.
     */
    public KafkaConnectViewModels getViewModels() {
        return new KafkaConnectViewModels(kafkaConnectClusterPropertiesView.getViewModel()
                , httpEndpointPropertiesView.getViewModel()
                , truststorePropertiesView.getViewModel());
    }
}
