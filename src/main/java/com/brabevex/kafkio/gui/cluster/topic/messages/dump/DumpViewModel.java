/*
 * Backs the dump dialog: JavaFX properties hold the target path, the separator as typed and one
 * flag per column and option. createDumpTask turns their current values into a DumpTask, which
 * runs as a background job through startDump or behind a progress display through
 * dumpWithProgress. On success the file is stored as the last dump location and a completion
 * dialog is shown. After either success or failure the path field is reset to a fresh default
 * name.
 */
package com.brabevex.kafkio.gui.cluster.topic.messages.dump;

import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.FileChooserConfig;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.DateUtil;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;
import com.brabevex.kafkio.gui.jksconverter.CertificateFileType;
import com.brabevex.kafkio.logic.kafka.client.ConsumerClient;
import com.brabevex.kafkio.logic.kafka.pt.model.DumpSettings;
import com.brabevex.kafkio.model.cluster.ClusterContext;

import app.desktop.DesktopActions;
import app.tasks.ExtensionFilter;
import ct.filetypes.FileFilterTypes;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;
import de.saxsys.mvvmfx.utils.validation.Validator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.layout.Region;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.exception.ExceptionUtils;

@Slf4j
public class DumpViewModel extends GuiPlaceholder {

    private final AppContext app;

    private final ClusterContext clusterContext;

    private final DumpSettings topic;

    private final ConsumerClient client;

    /**
     * Keeps every validator passed to addValidators; the same validators also go into the
     * composite validator, whose status getValidationStatus returns.
     */
    private final List<Validator> validators = new ArrayList<>();

    @Getter
    private final StringProperty path = new SimpleStringProperty();

    /**
     * Holds the separator as typed, with escape sequences; the default is a backslash followed by
     * t, which becomes a tab when a task is created.
     */
    @Getter
    private final StringProperty separator = new SimpleStringProperty("\\t");

    @Getter
    private final BooleanProperty escapeValues = new SimpleBooleanProperty(true);

    @Getter
    private final BooleanProperty isoTimestamp = new SimpleBooleanProperty(true);

    @Getter
    private final BooleanProperty key = new SimpleBooleanProperty(true);

    @Getter
    private final BooleanProperty value = new SimpleBooleanProperty(true);

    @Getter
    private final BooleanProperty keySchemaId = new SimpleBooleanProperty(false);

    @Getter
    private final BooleanProperty valueSchemaId = new SimpleBooleanProperty(false);

    @Getter
    private final BooleanProperty timestampType = new SimpleBooleanProperty(false);

    @Getter
    private final BooleanProperty timestampMillis = new SimpleBooleanProperty(false);

    @Getter
    private final BooleanProperty offset = new SimpleBooleanProperty(false);

    @Getter
    private final BooleanProperty partition = new SimpleBooleanProperty(false);

    @Getter
    private final BooleanProperty includeHeader = new SimpleBooleanProperty(true);

    @Getter
    private final BooleanProperty headers = new SimpleBooleanProperty(false);

    /**
     * Separator after unescaping, recomputed each time a task is created.
     */
    private String resolvedSeparator = "";


    public DumpViewModel(final AppContext app,
                         final ClusterContext clusterContext,
                         final DumpSettings topic,
                         final ConsumerClient client) {
        super();

        this.app = Objects.requireNonNull(app);

        this.clusterContext = clusterContext;

        this.topic = topic;
        this.client = client;
        this.validator = new CompositeValidator();

        // The path field starts with a default name, so the dialog opens with a target already
        // filled in.
        updatePath();
    }


    private void updatePath() {
        final Path defaultPath = buildDefaultPath(app, topic);
        path.set(defaultPath.toString());
    }


    private static Path buildDefaultPath(final AppContext app, final DumpSettings topic) {
        // Example: topic "orders" gives "orders_<date-time>.dump", with the current time formatted
        // by DateUtil.dateTimeWithDashesFormatter, so calls made at different times yield
        // different names.
        final String fn = topic.topicName() + "_" + DateUtil.dateTimeWithDashesFormatter.format(LocalDateTime.now()) + ".dump";
        Path base;
        // The base folder comes from the stored last dump path. If that path does not exist, its
        // parent is used when it is a directory, and the user home otherwise. An existing regular
        // file gives its parent, and an existing directory is used as is. Because a successful
        // dump stores the file itself, the next default lands in that file's folder.
        if (Files.notExists(base = app.settings()
                .dumpPreferences().lastDumpPath())) {
            if (base.getParent() != null && Files.isDirectory(base.getParent())) {
                base = base.getParent();
            } else {
                app.prepareUserHome();
                base = DesktopActions.getUserHome();
            }
        } else if (Files.isRegularFile(base)) {
            base = base.getParent();
        }
        return base.resolve(fn);
    }


    private CompositeValidator validator;


    private final ObjectProperty<CertificateFileType> converter = new SimpleObjectProperty<>();


    public final ValidationStatus getValidationStatus() {
        return validator.getValidationStatus();
    }


    public final void chooseSaveLocation() {
        final String value = path.get();
        // Path.resolve returns an absolute argument unchanged, so an absolute path in the field
        // decides the chooser's start folder and title; a relative one is resolved against the
        // last dump path.
        final Path f = app.settings()
                .dumpPreferences().lastDumpPath().resolve(value);

        final FileChooserConfig cfg = new FileChooserConfig.Builder()
                .addFilters(new ExtensionFilter[]{FileFilterTypes.ANY_FILE})
                .setDirectory(f.getParent())
                .setTitle(f.getFileName().toString())
                .setDescription("Dump File Save Location")
                .build();

        app.dialogs()
                .showSaveDialog(cfg).ifPresent(pick -> {
                    path.set(pick.toString());

                    // Only the chosen folder is stored here, while a finished dump stores the full
                    // file path; buildDefaultPath handles both forms.
                    final Path base = pick.getParent();
                    app.settings().dumpPreferences()
                            .setLastDumpPath(base);
                });
    }


    public final void addValidators(final List<Validator> validators) {
        this.validators.addAll(validators);
        this.validator.addValidators(validators.toArray(new Validator[0]));
    }


    public final void startDump() {
        // No container is passed here; the task is marked as background before it is submitted to
        // the executor.
        final DumpTask task = createDumpTask(null);
        task.markBackground();
        this.app.taskExecutor()
                .submit(task);
    }

    public final void dumpWithProgress(final Region container) {
        final DumpTask task = createDumpTask(container);
        this.app.progressRunner()
                .run(container, "Dumping topic...", task, true);
    }


    private DumpTask createDumpTask(final Region container) {
        final Path file = Path.of(path.get());

        // A new selection is built for every task, in a fixed order from timestamp type to
        // headers; each unchecked option adds null, which the selection drops.
        columns = new DumpColumnSelection();
        columns.addColumn(timestampType.get() ? DumpColumn.TIMESTAMP_TYPE : null);
        columns.addColumn(timestampMillis.get() ? DumpColumn.TIMESTAMP_MILLIS : null);
        columns.addColumn(isoTimestamp.get() ? DumpColumn.TIMESTAMP_ISO : null);
        columns.addColumn(offset.get() ? DumpColumn.OFFSET : null);
        columns.addColumn(partition.get() ? DumpColumn.PARTITION : null);
        columns.addColumn(keySchemaId.get() ? DumpColumn.KEY_SCHEMA_ID : null);
        columns.addColumn(key.get() ? DumpColumn.KEY : null);
        columns.addColumn(valueSchemaId.get() ? DumpColumn.VALUE_SCHEMA_ID : null);
        columns.addColumn(value.get() ? DumpColumn.VALUE : null);
        columns.addColumn(headers.get() ? DumpColumn.HEADERS : null);


        // Example: the default separator as typed (a backslash, then t) becomes a single tab
        // character here.
        resolvedSeparator = unescapeSeparator(separator.get());

        final DumpTask task = new DumpTask(app, clusterContext, resolvedSeparator, topic,
                includeHeader.get(), escapeValues.get(), columns, client, file);

        task.onFailure(err -> {
                    log.info("Topic dump failed", err);
                    final String msg = ExceptionUtils.getRootCauseMessage(err);
                    app.dialogs()
                            .showError(ToolbarButtons.windowOf(container), Localizer.translate("Error dumping topic"), msg, err);

                    // The path is reset to a new default, so a retry gets a fresh name; any path
                    // the user chose is replaced.
                    updatePath();
                })
                .onSuccess(records -> {
                    log.info("Completed topic dump");

                    final DumpCompleteDialog dialog = new DumpCompleteDialog(records, topic.topicName(), file, app);

                    // The full file path is stored, so the next default name is built in this
                    // file's folder.
                    app.settings().dumpPreferences()
                            .setLastDumpPath(file);

                    app.dialogs()
                            .show(dialog);

                    updatePath();
                });

        return task;
    }


    // Turns the escape sequences typed in the separator field into the real characters
    private static String unescapeSeparator(final String value) {
        // Example: typed "\s|\s" becomes " | "; each sequence is replaced throughout the whole
        // string.
        return value.replace("\\t", "\t")
                .replace("\\n", "\n")
                .replace("\\r", "\r")
                .replace("\\s", " ");
    }


    private DumpColumnSelection columns = null;

}
