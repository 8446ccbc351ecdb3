/*
 * Resolves icon names to IconSpec values and supplies the application window icons. findIcon tries
 * the AppIcon constants, then the shared IconSet constants, then every Ikon constant offered by
 * IkonProviders found through ServiceLoader, and recolors the match when a color is given. The
 * Ikon set and the loader are static. They are built on the first call that finds the set empty,
 * and later calls share them. AppIcon maps each application action to an Ikon glyph by wrapping an
 * IkonIcon and forwarding every IconSpec method to it.
 */
package com.brabevex.kafkio.gui.icon;

import com.brabevex.common.javafx.gui.icon.IconResources;
import com.brabevex.common.javafx.gui.icon.IconSet;
import com.brabevex.common.javafx.gui.icon.IconSpec;
import com.brabevex.common.javafx.gui.icon.IkonIcon;
import com.google.common.base.Enums;
import com.google.common.cache.CacheLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.Set;

import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import lombok.extern.slf4j.Slf4j;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.IkonProvider;
import org.kordamp.ikonli.materialdesign2.MaterialDesignA;
import org.kordamp.ikonli.materialdesign2.MaterialDesignB;
import org.kordamp.ikonli.materialdesign2.MaterialDesignC;
import org.kordamp.ikonli.materialdesign2.MaterialDesignD;
import org.kordamp.ikonli.materialdesign2.MaterialDesignE;
import org.kordamp.ikonli.materialdesign2.MaterialDesignF;
import org.kordamp.ikonli.materialdesign2.MaterialDesignG;
import org.kordamp.ikonli.materialdesign2.MaterialDesignH;
import org.kordamp.ikonli.materialdesign2.MaterialDesignI;
import org.kordamp.ikonli.materialdesign2.MaterialDesignL;
import org.kordamp.ikonli.materialdesign2.MaterialDesignM;
import org.kordamp.ikonli.materialdesign2.MaterialDesignN;
import org.kordamp.ikonli.materialdesign2.MaterialDesignP;
import org.kordamp.ikonli.materialdesign2.MaterialDesignR;
import org.kordamp.ikonli.materialdesign2.MaterialDesignS;
import org.kordamp.ikonli.materialdesign2.MaterialDesignT;
import org.kordamp.ikonli.materialdesign2.MaterialDesignU;
import org.kordamp.ikonli.materialdesign2.MaterialDesignV;
import org.kordamp.ikonli.materialdesign2.MaterialDesignW;

@Slf4j
public class IconLoader {
	/**
	 * Holds the enum constants of every IkonProvider found. Its emptiness marks first use, so if
	 * no provider is found, discovery is retried on the next call.
	 */
	private static final Set<Ikon> ikons = new HashSet<>();	
	/**
	 * Created together with ikons on first use; load runs the three-step lookup each time it is
	 * called.
	 */
	private static CacheLoader<String, Optional<IconSpec>> iconCache;

	public static Optional<IconSpec> findIcon(String name, Color fallbackColor) {
		if (ikons.isEmpty()) {			
			// ServiceLoader yields each registered IkonProvider; getIkon returns an enum class,
			// and all of that class's constants are added.
			for (IkonProvider<?> provider : ServiceLoader.load(IkonProvider.class)) {
				ikons.addAll(Arrays.asList(provider.getIkon().getEnumConstants()));
			}
		
			iconCache = new CacheLoader<String, Optional<IconSpec>>() {
				@Override
				public Optional<IconSpec> load(String name) throws Exception {
					IconSpec icon;
					// Enums.getIfPresent matches the exact constant name, so "HOME" finds
					// AppIcon.HOME, while "home" falls through to the later steps.
					if ((icon = Enums.getIfPresent(AppIcon.class, name).orNull()) != null) {
						return Optional.of(icon);
					}
					else if ((icon = Enums.getIfPresent(IconSet.class, name).orNull()) != null) {
						return Optional.of(icon);
					}
					else {
						// The name is uppercased with Locale.ENGLISH so the result does not depend
						// on the default locale, then compared with each Ikon's toString. Example:
						// "kafkio_k" misses both enums, becomes "KAFKIO_K", and matches
						// KafkioIkon.KAFKIO_K if its provider is registered. If two providers
						// share a constant name, HashSet order decides which one findFirst
						// returns.
						return ikons.stream()
								.filter(ikon -> ikon.toString().equals(name.toUpperCase(Locale.ENGLISH)))
								.<IconSpec>map(ik -> new IkonIcon(ik))
								.findFirst();
					}
				}
			};
		}
		
		Optional<IconSpec> result;
		
		try {
			result = iconCache.load(name);
			
			// Example: INTEGRITY_FAIL carries RED. Asked with Color.BLUE, it comes back as
			// withColor(BLUE); with Color.RED or no color, the constant itself is returned.
			if (fallbackColor != null) {
				// apply the requested color unless the icon already has it
				if (result.isPresent() &&
						(result.get().getColor().isEmpty() ||
								!(result.get().getColor().get().equals(fallbackColor)))) {
					result = Optional.of(result.get().withColor(fallbackColor));
				}
			}			
		} catch (Exception e) {
			// Any exception from the lookup is logged with the icon name and the cause.
			log.error("Could not load {} icon", name, e);
			result = null;
		}
		
		return result;
	}

	/**
	 * Loads the same resource as the 48 entry of getAppIconImages, but through
	 * IconResources.loadImage.
	 */
	public static Image getAppIcon() {
		return IconResources.loadImage("kafkioIcon48");
	}
	
	/**
	 * @return the application icon in sizes from 16 to 128
	 */
	public static List<Image> getAppIconImages() {
		// Sizes are added smallest first, and each Image is created from the string form of the
		// URL that IconResources.resourceUrl returns.
		List<Image> images = new ArrayList<Image>();
		
		images.add(new Image(IconResources.resourceUrl("kafkioIcon16").toString()));
		images.add(new Image(IconResources.resourceUrl("kafkioIcon20").toString()));
		images.add(new Image(IconResources.resourceUrl("kafkioIcon32").toString()));
		images.add(new Image(IconResources.resourceUrl("kafkioIcon40").toString()));
		images.add(new Image(IconResources.resourceUrl("kafkioIcon48").toString()));
		images.add(new Image(IconResources.resourceUrl("kafkioIcon64").toString()));
		images.add(new Image(IconResources.resourceUrl("kafkioIcon128").toString()));
		
		return images;
	}
	
	/**
	 * Application icon names, which findIcon checks before IconSet. Several constants share a
	 * glyph: DELETE, CONSUMER_DELETE, CONNECTOR_DELETE, ACL_DELETE, SCHEMA_DELETE and TOPIC_DELETE
	 * all use MaterialDesignD.DELETE, yet they remain separate names for lookup.
	 */
	public enum AppIcon implements IconSpec {
	    ALPHA_O_BOX_OUTLINE(MaterialDesignA.ALPHA_O_BOX_OUTLINE),
		ALPHA_T_BOX_OUTLINE(MaterialDesignA.ALPHA_T_BOX_OUTLINE),
		ALPHA_B_BOX_OUTLINE(MaterialDesignA.ALPHA_B_BOX_OUTLINE),
		ALPHA_S_BOX_OUTLINE(MaterialDesignA.ALPHA_S_BOX_OUTLINE),
		ALPHA_C_BOX_OUTLINE(MaterialDesignA.ALPHA_C_BOX_OUTLINE),
		ALPHA_A_BOX_OUTLINE(MaterialDesignA.ALPHA_A_BOX_OUTLINE),
		ALPHA_K_BOX_OUTLINE(MaterialDesignA.ALPHA_K_BOX_OUTLINE),
		
		JR_EDIT_ENTRY(MaterialDesignT.TOOLTIP_EDIT),
		BROADCAST(MaterialDesignR.RADIO_TOWER),
		JR_EDIT_STRINGS(MaterialDesignT.TOOLTIP_TEXT),
		JR_FOLDER(MaterialDesignF.FOLDER_OUTLINE),
		REMOVE(MaterialDesignM.MINUS_BOX),
		REMOVE_NOBOX(MaterialDesignM.MINUS),
		FILE(MaterialDesignF.FILE_OUTLINE),
		PDF_FILE(MaterialDesignF.FILE_PDF_BOX),
		DOI(MaterialDesignB.BARCODE_SCAN),
		DUPLICATE(MaterialDesignC.CONTENT_DUPLICATE),
		EDIT(MaterialDesignP.PENCIL),
		APACHE_KAFKA(MaterialDesignA.APACHE_KAFKA),

		WINDOW_MINIMIZE(MaterialDesignW.WINDOW_MINIMIZE),
		DOCKER(MaterialDesignD.DOCKER),
		RECORD(MaterialDesignR.RECORD),
		SPEAKER_WIRELESS(MaterialDesignS.SPEAKER_WIRELESS),
		CLOSE(MaterialDesignC.CLOSE_CIRCLE),
		REDO(MaterialDesignR.REDO),
		UNDO(MaterialDesignU.UNDO),			
		REFRESH(MaterialDesignR.REFRESH),
		MEMORYSTICK(MaterialDesignU.USB_FLASH_DRIVE_OUTLINE),
		DELETE(MaterialDesignD.DELETE),

		CONSUMER_OFFSET_RESET(MaterialDesignA.ACCOUNT_EDIT),
		CONSUMER_DELETE(MaterialDesignD.DELETE),

		CONNECTOR_DELETE(MaterialDesignD.DELETE),
		CONNECTOR_RESTART(MaterialDesignR.RESTART),
		CONNECTOR_START(MaterialDesignP.PLAY),
		CONNECTOR_PAUSE(MaterialDesignP.PAUSE),
		CONNECTOR_STOP(MaterialDesignS.STOP),
		CONNECTOR_RESET_OFFSETS(MaterialDesignD.DELETE_CLOCK),
		/**
		 * These two, and HOME, draw from the kafkio font defined by KafkioIkon rather than from
		 * Material Design.
		 */
		CONNECTOR_RESTART_ALL_TASKS(KafkioIkon.RESTART_ALL),
		CONNECTOR_RESTART_FAILED_TASKS(KafkioIkon.RESTART_FAILED),
		CONNECTOR_EDIT(MaterialDesignP.PENCIL),
		CONNECTOR_CREATE(MaterialDesignP.PLUS_BOX),

		KSQL_EXECUTE(MaterialDesignD.DATABASE_ARROW_RIGHT),

		ACL_CREATE(MaterialDesignP.PLUS_BOX),
		ACL_DELETE(MaterialDesignD.DELETE),
		
		SCHEMA_EDIT(MaterialDesignP.PENCIL),
		SCHEMA_CREATE(MaterialDesignP.PLUS_BOX),
		SCHEMA_DELETE(MaterialDesignD.DELETE),
		
		TOPIC_EDIT_SETTINGS(MaterialDesignC.COG),
		TOPIC_RECREATE(MaterialDesignC.COG_REFRESH),
		TOPIC_CLEAR_MESSAGES(MaterialDesignE.EMAIL_REMOVE),
		TOPIC_PRODUCE_MESSAGE(MaterialDesignE.EMAIL_PLUS),
		TOPIC_REPRODUCE_MESSAGE(MaterialDesignE.EMAIL_SYNC),
		TOPIC_DELETE(MaterialDesignD.DELETE),
		TOPIC_CREATE(MaterialDesignP.PLUS_BOX),
		TOPIC_DUMP_TO_FILE(MaterialDesignD.DUMP_TRUCK),

		PREFERENCES(MaterialDesignC.COG),		
		DEFAULT_GROUP_ICON_COLORED(MaterialDesignR.RECORD),
		HELP(MaterialDesignH.HELP_CIRCLE),
		SUPPORT(MaterialDesignL.LIFEBUOY),
		UP(MaterialDesignA.ARROW_UP),
		DOWN(MaterialDesignA.ARROW_DOWN),

		OPEN(MaterialDesignF.FOLDER_OUTLINE),
		OPEN_LIST(MaterialDesignF.FOLDER_OPEN_OUTLINE),
		PICTURE(MaterialDesignF.FILE_IMAGE),
		
		DONATE(MaterialDesignH.HAND_HEART),

		/**
		 * The only constant built with a fixed color; findIcon still recolors it when a different
		 * color is requested.
		 */
		INTEGRITY_FAIL(Color.RED, MaterialDesignC.CLOSE_CIRCLE),
		INTEGRITY_INFO(MaterialDesignI.INFORMATION),
		INTEGRITY_WARN(MaterialDesignA.ALERT_CIRCLE),
		GITHUB(MaterialDesignG.GITHUB),
		LAN_CONNECT(MaterialDesignL.LAN_CONNECT),
		LAN_DISCONNECT(MaterialDesignL.LAN_DISCONNECT),
		NOTEBOOK(MaterialDesignN.NOTEBOOK),

		TOGGLE_GROUPS(MaterialDesignV.VIEW_LIST),
		SHOW_PREFERENCES_LIST(MaterialDesignV.VIEW_LIST),
		
		FILE_WORD(MaterialDesignF.FILE_WORD),
		FILE_EXCEL(MaterialDesignF.FILE_EXCEL),
		FILE_POWERPOINT(MaterialDesignF.FILE_POWERPOINT),

		FILE_TEXT(MaterialDesignF.FILE_DOCUMENT),

		// alerts
		WARNING(MaterialDesignA.ALERT),
		ERROR(MaterialDesignA.ALERT_CIRCLE),

		CONSOLE(MaterialDesignC.CONSOLE),
		
		SIGNAL(MaterialDesignS.SIGNAL),
		SIGNAL_OFF(MaterialDesignS.SIGNAL_OFF),
		
		FORUM(MaterialDesignF.FORUM),
		TWITTER(MaterialDesignT.TWITTER),
		BLOG(MaterialDesignR.RSS),		
		
		IMPORT(MaterialDesignC.CALL_RECEIVED),
		EXPORT(MaterialDesignC.CALL_MADE),
		DOWNLOAD(MaterialDesignD.DOWNLOAD),

		CLOSE_KAFKIO(MaterialDesignD.DOOR),

		PASSWORD_REVEALED(MaterialDesignE.EYE),
		
		HOME(KafkioIkon.KAFKIO_K),
		;

		/**
		 * Every IconSpec method below delegates to this wrapped icon.
		 */
		private final IconSpec icon;

        /**
         * IkonIcon receives all the glyphs passed; each constant here passes one.
         */
        AppIcon(Ikon... ikons) {
            this.icon = new IkonIcon(ikons);
        }
        
        AppIcon(Color color, Ikon... ikons) {
            this.icon = new IkonIcon(color, ikons);
        }
        
        @Override
		public final Ikon getIkon() {
			return icon.getIkon();
		}

		@Override
		public final Node getGraphicNode() {
			return icon.getGraphicNode();
		}

		@Override
		public final String iconName() {
			return icon.iconName();
		}

		@Override
		public final IconSpec withColor(Color color) {
			return icon.withColor(color);
		}

		@Override
		public final Optional<Color> getColor() {
			return icon.getColor();
		}

		@Override
		public final IconSpec disabled() {
			return icon.disabled();
		}
	}
}
