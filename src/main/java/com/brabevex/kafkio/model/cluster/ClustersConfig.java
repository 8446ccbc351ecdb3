/*
 * Holds a version string and the list of cluster contexts, with Lombok making the fields private
 * and generating accessors.
 */
package com.brabevex.kafkio.model.cluster;

import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ClustersConfig {
    String version;
    List<ClusterContext> clusters;
}
