/*
 * A mutable description of one serde: name, description, preferred flag, schema text, free-form
 * extra properties and a list of schema definitions as parameters. Each fluent setter assigns its
 * field and returns this, so calls chain in any order; getters exist only for name, preferred and
 * parameters. equals, hashCode and toString all cover the same six fields, so equal objects hash
 * alike.
 */
package com.brabevex.kafkio.logic.kafka.pt.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ct.serde.SchemaDefinition;

@SuppressWarnings("all")
public final class SerdeDescriptionDTO {
  private String name = null;

  private String description = null;

  private Boolean preferred = null;

  private String schema = null;

  /**
   * Starts as an empty map, but additionalProperties(...) stores the caller's map itself, so later
   * changes to that map show through here and alter equals and hashCode.
   */
  private Map<String, Object> additionalProperties = new HashMap();

  private List<SchemaDefinition> parameters = new ArrayList();

  public SerdeDescriptionDTO name(String name) {
    this.name = name;
    return this;
  }

  public String getName() {
    return this.name;
  }

  public SerdeDescriptionDTO description(String description) {
    this.description = description;
    return this;
  }

  public SerdeDescriptionDTO preferred(Boolean preferred) {
    this.preferred = preferred;
    return this;
  }

  public Boolean getPreferred() {
    return this.preferred;
  }

  public SerdeDescriptionDTO schema(String schema) {
    this.schema = schema;
    return this;
  }

  public SerdeDescriptionDTO additionalProperties(Map<String, Object> additionalProperties) {
    this.additionalProperties = additionalProperties;
    return this;
  }

  /**
   * Keeps the given list reference rather than a copy; passing null makes getParameters return
   * null.
   */
  public SerdeDescriptionDTO parameters(List<SchemaDefinition> parameters) {
    this.parameters = parameters;
    return this;
  }

  public List<SchemaDefinition> getParameters() {
    return this.parameters;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o != null && this.getClass() == o.getClass()) {
      SerdeDescriptionDTO serdeDescription = (SerdeDescriptionDTO) o;
      return Objects.equals(this.name, serdeDescription.name)
          && Objects.equals(this.description, serdeDescription.description)
          && Objects.equals(this.preferred, serdeDescription.preferred)
          && Objects.equals(this.schema, serdeDescription.schema)
          && Objects.equals(this.additionalProperties, serdeDescription.additionalProperties)
          && Objects.equals(this.parameters, serdeDescription.parameters);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares, in a fixed order.
    return Objects.hash(new Object[]{this.name, this.description, this.preferred, this.schema,
        this.additionalProperties, this.parameters});
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SerdeDescriptionDTO {\n");

    sb.append("    name: ").append(toIndentedString(this.name)).append("\n");
    sb.append("    description: ").append(toIndentedString(this.description)).append("\n");
    sb.append("    preferred: ").append(toIndentedString(this.preferred)).append("\n");
    sb.append("    schema: ").append(toIndentedString(this.schema)).append("\n");
    sb.append("    additionalProperties: ").append(toIndentedString(this.additionalProperties))
        .append("\n");
    sb.append("    parameters: ").append(toIndentedString(this.parameters)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private static String toIndentedString(Object o) {
    // Indents continuation lines of nested values by four spaces, so a two-line map prints with
    // its second line under the field; null prints as the text null.
    return o == null ? "null" : o.toString().replace("\n", "\n    ");
  }
}
