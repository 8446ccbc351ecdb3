/*
 * Holds observable broker statistics and the selected broker's settings and log directories for
 * one cluster's broker view. The constructor subscribes to the application's broker selection for
 * this cluster and mirrors the selected broker's config entries and log dirs into two list
 * properties. refreshStats fetches cluster statistics in a task and writes them into the integer
 * and string properties that the title and subtitle bindings read. Selection, lookup and editing
 * go through the AppContext broker selection for the same ClusterContext.
 */
package com.brabevex.kafkio.gui.cluster.broker;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.helpers.CopyHelper;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.javafx.gui.util.BindingUtils;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.gui.cluster.broker.tabs.settings.EditBrokerSettingView;
import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerLogDirDTO;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerSetting;
import com.brabevex.kafkio.logic.kafka.pt.model.BrokerStats;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.brokerdetails.BrokerDetailsDialog;
import ct.broker.BrokerAndCluster;
import ct.kafka.AdminClientProvider;
import ct.kafka.SettingsService;
import ct.settings.AppSettings;

import java.util.Objects;
import java.util.Optional;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BrokerViewModel extends GuiPlaceholder {

	private final DialogService dialogService;

	private final AppSettings appSettings;

	private final AppContext guiContext;
	private final ClusterContext clusterContext;
	private final SettingsService settingsService;
	private final AdminClientProvider adminClientProvider;

	/**
	 * Set to -1 when the fetched stats carry no controller id.
	 */
	private final IntegerProperty controllerId = new SimpleIntegerProperty();
	private final IntegerProperty partitionCount = new SimpleIntegerProperty();
	private final IntegerProperty replicaCount = new SimpleIntegerProperty();
	private final IntegerProperty brokerCount = new SimpleIntegerProperty();
	private final IntegerProperty logCount = new SimpleIntegerProperty();
	private final IntegerProperty topicCount = new SimpleIntegerProperty(0);
	private final IntegerProperty leaderCount = new SimpleIntegerProperty(0);
	private final StringProperty rack = new SimpleStringProperty();
	private final StringProperty role = new SimpleStringProperty();
	private final IntegerProperty version = new SimpleIntegerProperty(0);

	/**
	 * Each list property wraps its own observable list from the start, so the listener's clear and
	 * setAll have a list to act on.
	 */
	private final ListProperty<BrokerSetting> configEntries = new SimpleListProperty<>(FXCollections.observableArrayList());
	private final ListProperty<BrokerLogDirDTO> logDirs = new SimpleListProperty<>(FXCollections.observableArrayList());

	private final StringBinding titleBinding;
	private final StringBinding subtitleBinding;

	@SuppressWarnings("checkstyle:ExecutableStatementCount")
	public BrokerViewModel(ClusterContext clusterContext, AppContext guiContext) {
		// A null context, dialog service or settings fails here with a NullPointerException; the
		// cluster context is stored unchecked.
		this.guiContext = Objects.requireNonNull(guiContext);
		this.dialogService = Objects.requireNonNull(guiContext.getDialogService());
		this.appSettings = Objects.requireNonNull(guiContext.getSettings());
		this.clusterContext = clusterContext;
		this.settingsService = guiContext.getSettingsService();
		this.adminClientProvider = guiContext.getAdminClientProvider();

		titleBinding = BindingUtils.rangeText(topicCount, version);
		// The second value is a live sum that recomputes whenever either count changes, for
		// example 10 partitions and 20 replicas give 30.
		subtitleBinding = BindingUtils.rangeText(partitionCount, replicaCount.add(partitionCount));
		ConsumerGroupHolder<BrokerAndCluster> selectedBroker = guiContext.getBrokerSelection()
			.selectedFor(clusterContext);
		// A null or empty selection, or a selected broker whose config entries are null, clears
		// both lists; otherwise both are replaced from the selected broker, log dirs included.
		selectionListener = (obs, oldb, newb) -> {
			if (newb == null || !newb.isPresent()
					|| newb.get()
						.getConfigEntries() == null) {
				configEntries.clear();
				logDirs.clear();
			} else {
				configEntries.setAll(newb.get()
					.getConfigEntries());
				logDirs.setAll(newb.get()
					.getLogDirs());
			}
		};
		// The weak wrapper lets the selection holder drop the listener, so the selectionListener
		// field must keep the strong reference alive for as long as this view model lives.
		selectedBroker.addListener(new WeakChangeListener<Optional<BrokerAndCluster>>(selectionListener));
		// Listeners fire only on change, so the current selection is applied once by hand to fill
		// the lists at construction.
		selectionListener.changed(null, null, selectedBroker.getSelected());

	}

	private ChangeListener<Optional<BrokerAndCluster>> selectionListener;

	/** refresh broker stats */
	public final void refreshStats(BrokersView view) {
		// Wraps the stats fetch in a task run by the context's task runner under a progress label;
		// on failure the error is logged and shown in a dialog owned by the view's window, on
		// success each stat property is overwritten.
		BackgroundTask<BrokerStats> task = BackgroundTask.of(() -> (BrokerStats) adminClientProvider
				.forCluster(clusterContext)
				.brokers()
				.fetchStats())
			.onError(error -> {
			    log.error(error.getMessage(), error);
				guiContext.getDialogService()
					.showError(ToolbarButtons.windowOf(view),
						Localizer.translate("Error retrieving stats."),
						error);
			})
			.onSuccess(x -> {
				brokerCount.set(x.getBrokerCount());
				rack.set(x.getRack());
				logCount.set(x.getLogCount());
				topicCount.set(x.getTopicCount());
				leaderCount.set(x.getLeaderCount());
				// A missing role shows as the localized text Unknown.
				role.set(x.getRole() != null
						? x.getRole()
							.getDisplayName()
						: Localizer.translate("Unknown"));
				// The null check avoids unboxing a missing id; -1 marks that no controller is
				// known.
				if (x.getControllerId() != null) {
					controllerId.set(x.getControllerId());
				} else {
					controllerId.set(-1);
				}

				partitionCount.set(x.getPartitionCount());
				replicaCount.set(x.getReplicaCount());
				version.set(x.getVersion());
			});
		guiContext.getTaskRunner()
			.run("Retrieving broker stats...", task);
	}

	/** show broker details */
	public final void showDetails(BrokersView view) {
		new BrokerDetailsDialog(view, guiContext, clusterContext).show();
	}

	public final StringProperty getRack() {
		return rack;
	}

	public final IntegerProperty getBrokerCountProperty() {
		return brokerCount;
	}

	public final StringBinding getTitle() {
		return titleBinding;
	}

	public final StringBinding getSubtitle() {
		return subtitleBinding;
	}

	public final IntegerProperty getLeaderCountProperty() {
		return leaderCount;
	}

	public final StringProperty getRoleProperty() {
		return role;
	}

	public final IntegerProperty getLogCountProperty() {
		return logCount;
	}

	public final IntegerProperty getControllerIdProperty() {
		return controllerId;
	}

	public final ListProperty<BrokerSetting> getConfigEntries() {
		return configEntries;
	}

	public final ListProperty<BrokerLogDirDTO> getLogDirs() {
		return logDirs;
	}

	/**
	 * Turns the selected broker's id into text and returns the result of CopyHelper.copyText for
	 * it; with no selection the text passed is null.
	 */
	public boolean isValid() {
		String id = getSelectedBroker().getSelected()
			.map(c -> String.valueOf(c.getBroker()
				.getId()))
			.orElse(null);
		guiContext.getClipboard();

		return CopyHelper.copyText(id);
	}

	/**
	 * Looked up on each call from the broker selection for this cluster rather than cached.
	 */
	public final ConsumerGroupHolder<BrokerAndCluster> getSelectedBroker() {
		return guiContext.getBrokerSelection()
			.selectedFor(clusterContext);
	}

	public final ObservableList<BrokerAndCluster> getBrokers() {
		return guiContext.getBrokerSelection()
			.brokersFor(clusterContext);
	}

	public final void select(BrokerAndCluster broker) {
		guiContext.getBrokerSelection()
			.select(clusterContext, broker);
	}

	/**
	 * Does nothing when no broker is selected; otherwise opens the edit view for the given setting
	 * with the selected broker's id, owned by the given view.
	 */
	public final void editSettings(BrokersView view, BrokerSetting configEntry) {
		getSelectedBroker().getSelected()
			.ifPresent(x -> {
				EditBrokerSettingView brokerSettingView = guiContext.getViewFactory()
					.create(EditBrokerSettingView.class, guiContext, clusterContext, x.getBroker().getId(), configEntry)
					.owner(view);
				guiContext.getWindowManager()
					.show(brokerSettingView);
			});
	}

}
