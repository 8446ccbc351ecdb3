/*
 * A single editor text for ksqlDB stream properties, left out of the JSON while null.
 */
package ct.settings;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

/**
 * The user's ksqlDB editor settings.
 */
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class KsqlDbSettings {
    private String streamProperties;
}
