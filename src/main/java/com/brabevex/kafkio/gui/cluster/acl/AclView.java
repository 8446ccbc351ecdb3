/*
 * Builds the ACL section for one cluster: a title row, a filter box with a refresh button and a
 * sortable table, stacked in a VBox. The table shows a filtered and sorted view of the cluster's
 * ACL list held in ClusterData, so every view of the same cluster shares one list. refresh loads
 * the entries in a background task and replaces the list's contents on success; it runs once when
 * the view is built.
 */
package com.brabevex.kafkio.gui.cluster.acl;

import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchFactory;
import com.brabevex.common.javafx.gui.controls.helpers.FilterSearchHbox;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.controls.table.OverlayTableView;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.cluster.ClusterSectionLabel;
import com.brabevex.kafkio.gui.cluster.acl.table.AclTable;
import com.brabevex.kafkio.logic.kafka.pt.model.KafkaAclDTO;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import java.util.List;

import javafx.collections.transformation.SortedList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import lombok.extern.slf4j.Slf4j;

/**
 * ACLs section of one cluster: its ACL entries (describeAcls), a filter and a refresh; entries are
 * deleted from the table's context menu.
 */
@Slf4j
public class AclView extends BorderPane {

    private final AppContext appContext;
    private final ClusterContext clusterContext;

    public AclView(AppContext appContext, ClusterContext clusterContext) {
        this.appContext = appContext;
        this.clusterContext = clusterContext;
        setId("aclView");

        // No duplication is set on this label, so clicking the title does nothing.
        ClusterSectionLabel title = new ClusterSectionLabel(Localizer.translate("ACLs"));
        title.getStyleClass().add("title-3");
        Label subTitle = new Label("  \u2014  " + clusterContext.getClusterProperties().getName());
        subTitle.getStyleClass().add("title-3");
        HBox header = new HBox(4, title, subTitle);
        header.setAlignment(Pos.CENTER_LEFT);

        // Each entry is matched against its principal, host, resource type, resource name,
        // operation and permission joined with spaces into one searchable string.
        FilterSearchHbox<KafkaAclDTO> filter = FilterSearchFactory.createFilterSearchBox(
                Localizer.translate("Filter ACLs..."), appContext.getClusterData().getAcls(clusterContext),
                acl -> String.join(" ", acl.getPrincipal(), acl.getHost(), String.valueOf(acl.getResourceType()),
                        acl.getResourceName(), String.valueOf(acl.getOperation()), String.valueOf(acl.getPermission())));
        Button refreshButton = ToolbarButtons.refreshButton(Localizer.translate("Refresh ACLs"));
        refreshButton.setOnAction(event -> refresh());
        Pane spacer = new Pane();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        // The spacer grows to push the refresh button to the right end of the filter row.
        filter.getChildren().addAll(spacer, refreshButton);

        // The SortedList lets column sorting reorder rows for this table without reordering the
        // shared ClusterData list.
        AclTable table = new AclTable(new SortedList<>(filter.getFilteredList()), appContext, clusterContext, AppIcons.getTableSettings());
        OverlayTableView tableView = new OverlayTableView(table, "ACLs");
        VBox.setVgrow(tableView, Priority.ALWAYS);

        VBox content = new VBox(8, header, filter, tableView);
        content.setPadding(new Insets(8));
        setCenter(content);
        // Loaded at construction; until it finishes the table shows whatever the shared list
        // already holds.
        refresh();
    }

    /**
     * Loads the cluster's ACL entries again.
     */
    public final void refresh() {
        // await() blocks until the listing finishes, inside the task's body.
        BackgroundTask<List<KafkaAclDTO>> task = BackgroundTask
                .of(() -> appContext.getKafkaService().listAcls(clusterContext).await().getValue())
                .onError(e -> {
                    log.error("Could not load the ACLs of {}", clusterContext.getIdName(), e);
                    appContext.getDialogService().showException(ToolbarButtons.windowOf(this),
                            Localizer.translate("Error retrieving ACLs."), e);
                })
                .onSuccess(acls -> appContext.getClusterData().getAcls(clusterContext).setAll(acls));
        appContext.getTaskRunner().run(this, Localizer.translate("Retrieving ACLs..."), task, true);
    }
}
