package com.brabevex.kafkio.cli;

import com.brabevex.common.javafx.logic.exception.CtFxException;
import com.github.javakeyring.BackendNotSupportedException;

/**
 * KafkIO launcher responsible for starting the application.
 */
public class Launcher {


    /**
     * Starts the application.
     * @param args App startup arguments
     */
    public static void main(String[] args) throws BackendNotSupportedException, CtFxException {
        // All startup work, including the exit decisions, happens in KafkIoBootstrap.
        KafkIoBootstrap.startApplication(args);
    }
}
