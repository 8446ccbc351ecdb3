/*
 * Lists the menu commands with the text and icon their menu items show. Each constant's text is
 * translated once, when the enum is first initialized, so a language chosen later does not change
 * it. The icon may be null, and getIcon hands it out as an Optional so callers can tell the
 * entries without an icon.
 */
package ct.menu;

import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.gui.icon.IconSpec;
import com.brabevex.common.javafx.gui.icon.IkonIcon;
import com.brabevex.common.javafx.logic.l10n.Localizer;
import com.brabevex.kafkio.gui.icon.IconLoader;

import ct.action.Action;

import java.util.Optional;

import org.kordamp.ikonli.materialdesign2.MaterialDesignD;
import org.kordamp.ikonli.materialdesign2.MaterialDesignP;

/**
 * The actions of the application's menus, each with its translated text and optional icon.
 */
public enum MenuAction implements Action {
    /**
     * These two and REMOVE_FROM_FAVOURITES have no icon, so getIcon gives an empty Optional for
     * them.
     */
    TOGGLE_KAFKA_CLUSTERS(Localizer.translate("Kafka Clusters"), null),
    TOGGLE_HEALTH(Localizer.translate("Health Log"), null),

    // Topics
    REFRESH(Localizer.translate("Refresh"), IconLoader.AppIcon.REFRESH),
    TOPIC_PRODUCE_MESSAGE(Localizer.translate("Produce Message"), IconLoader.AppIcon.TOPIC_PRODUCE_MESSAGE),
    TOPIC_CLEAR_MESSAGES(Localizer.translate("Clear Messages"), IconLoader.AppIcon.TOPIC_CLEAR_MESSAGES),
    TOPIC_EDIT_SETTINGS(Localizer.translate("Edit Topic"), IconLoader.AppIcon.TOPIC_EDIT_SETTINGS),
    TOPIC_RECREATE(Localizer.translate("Re-create Topic"), IconLoader.AppIcon.TOPIC_RECREATE),
    TOPIC_DELETE(Localizer.translate("Delete Topic"), IconLoader.AppIcon.TOPIC_DELETE),
    TOPIC_CREATE(Localizer.translate("Create Topic"), IconLoader.AppIcon.TOPIC_CREATE),
    /**
     * Uses the shared STAR icon of the common icon set rather than one of the app's own icons.
     */
    ADD_TO_FAVOURITES(Localizer.translate("Add to Favourites"), IconSet.STAR),
    REMOVE_FROM_FAVOURITES(Localizer.translate("Remove from Favourites"), null),

    CONNECTOR_EDIT(Localizer.translate("Edit Connector"), IconLoader.AppIcon.CONNECTOR_EDIT),
    CONNECTOR_DUPLICATE(Localizer.translate("Duplicate Connector"), IconLoader.AppIcon.DUPLICATE),
    CONNECTOR_START(Localizer.translate("Start (Resume) Connector"), IconLoader.AppIcon.CONNECTOR_START),
    CONNECTOR_PAUSE(Localizer.translate("Pause Connector"), IconLoader.AppIcon.CONNECTOR_PAUSE),
    CONNECTOR_STOP(Localizer.translate("Stop Connector"), IconLoader.AppIcon.CONNECTOR_STOP),
    CONNECTOR_RESTART(Localizer.translate("Restart Connector"), IconLoader.AppIcon.CONNECTOR_RESTART),
    CONNECTOR_RESTART_ALL_TASKS(Localizer.translate("Restart All Tasks"), IconLoader.AppIcon.CONNECTOR_RESTART_ALL_TASKS),
    CONNECTOR_RESTART_FAILED_TASKS(Localizer.translate("Restart Failed Tasks"), IconLoader.AppIcon.CONNECTOR_RESTART_FAILED_TASKS),
    /**
     * Shows the same text as CONSUMER_OFFSET_RESET; only the constant tells the two actions apart.
     */
    CONNECTOR_RESET_OFFSETS(Localizer.translate("Reset Offsets"), IconLoader.AppIcon.CONNECTOR_RESET_OFFSETS),
    /**
     * Reuses the CONNECTOR_RESTART icon, so a restart of one task looks like a restart of the
     * whole connector.
     */
    CONNECTOR_RESTART_TASK(Localizer.translate("Restart Task"), IconLoader.AppIcon.CONNECTOR_RESTART),
    SCHEMA_CREATE(Localizer.translate("New Schema"), IconLoader.AppIcon.SCHEMA_CREATE),
    SCHEMA_EDIT(Localizer.translate("Edit Schema (New Version)"), IconLoader.AppIcon.SCHEMA_EDIT),
    SCHEMA_DELETE(Localizer.translate("Delete Schema"), IconLoader.AppIcon.SCHEMA_DELETE),
    /**
     * Shares SCHEMA_DELETE's icon and differs from it only by its text.
     */
    SCHEMA_DELETE_VERSION(Localizer.translate("Delete Version"), IconLoader.AppIcon.SCHEMA_DELETE),

    // Messages
    TOPIC_MESSAGES_COPY(Localizer.translate("Copy all"), IconSet.COPY),
    TOPIC_MESSAGE_COPY(Localizer.translate("Copy row"), IconSet.COPY),
    TOPIC_MESSAGE_REPRODUCE(Localizer.translate("Reproduce message"), IconLoader.AppIcon.TOPIC_REPRODUCE_MESSAGE),
    TOPIC_DUMP_TO_FILE(Localizer.translate("Dump to file"), IconLoader.AppIcon.TOPIC_DUMP_TO_FILE),
    /**
     * These three build their own Material Design icons here instead of taking them from
     * IconLoader.
     */
    CONNECTOR_CREATE(Localizer.translate("Create Connector"), new IkonIcon(MaterialDesignP.PLUS)),
    CONNECTOR_DELETE(Localizer.translate("Delete Connector"), new IkonIcon(MaterialDesignD.DELETE)),
    KSQLDB_EXECUTE(Localizer.translate("Execute KSQL"), new IkonIcon(MaterialDesignP.PLAY)),

    // Consumer groups and ACLs
    CONSUMER_OFFSET_RESET(Localizer.translate("Reset Offsets"), IconLoader.AppIcon.CONSUMER_OFFSET_RESET),
    /**
     * Uses the generic DELETE icon rather than one made for consumer groups.
     */
    CONSUMER_OFFSETS_DELETE(Localizer.translate("Delete Offsets"), IconLoader.AppIcon.DELETE),
    CONSUMER_DELETE(Localizer.translate("Delete Consumer Group"), IconLoader.AppIcon.CONSUMER_DELETE),
    ACL_DELETE_ENTRY(Localizer.translate("Delete ACL Entry"), IconLoader.AppIcon.ACL_DELETE);

    /**
     * The text is fixed when the enum is initialized and never changes afterwards.
     */
    private final String text;
    private final IconSpec icon;

    MenuAction(String text, IconSpec icon) {
        this.text = text;
        this.icon = icon;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Optional<IconSpec> getIcon() {
        // Wraps the possibly null icon, so callers never see null here.
        return Optional.ofNullable(icon);
    }
}
