/*
 * Holds one cluster's connection and feature settings: name, bootstrap servers, security, Connect,
 * ksqlDB, schema registry security and favourites. Either constructor fills every non-null field,
 * and Lombok generates the accessors.
 */
package com.brabevex.kafkio.model.cluster;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class ClusterProperties {

    /**
     * Jackson neither writes nor reads the serde defaults, so they always come from the
     * constructor or a setter.
     */
    @JsonIgnore
    private String defaultKeySerde;

    @JsonIgnore
    private String defaultValueSerde;

    private Long pollingThrottleRate;

    @NonNull
    private String name;

    @NonNull
    private String bootstrapServers;

    private String color;

    @NonNull
    private ClusterSecurity security;

    @NonNull
    private Connect connect;

    @NonNull
    private Ksqldb ksqlDb;

    @NonNull
    private SchemaRegistrySecurity confluentSchemaRegistrySecurity;

    /**
     * Favorites related settings
     */
    @NonNull
    private Favourites favourites;

    public ClusterProperties(){
        // Uses blank name and servers with fresh sub-objects, so no required field starts null.
        this("", "", new ClusterSecurity(), new SchemaRegistrySecurity(), new Connect(), new Ksqldb(), new Favourites());

    }

    public ClusterProperties(
            @NonNull String name, @NonNull String bootstrapServers,
            @NonNull ClusterSecurity security,
            @NonNull SchemaRegistrySecurity confluentSchemaRegistrySecurity,
            @NonNull Connect connect,
            @NonNull Ksqldb ksqdlDb,
            @NonNull Favourites favourites) {

        // Both serdes start as "String (raw)".
        this.defaultKeySerde = "String (raw)";
        this.defaultValueSerde = "String (raw)";
        this.name = name;
        this.bootstrapServers = bootstrapServers;
        this.security = security;
        this.confluentSchemaRegistrySecurity = confluentSchemaRegistrySecurity;
        this.connect = connect;
        this.ksqlDb = ksqdlDb;
        this.favourites = favourites;
    }

}
