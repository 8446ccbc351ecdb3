package app.tabs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TabSelectLoader objects shall be used in conjunction with {@link TabSelectLogic} objects
 * in order to implement the case when node-views of tabs shall only be loaded when they are selected.
 * Loading all tab views at once is possible too.
 */
public class TabSelectLoader {
    private static final Logger logger = LoggerFactory.getLogger(TabSelectLoader.class);
    private final transient Map<String, Node> nodeCache = new HashMap<>();
    private final List<TabSelectLogic> logics;
    private final TabPane tabPane;
    private final Function<String, String> cacheKeyFactory;


    /**
     * Adds the tabs of the given config to its tab pane, applies the default selections
     * and loads the view of a tab when the tab gets selected.
     */
    public TabSelectLoader(TabSelectLoaderConfig config) {
        tabPane = config.getTabPane();
        this.logics = config.getTabs();
        this.cacheKeyFactory = config.getCacheKeyFactory();

        for (TabSelectLogic logic : config.getTabs()) {
            Tab t = logic.getTab();
            tabPane.getTabs().add(t);
            // The tab is selected before its listener is attached, so this selection never loads
            // the view.
            if (logic.isSelectDefaultNoViewLoad()) {
                tabPane.getSelectionModel().select(t);
            }
            t.selectedProperty().addListener((obs, wasSelected, isSelected) -> {
                if(isSelected) {
                    this.loadTab(logic);
                }
            });
            // An already selected tab fires no selection change, so load it directly; otherwise
            // selecting it makes the listener load it.
            if(logic.isSelectDefaultWithViewLoad()) {
                if(tabPane.getSelectionModel().getSelectedItem() == t) {
                    this.loadTab(logic);
                } else {
                    tabPane.getSelectionModel().select(t);
                }
            }
        }
    }

    public final void loadSelected() {
        Tab selTabItem = tabPane.getSelectionModel().getSelectedItem();
        logics.forEach( l -> {
            if(selTabItem == l.getTab()) {
                this.loadTab(l);
            }
        });
    }

    private void loadTab(TabSelectLogic logic) {
        // One view per cache key. The factory gets the derived key and runs only on the first
        // load; a null view is not cached and is rebuilt next time.
        Node node = nodeCache.computeIfAbsent(cacheKeyFactory.apply(logic.getKey()), k -> logic.getViewFactory().apply(k));
        logic.getTab().setContent(node);
    }


    public final void loadAll() {
        logics.forEach(this::loadTab);
    }

    /**
     * Expects the cache key produced by cacheKeyFactory, not the logic key. Returns null until
     * that view has been loaded.
     */
    public final Node getNode(String key) {
        return nodeCache.get(key);
    }
}
