package com.brabevex.kafkio.gui;

import java.io.IOException;

import app.command.MenuCommand;

import ct.system.DesktopLauncher;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenFileAction extends MenuCommand<OpenFileAction> {
  // Log object, Logger for the class
  @Generated
  private static final Logger LOG = LoggerFactory.getLogger(OpenFileAction.class);

  // Private field for the application context
  private final AppContext context;

  // Constructor for the OpenFileAction class
  public OpenFileAction(MainMenu menu, AppContext context) {
    super(menu);
    this.context = context;
  }

  // Override of the execute method from the parent class
  @Override
  public void execute() {
    try {
      // Get the DesktopLauncher object from the context
      DesktopLauncher desktopLauncher = context.getDocument();

      // Resolve the path to open as a string
      String selectedDocFolder = context.getFileManager()
          .getPath(context.getPreferences().getFileOptions().isDirectory()).toString();

      context.getPreferences().save();

      // Open the file in the DesktopLauncher object
      desktopLauncher.open(selectedDocFolder);
    } catch (IOException e) {
      // Log an error message if an IOException occurs
      LOG.error("Could not open file", e);
    }
  }
}
