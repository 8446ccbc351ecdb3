/*
 * Holds the GUI's list of saved clusters, loaded lazily from the AppContext's clusters config, and
 * carries out the user's actions on it. Create, edit and clone all pass through showDialog, which
 * shows a ClusterPropertiesView and, when it returns a cluster, saves it through the clusters
 * config before adding it to the list or replacing it there. Delete asks for confirmation, removes
 * the cluster from the config, closes its tab and only then removes it from the list. The list is
 * observable, so views built on it see every change.
 */
package com.brabevex.kafkio.gui.cluster;

import com.brabevex.common.javafx.logic.exception.CtFxException;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.properties.ClusterPropertiesView;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.brabevex.kafkio.model.cluster.ClusterProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;

import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.stage.Window;

import lombok.extern.slf4j.Slf4j;

/**
 * The saved cluster connections as the GUI shows them, and what the user does with them: create,
 * edit, clone and delete one through the cluster properties dialog (each change is saved at once),
 * and open one in a tab of the main window.
 */
@Slf4j
public class ClusterList {

    /**
     * Used only by cloneCluster, to copy properties by converting the bean into a new
     * ClusterProperties.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Inject
    private AppContext context;

    /**
     * Null until the first getClusters call; every method reaches it through getClusters, never
     * through the field directly.
     */
    private ObservableList<ClusterContext> clusters;

    /**
     * The saved clusters, read from the clusters config on first use.
     */
    public ObservableList<ClusterContext> getClusters() {
        // The observable list is built as a copy of the config's cluster list on first use;
        // changes made through this class then update both the config and this list.
        if (clusters == null) {
            clusters = FXCollections.observableArrayList(context.getClusters().getClustersConfig().getClusters());
            log.info("{} cluster(s) configured", clusters.size());
        }
        return clusters;
    }

    public Optional<ClusterContext> create(Window owner) {
        return showDialog(new ClusterPropertiesView(context), owner);
    }

    /**
     * Edits the saved cluster in place; Cancel leaves it as it was.
     */
    public Optional<ClusterContext> edit(ClusterContext cluster, Window owner) {
        return showDialog(new ClusterPropertiesView(cluster.getParent(), context), owner);
    }

    /**
     * A new cluster with a copy of the cluster's properties, saved once its dialog is confirmed.
     */
    public Optional<ClusterContext> cloneCluster(ClusterContext cluster, Window owner) {
        // The Jackson round-trip yields a separate ClusterProperties object, so renaming or
        // editing the clone leaves the original's properties untouched. Example: a cluster named
        // prod gets the name prod (copy) under the untranslated pattern.
        ClusterProperties copy = MAPPER.convertValue(cluster.getClusterProperties(), ClusterProperties.class);
        copy.setName(Localizer.translate("%0 (copy)", copy.getName()));
        return showDialog(new ClusterPropertiesView(new ClusterContext(copy), context), owner);
    }

    public boolean delete(ClusterContext cluster, Window owner) {
        boolean confirmed = context.getDialogService().confirm(owner, Localizer.translate("Delete Cluster"),
                Localizer.translate("Delete the cluster '%0'?", cluster.getClusterProperties().getName()));
        if (!confirmed) {
            return false;
        }
        // If removing from the config fails the error is shown and nothing else changes: the tab
        // stays open and the cluster stays in the list.
        try {
            context.getClusters().removeCluster(cluster);
        } catch (CtFxException e) {
            context.getDialogService().showException(owner, Localizer.translate("Could not delete the cluster"), e);
            return false;
        }
        // The main view may not exist yet; closing the tab is then skipped.
        if (context.getMainView() != null) {
            context.getMainView().getClusterTabs().close(cluster);
        }
        // Removed last, after the tab is closed; this list change makes the cluster tree rebuild
        // its items.
        getClusters().remove(cluster);
        return true;
    }

    public void open(ClusterContext cluster) {
        // Requires the main view to be set.
        context.getMainView().getClusterTabs().open(cluster);
    }

    private Optional<ClusterContext> showDialog(ClusterPropertiesView dialog, Window owner) {
        if (owner != null) {
            dialog.initOwner(owner);
        }
        // An empty Optional means the user cancelled; nothing is then saved and the empty result
        // goes back to the caller.
        Optional<ClusterContext> result = context.getDialogService().showCustomDialog(dialog);
        result.ifPresent(cluster -> {
            try {
                // Saved first, so the list changes only when saving succeeded; on failure the
                // result is still returned to the caller although the list is unchanged.
                context.getClusters().saveCluster(cluster);
                // indexOf uses equals, so a returned cluster equal to a listed one replaces that
                // row, and any other cluster is appended.
                int index = getClusters().indexOf(cluster);
                if (index < 0) {
                    getClusters().add(cluster);
                } else {
                    // replaced, so that the list shows the new name and colour
                    getClusters().set(index, cluster);
                }
            } catch (CtFxException e) {
                context.getDialogService().showException(owner, Localizer.translate("Could not save the cluster"), e);
            }
        });
        return result;
    }
}
