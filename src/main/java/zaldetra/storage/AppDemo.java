package zaldetra.storage;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import juno.util.Dates;

import org.json.JSONObject;

import zaldetra.api.PortalApi;
import zaldetra.config.AppConfigs;
import zaldetra.db.JsonMapper;
import zaldetra.utils.FileManager;
import zaldetra.utils.Log;

/**
 * Free-version state kept in demo.json in the app folder: the cuts counted since the last ad, and
 * the end of a trial the portal granted (null when none).
 */
public class AppDemo {

  public static final Dao dao = new Dao();

  private static AppDemo instance;

  public int count;
  public Date trialEnd;

  // The portal's last answer to requestTrial, not stored.
  private String message;

  public static synchronized AppDemo get() {
    if (instance == null)
      instance = dao.load();
    return instance;
  }

  public boolean isTrialValid() {
    return trialEnd != null && trialEnd.after(new Date());
  }

  /**
   * Granted only when the portal answers status "ok" with message.expireAt; any other answer clears
   * the trial. A failed request throws and leaves it as it was.
   */
  public boolean requestTrial() throws Exception {
    JSONObject result = (JSONObject) PortalApi.get().trial().await();
    Log.d("AppDemo.requestTrial:" + result);
    JSONObject grant = result.optJSONObject("message");
    boolean granted = "ok".equals(result.optString("status")) && grant != null && grant.has("expireAt");
    trialEnd = granted ? Dates.toDate(grant.optString("expireAt")) : null;
    message = granted ? null : result.optString("message");
    dao.save(this);
    return granted;
  }

  public String getMessage() {
    return message;
  }

  public static class Dao {

    private File file() {
      return FileManager.file(AppConfigs.APP_DIRECTORY_PATH, "demo.json");
    }

    AppDemo load() {
      File file = file();
      if (file.exists()) {
        try {
          return JsonMapper.getInstance().readValue(file, AppDemo.class);
        } catch (IOException e) {
          Log.e("AppDemo.load", e);
        }
      }
      return new AppDemo();
    }

    public void save(AppDemo demo) throws IOException {
      JsonMapper.getInstance().writerWithDefaultPrettyPrinter().writeValue(file(), demo);
    }
  }
}
