package ct.cluster;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;

/**
 * How the cluster views show their tables: compact rows, under-replicated partitions highlighted,
 * info buttons on column headers.
 */
public class ClusterModel {

    private final BooleanProperty showCompactTables;
    private final BooleanProperty highlightUnderReplicated = new SimpleBooleanProperty(this, "highlightUnderReplicated", true);
    private final BooleanProperty showInfo = new SimpleBooleanProperty(this, "showInfo", true);

    /**
     * @param compactTables the compact-tables setting the tables follow
     */
    public ClusterModel(BooleanProperty compactTables) {
        this.showCompactTables = compactTables;
    }

    public ClusterModel clusterSettings() {
        return this;
    }

    public ClusterModel getSettings() {
        return this;
    }

    public BooleanProperty showCompactTables() {
        return showCompactTables;
    }

    public BooleanProperty highlightUnderReplicated() {
        return highlightUnderReplicated;
    }

    public ObservableValue<Boolean> isShowInfo() {
        return showInfo;
    }
}
