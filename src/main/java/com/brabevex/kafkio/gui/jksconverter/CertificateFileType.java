/*
 * The two certificate formats that the JKS converter accepts, each shown as a localized label
 * listing its file extensions.
 */
package com.brabevex.kafkio.gui.jksconverter;

import com.brabevex.common.javafx.logic.l10n.Localizer;

public enum CertificateFileType
{
  P12,
  CRT;

  @Override
  public final String toString()
  {
    if (this.equals(P12))
      return Localizer.localize("P12 / PFX / PKCS12");
    else
      return Localizer.localize("CRT / PEM / X.509");
  }
}
