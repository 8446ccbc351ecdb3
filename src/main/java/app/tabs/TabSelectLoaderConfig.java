/*
 * Carries the tabs, the tab pane and the function mapping a tab key to a node-cache key. @Singular
 * lets the builder add tabs one at a time.
 */
package app.tabs;

import java.util.List;
import java.util.function.Function;

import javafx.scene.control.TabPane;

import lombok.Builder;
import lombok.Getter;
import lombok.Singular;

@Builder
@Getter
public final class TabSelectLoaderConfig {
    @Singular
    private List<TabSelectLogic> tabs;
    private TabPane tabPane;
    private Function<String, String> cacheKeyFactory;

}
