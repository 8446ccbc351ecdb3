/*
 * Copies a fixed list of records to the clipboard as display strings separated by "---" lines,
 * then shows a notification. Enablement is decided once, from the list given to the constructor.
 */
package com.brabevex.kafkio.gui.cluster.topic.actions;

import app.command.MenuCommand;

import com.brabevex.common.javafx.gui.ClipboardUtil;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.cluster.topic.RecordDetails;
import com.brabevex.kafkio.gui.cluster.topic.messages.table.TopicMessageTable;
import com.brabevex.kafkio.logic.kafka.pt.model.RecordEntry;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CopyMessagesAction extends MenuCommand<CopyMessagesAction> {

    private final DialogService dialogService;
    private final List<RecordEntry> messages;
    private final ClipboardUtil clipboard;

    public CopyMessagesAction(TopicMessageTable topicMessageTable, DialogService dialogService, ClipboardUtil clipboard, List<RecordEntry> messages) {
        super(topicMessageTable);

        this.dialogService = dialogService;
        this.clipboard = clipboard;
        this.messages = messages;

        // Set once, not bound. A null or empty list disables the command, and later changes to the
        // list do not re-enable it.
        executable.set(messages != null && !messages.isEmpty());
    }

    @Override
    public void execute() {
        var b = new StringBuilder();
        for (RecordEntry message : messages) {
            // A separator is added only once text is present. For example, records A and B give
            // A's text, then "---\n", then B's text.
            if (!b.isEmpty()) b.append("---\n");
            b.append(RecordDetails.toDisplayString(message, false));
        }

        var text = b.toString();
        clipboard.copyToClipboard(text);

        dialogService.showNotification(Localizer.translate("Copied to clipboard...")); // NOSONAR

    }
}
