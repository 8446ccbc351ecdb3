/*
 * Side-pane section for the health log: it passes SidePaneItem.HEALTH and the three menu commands
 * to the SidePaneComponent base, keeps the dialog service, and then puts a translated help text on
 * the header's info label.
 */
package com.brabevex.kafkio.gui.sidepane;

import com.brabevex.common.javafx.gui.DialogService;
import com.brabevex.common.javafx.gui.controls.InfoLabel;
import com.brabevex.common.javafx.logic.l10n.Localizer;

import app.command.MenuCommand;

public class HealthSidePaneComponent extends SidePaneComponent {
    private final DialogService dialogService;

    public HealthSidePaneComponent(MenuCommand toggle,
                                   MenuCommand up,
                                   MenuCommand down,
                                   SidePaneComponentFactory componentFactory,
                                   DialogService dialogService) {
        super(SidePaneItem.HEALTH, toggle, up, down, componentFactory);
        this.dialogService = dialogService;

        // The cast needs the header's left node to be an InfoLabel, or a ClassCastException is
        // thrown.
        init();
        ((InfoLabel) getHeaderView().getLeft())
                .withContentForInfoPopOver(Localizer.translate("View outcome of periodic connectivity tests; pay attention to anything in red."));
    }


    private void init() {

    }

}
