/*
 * Derives the config folder and the settings file path from AppSettings.getFile on every call, so
 * a move of the settings file is picked up without a new FileManager. For a settings file path
 * with no parent, getPath(true) returns null.
 */
package com.brabevex.kafkio.gui;

import ct.settings.AppSettings;

import java.nio.file.Path;

/**
 * The files of the application the File menu works on: the config folder and the settings file in
 * it.
 */
public class FileManager {

    private final AppSettings settings;

    public FileManager(AppSettings settings) {
        this.settings = settings;
    }

    /**
     * @param directory true for the config folder, false for the settings file; the folder is the
     *        one in use now, which memory stick mode may switch
     */
    public Path getPath(boolean directory) {
        Path file = settings.getFile();
        return directory ? file.getParent() : file;
    }
}
