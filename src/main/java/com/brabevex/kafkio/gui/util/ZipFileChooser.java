/*
 * Dialog that lists the .class entries of an already open zip file system in a single-selection
 * table with name, modification time and size. It returns the chosen path when OK is pressed. The
 * file system is walked once in the constructor, so entries added later are not shown.
 */
package com.brabevex.kafkio.gui.util;

import com.brabevex.common.javafx.logic.l10n.Localizer;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyLongWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonType;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class ZipFileChooser extends BaseDialog<Path> {

    public ZipFileChooser(final FileSystem fileSystem) throws IOException {
        setTitle(Localizer.translate("Select file from ZIP-archive"));

        final TableView<Path> view = new TableView<>(listClassFiles(fileSystem));
        final TableColumn<Path, String> nameColumn = new TableColumn<>(Localizer.translate("Name"));
        final TableColumn<Path, String> lastModifiedColumn = new TableColumn<>(Localizer.translate("Last modified"));
        final TableColumn<Path, Number> sizeColumn = new TableColumn<>(Localizer.translate("Size"));

        view.getColumns().add(nameColumn);
        view.getColumns().add(lastModifiedColumn);
        view.getColumns().add(sizeColumn);

        nameColumn.setCellValueFactory(features -> new ReadOnlyStringWrapper(features.getValue().toString()));
        lastModifiedColumn.setCellValueFactory(features -> {
            try {
                // The modification time is shown in the system time zone with the locale's medium
                // date-time style.
                return new ReadOnlyStringWrapper(ZonedDateTime.ofInstant(Files.getLastModifiedTime(features.getValue()).toInstant(), ZoneId.systemDefault()).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)));
            } catch (IOException e) {
                // An unreadable entry shows an empty date instead of failing the whole table.
                return new ReadOnlyStringWrapper("");
            }
        });
        sizeColumn.setCellValueFactory(features -> {
            try {
                return new ReadOnlyLongWrapper(Files.size(features.getValue()));
            } catch (IOException e) {
                // Likewise, an unreadable size shows as 0.
                return new ReadOnlyLongWrapper(0);
            }
        });

        view.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
        getDialogPane().setContent(view);
        getDialogPane().getButtonTypes().setAll(ButtonType.OK, ButtonType.CANCEL);


        // Cancel, or OK with nothing selected, gives a null result.
        setResultConverter(bt -> bt == ButtonType.OK ? view.getSelectionModel().getSelectedItem() : null);
    }

    private static ObservableList<Path> listClassFiles(FileSystem fileSystem) throws IOException {
        // Only the first root directory is walked, recursively. Paths are matched on their string
        // form, so a directory whose name ends in .class would also be listed.
        return FXCollections.observableArrayList(Files.walk(fileSystem.getRootDirectories().iterator().next())
                .filter(path -> path.toString().endsWith(".class"))
                .collect(Collectors.toList()));
    }
}
