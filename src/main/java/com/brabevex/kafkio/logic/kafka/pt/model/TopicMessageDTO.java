/*
 * One mutable record read from a topic: partition, offset, timestamp with its type, key and
 * content as text and raw bytes, headers, formats, sizes, schema ids, serde names and the
 * properties each deserializer received. Instances come from the deprecated no-argument
 * constructor and are filled through Lombok setters plus the fluent content method, the only way
 * to set content. equals, hashCode and toString span the same eighteen fields, leaving out
 * keyBytes and valueBytes.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@SuppressWarnings("all")
public class TopicMessageDTO {
  @Getter
  @Setter
  private Integer partition = null;

  @Getter
  @Setter
  private Long offset = null;

  @Getter
  @Setter
  private OffsetDateTime timestamp = null;

  /**
   * Wire strings equal the constant names; Jackson writes them through getValue and reads them
   * through fromValue.
   */
  public enum TimestampType {
    NO_TIMESTAMP_TYPE("NO_TIMESTAMP_TYPE"),
    CREATE_TIME("CREATE_TIME"),
    LOG_APPEND_TIME("LOG_APPEND_TIME");

    private final String value;

    private TimestampType(String v) {
      this.value = v;
    }

    @JsonValue
    public String getValue() {
      return this.value;
    }

    @Override
    public String toString() {
      return String.valueOf(this.value);
    }

    @JsonCreator
    public static TimestampType fromValue(String value) {
      // Index loop over values(); matching is exact, so "create_time" or null finds nothing and
      // throws.
      TimestampType[] types = values();
      int count = types.length;

      for (int index = 0; index < count; ++index) {
        TimestampType b = types[index];
        if (b.value.equals(value)) {
          return b;
        }
      }

      throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
  }

  @Getter
  @Setter
  private TimestampType timestampType = null;

  @Getter
  @Setter
  private String key = null;

  /**
   * Raw key bytes kept beside the text key; equality and hashing ignore them, as they do
   * valueBytes.
   */
  @Getter
  @Setter
  private byte[] keyBytes = null;

  /**
   * Starts as an empty map; setHeaders stores the caller's map as given, including null.
   */
  @Getter
  @Setter
  private Map<String, String> headers = new HashMap();

  /**
   * No setter: content(String) assigns it and returns this for chaining.
   */
  @Getter
  private String content = null;

  @Getter
  @Setter
  private byte[] valueBytes = null;

  /**
   * keyFormat, valueFormat and both schema ids have no accessors, yet still take part in equals,
   * hashCode and toString.
   */
  private MessageFormat keyFormat = null;

  private MessageFormat valueFormat = null;

  @Getter
  @Setter
  private Long keySize = null;

  @Getter
  @Setter
  private Long valueSize = null;

  private String keySchemaId = null;

  private String valueSchemaId = null;

  /**
   * Write-only: set through setHeadersSize, read only by equals, hashCode and toString.
   */
  @Setter
  private Long headersSize = null;

  @Getter
  @Setter
  private String keySerde = null;

  @Getter
  @Setter
  private String valueSerde = null;

  /**
   * Empty by default; the setter keeps the caller's map reference, so outside changes alter
   * equality and hash.
   */
  @Getter
  @Setter
  private Map<String, Object> keyDeserializeProperties = new HashMap();

  @Getter
  @Setter
  private Map<String, Object> valueDeserializeProperties = new HashMap();

  /**
   * The only constructor, so every instance starts with all fields null except the three empty
   * maps.
   */
  @Deprecated
  public TopicMessageDTO() {
  }

  public TopicMessageDTO content(String content) {
    this.content = content;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      TopicMessageDTO topicMessage = (TopicMessageDTO) o;
      // Objects.equals lets null match null; for example, two messages at partition 0, offset 5
      // with identical text but different valueBytes compare equal.
      return Objects.equals(this.partition, topicMessage.partition)
          && Objects.equals(this.offset, topicMessage.offset)
          && Objects.equals(this.timestamp, topicMessage.timestamp)
          && Objects.equals(this.timestampType, topicMessage.timestampType)
          && Objects.equals(this.key, topicMessage.key)
          && Objects.equals(this.headers, topicMessage.headers)
          && Objects.equals(this.content, topicMessage.content)
          && Objects.equals(this.keyFormat, topicMessage.keyFormat)
          && Objects.equals(this.valueFormat, topicMessage.valueFormat)
          && Objects.equals(this.keySize, topicMessage.keySize)
          && Objects.equals(this.valueSize, topicMessage.valueSize)
          && Objects.equals(this.keySchemaId, topicMessage.keySchemaId)
          && Objects.equals(this.valueSchemaId, topicMessage.valueSchemaId)
          && Objects.equals(this.headersSize, topicMessage.headersSize)
          && Objects.equals(this.keySerde, topicMessage.keySerde)
          && Objects.equals(this.valueSerde, topicMessage.valueSerde)
          && Objects.equals(this.keyDeserializeProperties,
          topicMessage.keyDeserializeProperties)
          && Objects.equals(this.valueDeserializeProperties,
          topicMessage.valueDeserializeProperties);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Uses the same eighteen fields as equals, so equal messages hash alike even when their byte
    // arrays differ.
    return Objects.hash(new Object[]{this.partition, this.offset, this.timestamp,
        this.timestampType, this.key, this.headers, this.content, this.keyFormat, this.valueFormat,
        this.keySize, this.valueSize, this.keySchemaId, this.valueSchemaId, this.headersSize,
        this.keySerde, this.valueSerde, this.keyDeserializeProperties,
        this.valueDeserializeProperties});
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class TopicMessageDTO {\n");

    sb.append("    partition: ").append(toIndentedString(this.partition)).append("\n");
    sb.append("    offset: ").append(toIndentedString(this.offset)).append("\n");
    sb.append("    timestamp: ").append(toIndentedString(this.timestamp)).append("\n");
    sb.append("    timestampType: ").append(toIndentedString(this.timestampType)).append("\n");
    sb.append("    key: ").append(toIndentedString(this.key)).append("\n");
    sb.append("    headers: ").append(toIndentedString(this.headers)).append("\n");
    sb.append("    content: ").append(toIndentedString(this.content)).append("\n");
    sb.append("    keyFormat: ").append(toIndentedString(this.keyFormat)).append("\n");
    sb.append("    valueFormat: ").append(toIndentedString(this.valueFormat)).append("\n");
    sb.append("    keySize: ").append(toIndentedString(this.keySize)).append("\n");
    sb.append("    valueSize: ").append(toIndentedString(this.valueSize)).append("\n");
    sb.append("    keySchemaId: ").append(toIndentedString(this.keySchemaId)).append("\n");
    sb.append("    valueSchemaId: ").append(toIndentedString(this.valueSchemaId)).append("\n");
    sb.append("    headersSize: ").append(toIndentedString(this.headersSize)).append("\n");
    sb.append("    keySerde: ").append(toIndentedString(this.keySerde)).append("\n");
    sb.append("    valueSerde: ").append(toIndentedString(this.valueSerde)).append("\n");
    sb.append("    keyDeserializeProperties: ")
        .append(toIndentedString(this.keyDeserializeProperties)).append("\n");
    sb.append("    valueDeserializeProperties: ")
        .append(toIndentedString(this.valueDeserializeProperties)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private static String toIndentedString(Object o) {
    // Each newline in a nested value gains four spaces, so content "a\nb" prints b indented under
    // the field; null prints as the text null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
