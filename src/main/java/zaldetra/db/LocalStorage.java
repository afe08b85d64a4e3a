/*
 * Loads a namespace's key-value preferences from a properties file when the object is made and
 * keeps them in memory; getters read that copy, put changes it, and only commit or apply writes
 * the whole set back to the file.
 */
package zaldetra.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import zaldetra.config.AppConfigs;
import zaldetra.utils.Log;

/**
 * Key-value preferences, one properties file per namespace under the app folder's prefs/.
 */
public class LocalStorage {

  private final File file;
  private final Properties props = new Properties();

  LocalStorage(String namespace) {
    file = new File(AppConfigs.APP_DIRECTORY_PATH, "prefs" + File.separator + namespace + ".properties");
    if (file.exists()) {
      try (InputStream in = new FileInputStream(file)) {
        props.load(in);
      } catch (Exception e) {
        Log.e(e);
      }
    }
  }

  public static LocalStorage user() {
    return new LocalStorage("user");
  }

  /**
   * The namespace is the class's full name, so each class gets its own file.
   */
  public static LocalStorage get(Class<?> type) {
    return new LocalStorage(type.getName());
  }

  public String getString(String key, String def) {
    return props.getProperty(key, def);
  }

  public boolean getBool(String key, boolean def) {
    String value = props.getProperty(key);
    // Any stored text other than "true", ignoring case, gives false, not def.
    return value == null ? def : Boolean.parseBoolean(value);
  }

  public LocalStorage put(String key, Object value) {
    props.setProperty(key, String.valueOf(value));
    return this;
  }

  /** Writes the file now; a failure is logged. */
  public void commit() {
    // Creates the prefs folder first, as it may not exist yet.
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      props.store(out, null);
    } catch (Exception e) {
      Log.e(e);
    }
  }

  public void apply() {
    commit();
  }
}
