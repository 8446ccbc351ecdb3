/*
 * Checks the topic create view model without any window. Before each test, a fresh
 * TopicCreateUpdateViewModel is built for an empty ClusterContext with false as its third
 * argument. The tests set its properties and read its name, partition and form validations and the
 * settings map it derives.
 */
package com.brabevex.kafkio.gui.cluster.topic.create;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.logic.kafka.pt.model.CleanupPolicy;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Fx;

/**
 * The create dialog's rules: which names and partition counts it accepts, and which settings a
 * new topic is given.
 */
class TopicCreateUpdateViewModelTest {

    private TopicCreateUpdateViewModel model;

    @BeforeEach
    void newModel() throws Exception {
        Fx.start();
        // the context takes the system clipboard, which only the FX thread may do
        model = new TopicCreateUpdateViewModel(Fx.call(AppContext::new), new ClusterContext(), false);
    }

    @Test
    void emptyOrIllegalNamesAndNoPartitionsAreRefused() {
        // Before any name is set, the form is invalid. A slash and the name of two dots are
        // refused. Letters, digits, dots, underscores and hyphens pass and, with the default
        // partition count, make the whole form valid.
        assertFalse(model.getFormValidation().isValid());
        model.nameProperty().set("orders/eu");
        assertFalse(model.getNameValidation().isValid());
        model.nameProperty().set("..");
        assertFalse(model.getNameValidation().isValid());

        model.nameProperty().set("topics-orders_2.eu");
        assertTrue(model.getFormValidation().isValid());

        // Zero partitions invalidates both the partitions field and the form as a whole.
        model.partitionsProperty().set(0);
        assertFalse(model.getPartitionsValidation().isValid());
        assertFalse(model.getFormValidation().isValid());
    }

    @Test
    void onlyFilledFieldsBecomeSettings() {
        // Trace: retention is kept. UNKNOWN adds no cleanup.policy entry. segment.ms takes the
        // typed text trimmed, not the entry's own value. flush.ms with empty text is left out,
        // leaving two keys.
        model.retentionTimeMsProperty().set(172800000L);
        model.cleanupPolicyProperty().set(CleanupPolicy.UNKNOWN);
        model.getOtherProperties().add(new OtherPropertyEntry(
                new SimpleObjectProperty<>(new ConfigEntry("segment.ms", "604800000", null)), new SimpleStringProperty(" 3600000 ")));
        model.getOtherProperties().add(new OtherPropertyEntry(
                new SimpleObjectProperty<>(new ConfigEntry("flush.ms", null, null)), new SimpleStringProperty("")));
        assertEquals(Map.of("retention.ms", "172800000", "segment.ms", "3600000"), model.settings());

        // COMPACT_DELETE is written as the two policies joined by a comma.
        model.cleanupPolicyProperty().set(CleanupPolicy.COMPACT_DELETE);
        assertEquals("compact,delete", model.settings().get("cleanup.policy"));
    }
}
