/*
 * Filters preference tabs by search text. At construction it gathers each tab's labelled controls
 * that have text. applyFilter then rebuilds the visible list to the tabs whose label texts or name
 * contain the query, marking the matching labels with the search-highlight pseudo-class.
 * visibleTabsProperty exposes the result for binding.
 */
package com.brabevex.kafkio.gui.preferences;

import com.google.common.collect.ArrayListMultimap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Labeled;

final class TabSearchFilter {

    private static final PseudoClass searchHighlight = PseudoClass.getPseudoClass("search-highlight");

    private final List<PreferenceTab> tabs;
    private final ListProperty<PreferenceTab> visibleTabs;
    private final ArrayListMultimap<PreferenceTab, Labeled> labelsByTab;
    /**
     * Labels marked by the previous query, kept so the next applyFilter can unmark them first.
     */
    private final ArrayList<Labeled> highlighted = new ArrayList<>();

    TabSearchFilter(List<PreferenceTab> tabs) {
        this.tabs = tabs;

        ArrayListMultimap<PreferenceTab, Labeled> labelsByTab = ArrayListMultimap.create();
        for (PreferenceTab tab : this.tabs) {
            Node builder = tab.getBuilder();
            if (builder instanceof Parent)
                collectLabels((Parent) builder, labelsByTab, tab);
        }

        this.labelsByTab = labelsByTab;
        this.visibleTabs = new SimpleListProperty<>(FXCollections.observableArrayList(tabs));
    }

    public final void applyFilter(String query) {
        // Old highlights are cleared first, so each query shows only its own matches.
        highlighted.forEach(label -> label.pseudoClassStateChanged(TabSearchFilter.searchHighlight, false));

        // An empty query restores all tabs in their original order.
        if (query.isEmpty()) {
            this.visibleTabs.setAll(this.tabs);
        } else {
            this.visibleTabs.clear();

            // Keys come from the multimap, so a tab with no labels that have text is never listed
            // for a non-empty query, even if its name matches.
            for (PreferenceTab tab : labelsByTab.keySet()) {
                boolean found = false;
                for (Labeled label : labelsByTab.get(tab)) {
                    // Only the label text is lower-cased; the query is compared as passed. For
                    // example, "Timeout" matches "time" but not "Time".
                    if (label.getText().toLowerCase(Locale.ROOT).contains(query)) {
                        found = true;
                        label.pseudoClassStateChanged(searchHighlight, true);

                        highlighted.add(label);
                    }
                }
                if (found || tab.getTabName().toLowerCase(Locale.ROOT).contains(query))
                    this.visibleTabs.add(tab);
            }
        }
    }

    protected final ListProperty<PreferenceTab> visibleTabsProperty() {
        return this.visibleTabs;
    }

    /**
     * Walks the tree depth-first. Labelled nodes are treated as leaves, so their children are not
     * searched, and labels with empty text are skipped.
     */
    private static void collectLabels(Parent root, ArrayListMultimap<PreferenceTab, Labeled> labelMap, PreferenceTab parent) {
        for (Node child : root.getChildrenUnmodifiable()) {
            if (child instanceof Labeled) {
                Labeled labeled = (Labeled) child;
                if (!labeled.getText().isEmpty())
                    labelMap.put(parent, labeled);
            } else
                collectLabels((Parent) child, labelMap, parent);
        }
    }

}
