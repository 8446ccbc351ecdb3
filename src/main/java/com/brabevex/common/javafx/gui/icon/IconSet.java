/*
 * Enumerates the shared icons, each wrapping one IkonIcon built from a Material Design glyph and,
 * for a few status icons, a fixed colour. All IconSpec methods are final and forward to that
 * wrapped icon, so a constant behaves like its IkonIcon while still serving as an enum key; the
 * two button methods build on createSmallButton.
 */
package com.brabevex.common.javafx.gui.icon;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.paint.Color;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.materialdesign2.MaterialDesignA;
import org.kordamp.ikonli.materialdesign2.MaterialDesignB;
import org.kordamp.ikonli.materialdesign2.MaterialDesignC;
import org.kordamp.ikonli.materialdesign2.MaterialDesignD;
import org.kordamp.ikonli.materialdesign2.MaterialDesignE;
import org.kordamp.ikonli.materialdesign2.MaterialDesignF;
import org.kordamp.ikonli.materialdesign2.MaterialDesignH;
import org.kordamp.ikonli.materialdesign2.MaterialDesignI;
import org.kordamp.ikonli.materialdesign2.MaterialDesignL;
import org.kordamp.ikonli.materialdesign2.MaterialDesignP;
import org.kordamp.ikonli.materialdesign2.MaterialDesignR;
import org.kordamp.ikonli.materialdesign2.MaterialDesignS;
import org.kordamp.ikonli.materialdesign2.MaterialDesignU;
import org.kordamp.ikonli.materialdesign2.MaterialDesignV;
import org.kordamp.ikonli.materialdesign2.MaterialDesignW;

/**
 * General purpose icons of the shared library. Every IconSpec method delegates to the wrapped
 * IkonIcon.
 */
public enum IconSet implements IconSpec {
	ALWAYS_ON_TOP(MaterialDesignP.PIN),
	ARROW_COLLAPSE_UP(MaterialDesignA.ARROW_COLLAPSE_UP),
	ARROW_EXPAND_DOWN(MaterialDesignA.ARROW_EXPAND_DOWN),
	BUG(MaterialDesignB.BUG),
	CHECK_NETWORK(MaterialDesignL.LAN_CHECK),
	CHEVRON_UP(MaterialDesignC.CHEVRON_UP),
	CHEVRON_DOWN(MaterialDesignC.CHEVRON_DOWN),
	CHEVRON_LEFT(MaterialDesignC.CHEVRON_LEFT),
	CHEVRON_RIGHT(MaterialDesignC.CHEVRON_RIGHT),
	CHEVRON_DOUBLE_UP(MaterialDesignC.CHEVRON_DOUBLE_UP),
	CHEVRON_DOUBLE_DOWN(MaterialDesignC.CHEVRON_DOUBLE_DOWN),
	CHEVRON_DOUBLE_LEFT(MaterialDesignC.CHEVRON_DOUBLE_LEFT),
	CHEVRON_DOUBLE_RIGHT(MaterialDesignC.CHEVRON_DOUBLE_RIGHT),
	COPY(MaterialDesignC.CONTENT_COPY),
	CREATION(MaterialDesignC.CREATION),
	CUT(MaterialDesignC.CONTENT_CUT),
	DOCK_TOP(MaterialDesignD.DOCK_TOP),
	DOCK_BOTTOM(MaterialDesignD.DOCK_BOTTOM),
	DOCK_LEFT(MaterialDesignD.DOCK_LEFT),
	DOCK_RIGHT(MaterialDesignD.DOCK_RIGHT),
	DOTS_VERTICAL(MaterialDesignD.DOTS_VERTICAL),
	DOWN(MaterialDesignA.ARROW_DOWN),
	UP(MaterialDesignA.ARROW_UP),
	EDIT(MaterialDesignP.PENCIL),
	EMAIL(MaterialDesignE.EMAIL_OUTLINE),
	/**
	 * Only ERROR, WARNING and SUCCESS carry a colour; for every other constant getColor is empty.
	 */
	ERROR(Color.web("#d32f2f"), MaterialDesignC.CLOSE_CIRCLE),
	WARNING(Color.web("#f57c00"), MaterialDesignA.ALERT),
	INFORMATION(MaterialDesignI.INFORMATION_OUTLINE),
	SUCCESS(Color.web("#388e3c"), MaterialDesignC.CHECK_CIRCLE),
	EYE_OUTLINE(MaterialDesignE.EYE_OUTLINE),
	FILE_EYE(MaterialDesignF.FILE_EYE),
	HOSPITAL_BOX(MaterialDesignH.HOSPITAL_BOX),
	PASSWORD_REVEALED(MaterialDesignE.EYE),
	PASTE(MaterialDesignC.CONTENT_PASTE),
	REDO(MaterialDesignR.REDO),
	UNDO(MaterialDesignU.UNDO),
	REFRESH(MaterialDesignR.REFRESH),
	REGEX(MaterialDesignR.REGEX),
	STAR(MaterialDesignS.STAR),
	UNDOCK(MaterialDesignD.DOCK_WINDOW),
	VARIABLE(MaterialDesignV.VARIABLE),
	WWW(MaterialDesignW.WEB),
	;

	/**
	 * Built once per constant in the enum constructor and shared by all uses of it.
	 */
	private final IconSpec icon;

	IconSet(Ikon... ikons) {
		this.icon = new IkonIcon(ikons);
	}

	IconSet(Color color, Ikon... ikons) {
		this.icon = new IkonIcon(color, ikons);
	}

	/**
	 * @return a small icon-only button
	 */
	public Button asButton() {
		return createSmallButton();
	}

	/**
	 * @return a small icon-only button without border, in the accent colour
	 */
	public Button asButtonNoBorderAccent() {
		final var button = createSmallButton();
		// The flat and accent classes are added on top of what createSmallButton sets, so its own
		// classes remain.
		button.getStyleClass().addAll("flat", "accent");
		return button;
	}

	@Override
	public final Ikon getIkon() {
		// Returns the first glyph given to the constant.
		return icon.getIkon();
	}

	@Override
	public final Node getGraphicNode() {
		// IkonIcon builds a new node on each call, which matters because a JavaFX node can sit in
		// only one parent at a time.
		return icon.getGraphicNode();
	}

	@Override
	public final String iconName() {
		return icon.iconName();
	}

	@Override
	public final IconSpec withColor(Color color) {
		// Returns a new IkonIcon rather than an IconSet constant, so the result no longer compares
		// equal to enum constants and the constant itself is unchanged.
		return icon.withColor(color);
	}

	@Override
	public final Optional<Color> getColor() {
		return icon.getColor();
	}

	@Override
	public final IconSpec disabled() {
		// Same as withColor with the fixed grey of IkonIcon; the constant's own colour is
		// replaced, not mixed.
		return icon.disabled();
	}
}
