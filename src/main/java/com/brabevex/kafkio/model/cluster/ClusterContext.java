/*
 * Holds one cluster's saved properties plus runtime links that JSON skips: the parent of a working
 * copy and the favourites service of an open cluster. getParent and isClone read the same parent
 * field in two ways.
 */
package com.brabevex.kafkio.model.cluster;

import com.brabevex.kafkio.gui.cluster.topic.favourites.TopicFavouritesService;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * A configured Kafka cluster: its properties as saved in the clusters config, and the state an open
 * cluster keeps. A clone is a working copy whose parent is the saved original.
 */
@Getter
@Setter
public class ClusterContext {
    /**
     * Each new instance gets a random id; a stored id read through the setter replaces it.
     */
    private String id = UUID.randomUUID().toString();
    private ClusterProperties clusterProperties = new ClusterProperties();

    @JsonIgnore
    private ClusterContext parent;

    /**
     * The favourite topics of the open cluster, made with its topic list.
     */
    @JsonIgnore
    private TopicFavouritesService topicFavouriteService;

    public ClusterContext() {
    }

    public ClusterContext(ClusterProperties clusterProperties) {
        this.clusterProperties = clusterProperties;
    }

    /**
     * The original of a clone; a saved cluster is its own parent.
     */
    public ClusterContext getParent() {
        // Without a parent the context returns itself, so callers can always use getParent to
        // reach the saved cluster.
        return parent == null ? this : parent;
    }

    @JsonIgnore
    public boolean isClone() {
        return parent != null;
    }

    /**
     * Name and id, for the log.
     */
    @JsonIgnore
    public String getIdName() {
        return clusterProperties.getName() + " [" + id + "]";
    }
}
