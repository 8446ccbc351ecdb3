/*
 * Menu command that shows or hides one section by editing the UI state's list of visible side
 * panes. SidePane listens to that list, and its listener does the rebuilding.
 */
package com.brabevex.kafkio.gui.sidepane;

import com.brabevex.kafkio.gui.UiState;

import app.command.MenuCommand;

import ct.config.SidePaneOrder;

public final class ToggleSidePaneCommand extends MenuCommand<ToggleSidePaneCommand> {
    private final UiState state;
    private final SidePaneItem section;
    private final SidePaneOrder order;


    public ToggleSidePaneCommand(SidePane pane, UiState state, SidePaneItem section, SidePaneOrder order) {
        super(pane);
        this.state = state;
        this.section = section;
        this.order = order;
    }

    // shows the section if hidden (keeping the configured order), otherwise hides it
    @Override
    public final void execute() {
        if (!state.getVisibleSidePanes().contains(section)) {
            state.getVisibleSidePanes().add(section);
            // Sorting the list right after the add puts the new section where the configured
            // SidePaneOrder wants it, and not at the end of the list.
            state.getVisibleSidePanes().sort(new SidePaneComponentProvider.OrderComparator(order));
            return;
        }
        state.getVisibleSidePanes().remove(section);
    }
}
