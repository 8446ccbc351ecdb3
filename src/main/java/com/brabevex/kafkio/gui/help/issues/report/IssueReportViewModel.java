/*
 * Holds the state behind the issue report form and sends the report in one of two ways. Bound
 * properties carry the type, contact and description, and a validator on the description drives
 * the form's validation status. submitViaBrowser copies the text to the clipboard and opens the
 * contact page. submitIssue posts the text through ApiClient on a background task and sets
 * submitted on success. Both paths format the text through buildReport.
 */
package com.brabevex.kafkio.gui.help.issues.report;

import static com.brabevex.common.javafx.logic.l10n.Localizer.translate;

import app.api.ApiClient;
import app.command.OpenFileCommand;
import com.brabevex.common.javafx.gui.ClipboardUtil;
import com.brabevex.common.javafx.gui.controls.helpers.ToolbarButtons;
import com.brabevex.common.javafx.gui.util.BackgroundTask;
import com.brabevex.common.util.TextUtils;
import com.brabevex.kafkio.gui.AppContext;
import com.brabevex.kafkio.gui.GuiPlaceholder;

import de.saxsys.mvvmfx.utils.validation.CompositeValidator;
import de.saxsys.mvvmfx.utils.validation.FunctionBasedValidator;
import de.saxsys.mvvmfx.utils.validation.ValidationMessage;
import de.saxsys.mvvmfx.utils.validation.ValidationStatus;

import java.io.IOException;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.layout.Region;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class IssueReportViewModel extends GuiPlaceholder {


    // ext
    @Getter
    private final IntegerProperty maxLength = new SimpleIntegerProperty(40000);
    /**
     * Unlike maxLength it has no getter, so views can only reach the upper bound.
     */
    private final IntegerProperty minLength = new SimpleIntegerProperty(10);
    @Getter
    private final ObjectProperty<IssueType> issueType = new SimpleObjectProperty<>(IssueType.FEATURE_REQUEST);
    @Getter
    private final StringProperty contact = new SimpleStringProperty("");
    @Getter
    private final BooleanProperty submitted = new SimpleBooleanProperty(false);

    // fields
    @Getter
    private final StringProperty description = new SimpleStringProperty("");

    // validation
    private final AppContext appContext;
    private CompositeValidator formValidator;
    private FunctionBasedValidator<String> descriptionValidator;


    public IssueReportViewModel(final AppContext appContext) {
        this.appContext = Objects.requireNonNull(appContext);

        // validators
        formValidator = new CompositeValidator();
        // The predicate needs a non-blank string longer than minLength and no longer than
        // maxLength. With the defaults, 10 characters fail, 11 pass, 40000 pass and 40001 fail.
        // The bounds are read on each check, but the message text takes their values once, here.
        descriptionValidator = new FunctionBasedValidator<>(
                description,
                str -> TextUtils.isNotBlank(str) && str.length() > minLength.get() && str.length() <= maxLength.get(),
                ValidationMessage.error(translate("Please enter a description between %0 and %1 characters",
                        minLength.get(), maxLength.get())));

        formValidator.addValidators(descriptionValidator);
    }


    /**
     * The composite holds only the description validator, so the form is valid exactly when the
     * description is.
     */
    public final ValidationStatus formValidationStatus() {
        return formValidator.getValidationStatus();
    }


    public final ValidationStatus descriptionValidationStatus() {
        return descriptionValidator.getValidationStatus();
    }


    /**
     * The clipboard is filled before the info dialog so the text is ready to paste once the page
     * opens. Settings are saved before control passes to the browser.
     */
    public final void submitViaBrowser(Region parent) {

        try {
            String message = buildReport();

            appContext.getItems();
            ClipboardUtil.copyToClipboard(message);

            appContext.getDialogService().showInfo(
                    ToolbarButtons.windowOf(parent),
                    translate("Submit in Browser"),
                    translate("The details have been copied to your clipboard. Once you click OK, your browser will be opened.") +
                            " " +
                            translate("Please paste this information into the message field and submit!"));

            appContext.getSettings().save();
            appContext.getBrowser().openUrl(appContext.getBuildInfo().contactUrl);

            appContext.getDialogService().showNotification(translate("Browser opened"));

        } catch (IOException e) {
            // An IOException from any step is only logged. The user sees no error and no "Browser
            // opened" notification.
            log.error("Problem opening URL", e);
        }

    }


    /**
     * Joins three labelled parts with a blank line between each: "Issue type: Feature", then
     * "Name/email: " plus the contact, then "Description: " plus the text. The type label comes
     * from IssueType.toString, so it follows the current language.
     */
    private String buildReport() {
        String report_type = "Issue type: " + issueType.get().toString();
        String report_contact = "Name/email: " + contact.get();
        String report_description = "Description: " + description.get();
        return String.join("\n\n",
                report_type,
                report_contact,
                report_description);
    }


    /**
     * The report is built inside the task, so it uses the field values at the moment the task
     * runs. On success the returned ticket ID is shown and submitted becomes true. On failure the
     * exception message is shown with details.
     */
    public final void submitIssue(Region parent) {

        BackgroundTask<String> task = BackgroundTask
                .of(() -> {

                    String message = buildReport();

                    return new ApiClient(appContext).submitIssue(message);

                })
                .onError((ex) -> {

                    appContext.getDialogService().showExceptionWithDetail(
                            ToolbarButtons.windowOf(parent),
                            translate("Error submitting issue"),
                            ex.getMessage(),
                            ex);

                })
                .onSuccess((ticketId) -> {
                    submitted.set(true);
                    appContext.getDialogService().showInfo(
                            ToolbarButtons.windowOf(parent),
                            "Submission received!",
                            "Your message was submitted successfully. Ticket ID: " + ticketId);
                });

        appContext.getBusyIndicator().runWithProgress(parent, "Sending submission...", task, true);
    }


    /**
     * Saves the settings first, then runs OpenFileCommand anchored at the given node.
     */
    public final void showLogs(final Node source) {
        appContext.getSettings().save();
        new OpenFileCommand(source,
                appContext.getBrowser(),
                null)
                .execute();
    }


}
