/*
 * Mutable holder of favourite topic names; on a new instance the list starts empty, not null.
 */
package com.brabevex.kafkio.model.cluster;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The cluster's favourite topics.
 */
@Getter
@Setter
public class Favourites {
    private List<String> topics = new ArrayList<>();
}
