/*
 * Combines a text field that takes the spare width with a browse button into one file path input.
 * The validate methods register FunctionBasedValidators on the field's text and can attach a
 * shared ControlsFX visualizer. Those methods also decide whether browsing opens a save or an open
 * dialog, and the last one called decides. Browsing starts from the current path's directory and
 * writes the chosen absolute path back into the field.
 */
package com.brabevex.common.javafx.gui.controls;

import com.brabevex.common.javafx.gui.util.ValidationDecoration;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.common.util.FileUtil;

import de.saxsys.mvvmfx.utils.validation.FunctionBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.Validator;
import de.saxsys.mvvmfx.utils.validation.visualization.ControlsFxVisualizer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.FileChooser;

/**
 * Text field for a file path with a browse button. The button runs the onAction handler when one
 * is set, otherwise it opens a FileChooser: a save dialog once the path is validated as a file to
 * write, an open dialog otherwise.
 */
public class FileChooserTextField extends HBox
{
	private final TextField textField;
	private final Button browseButton;
	/**
	 * Each validate call adds to this list and nothing removes from it, so calling both methods
	 * checks both rules.
	 */
	private final ObservableList<Validator> validators = FXCollections.observableArrayList();
	private final ObjectProperty<EventHandler<ActionEvent>> onAction = new SimpleObjectProperty<>(this, "onAction");

	/**
	 * Created on the first validator that shows messages, then shared by all later ones.
	 */
	private ControlsFxVisualizer visualizer;
	/**
	 * The validate methods set this, and the last one called wins.
	 */
	private boolean saveDialog = false;


	///////
	// Constructor
	///////
	public FileChooserTextField()
	{
		this.getStyleClass().add("file-chooser-textfield");
		this.setAlignment(Pos.CENTER_LEFT);
		this.setSpacing(4);

		this.textField = new TextField();
		this.textField.setMaxWidth(Double.MAX_VALUE);
		HBox.setHgrow(textField, Priority.ALWAYS);

		this.browseButton = new Button(Localizer.translate("Browse..."));
		this.browseButton.setOnAction(event ->
		{
			// Read at click time, so a handler set or cleared later takes effect on the next
			// click.
			final EventHandler<ActionEvent> handler = getOnAction();
			if (handler != null)
			{
				handler.handle(event);
			}
			else
			{
				chooseFile();
			}
		});

		this.getChildren().addAll(textField, browseButton);
	}


	///////
	// Public methods
	///////
	/**
	 * Adds a validator that fails unless the path names an existing regular file.
	 *
	 * @param allowEmpty  an empty path passes
	 * @param showMessage decorate the text field with the validation message
	 */
	public void validateFileExistsWithMessage(final boolean allowEmpty, final boolean showMessage)
	{
		this.saveDialog = false;
		addValidator(path ->
		{
			if (isBlank(path))
			{
				return allowEmpty ? null : ValidationMessage.error(Localizer.translate("Please select a file."));
			}
			if (!isExistingFile(path))
			{
				return ValidationMessage.error(Localizer.translate("The file '%0' does not exist.", path));
			}
			return null;
		}, allowEmpty, showMessage);
	}

	/**
	 * Adds a validator that fails unless the path could be written as a file: a valid path with
	 * a file name free of invalid characters, not a directory, whose parent directory exists.
	 *
	 * @param allowEmpty  an empty path passes
	 * @param showMessage decorate the text field with the validation message
	 */
	public void validateFilePathCorrectWithMessage(final boolean allowEmpty, final boolean showMessage)
	{
		this.saveDialog = true;
		addValidator(path ->
		{
			if (isBlank(path))
			{
				return allowEmpty ? null : ValidationMessage.error(Localizer.translate("Please specify a file."));
			}
			final Path file;
			try
			{
				// A relative path resolves against the working directory, so "out.txt" has its
				// parent checked there.
				file = Path.of(path).toAbsolutePath();
			}
			catch (InvalidPathException e)
			{
				return ValidationMessage.error(Localizer.translate("'%0' is not a valid file path.", path));
			}
			// getFileName is null for a bare root such as "/"; the character check runs on the raw
			// text.
			if (file.getFileName() == null || FileUtil.hasInvalidChars(path))
			{
				return ValidationMessage.error(Localizer.translate("'%0' is not a valid file name.", path));
			}
			if (Files.isDirectory(file))
			{
				return ValidationMessage.error(Localizer.translate("'%0' is a directory, not a file.", path));
			}
			final Path parent = file.getParent();
			if (parent == null || !Files.isDirectory(parent))
			{
				// The message shows the parent path, which prints as null when there is none.
				return ValidationMessage.error(Localizer.translate("The directory '%0' does not exist.", parent));
			}
			return null;
		}, allowEmpty, showMessage);
	}


	///////
	// Getters and setters
	///////
	public StringProperty filePathProperty()
	{
		return this.textField.textProperty();
	}
	public ObservableList<Validator> getValidators()
	{
		return this.validators;
	}
	public final ObjectProperty<EventHandler<ActionEvent>> onActionProperty()
	{
		return this.onAction;
	}
	public final EventHandler<ActionEvent> getOnAction()
	{
		return this.onAction.get();
	}
	public final void setOnAction(final EventHandler<ActionEvent> handler)
	{
		this.onAction.set(handler);
	}


	///////
	// Private methods
	///////
	private void addValidator(final Function<String, ValidationMessage> check, final boolean allowEmpty, final boolean showMessage)
	{
		// The validator watches the text property, so it re-checks on every edit.
		final FunctionBasedValidator<String> validator = new FunctionBasedValidator<>(filePathProperty(), check);
		validators.add(validator);

		if (showMessage)
		{
			if (visualizer == null)
			{
				visualizer = new ControlsFxVisualizer();
				visualizer.setDecoration(new ValidationDecoration());
			}
			// Decorations need the field to be in its scene, so this is deferred
			Platform.runLater(() -> visualizer.initVisualization(validator.getValidationStatus(), textField, !allowEmpty));
		}
	}

	private void chooseFile()
	{
		final FileChooser chooser = new FileChooser();
		final String path = filePathProperty().get();
		// The chooser starts in the path itself if that is a directory, otherwise in its existing
		// parent, with the file name prefilled. Example: "/tmp/x.csv" with /tmp present starts in
		// /tmp with x.csv.
		if (!isBlank(path))
		{
			try
			{
				final File current = Path.of(path).toAbsolutePath().toFile();
				final File directory = current.isDirectory() ? current : current.getParentFile();
				if (directory != null && directory.isDirectory())
				{
					chooser.setInitialDirectory(directory);
				}
				if (!current.isDirectory())
				{
					chooser.setInitialFileName(current.getName());
				}
			}
			catch (InvalidPathException e)
			{
				// Start in the chooser's default directory
			}
		}

		// Outside a scene the chooser opens with no owner window.
		final var window = getScene() == null ? null : getScene().getWindow();
		final File chosen = saveDialog ? chooser.showSaveDialog(window) : chooser.showOpenDialog(window);
		// Cancelling returns null and leaves the field as it was.
		if (chosen != null)
		{
			filePathProperty().set(chosen.getAbsolutePath());
		}
	}

	private static boolean isExistingFile(final String path)
	{
		try
		{
			// Text that cannot form a path counts as a missing file, so it fails with the "does
			// not exist" message.
			return FileUtil.isExistingFile(path);
		}
		catch (InvalidPathException e)
		{
			return false;
		}
	}

	private static boolean isBlank(final String text)
	{
		// Whitespace-only text counts as empty, so it is treated like no path at all.
		return text == null || text.isBlank();
	}
}
