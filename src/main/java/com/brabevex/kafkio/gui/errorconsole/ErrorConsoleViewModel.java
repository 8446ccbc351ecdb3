/*
 * Exposes the shared application log to the error console as a list of LogLine rows, and offers
 * actions on it: copying one, some or all entries to the clipboard, and opening an issue dialog
 * prefilled with the whole log. The constructor takes its services from the AppContext and fails
 * fast with a NullPointerException if any is missing, then builds the entry list once. copyAll,
 * copyToClipboard and reportIssue all render entries through joinMessages, so clipboard text and
 * issue body share the same layout.
 */
package com.brabevex.kafkio.gui.errorconsole;

import com.brabevex.common.javafx.gui.ClipboardUtil;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.ObservableLists;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.gui.help.issues.report.IssueCreateDialogView;
import com.brabevex.kafkio.gui.help.issues.report.IssueType;
import com.tobiasdiez.easybind.EasyBind;
import com.tobiasdiez.easybind.EasyObservableList;

import ct.core.CoreServices;
import ct.core.TextConstants;
import app.log.LogStore;
import ct.preferences.PreferenceStore;
import ct.reporting.IssueReporter;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.scene.Node;

public final class ErrorConsoleViewModel extends GuiPlaceholder {
  private final DialogService dialogService;
  private final PreferenceStore preferences;
  private final ClipboardUtil clipboard;
  private final IssueReporter issueReporter;

  private final ReadOnlyListWrapper<LogLine> entries;
  private final CoreServices coreServices;
  private final AppContext host;

  public ErrorConsoleViewModel(AppContext host, IssueReporter issueReporter) {
    this.dialogService  = Objects.requireNonNull(host.getDialogService());
    this.preferences = Objects.requireNonNull(host.getPreferences());
    this.clipboard = Objects.requireNonNull(host.getClipboard());
    this.coreServices = Objects.requireNonNull(host.getCoreServices());
    this.host = host;
    this.issueReporter = Objects.requireNonNull(issueReporter);
    // EasyBind.map gives a mapped view of the log store's entries that wraps each LogEntry in a
    // LogLine and follows later changes to the underlying list rather than being a snapshot.
    EasyObservableList<LogLine> observableList = EasyBind.map(ObservableLists.wrap(LogStore.getInstance().getEntries()), LogLine::new);
    this.entries = new ReadOnlyListWrapper<>(observableList);
  }

  public final ReadOnlyListProperty<LogLine> entriesProperty() {
    return this.entries.getReadOnlyProperty();
  }

  /**
   * Each entry becomes its full text, the message plus any stack trace, and the texts are joined
   * with TextConstants.SEPARATOR; an empty list yields an empty string.
   */
  private static String joinMessages(List<LogLine> entries) {
    return entries
        .stream()
        .map(LogLine::getFullText)
        .collect (Collectors.joining(TextConstants.SEPARATOR));
  }

  public final void copyAll() {
    this.copyToClipboard(this.entries);
  }

  public final void copyToClipboard(List<LogLine> entries) {
    // An empty selection copies nothing and shows no notification.
    if (entries.isEmpty()) return;
    clipboard.copyToClipboard(joinMessages(entries));
    this.dialogService.showNotification(
        Localizer.translate("Log copied to clipboard")
    );
  }

  public final void copyEntry(LogLine entry) {
    clipboard.copyToClipboard(entry.getFullText());
  }

  public final void reportIssue(Node source) {
    IssueCreateDialogView dialog = host.getViewFactory()
        .createView(ToolbarButtons.windowOf(source), IssueCreateDialogView.class,
            IssueType.ERROR,
            joinMessages(this.entries),
            Boolean.FALSE);
    host.getDialogService().showCustomDialog(dialog);
  }
}
