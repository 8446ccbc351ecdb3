/*
 * A host and port pair read from observable values, plus a parser that turns comma-separated text
 * into such pairs. getPort falls back to 80 whenever the port value is null, which is what
 * parseTargets leaves when an item gives no usable port. Items that throw while being parsed, such
 * as malformed URIs, are skipped with nothing reported.
 */
package com.brabevex.kafkio.gui.networktool;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableObjectValue;

public final class HostPortTarget
{
  private final StringProperty host;
  private final ObservableObjectValue<Integer> port;

  public HostPortTarget(StringProperty host, ObservableObjectValue<Integer> port)
  {
    this.host = host;
    this.port = port;
  }

  public final String getHost()
  {
    return host.get();
  }

  public final int getPort()
  {
    return port.get() == null ? 80 : port.get();
  }

  public static List<HostPortTarget> parseTargets(String targetsStr)
  {
    List<HostPortTarget> targets = new ArrayList<>();

    if (targetsStr == null || targetsStr.isBlank())
      return targets;

    for (String item : targetsStr.split(","))
    {
      try
      {
        // Lowercasing here means every parsed host comes back in lower case.
        item = item.trim().toLowerCase();

        if (item.isEmpty())
          continue;

        String host = null;
        Integer port = null;

        if (item.contains("://"))
        {
          URI uri = new URI(item);

          host = uri.getHost();

          if (uri.getPort() != -1)
          {
            port = uri.getPort();
          }
          else
          {
            String scheme = uri.getScheme();

            if ("https".equals(scheme))
              port = 443;
            else if ("http".equals(scheme))
              port = 80;
          }
        }
        else
        {
          // "h:9092" gives h and 9092, and "h:abc" gives h with a null port. "a:b:c" splits into
          // three parts, leaves host null and is skipped.
          String[] split = item.split(":");

          if (split.length == 1)
          {
            host = split[0].trim();
          }
          else if (split.length == 2)
          {
            host = split[0].trim();

            String portStr = split[1].trim();

            if (portStr.matches("\\d+"))
              port = Integer.parseInt(portStr);
          }
        }

        // This also drops URIs whose getHost returns null.
        if (host == null || host.isEmpty())
          continue;

        targets.add(new HostPortTarget(new SimpleStringProperty(host), new SimpleObjectProperty<>(port)));
      }
      catch (Exception e)
      {
        // CHECKSTYLE:OFF
      }
      // CHECKSTYLE:ON
    }

    return targets;
  }
}
