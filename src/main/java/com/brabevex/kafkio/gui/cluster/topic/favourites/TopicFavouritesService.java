/*
 * Keeps a cluster's favourite topics as a sorted observable set, gives each listed topic an
 * observable true/false flag, and writes the set into the cluster's settings. Flags and set stay
 * in step in both directions: a flag's listener adds or removes its topic in the set, and the
 * set's listener sets the flag and schedules a background save. A listener on the topic entry list
 * creates flags for added topics and drops the flags of removed ones. State-changing methods lock
 * on the service, and dispose detaches the listeners unless the cluster context is a clone.
 */
package com.brabevex.kafkio.gui.cluster.topic.favourites;

import com.brabevex.common.javafx.logic.exception.CtFxException;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;
import com.google.common.base.Strings;

import app.tasks.BackgroundTasks;
import ct.settings.SettingsSaver;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.collections.WeakListChangeListener;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class TopicFavouritesService {

    /**
     * Backed by a TreeSet, so favourites iterate in name order and are saved sorted; for example,
     * adding "orders" then "audit" saves ["audit", "orders"].
     */
    @Getter
    private final ObservableSet<String> favouriteTopics = FXCollections.observableSet(new TreeSet<>());
    /**
     * Holds one flag per topic name. A flag's listener mirrors its value into favouriteTopics.
     */
    private final Map<String, BooleanProperty> favouriteStates = new WeakHashMap<>();
    private final ClusterContext clusterContext;
    private final SettingsSaver saver;
    private final ObservableList<DumpSettings> topicEntries;
    /**
     * Kept as a field so the listener stays strongly reachable while the service lives; the list
     * only holds it through the weak wrapper.
     */
    private ListChangeListener<DumpSettings> entriesListener;
    /**
     * Adding or removing a topic is mirrored into that topic's flag and triggers a save on a
     * background task. Setting the flag to the value it already has, or adding a topic that is
     * already present, fires no further change, so the round trip stops there.
     */
    private final SetChangeListener<String> topicsChangeListener = change -> {
        String addedTopic = change.getElementAdded();
        String removedTopic = change.getElementRemoved();
        if (!Strings.isNullOrEmpty(addedTopic)) {
            getOrCreateProperty(addedTopic).set(true);
            BackgroundTasks.INSTANCE.run(this::saveFavourites);
        }
        if (!Strings.isNullOrEmpty(removedTopic)) {
            getOrCreateProperty(removedTopic).set(false);
            BackgroundTasks.INSTANCE.run(this::saveFavourites);
        }
    };

    private WeakListChangeListener<DumpSettings> weakEntriesListener;

    public TopicFavouritesService(ClusterContext clusterContext,
                                  ObservableList<DumpSettings> topicEntries,
                                  List<String> savedFavourites,
                                  SettingsSaver saver) {
        this.topicEntries = topicEntries;
        this.clusterContext = clusterContext;
        this.saver = saver;
        // Saved favourites are loaded before the set listener is attached, so loading them
        // schedules no save.
        if(savedFavourites!=null) {
            this.favouriteTopics.addAll(savedFavourites);
        }
        if(!topicEntries.isEmpty()) {
            // Each existing entry gets a flag that starts at its topic's current membership in the
            // set.
            for(var entry :topicEntries) {
                getOrCreateProperty(entry.getTopicName()).set(isFavourite(entry.getTopicName()));
            }
        }
        entriesListener = change -> {
            synchronized (this) {
                // Each change step gets its own set of names added in that step. In a replace that
                // reports "orders" as both removed and added, "orders" is left out of the removal,
                // so its flag survives.
                while (change.next()) {
                    Set<String> changed = new HashSet<>();
                    if (change.wasAdded()) {
                        addFavourites(change, changed);
                    }
                    if (change.wasRemoved()) {
                        // Entries that were re-added in the same change keep their state
                        removeFavourites(
                                change.getRemoved().stream().filter(dumpSettings -> !changed.contains(dumpSettings.getTopicName())).toList());
                    }
                }
            }
        };
        weakEntriesListener = new WeakListChangeListener<>(entriesListener);
        topicEntries.addListener(weakEntriesListener);
        // Attached last, so that building the initial flags above does not write the settings.
        favouriteTopics.addListener(topicsChangeListener);
    }

    /**
     * Creates or reuses the flag for each added entry, syncs it with the set, and records the name
     * so the removal pass of the same step skips it.
     */
    private synchronized void addFavourites(ListChangeListener.Change<? extends DumpSettings> change, Set<String> changed) {
        for( var entry :change.getAddedSubList()) {
            var fav = getOrCreateProperty(entry.getTopicName());
            fav.set(isFavourite(entry.getTopicName()));
            changed.add(entry.getTopicName());
        }
    }

    /**
     * Only the per-topic flag is dropped; the topic stays in favouriteTopics, so favourites of
     * topics that have left the list are still saved.
     */
    private synchronized void removeFavourites(List<? extends DumpSettings> removed) {
        for (var entry : removed) {
            if (this.favouriteStates.get(entry.getTopicName()) != null) {
                log.debug("Removing topic from favourites: {}", entry.getTopicName());
                favouriteStates.remove(entry.getTopicName());
            }
        }
    }

    /**
     * Replaces the settings' favourite list with the current set contents, then asks the saver to
     * persist. Because this method locks the service, it waits for any locked method that is still
     * changing the set.
     */
    private synchronized void saveFavourites() {
        try {
            var favouritesList = clusterContext.getClusterProperties().getFavourites().getTopics();
            favouritesList.clear();
            favouritesList.addAll(favouriteTopics);
            log.info("Saving {} favourites for {}",  favouriteTopics.size(), clusterContext.getIdName());
            saver.save();
        } catch (CtFxException e) {
            log.error("Couldn't save favourite: {}", e.getMessage(), e);
        }
    }
    public final synchronized void clearFavourites() {
        log.info("Clearing all favourites for {}", clusterContext.getIdName());

        // Detached so that clearing does not trigger a save for every single topic
        favouriteTopics.removeListener(this.topicsChangeListener);
        // Loops over a copy because each flag set to false removes its topic from favouriteTopics
        // through the flag's listener.
        String[] allFavourites = favouriteTopics.toArray(String[]::new);
        for(String fav : allFavourites) {
            getOrCreateProperty(fav).set(false);
        }
        // saveFavourites locks this service, so a save on another thread cannot start before this
        // method finishes.
        BackgroundTasks.INSTANCE.run(this::saveFavourites);
        favouriteTopics.clear();
        favouriteTopics.addListener(this.topicsChangeListener);
    }

    /**
     * With create false, a missing state is an error. With create true, it is logged and a new
     * property is made, starting at the topic's place in the favourite set.
     */
    public final synchronized BooleanProperty getFavouriteProperty(String itemId, boolean create) {
        BooleanProperty property = favouriteStates.get(itemId);
        if(property == null && !create) {
            throw new IllegalStateException(
                    "No favourite state set for item: " + itemId + "; favourites found: " + favouriteTopics.size() +
                    ", states found: " + favouriteStates.size());
        } else if(property==null) {
            log.warn("No favourite state set for item: {}; favourites found: {}, states found: {}", itemId, favouriteTopics.size(), favouriteStates.size());
            return getOrCreateProperty(itemId);
        }
        return property;
    }

    /**
     * A new flag starts at the topic's membership in the set. Its listener adds the topic to the
     * set on true and removes it on false, which then reaches topicsChangeListener and schedules a
     * save.
     */
    private synchronized BooleanProperty getOrCreateProperty(String itemId) {
        return favouriteStates.computeIfAbsent(itemId, topicId -> {
            BooleanProperty prop;
            (prop = new SimpleBooleanProperty(favouriteTopics.contains(itemId))).addListener((obs,oldVal,newVal) -> {
                synchronized (this) {
                    if (newVal) {
                        favouriteTopics.add(itemId);
                    } else {
                        favouriteTopics.remove(itemId);
                    }
                }
            });
            return prop;
        });
    }

    private synchronized boolean isFavourite(String topicName) {
        return favouriteTopics.contains(topicName);
    }
    /**
     * The set listener then sets the topic's flag to false and schedules a save.
     */
    public final synchronized void removeFavourite(String topicName) {
        favouriteTopics.remove(topicName);
    }
    public final void dispose() {
        log.info("Cleaning up TopicFavouritesService for {}", clusterContext.getIdName());
        // A clone leaves listeners and state in place, since the original cluster context keeps
        // using this service.
        if(clusterContext.isClone()) {
            log.info("Skipping cleanup of TopicFavouritesService for clone {}", clusterContext.getIdName());
            return;
        }
        topicEntries.removeListener(weakEntriesListener);
        // The set listener is removed before clearing, so the clear below schedules no save and
        // the stored favourites are kept.
        favouriteTopics.removeListener(this.topicsChangeListener);
        favouriteTopics.clear();
        favouriteStates.clear();
    }
}
