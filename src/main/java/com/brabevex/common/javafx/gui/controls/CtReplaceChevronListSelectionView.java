/*
 * List selection view that gives its four transfer actions chevron graphics that follow the view's
 * orientation. Horizontal layouts get right and left chevrons, and vertical layouts get down and
 * up chevrons. Actions that move all items get double chevrons.
 */
package com.brabevex.common.javafx.gui.controls;

import javafx.beans.binding.Bindings;
import javafx.geometry.Orientation;
import javafx.scene.Node;

import org.controlsfx.control.action.Action;

import com.brabevex.common.javafx.gui.icon.IconSet;

public class CtReplaceChevronListSelectionView<T> extends CtListSelectionView<T> {	
	
	public CtReplaceChevronListSelectionView() {
		super();
		// Actions of any other type keep the graphics they already have.
		for (Action action:getActions()) {
		    if (action instanceof MoveToTarget acl) {
		    	var graphicLR=IconSet.CHEVRON_RIGHT.getGraphicNode();
		    	var graphicUD=IconSet.CHEVRON_DOWN.getGraphicNode();
		    	bindGraphic(acl,graphicLR,graphicUD);
		    } else if (action instanceof MoveToTargetAll acl) {
		    	var graphicLR=IconSet.CHEVRON_DOUBLE_RIGHT.getGraphicNode();
		    	var graphicUD=IconSet.CHEVRON_DOUBLE_DOWN.getGraphicNode();
		    	bindGraphic(acl,graphicLR,graphicUD);
		    } else if (action instanceof MoveToSource acl) {
		    	var graphicLR=IconSet.CHEVRON_LEFT.getGraphicNode();
		    	var graphicUD=IconSet.CHEVRON_UP.getGraphicNode();
		    	bindGraphic(acl,graphicLR,graphicUD);
		    } else if (action instanceof MoveToSourceAll acl) {
		    	var graphicLR=IconSet.CHEVRON_DOUBLE_LEFT.getGraphicNode();
		    	var graphicUD=IconSet.CHEVRON_DOUBLE_UP.getGraphicNode();
		    	bindGraphic(acl,graphicLR,graphicUD);
		    }
		}
	}

	private void bindGraphic(CtListSelectionView.ListTransferAction<?> acl, Node graphicLR, Node graphicUD) {

		// A bound property rejects setGraphic, so any existing binding is removed before the
		// graphic is replaced.
		acl.graphicProperty().unbind();
		acl.setGraphic(graphicLR);
	
		// The binding depends on orientationProperty, so it picks the left-right or up-down
		// graphic again each time the orientation changes.
		acl.graphicProperty().bind(Bindings.createObjectBinding(() -> {
    		if (getOrientation() == Orientation.HORIZONTAL) {
    			return graphicLR;
    		} else {
    			return graphicUD;	
    		}
    	},orientationProperty()));        
	}
		
}
