package zaldetra.app.ads;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.type.TypeReference;

import zaldetra.config.AppConfigs;
import zaldetra.db.JsonMapper;
import zaldetra.utils.FileManager;

/**
 * One banner of the free version with the advertiser's contact. The records are kept in ads.json
 * in the ads folder; AdvertisingTask rebuilds them and AdvertisingDialog marks them shown.
 */
public class Advertising {

  public static final Dao dao = new Dao();

  public String pageUrl;
  public String email;
  public String phone;
  public String whatsapp;
  public String bannerName;
  public String bannerPath;
  public boolean wasShown;

  // True when a record with this banner name was already shown.
  public static boolean wasShown(String bannerName, List<Advertising> records) {
    for (Advertising record : records) {
      if (record.wasShown && record.bannerName != null && record.bannerName.equals(bannerName))
        return true;
    }
    return false;
  }

  public static class Dao {

    private File file() {
      return FileManager.file(AppConfigs.ADVERTISING_DIRECTORY_PATH, "ads.json");
    }

    public synchronized List<Advertising> all() throws IOException {
      File file = file();
      if (!file.exists())
        return new ArrayList<>();
      return JsonMapper.getInstance().readValue(file, new TypeReference<List<Advertising>>() {});
    }

    public synchronized void deleteAll() {
      file().delete();
    }

    // Replaces the stored records with these.
    public synchronized void save(List<Advertising> records) throws IOException {
      JsonMapper.getInstance().writerWithDefaultPrettyPrinter().writeValue(file(), records);
    }
  }
}
