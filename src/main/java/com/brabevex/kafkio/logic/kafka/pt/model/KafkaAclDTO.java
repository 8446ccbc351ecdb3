/*
 * Flat, immutable copy of one Kafka AclBinding for tables and forms. of splits a binding into its
 * pattern and entry fields, and toAclBinding builds a binding back from them.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import org.apache.kafka.common.acl.AccessControlEntry;
import org.apache.kafka.common.acl.AclBinding;
import org.apache.kafka.common.acl.AclOperation;
import org.apache.kafka.common.acl.AclPermissionType;
import org.apache.kafka.common.resource.PatternType;
import org.apache.kafka.common.resource.ResourcePattern;
import org.apache.kafka.common.resource.ResourceType;

import lombok.Value;

/**
 * One ACL entry: who may (or may not) do what, from which host, on which resources.
 */
@Value
public class KafkaAclDTO {
    String principal;
    String host;
    ResourceType resourceType;
    String resourceName;
    PatternType namePatternType;
    AclOperation operation;
    AclPermissionType permission;

    public static KafkaAclDTO of(AclBinding binding) {
        // Round trip: of(b).toAclBinding() gives a binding equal to b, since each of the seven
        // values is copied unchanged.
        return new KafkaAclDTO(binding.entry().principal(), binding.entry().host(),
                binding.pattern().resourceType(), binding.pattern().name(), binding.pattern().patternType(),
                binding.entry().operation(), binding.entry().permissionType());
    }

    public AclBinding toAclBinding() {
        return new AclBinding(new ResourcePattern(resourceType, resourceName, namePatternType),
                new AccessControlEntry(principal, host, operation, permission));
    }
}
