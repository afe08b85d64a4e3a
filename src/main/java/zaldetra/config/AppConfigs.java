/*
 * Holds app-wide settings as static state. The folder paths are fixed when the class loads. Three
 * mutable values are shared by every caller through getters and setters. The service addresses
 * come from system properties, with a trailing slash removed.
 */
package zaldetra.config;

import java.io.File;

/**
 * The app folders, the free-version limits (kept in memory, set by LicenseTask) and the service
 * addresses (system properties read at each call).
 */
public class AppConfigs {

  /**
   * A zaldetra.home property set before this class loads moves the app folder, and the cache and
   * ads folders follow it.
   */
  public static final String APP_DIRECTORY_PATH =
      System.getProperty("zaldetra.home", System.getProperty("user.home") + File.separator + ".zaldetra");
  public static final String CACHE_DIRECTORY_PATH = APP_DIRECTORY_PATH + File.separator + "cache";
  public static final String ADVERTISING_DIRECTORY_PATH = APP_DIRECTORY_PATH + File.separator + "ads";

  /**
   * These defaults hold until a setter changes them.
   */
  private static int freeVersionPrintLimit = 5;
  private static int freeVersionTemplateLimit = 3;
  private static int waitTimeToHideAds = 10;

  public static int getFreeVersionPrintLimit() {
    return freeVersionPrintLimit;
  }

  public static void setFreeVersionPrintLimit(int limit) {
    freeVersionPrintLimit = limit;
  }

  public static int getFreeVersionTemplateLimit() {
    return freeVersionTemplateLimit;
  }

  public static void setFreeVersionTemplateLimit(int limit) {
    freeVersionTemplateLimit = limit;
  }

  /** Seconds. */
  public static int getWaitTimeToHideAds() {
    return waitTimeToHideAds;
  }

  public static void setWaitTimeToHideAds(int seconds) {
    waitTimeToHideAds = seconds;
  }

  /**
   * Read on every call, so a property changed at runtime applies from the next call.
   */
  public static String portalUrl() {
    return noTrailingSlash(System.getProperty("zaldetra.portal.url", "https://vendor.example"));
  }

  public static String zplRendererUrl() {
    return noTrailingSlash(System.getProperty("zaldetra.zpl.url", "http://api.labelary.com"));
  }

  /**
   * Removes a single trailing slash: "x/" becomes "x", while "x//" keeps one slash.
   */
  private static String noTrailingSlash(String url) {
    return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
  }
}
