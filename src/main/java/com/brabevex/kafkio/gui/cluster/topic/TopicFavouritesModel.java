/*
 * Exposes the topic list state of one cluster to the GUI. It returns the topics holder from the
 * application's cluster state, copies the selected topic's name and hands out favourite
 * properties. Selection and favourite state live in the cluster state and the cluster's favourite
 * service, not in this class.
 */
package com.brabevex.kafkio.gui.cluster.topic;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.helpers.CopyHelper;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.gui.util.ConsumerGroupHolder;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import ct.settings.AppSettings;

import java.util.Objects;

import javafx.beans.property.Property;
import javafx.scene.control.Tooltip;

import org.slf4j.LoggerFactory;

public class TopicFavouritesModel extends GuiPlaceholder {

    private final DialogService dialogService;
    private final AppSettings appSettings;
    private final AppContext app;
    private final ClusterContext context;

    /**
     * The application context and its dialog service and settings must be non-null; the cluster
     * context is not checked.
     */
    public TopicFavouritesModel(ClusterContext context, AppContext appContext) {
        this.app = Objects.requireNonNull(appContext);
        this.dialogService = Objects.requireNonNull(appContext.getDialogService());
        this.appSettings = Objects.requireNonNull(appContext.getAppSettings());
        this.context = context;
    }

    public final ConsumerGroupHolder<DumpSettings> topicState() {
        new Tooltip("asd");
        return app.getClusterState().getTopicsState(context);
    }

    /**
     * With no selected topic, null is passed to CopyHelper.copyText. The result is whatever that
     * call returns.
     */
    public boolean copySelectedTopicName() {
        String topicName = topicState().getSelected().map(DumpSettings::getName)
                .orElse(null);
        app.getClipboardUtil();
        return CopyHelper.copyText(topicName);
    }

    /**
     * includeListeners is passed straight through to the favourite service.
     */
    public final Property<Boolean> favouriteProperty(DumpSettings settings, boolean includeListeners) {
        return context.getTopicFavouriteService().getFavouriteProperty(settings.getName(), includeListeners);
    }

    static {
        LoggerFactory.getLogger(TopicFavouritesModel.class);
    }
}
