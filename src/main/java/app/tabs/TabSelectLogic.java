/*
 * Describes one tab: its key, the Tab, a factory that builds its content node from a cache key,
 * and two flags for default selection with or without loading the view.
 */
package app.tabs;

import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.control.Tab;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public final class  TabSelectLogic {
    private String key;
    private Tab tab;
    private Function<String,  Node> viewFactory;
    private boolean selectDefaultNoViewLoad;
    private boolean selectDefaultWithViewLoad;
}
