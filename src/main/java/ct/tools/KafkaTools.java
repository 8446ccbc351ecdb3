/*
 * Holds display settings for clusters. The info-button flag is passed to ClusterModel, and a
 * nested ClusterSettings keeps the compact-tables property it is given plus its own flag for
 * highlighting under-replicated counts.
 */
package ct.tools;

import ct.cluster.ClusterModel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;

/**
 * How cluster figures are shown.
 */
public class KafkaTools extends ClusterModel {

    private final ClusterSettings clusterSettings;

    /**
     * @param compactTables the compact-tables setting the tables follow
     * @param showInfo      whether info buttons show on column headers
     */
    public KafkaTools(BooleanProperty compactTables, ObservableValue<Boolean> showInfo) {
        super(showInfo);
        // The compact-tables property is kept by reference, not copied, so changes made to it
        // elsewhere show here too.
        this.clusterSettings = new ClusterSettings(compactTables);
    }

    public ClusterSettings clusterSettings() {
        return clusterSettings;
    }

    public static class ClusterSettings {
        /**
         * Starts true; its bean is this ClusterSettings and its name highlightUnderReplicated.
         */
        private final BooleanProperty highlightUnderReplicated = new SimpleBooleanProperty(this, "highlightUnderReplicated", true);
        private final BooleanProperty showCompactTables;

        /**
         * Package-private, so only code in this package, such as the KafkaTools constructor,
         * creates ClusterSettings.
         */
        ClusterSettings(BooleanProperty showCompactTables) {
            this.showCompactTables = showCompactTables;
        }

        /**
         * Whether under-replicated counts above zero are highlighted.
         */
        public BooleanProperty highlightUnderReplicated() {
            return highlightUnderReplicated;
        }

        public BooleanProperty showCompactTables() {
            return showCompactTables;
        }
    }
}
