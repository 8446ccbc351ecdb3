/*
 * Lays out the topic area as a split pane, with the topic list on one side and a tab pane of
 * Overview, Messages, Consumers and Settings details on the other. The constructor creates the
 * list and then loads the FXML view, which fills the @FXML fields and runs initialize. initialize
 * builds a TabSelectLoader whose view factories read the selectedTopic field at the moment they
 * run, and whose cache keys combine cluster id, topic name and tab key. A listener on the
 * favourites model's topic state updates selectedTopic, asks the loader to load the selected tab,
 * and moves the star toggle's binding to the new topic's favourite property. cleanupToClose
 * forwards cleanup to the cached Messages view of the current topic.
 */
package com.brabevex.kafkio.gui.cluster.topic;

import app.buildinfo.BuildInfo;
import app.tabs.TabSelectLoaderConfig;
import app.tabs.TabSelectLoader;
import app.tabs.TabSelectLogic;
import app.topic.SettingsController;

import atlantafx.base.controls.Spacer;

import com.airhacks.afterburner.views.ViewLoader;
import com.brabevex.common.javafx.gui.controls.helpers.ControlHelper;
import com.brabevex.common.javafx.gui.controls.helpers.CopyHelper;
import com.brabevex.common.javafx.gui.controls.startoggle.StarToggle;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.cluster.ClusterSectionLabel;
import com.brabevex.kafkio.gui.cluster.topic.consumers.TopicConsumersTabView;
import com.brabevex.kafkio.gui.cluster.topic.messages.TopicMessagesTabView;
import com.brabevex.kafkio.gui.cluster.topic.overview.TopicOverviewTabView;
import com.brabevex.kafkio.gui.cluster.topic.settings.EditTopicSettingView;
import com.brabevex.kafkio.gui.cluster.topic.settings.table.TopicSettingsTableView;
import com.brabevex.kafkio.gui.common.Cleanable;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import jakarta.inject.Inject;

import java.util.Optional;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TopicsView extends BorderPane implements Cleanable {

    private final ClusterContext clusterContext;

    /**
     * Created in the constructor before the view is loaded, because initialize adds this node to
     * the split pane.
     */
    public TopicsListView topicListTreeView;
    @FXML public TabPane topicDetailsTabPane;
    public SplitPane mainPanelAndTopicsListSplit;
    public Label paneSubTitle;
    public HBox headerHbox;

    @Inject
    private AppContext guiContext;
    @Inject
    private BuildInfo buildInfo;

    @Getter
    private TopicFavouritesModel viewModel;
    /**
     * Null until the first selection event reaches the listener. tabKey and the view factories
     * dereference it, which is why cleanupToClose checks it first.
     */
    private DumpSettings selectedTopic;

    @FXML
    private ClusterSectionLabel paneTitle;
    @FXML
    private StarToggle starToggle;

    /**
     * Kept in a field because it is registered only through a WeakChangeListener, and the weak
     * wrapper alone would let it be garbage-collected.
     */
    private ChangeListener<Optional<DumpSettings>> selectedTopicListener;

    /**
     * The favourite property the star toggle is bound to now.
     */
    private Property<Boolean> starredProperty;

    private TabSelectLoader tabManager;
    /**
     * Shared by the tab definition and by the cache lookup in cleanupToClose, so both build the
     * same key.
     */
    private static final String MESSAGES_TAB_KEY = "messages";

    public TopicsView(ClusterContext clusterContext) {
        this.clusterContext = clusterContext;
        this.topicListTreeView = new TopicsListView(clusterContext);

        // Loading the view injects the FXML fields and calls initialize, so the fields set above
        // must already exist at this point.
        ViewLoader.view(this)
                .root(this)
                .load();
    }

    private static Tab createTab(String name, String id) {
        var tab = new Tab(name);
        tab.setId(id);

        return tab;
    }

    @FXML
    private void initialize() {
        // Each factory builds its view for whatever selectedTopic holds when the loader calls it.
        // Views are cached under tabKey, so every topic gets its own view per tab.
        tabManager = new TabSelectLoader(TabSelectLoaderConfig.builder()
                .tabPane(topicDetailsTabPane)

                .tab(TabSelectLogic.builder()
                        .key("overview")
                        .tab(createTab("Overview", "topicOverviewTab"))
                        .viewFactory(s -> new TopicOverviewTabView(clusterContext, selectedTopic))
                        .build())

                .tab(TabSelectLogic.builder()
                        .key(MESSAGES_TAB_KEY)
                        .tab(createTab("Messages", "topicMessagesTab"))
                        .selectDefaultNoViewLoad(true)
                        .viewFactory(s -> new TopicMessagesTabView(clusterContext, selectedTopic))
                        .build())

                .tab(TabSelectLogic.builder()
                        .key("consumers")
                        .tab(createTab("Consumers", "topicConsumersTab"))
                        .viewFactory(s -> new TopicConsumersTabView(clusterContext, selectedTopic))
                        .build())

                .tab(TabSelectLogic.builder()
                        .key("settings")
                        .tab(createTab("Settings", "topicSettingsTab"))
                        .viewFactory((Function<String, Node>) s -> {
                            // The settings list is fetched once per built table and shared by the
                            // controller and the table, so both work on the same entries.
                            var settingList = guiContext.topicService().settings(clusterContext, selectedTopic);
                            var settingsController = new SettingsController(this, guiContext, clusterContext, selectedTopic, settingList);
                            return new TopicSettingsTableView(guiContext, settingList,
                                entry -> {
                                    // The row callback reads selectedTopic when a row is
                                    // activated, not when the table was built. The dialog is owned
                                    // by this view.
                                    var dialogView = guiContext.viewFactory().create(EditTopicSettingView.class, guiContext, clusterContext, selectedTopic.getName(), entry, settingsController)
                                            .owner(this);
                                    guiContext.windowService().show(dialogView);
                                }, settingsController);
                        })
                        .build())


                .cacheKeyFactory((Function<String, String>) this::tabKey)
                .build()
        );

        // The FXML split pane becomes the centre. The list is appended after the items the FXML
        // defines and keeps its width when the window is resized.
        this.setCenter(mainPanelAndTopicsListSplit);
        mainPanelAndTopicsListSplit.getItems().add(topicListTreeView);
        SplitPane.setResizableWithParent(topicListTreeView, false);

        this.viewModel = new TopicFavouritesModel(clusterContext, guiContext);

        // Recomputed whenever the topic state changes. For example, a selected topic "orders"
        // gives "  —  orders", and no selection gives an empty string.
        var topicLabel = Bindings.createStringBinding(() -> viewModel.topicState().getSelected().isPresent()
                        ? "  —  " + viewModel.topicState().getSelected().get().getName()
                        : "",
                viewModel.topicState()
        );

        ControlHelper.bindVisibility(starToggle, viewModel.topicState().topicSelected());

        paneSubTitle.textProperty().bind(topicLabel);
        CopyHelper.installCopyTooltip(paneSubTitle, // NOSONAR
                Localizer.translate("topic name"), viewModel::copySelectedTopicName);


        // The detail tabs stay disabled while no topic is selected, so the factories are not
        // reached through the UI without one.
        topicDetailsTabPane.disableProperty().bind(viewModel.topicState().topicSelected().not());

        // selectedTopic is assigned before loadSelected, so the factories and cache keys it
        // triggers see the new topic rather than the previous one.
        selectedTopicListener = (v, o, n) -> {
            if (n.isPresent()) {
                selectedTopic = n.get();

                tabManager.loadSelected();

                // move the star toggle binding from the previously bound property to the new one
                // (the previous topic may have been deselected or deleted in between)
                if (starredProperty != null) {
                    starToggle.onProperty().unbindBidirectional(starredProperty);
                }
                // Each selection fetches a fresh property. The old one is unbound above so that
                // toggling the star cannot write back to the previous topic.
                starredProperty = viewModel.favouriteProperty(selectedTopic, true);
                starToggle.onProperty().bindBidirectional(starredProperty);
            } else {
                // An empty selection leaves selectedTopic and the star binding as they were.
                log.info("No selected topic found in listener");
            }
        };

        viewModel.topicState().addListener(new WeakChangeListener<>(selectedTopicListener));


        var summaryMenuBar = new TopicsToolBar(guiContext, clusterContext);
        headerHbox.getChildren().addAll(new Spacer(), summaryMenuBar);


        paneTitle.setDuplication(clusterContext, getClass());
    }

    /**
     * Concatenates without separators. For example, cluster id "c1", topic "orders" and key
     * "messages" give "c1ordersmessages".
     */
    private String tabKey(String key) {
        return clusterContext.getId() + selectedTopic.getName() + key;
    }

    @Override
    public void cleanupToClose() {
        // Only the Messages view cached for the currently selected topic is cleaned. It is cleaned
        // only if that node implements Cleanable.
        if (selectedTopic != null && tabManager != null) {
            var messagesTab = tabManager.getNode(tabKey(MESSAGES_TAB_KEY));
            if (messagesTab instanceof Cleanable) {
                ((Cleanable) messagesTab).cleanupToClose();
            }
        }
    }
}
