/*
 * Keeps the advertising shown to unlicensed users in step with the portal. When the license key is
 * not active, run fetches the location-based ads and writes them to current-ads.json. If
 * cache-ads.json is missing, or compareByByte against it returns anything but -1, it rebuilds the
 * Advertising records and the banners folder. The cache is copied from the current file only as
 * the last step of a rebuild, so a rebuild that throws leaves the old cache for the next run to
 * compare against.
 */
package zaldetra.schedule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import juno.http.HttpRequest;
import juno.http.convert.generic.FileResponseBodyConverter;
import juno.io.Files;
import juno.io.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

import zaldetra.api.PortalApi;
import zaldetra.app.ads.Advertising;
import zaldetra.config.AppConfigs;
import zaldetra.utils.FileManager;
import zaldetra.utils.LicenseManager;
import zaldetra.utils.Log;

public class AdvertisingTask extends TimerTask {

  private static final String ADS_DIR = Paths.join(AppConfigs.ADVERTISING_DIRECTORY_PATH);
  private static final String BANNER_DIR = Paths.join(ADS_DIR, "banners");
  private static final String CURRENT_ADS = Paths.join(ADS_DIR, "current-ads.json");
  private static final String CACHE_ADS = Paths.join(ADS_DIR, "cache-ads.json");

  @Override
  public void run() {
    try {
      // Solo se ejecuta si la licencia no es válida
      if (LicenseManager.get().isActiveKey()) 
        return;

      validateAndSyncAdvertisingCache();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void validateAndSyncAdvertisingCache() throws Exception {
    Log.d("AdvertisingService.validateAndSyncAdvertisingCache");

    // Validamos si se eliminaron o se cargaron nuevos archivos de publicidad
    File cacheFile = FileManager.file(CACHE_ADS);

    // Recibe una repuesta HTTP de la forma:
    // {
    // "status": ...,
    // "url": ...,
    // "message":[
    // {
    // "Markpayment":{
    // "Freemium":{
    // "email": ...,
    // "phone": ...,
    // "whatsapp": ...,
    // "link":[ ... ],
    // "banners":[ ... ]
    // }
    // }
    // }
    // ]
    // }
    JSONObject currentAds = fetchAdvertisingBasedOnLocation();
    File currentAdsFile = FileManager.file(CURRENT_ADS);
    // This run's response is written before the comparison, and the cache is a byte copy of this
    // same file, so both sides share the indent-1 format.
    Files.write(currentAdsFile, currentAds.toString(1), false, "UTF-8");

    if(!cacheFile.exists()) { // No hay caché, sincronizar cache
      updateAdvertisingCache(currentAds, currentAdsFile);
    } else {
      // Si no son iguales, significa que se agregó una publicidad o se eliminó
      if(FileManager.compareByByte(currentAdsFile, cacheFile) != -1) {
        updateAdvertisingCache(currentAds, currentAdsFile);
      }
    }
  }

  public JSONObject fetchAdvertisingBasedOnLocation() throws Exception {
    Log.d("AdvertisingService.fetchAdvertisingBasedOnLocation");
    PortalApi portalApi = PortalApi.get();
    JSONObject result = (JSONObject) portalApi.advertisedByLocation().await();
    // A status of error becomes an exception carrying the server's message, so records, banners
    // and cache are left untouched.
    if("error".equals(result.optString("status"))) {
      throw new Exception(result.optString("message")); 
    }

    return result;
  }

  // Borra caché, descarga nuevas imagenes, actualiza estado de ver publicidad 
  private void updateAdvertisingCache(JSONObject currentAds, File currentAdsFile) throws Exception {
    Log.d("AdvertisingService.updateAdvertisingCache");

    // Obtenemos los registros antes de borrar para actualizar el estado
    List<Advertising> oldRecords = Advertising.dao.all();
    Advertising.dao.deleteAll(); // Borramos antes de insertar los nuevos
    clearBanners();

    // Variables
    List<Advertising> newRecords = new ArrayList<>();
    JSONArray message = currentAds.optJSONArray("message");
    String baseUrl = currentAds.optString("url");

    for (int i = 0; i < message.length(); i++) {
      JSONObject ads = message.optJSONObject(i);
      if (ads == null)
        continue;

      JSONObject markpayment = ads.optJSONObject("Markpayment");
      if (markpayment == null)
        continue;

      JSONObject freemium = markpayment.optJSONObject("Freemium");
      if (freemium == null)
        continue;

      // Both arrays are required here. links is read at the same index as banners, so it needs at
      // least as many entries. A throw here stops the rebuild after the old records and banners
      // are already deleted.
      JSONArray links = freemium.getJSONArray("link");
      JSONArray banners = freemium.getJSONArray("banners");
      
      for (int j = 0; j < banners.length(); j++) {
        Advertising advertising = new Advertising();
        advertising.pageUrl = links.getString(j);
        advertising.email = freemium.optString("email");
        advertising.phone = freemium.optString("phone");
        advertising.whatsapp = freemium.optString("whatsapp");
        advertising.bannerName = banners.optString(j);

        // Marcar si ya fue mostrado
        advertising.wasShown = Advertising.wasShown(advertising.bannerName, oldRecords);

        // Descargar banner al disco
        File banner = dowloadBanner(baseUrl, advertising.bannerName);
        // A rejected name still saves the record, with bannerPath unset.
        if (banner != null)
          advertising.bannerPath = banner.toString();

        newRecords.add(advertising);
      }
    }
    
    Advertising.dao.save(newRecords);

    // Volver caché al nuevo registro
    File cacheFile = FileManager.file(CACHE_ADS);
    Files.copy(currentAdsFile, cacheFile);
  }

  static void clearBanners() {
    File dir = FileManager.dir(BANNER_DIR);
    FileManager.delete(dir.listFiles());
  }

  static File dowloadBanner(String baseUrl, String name) throws Exception {
    Log.d("AdvertisingService.dowloadBanner url:%s name:%s", baseUrl, name);
    // Names that resolve outside the banner directory return null, with no request made. For
    // example, '../x.png' canonicalizes to the parent folder.
    if (!isInsideDir(new File(BANNER_DIR), new File(BANNER_DIR, name)))
      return null;
    // The name is appended directly, so baseUrl must already end with the separator the server
    // expects.
    HttpRequest request = new HttpRequest("GET", baseUrl + name);
    FileResponseBodyConverter convert = new FileResponseBodyConverter()
        .setDir(BANNER_DIR)
        .setName(name);
        
    return request.execute(convert);
  }

  private static boolean isInsideDir(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath();
    // The trailing separator stops a sibling such as 'banners2' from passing the prefix test
    // against 'banners'.
    if (!base.endsWith(File.separator))
      base = base + File.separator;
    return file.getCanonicalPath().startsWith(base);
  }

  /**
   * Runs the task once on the calling thread, outside any Timer.
   */
  public static void main(String[] args) throws Exception {
    new AdvertisingTask().run();
  }
}
