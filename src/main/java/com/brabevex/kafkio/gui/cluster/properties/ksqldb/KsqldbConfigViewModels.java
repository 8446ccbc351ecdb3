/*
 * Groups the view models for one ksqlDB configuration: the cluster name, the HTTP endpoint and the
 * SSL stores. This lets the name validator and the properties view model move between them by
 * index.
 */
package com.brabevex.kafkio.gui.cluster.properties.ksqldb;

import com.brabevex.kafkio.gui.cluster.properties.common.HttpEndpointViewModel;
import com.brabevex.kafkio.gui.cluster.properties.common.SslStoreViewModel;

import lombok.Getter;

public class KsqldbConfigViewModels {
    
    @Getter private final KsqldbClusterViewModel ksqldb;
    @Getter private final HttpEndpointViewModel endpoint;
    @Getter private final SslStoreViewModel truststore;

    public KsqldbConfigViewModels(final KsqldbClusterViewModel ksqldbClusterViewModel,
        final HttpEndpointViewModel httpEndpointViewModel,
        final SslStoreViewModel truststore) {
        this.ksqldb = ksqldbClusterViewModel;
        this.endpoint = httpEndpointViewModel;
        this.truststore = truststore;
    }
}
