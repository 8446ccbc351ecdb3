/*
 * Resource locator for afterburner views. Every presenter gets the same application-wide bundle
 * from the localizer, and the requested name is only logged.
 */
package com.brabevex.kafkio.gui.util;

import com.airhacks.afterburner.views.ResourceLocator;
import com.brabevex.common.javafx.logic.l10n.Localizer;

import java.util.ResourceBundle;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class KakfkaTopicalResourceLocator implements ResourceLocator {

    @Override
    public ResourceBundle getResourceBundle(String presenterName) {
        log.debug("Requested bundle for '{}'.", presenterName);
        return Localizer.getBundle();
    }
}
