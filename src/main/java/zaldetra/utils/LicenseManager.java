package zaldetra.utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import juno.util.Strings;

import zaldetra.storage.AppData;
import zaldetra.storage.AppDemo;

/**
 * Licence state read from AppData: a key counts only while its end date is ahead.
 */
public class LicenseManager {

  private static final LicenseManager INSTANCE = new LicenseManager();
  private static final long DAYS_15 = TimeUnit.DAYS.toMillis(15);

  public static LicenseManager get() {
    return INSTANCE;
  }

  public boolean isActiveKey() {
    AppData data = AppData.get();
    return !Strings.isBlank(data.license) && data.endDate != null && data.endDate.after(new Date());
  }

  public boolean isWithinNext15Days() {
    Date endDate = AppData.get().endDate;
    return endDate != null && endDate.getTime() - System.currentTimeMillis() <= DAYS_15;
  }

  // An active key, or a trial the portal granted that has not ended.
  public boolean canTry() {
    return isActiveKey() || AppDemo.get().isTrialValid();
  }

  public void activate(String license, String email, Date expireAt) {
    AppData data = AppData.get();
    data.license = license;
    data.emailCli = email;
    data.endDate = expireAt;
    save(data);
  }

  // Only the end date is cleared; the typed key and email stay for the next check.
  public void deactivate() {
    AppData data = AppData.get();
    data.endDate = null;
    save(data);
  }

  private void save(AppData data) {
    try {
      data.guardarOrFail();
    } catch (Exception e) {
      Log.e("LicenseManager.save", e);
    }
  }
}
