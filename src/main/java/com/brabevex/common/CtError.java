/*
 * Unchecked exception type for the common package; each constructor only forwards message, cause
 * and the suppression and stack-trace flags to RuntimeException, adding no state.
 */
package com.brabevex.common;

/**
 * An Error that usually is a form of exception
 **/
public class CtError extends RuntimeException {
    public CtError() {
    }

    public CtError(String message) {
        super(message);
    }

    public CtError(String message, Throwable cause) {
        super(message, cause);
    }

    public CtError(Throwable cause) {
        super(cause);
    }

    protected CtError(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
