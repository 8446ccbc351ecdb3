/*
 * Keeps a mutable list of every side pane item, where an item's index in the list is its position.
 */
package ct.config;

import com.brabevex.kafkio.gui.sidepane.SidePaneItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The configured order of the side pane sections, first to last; starts in declaration order.
 */
public class SidePaneOrder {

    private final List<SidePaneItem> order = new ArrayList<>(Arrays.asList(SidePaneItem.values()));

    public int getPosition(SidePaneItem item) {
        return order.indexOf(item);
    }

    /**
     * Moves the item by offset places (negative = towards the top), as far as the ends allow.
     */
    public void move(SidePaneItem item, int offset) {
        int from = order.indexOf(item);
        // Clamps the target to the list ends; for example, moving the item at index 1 by -3 gives
        // max(0, -2) = 0, the top.
        int to = Math.max(0, Math.min(order.size() - 1, from + offset));
        // Removing before inserting keeps the list size unchanged, so the clamped index stays
        // valid for add.
        order.remove(from);
        order.add(to, item);
    }
}
