package com.brabevex.common.javafx.gui.controls.helpers;

import com.brabevex.common.javafx.gui.ClipboardUtil;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.TextUtils;
import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.sun.javafx.scene.control.LabeledText;

import java.util.Set;
import java.util.function.Supplier;

import javafx.event.EventTarget;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.text.Text;

import lombok.extern.slf4j.Slf4j;

/**
 * Allows to guess how the content of a {@link TableCell} or {@link Labeled} can
 * be best copied to the clipboard and provides a context menu containing
 * such an option, if it matches.
 */
@Slf4j
public class ContextMenuHelper {
    static { new ClipboardUtil(); } // Initialize the clipboard helper early

    /**
     * Create a context menu, give it some items, customize it later if necessary
     *
     * @param items the menu items to add
     * @return The menu
     */
    public static ContextMenu createMenu(MenuItem... items) {
        final ContextMenu menu = new ContextMenu();
        menu.getItems().addAll(items);
        menu.getStyleClass().add("context-menu");

        return menu;
    }

    /**
     * Populate a context menu from provided {@link ContextMenuEvent}
     *
     * @param contextMenu The contextMenu to modify
     * @param contextMenuEvent the associated event of the contextMenu
     */
    public static void populateFromEvent(final ContextMenu contextMenu, final ContextMenuEvent contextMenuEvent) {
        // A table cell with text copies that text, and an empty cell falls back to its graphic.
        // Any other node goes through extractText.
        EventTarget target = contextMenuEvent.getTarget();

        if (target instanceof TableCell<?,?> cell) {
            String cellText = cell.getText();

            if (!Strings.isNullOrEmpty(cellText)) {
                addTextCopyItem(contextMenu, cellText);
            } else {
                Node graphic = cell.getGraphic();

                if (graphic != null) {
                    addNodeCopy(contextMenu, graphic);
                }
            }
        } else if (target instanceof Node tmpNode) {
            addNodeCopy(contextMenu, tmpNode);
        }
    }

    /**
     * Add a copyable text for a node to this context menu
     *
     * @param contextMenu      Menu to add to
     * @param node   Node from which the text shall be copied
     */
    private static void addNodeCopy(final ContextMenu contextMenu, final Node node) {
        String copyableText = extractText(node);

        if (!Strings.isNullOrEmpty(copyableText)) {
            addTextCopyItem(contextMenu, copyableText);
        }
    }

    /**
     * Extract text from the node, if possible.
     *
     * @param node node which contains more or less text
     * @return The copyable text, or null if no text was found
     */
    private static String extractText(final Node node) {
        String text = null;

        if (node instanceof LabeledText tmpText) { // LabeledText is a Text, so I need to check first
            // Inside a table cell, the cell's full text is preferred over the rendered text node.
            TableCell<?,?> cell = TableSupport.findTableCell(tmpText);

            if (cell == null) {
                text = tmpText.getText();
            } else {
                text = cell.getText();
            }
        } else if (node instanceof Labeled labeled) {
            text = labeled.getText();
        } else if (node instanceof Text tmpText) {
            TableCell<?,?> cell = TableSupport.findTableCell(tmpText);

            if (cell == null) {
                text = tmpText.getText();
            } else {
                text = cell.getText();
            }
        } else if (node instanceof TextInputControl textInput) {
            text = textInput.getText();
        } else {
            // Unsupported nodes yield null, so no copy item is added.
            log.warn("Unhandled cell type for copy: {}", node.getClass().getName());
        }

        return text;
    }

    public static void addTableCopyItem(TableView<?> table, final ContextMenu menu, String description) {
        if (table.getItems() != null) {
            // Appends the item count in parentheses to the label.
            description = description + " (" + TextUtils.formatNumber(table.getItems().size()) + ")";
        }

        addCopyItem(() -> (TableSupport.copyAllRowsText(table, Set.of("<unknown>")).toString()), menu, description);
    }

    /**
     * Copies the text of the selected rows.
     */
    public static void addTableFullCopyItem(TableView<?> table, final ContextMenu menu, String description) {
        addCopyItem(() -> (TableSupport.copySelectedRowText(table, Set.of("<unknown>")).toString()), menu, description);
    }

    private static void addCopyItem(Supplier<String> collector, final ContextMenu menu, String description) {
        // With a null menu, nothing is added and the collector is never invoked.
        if (menu != null) {
            // Get contents here, so we don't need to retrigger this everytime the context menu shows
            MenuItem item = new MenuItem(description);
            item.setGraphic(IconSet.COPY.getGraphicNode());
            String readableContent = collector.get();

            item.setOnAction((e) -> {
                ClipboardUtil.copyToClipboard(readableContent);
                menu.hide();
            });

            // Add the item to the menu
            menu.getItems().add(item);
        }
    }

    /**
     * Add a menu entry containing the text and a title, if the text is not null
     *
     * @param contextMenu the menu to add this item to
     * @param text        the text to add
     */
    private static void addTextCopyItem(final ContextMenu contextMenu, String text) {
        final String textToCopy = text;

        if (!Strings.isNullOrEmpty(textToCopy)) {
            addSeparatorIfNeeded(contextMenu);

            // The label shows at most 18 characters of the text, truncated with an ellipsis.
            MenuItem item = new MenuItem(Localizer.translate("Copy") + " '" + TextUtils.truncateWithEllipsis(textToCopy, 18) + "'");

            // Set the handler to copy the clicked cell's content (printable ASCII, newlines and tabs) to the ClipBoard
            item.setOnAction((e) -> {
                // Example: "Grüße\t1" is copied as "Gre\t1", because non-ASCII characters are
                // dropped while the tab is kept.
                ClipboardUtil.copyToClipboard(CharMatcher
                        .ascii()
                        .and(CharMatcher.javaIsoControl().negate())
                        .or(CharMatcher.anyOf("\n\r\t"))
                        .retainFrom(text));
                contextMenu.hide();
            });

            // Add the item to the menu
            contextMenu.getItems().add(item);
        }
    }

    /**
     * Adds a separator on the menu, if necessary
     *
     * @param contextMenu Menu to extend with a separator
     */
    public static void addSeparatorIfNeeded(final ContextMenu contextMenu) {
        // No separator on an empty menu, after a null last item, or after an existing separator.
        if (!contextMenu.getItems().isEmpty()
                && contextMenu.getItems().getLast() != null
                && !(contextMenu.getItems().getLast() instanceof SeparatorMenuItem)) {
            // Do not add a separator if one was already added or the two entries would be separated accidentally!
            contextMenu.getItems().add(new SeparatorMenuItem());
        }
    }

    /**
     * Toggles the menu and opens it below the node's bottom-left corner in screen coordinates.
     */
    public static void toggleMenuAt(final Node relativeNode, final ContextMenu menu) {
        if (menu.isShowing()) {
            menu.hide();
        } else {
            final Bounds nodeBounds = relativeNode.localToScreen(relativeNode.getBoundsInLocal());
            menu.show(relativeNode, nodeBounds.getMinX(), nodeBounds.getMaxY());
        }
    }
}
