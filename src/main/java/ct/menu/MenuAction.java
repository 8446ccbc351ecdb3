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
    ADD_TO_FAVOURITES(Localizer.translate("Add to Favourites"), IconSet.STAR),
    REMOVE_FROM_FAVOURITES(Localizer.translate("Remove from Favourites"), null),

    CONNECTOR_CREATE(Localizer.translate("Create Connector"), new IkonIcon(MaterialDesignP.PLUS)),
    CONNECTOR_DELETE(Localizer.translate("Delete Connector"), new IkonIcon(MaterialDesignD.DELETE)),
    KSQLDB_EXECUTE(Localizer.translate("Execute KSQL"), new IkonIcon(MaterialDesignP.PLAY));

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
        return Optional.ofNullable(icon);
    }
}
