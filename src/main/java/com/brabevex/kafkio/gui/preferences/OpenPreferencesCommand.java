/*
 * Menu command that opens the preferences dialog for the main frame, getting the dialog service
 * from the injector each time it runs.
 */
package com.brabevex.kafkio.gui.preferences;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.util.TaskRunner;
import com.brabevex.kafkio.gui.KafkIoFrame;
import com.brabevex.kafkio.gui.MainMenu;

import app.command.MenuCommand;

public final class OpenPreferencesCommand extends MenuCommand<OpenPreferencesCommand> {

    private final KafkIoFrame frame;
    private final TaskRunner stageUtils;

    public OpenPreferencesCommand(MainMenu owner, KafkIoFrame frame, TaskRunner stageUtils) {
        super(owner);
        this.frame = frame;
        this.stageUtils = stageUtils;
    }

    @Override
    public final void execute() {
        // A new PreferencesDialogView is built on every execution rather than reused.
        Injector.instantiateModelOrService(DialogService.class).showCustomDialog(new PreferencesDialogView(this.frame));
    }
}
