/*
 * Two observable texts that an action exposes, so that toolbar buttons update as the texts change.
 */
package app.toolbar;

import javafx.beans.value.ObservableStringValue;

/**
 * An action that says why it is unavailable (the tooltip of its disabled button) and shows a
 * short badge next to its button.
 */
public interface AvailabilityTexts {

    ObservableStringValue unavailableText();

    ObservableStringValue badgeText();
}
