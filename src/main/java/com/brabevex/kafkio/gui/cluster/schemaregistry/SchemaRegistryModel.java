/*
 * Keeps the Schema Registry lists of every open cluster, keyed by cluster id: the listed subjects,
 * the versions of the selected subject, and the holder of the selection. The getters create an
 * empty entry on first request and return the same one afterwards; they are synchronized so that
 * two first requests for one id share a single entry. update edits the subject list in place, and
 * clear drops all three entries of a cluster.
 */
package com.brabevex.kafkio.gui.cluster.schemaregistry;

import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.SchemaSubjectDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Schema Registry state of the open clusters: the subjects listed (latest version of each), the
 * selected subject and all versions of it, kept per cluster.
 */
public class SchemaRegistryModel {

    private final Map<String, ObservableList<SchemaSubjectDTO>> subjects = new HashMap<>();
    private final Map<String, ObservableList<SchemaSubjectDTO>> versions = new HashMap<>();
    private final Map<String, ConsumerGroupHolder<SchemaSubjectDTO>> selected = new HashMap<>();

    public synchronized ObservableList<SchemaSubjectDTO> getSubjects(ClusterContext cc) {
        // The same cluster always gets the same list, which is created empty on first request.
        return subjects.computeIfAbsent(cc.getId(), id -> FXCollections.observableArrayList());
    }

    public synchronized ObservableList<SchemaSubjectDTO> getVersions(ClusterContext cc) {
        return versions.computeIfAbsent(cc.getId(), id -> FXCollections.observableArrayList());
    }

    public synchronized ConsumerGroupHolder<SchemaSubjectDTO> getSelectedSubject(ClusterContext cc) {
        return selected.computeIfAbsent(cc.getId(), id -> new ConsumerGroupHolder<>());
    }

    /**
     * Puts the subject's latest version in place of its row, or adds it; null takes the row away.
     */
    public void update(ClusterContext cc, String subject, SchemaSubjectDTO latest) {
        // Matches by subject name and acts on the first match only. With [a, b], update(b, null)
        // gives [a] and update(c, x) gives [a, b, x]; a null for an unknown subject changes
        // nothing.
        ObservableList<SchemaSubjectDTO> list = getSubjects(cc);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSubject().equals(subject)) {
                if (latest == null) {
                    list.remove(i);
                } else {
                    list.set(i, latest);
                }
                return;
            }
        }
        if (latest != null) {
            list.add(latest);
        }
    }

    /**
     * Later getters create new empty entries, so anyone still holding the old lists no longer sees
     * updates.
     */
    public synchronized void clear(ClusterContext cc) {
        subjects.remove(cc.getId());
        versions.remove(cc.getId());
        selected.remove(cc.getId());
    }
}
