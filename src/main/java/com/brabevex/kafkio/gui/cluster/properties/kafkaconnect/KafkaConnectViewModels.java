/*
 * An immutable bundle of the three view models that make up one Kafka Connect entry: name, HTTP
 * endpoint and SSL store. The shared lists hold these bundles. KafkaConnectNameViewModel scans
 * them for duplicate names, and KafkaConnectSecurityViewModel reads and writes them by index.
 */
package com.brabevex.kafkio.gui.cluster.properties.kafkaconnect;

import com.brabevex.kafkio.gui.cluster.properties.common.HttpEndpointViewModel;
import com.brabevex.kafkio.gui.cluster.properties.common.SslStoreViewModel;

import lombok.Getter;

public class KafkaConnectViewModels {

    @Getter private final KafkaConnectNameViewModel connectViewModel;
    @Getter private final HttpEndpointViewModel httpEndpointViewModel;
    @Getter private final SslStoreViewModel truststoreViewModel;

    public KafkaConnectViewModels(KafkaConnectNameViewModel connectViewModel
            , HttpEndpointViewModel httpEndpointViewModel
            , SslStoreViewModel truststoreViewModel) {
        this.connectViewModel = connectViewModel;
        this.httpEndpointViewModel = httpEndpointViewModel;
        this.truststoreViewModel = truststoreViewModel;
    }
}
