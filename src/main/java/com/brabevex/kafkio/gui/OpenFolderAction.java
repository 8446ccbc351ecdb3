package com.brabevex.kafkio.gui;

import java.io.IOException;

import app.command.MenuCommand;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Class to handle opening a folder
public class OpenFolderAction extends MenuCommand<OpenFolderAction> {
	// Log object, Logger for the class
	@Generated
	private static final Logger LOG = LoggerFactory.getLogger(OpenFolderAction.class);

	// Private field for the application context
	private final AppContext context;

	// Constructor for the OpenFolderAction class
	public OpenFolderAction(MainMenu menu, AppContext context) {
		super(menu);
		this.context = context;
	}

	// Override of the execute method from the parent class
	@Override
	public void execute() {
		try {
			// Read the flag from the preferences
			boolean isDirectory = context.getPreferences().getFileOptions().isDirectory();

			// Open the resolved path in the default file explorer
			context.getDocument()
					.openFolder(context.getFileManager().getPath(isDirectory),
							context.getPreferences().getLauncherOptions(), context.getEnvironment());
		} catch (IOException ex) {
			// Log an error message if an IOException occurs
			LOG.error("Could not open folder", ex);
		}
	}
}
