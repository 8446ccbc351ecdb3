package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.Map;

import org.apache.kafka.clients.admin.LogDirDescription;

/**
 * The log directories of a cluster's brokers as describeLogDirs gives them: by broker id, then by
 * directory path.
 */
public record LogDirInfo(Map<Integer, Map<String, LogDirDescription>> logDirs) {
}
