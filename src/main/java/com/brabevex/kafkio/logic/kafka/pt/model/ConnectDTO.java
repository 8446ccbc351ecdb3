package com.brabevex.kafkio.logic.kafka.pt.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A Kafka Connect cluster configured for a Kafka cluster: its entry name and URL.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConnectDTO {
  private String name;
  private String url;
}
