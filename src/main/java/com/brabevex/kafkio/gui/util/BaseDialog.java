package com.brabevex.kafkio.gui.util;

import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.AppIcons;
import com.brabevex.kafkio.gui.icon.IconLoader;

import ct.keymap.KeyAction;
import ct.settings.TableSettings;

import impl.org.controlsfx.skin.DecorationPane;

import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

/**
 * The <tt>BaseDialog</tt> class is the base for all dialogs. It sets up the key handling
 * (close, default action, <i>Enter</i> on buttons), the minimum size, the window icon and the id
 * of the dialog pane.
 *
 * @param <T> inherited from the {@link Dialog}.
 */
public class BaseDialog<T> extends Dialog<T> {

    /**
     * Every step here works on the dialog pane's scene, so it must exist during construction.
     */
    protected BaseDialog() {
        setupActionKeys();
        setupMinSize();
        alignTopLeftDialogPane();
        addWindowIcon(IconLoader.getAppIcon());
        setResizable(true);

        // The pane id comes from the concrete subclass name, so each dialog type gets its own id
        // for styling and lookup.
        getDialogPane().setId(TextUtils.toKebabCase(getClass().getSimpleName()));
    }

    /**
     * Empty when the default button type is not on this pane, because lookupButton then yields
     * null.
     */
    private Optional<Button> findDefaultButton() {
        return Optional.ofNullable(((Button) getDialogPane().lookupButton(getDefaultButtonType())));
    }

    /**
     * Falls back to OK when no button type is marked as default.
     */
    private ButtonType getDefaultButtonType() {
        return getDialogPane().getButtonTypes().stream()
                .filter(it -> it.getButtonData().isDefaultButton())
                .findFirst()
                .orElse(ButtonType.OK);
    }

    private void setupActionKeys() {
        // The close key and the default-action key are handled independently of the Enter check
        // below. One key press can therefore match both.
        getDialogPane().getScene().setOnKeyPressed(event -> {
            final TableSettings buttonSettings;
            if ((buttonSettings = AppIcons.getTableSettings()).matches(KeyAction.CLOSE, event)) {
                close();
            } else if (buttonSettings.matches(KeyAction.DEFAULT_DIALOG_ACTION, event)) {
                findDefaultButton().ifPresent(Button::fire);
            }
            // Enter fires whichever button has focus, not only the default one. The event is
            // consumed so it is not handled a second time.
            if (event.getCode() == KeyCode.ENTER && event.getTarget() instanceof Button) {
                ((Button) event.getTarget()).fire();
                event.consume();
            }
        });
    }

    /**
     * Sets the dialog's minimum width and height when it is shown.
     */
    private void setupMinSize() {
        setOnShown(event -> {
            // The window is only cast and sized while the dialog is actually showing.
            if (isShowing()) {
                final Stage window = (Stage) getDialogPane().getScene().getWindow();
                window.setMinHeight(260.0);
                window.setMinWidth(360.0);
            }
        });
    }

    /**
     * Aligns the content of a decorated dialog to the top left.
     */
    private void alignTopLeftDialogPane() {
        getDialogPane().getScene().rootProperty().addListener((ChangeListener<Parent>) (observable, oldValue, newValue) -> {
            // Only decorated roots are re-aligned; any other root is left as it is.
            if (newValue instanceof DecorationPane) {
                final DecorationPane decorationPane = (DecorationPane) newValue;
                decorationPane.setAlignment(Pos.TOP_LEFT);
            }
        });
    }

    private void addWindowIcon(final javafx.scene.image.Image icon) {
        ((Stage) getDialogPane().getScene().getWindow()).getIcons().add(icon);
    }

    public String getId() {
        return getDialogPane().getId();
    }
}
