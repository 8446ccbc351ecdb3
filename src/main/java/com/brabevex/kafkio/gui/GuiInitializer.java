/*
 * Prepares the afterburner Injector before any view is built. It registers ready-made BuildInfo,
 * task runner and DesktopLauncher instances, then installs a supplier that the Injector uses to
 * create every other type on request. One AppTaskRunner is registered under both TaskRunner and
 * AppTaskRunner, so code asking for either type gets the same thread pool. The supplier builds
 * DialogStageFactory and MaskerManager from other injected services and everything else through
 * its no-argument constructor.
 */
package com.brabevex.kafkio.gui;

import com.airhacks.afterburner.injection.Injector;
import com.brabevex.common.javafx.gui.DialogStageFactory;
import com.brabevex.common.javafx.gui.MaskerManager;
import com.brabevex.common.javafx.gui.util.TaskRunner;
import com.brabevex.common.javafx.logic.exception.CtFxException;
import com.brabevex.kafkio.cli.KafkIoBootstrap;
import com.brabevex.kafkio.gui.icon.IconLoader;

import app.buildinfo.BuildInfo;

import ct.system.DesktopLauncher;

/**
 * Sets up the afterburner Injector: registers the services that it cannot build itself and builds
 * the others through their no-argument constructors (AppContext, AppSettings, AppPreferences,
 * StyleManager, ...), injecting their {@code @Inject} fields.
 */
public class GuiInitializer {

    public GuiInitializer() throws CtFxException {
        // BuildInfo is read relative to KafkIoBootstrap and shared with DesktopLauncher below.
        BuildInfo buildInfo = new BuildInfo(KafkIoBootstrap.class);
        AppTaskRunner taskRunner = new AppTaskRunner();

        Injector.setModelOrService(BuildInfo.class, buildInfo);
        Injector.setModelOrService(TaskRunner.class, taskRunner);
        Injector.setModelOrService(AppTaskRunner.class, taskRunner);
        Injector.setModelOrService(DesktopLauncher.class, new DesktopLauncher(buildInfo));
        Injector.setInstanceSupplier(GuiInitializer::createInstance);
    }

    /**
     * The stage factory and the masker manager need the main window, so they are built on first
     * use, after KafkIoGUI has registered its WindowHelper.
     */
    private static Object createInstance(Class<?> type) {
        if (type == DialogStageFactory.class) {
            WindowHelper windowHelper = Injector.instantiateModelOrService(WindowHelper.class);
            return new DialogStageFactory(IconLoader.getAppIconImages(), windowHelper.getStage());
        }
        if (type == MaskerManager.class) {
            // Both dependencies come from the Injector, so the MaskerManager uses the registered
            // AppTaskRunner and the same DialogStageFactory that other code gets.
            return new MaskerManager(Injector.instantiateModelOrService(TaskRunner.class),
                    Injector.instantiateModelOrService(DialogStageFactory.class));
        }
        try {
            // A type with no callable no-argument constructor fails here with an
            // IllegalStateException that names the class.
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }
}
