package ct.menu;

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
    CONNECTOR_CREATE(Localizer.translate("Create Connector"), new IkonIcon(MaterialDesignP.PLUS)),
    CONNECTOR_DELETE(Localizer.translate("Delete Connector"), new IkonIcon(MaterialDesignD.DELETE)),
    KSQLDB_EXECUTE(Localizer.translate("Execute KSQL"), new IkonIcon(MaterialDesignP.PLAY)),

    // Consumer groups and ACLs
    REFRESH(Localizer.translate("Refresh"), IconLoader.AppIcon.REFRESH),
    CONSUMER_OFFSET_RESET(Localizer.translate("Reset Offsets"), IconLoader.AppIcon.CONSUMER_OFFSET_RESET),
    CONSUMER_OFFSETS_DELETE(Localizer.translate("Delete Offsets"), IconLoader.AppIcon.DELETE),
    CONSUMER_DELETE(Localizer.translate("Delete Consumer Group"), IconLoader.AppIcon.CONSUMER_DELETE),
    ACL_DELETE_ENTRY(Localizer.translate("Delete ACL Entry"), IconLoader.AppIcon.ACL_DELETE);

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
