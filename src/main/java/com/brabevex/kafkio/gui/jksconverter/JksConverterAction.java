/*
 * Menu command that opens the JKS converter dialog. It keeps the last created view so that running
 * it again while that dialog is still showing does nothing.
 */
package com.brabevex.kafkio.gui.jksconverter;

import com.brabevex.kafkio.gui.AppContext;

import app.command.MenuCommand;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JksConverterAction extends MenuCommand<JksConverterAction>
{
  @SuppressWarnings("unused")
  private static final Logger LOGGER = LoggerFactory.getLogger(JksConverterAction.class);

  private final AppContext context;
  private JksConverterView view;

  public JksConverterAction(Node owner, AppContext context)
  {
    super(owner);
    this.context = context;
  }

  @Override
  public void execute()
  {
    // A new dialog is created only when none has been made yet or the previous one is no longer
    // showing.
    if (view == null || !view.isShowing())
    {
      view = context.getViewFactory().createDialog(getWindow(), JksConverterView.class, context);
      context.getDialogs().showDialog(view);
    }
  }
}
