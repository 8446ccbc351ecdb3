/*
 * Wraps a single observable flag. getSettings returns this same object, so code written against a
 * settings holder reads the same showInfo value through isShowInfo.
 */
package ct.cluster;

import javafx.beans.value.ObservableValue;

/**
 * The cluster views' display settings the message table reads: whether info buttons show on
 * column headers.
 */
public class ClusterModel {

    private final ObservableValue<Boolean> showInfo;

    public ClusterModel(ObservableValue<Boolean> showInfo) {
        this.showInfo = showInfo;
    }

    public ClusterModel getSettings() {
        return this;
    }

    public ObservableValue<Boolean> isShowInfo() {
        return showInfo;
    }
}
