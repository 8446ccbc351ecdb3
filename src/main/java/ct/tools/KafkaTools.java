package ct.tools;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * How cluster figures are shown.
 */
public class KafkaTools {

    private final ClusterSettings clusterSettings = new ClusterSettings();

    public ClusterSettings clusterSettings() {
        return clusterSettings;
    }

    public static class ClusterSettings {
        private final BooleanProperty highlightUnderReplicated = new SimpleBooleanProperty(this, "highlightUnderReplicated", true);

        /**
         * Whether under-replicated counts above zero are highlighted.
         */
        public BooleanProperty highlightUnderReplicated() {
            return highlightUnderReplicated;
        }
    }
}
