package zaldetra.utils;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class Utils {

  /** Runs the task on a new background thread. */
  public static void execute(Runnable task) {
    Thread thread = new Thread(task);
    thread.setDaemon(true);
    thread.start();
  }

  /** The print service named name, or null when name is blank or no service has it. */
  public static PrintService findPrintService(String name) {
    if (name == null || name.isBlank())
      return null;
    for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null)) {
      if (ps.getName().equals(name))
        return ps;
    }
    return null;
  }
}
