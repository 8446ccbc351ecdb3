package com.brabevex.kafkio.gui;

import java.io.IOException;
import java.nio.file.Path;

import app.command.MenuCommand;
import ct.system.DesktopLauncher;

import lombok.Generated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The OpenConsoleAction class is responsible for opening a console in the
 * folder of the resolved path.
 */
public class OpenConsoleAction extends MenuCommand<OpenConsoleAction> {
  // Log object, Logger for the class
  @Generated
  private static final Logger LOG = LoggerFactory.getLogger(OpenConsoleAction.class);

  // Private field for the application context
  private final AppContext context;

  // Constructor for the OpenConsoleAction class
  public OpenConsoleAction(MainMenu menu, AppContext context) {
    super(menu);
    this.context = context;
  }

  // Override of the execute method from the parent class
  @Override
  public void execute() {
    // Resolve the path from the preferences
    boolean isDirectory = context.getPreferences().getFileOptions().isDirectory();
    Path path = context.getFileManager().getPath(isDirectory);

    // Get the DesktopLauncher object from the context
    DesktopLauncher desktopLauncher = context.getDocument();

    // Attempt to open a console in the parent folder
    try {
      desktopLauncher.openConsole(path.getParent(),
          context.getPreferences().getLauncherOptions(), context.getEnvironment());
    } catch (IOException error) {
      // Log an error message if an IOException occurs
      LOG.error("Could not open console", error);
    }
  }
}
