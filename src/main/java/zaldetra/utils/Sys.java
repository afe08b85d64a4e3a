package zaldetra.utils;

import java.awt.Desktop;
import java.net.URI;

public class Sys {

  /** Opens the address in the browser; a failure is logged, never thrown. */
  public static void openUrl(String url) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
        Desktop.getDesktop().browse(new URI(url));
      else
        new ProcessBuilder("xdg-open", url).start();
    } catch (Exception e) {
      Log.e("Could not open " + url, e);
    }
  }
}
