/*
 * Command that opens a new network tool view each time it runs, passing its target list to the
 * view factory. The menu constructor leaves that list null, while the node constructor supplies
 * targets to start with.
 */
package com.brabevex.kafkio.gui.networktool;

import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.MainMenu;

import app.command.MenuCommand;

import java.util.List;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkToolAction extends MenuCommand<NetworkToolAction>
{
  @SuppressWarnings("unused")
  private static final Logger LOGGER = LoggerFactory.getLogger(NetworkToolAction.class);
  private final AppContext context;
  private List<HostPortTarget> targets = null;

  public NetworkToolAction(MainMenu menu, AppContext context)
  {
    super(menu);
    this.context = context;
  }

  public NetworkToolAction(Node owner, AppContext context, List<HostPortTarget> targets)
  {
    super(owner);
    this.context = context;
    this.targets = targets;
  }

  @Override
  public void execute()
  {
    // The view's owner is set to this command's owner before the view manager shows it.
    NetworkToolView view = context.getViewFactory().createView(NetworkToolView.class, context, targets)
        .owner(getOwner());
    context.getViewManager().show(view);
  }
}
