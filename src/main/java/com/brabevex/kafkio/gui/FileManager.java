package com.brabevex.kafkio.gui;

import app.buildinfo.BuildInfo;

import ct.logging.AppLogger;

import java.nio.file.Path;

/**
 * The files of the application the File menu works on: the config folder and the settings file in
 * it.
 */
public class FileManager {

    /**
     * The file AppSettings keeps the settings in.
     */
    private static final String SETTINGS_FILE = "settings.json";

    private final BuildInfo buildInfo;

    public FileManager(BuildInfo buildInfo) {
        this.buildInfo = buildInfo;
    }

    /**
     * @param directory true for the config folder, false for the settings file; the folder is the
     *        one in use now, which memory stick mode may switch
     */
    public Path getPath(boolean directory) {
        Path configDir = AppLogger.getPaths(buildInfo).getConfigDir();
        return directory ? configDir : configDir.resolve(SETTINGS_FILE);
    }
}
