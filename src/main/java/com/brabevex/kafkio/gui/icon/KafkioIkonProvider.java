/*
 * Exposes the KafkioIkon enum as an Ikonli provider, the kind findIcon's ServiceLoader scan
 * collects.
 */
package com.brabevex.kafkio.gui.icon;

import org.kordamp.ikonli.IkonProvider;

public class KafkioIkonProvider implements IkonProvider<KafkioIkon> {
	@Override
	public Class<KafkioIkon> getIkon() {
		return KafkioIkon.class;
	}
}
