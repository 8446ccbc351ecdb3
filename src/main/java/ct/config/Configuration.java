/*
 * Holds one SidePaneOrder, created with this object and exposed through a Lombok getter.
 */
package ct.config;

import lombok.Getter;

/**
 * Layout configuration of the main window.
 */
@Getter
public class Configuration {

    private final SidePaneOrder sidePaneOrder = new SidePaneOrder();
}
