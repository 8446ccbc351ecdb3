/*
 * Mutable Jackson bean for one subject version; unknown JSON properties are ignored, so extra
 * registry fields do not break reading.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * One version of a Schema Registry subject: its id, version, type and text, and the subject's
 * compatibility level. A null schema type means Avro, as the registry leaves it out for Avro.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SchemaSubjectDTO {
  private String subject;
  private Integer id;
  private String version;
  private SchemaFormat schemaType;
  private String schema;
  private String compatibilityLevel;
}
