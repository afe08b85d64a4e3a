package zaldetra.utils;

/**
 * Console log. Debug lines are printed only when the system property zaldetra.debug is true.
 */
public class Log {

  public static boolean isDebug() {
    return Boolean.getBoolean("zaldetra.debug");
  }

  /** With no args the text is printed as is, since it may hold a literal '%'. */
  public static void d(String fmt, Object... args) {
    if (isDebug()) {
      System.out.println(args == null || args.length == 0 ? fmt : String.format(fmt, args));
    }
  }

  public static void e(Throwable t) {
    t.printStackTrace();
  }

  public static void e(String msg, Throwable t) {
    System.err.println(msg);
    t.printStackTrace();
  }
}
