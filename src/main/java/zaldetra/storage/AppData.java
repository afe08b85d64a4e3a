/*
 * Holds the program's saved state as one shared instance that get() reads from app-data.json on
 * first use; callers change the public fields and then call guardarOrFail to write the whole
 * object back as pretty-printed JSON.
 */
package zaldetra.storage;

import java.io.File;
import java.util.Date;

import zaldetra.config.AppConfigs;
import zaldetra.db.JsonMapper;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;

/**
 * The program's saved state, kept as JSON in the app folder's app-data.json.
 */
public class AppData {

  public enum Action { EXPORT, PRINT }

  private static AppData instance;

  public Action action = Action.EXPORT;
  public int templateIndex = -1;
  public boolean recordarAyuda = true;
  public String license;
  public String emailCli;
  public Date endDate;

  static File file() {
    return FileManager.file(AppConfigs.APP_DIRECTORY_PATH, "app-data.json");
  }

  /** Loaded once; a missing or unreadable file gives the defaults. */
  public static synchronized AppData get() {
    if (instance == null) {
      instance = new AppData();
      File file = file();
      if (file.exists()) {
        try {
          // On a read failure the default instance made above stays cached.
          instance = JsonMapper.getInstance().readValue(file, AppData.class);
        } catch (Exception e) {
          Log.e(e);
        }
      }
    }
    return instance;
  }

  public void guardarOrFail() throws Exception {
    JsonMapper.getInstance().writerWithDefaultPrettyPrinter().writeValue(file(), this);
  }
}
