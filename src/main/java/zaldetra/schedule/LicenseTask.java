package zaldetra.schedule;

import java.time.LocalDate;
import java.util.Date;
import java.util.TimerTask;

import juno.concurrent.EventManager;
import juno.http.HttpRequest;
import juno.util.Dates;

import org.json.JSONObject;

import zaldetra.api.PortalApi;
import zaldetra.config.AppConfigs;
import zaldetra.db.LocalStorage;
import zaldetra.storage.AppData;
import zaldetra.storage.AppDemo;
import zaldetra.utils.LicenseManager;
import zaldetra.utils.Log;

public class LicenseTask extends TimerTask {

  private final EventManager sender = EventManager.get("MyHandler");

  /**
   * Each step has its own try, so a failure in one never skips the others, and run never throws,
   * which keeps the Timer alive.
   */
  @Override
  public void run() {
    
    // 1. Validar la licencia del cliente
    try{checkLicenseValidity();}catch(Exception ex){Log.e(ex);}
    
    // 2. Actualizar versión gratis desde servidor
    try { updateFreeVersionLimits(); } catch (Exception e) { e.printStackTrace(); }
    
    // 3. Verificación diaria del promedio con la API
    try { performDailyAverageCheck(); } catch (Exception ex) { Log.e(ex); }
  }

  // Realiza una verificación diaria usando la API
  void performDailyAverageCheck() throws Exception {
    // The date is stamped only after the average call returns. A failure leaves it unchanged, so
    // the next run the same day tries again.
    if(shouldPerformDailyCheck()) {
      PortalApi api = PortalApi.get();
      JSONObject result = (JSONObject) api.average().await();
      Log.d("LicenseTask.performDailyAverageCheck:" + result.toString(1));
      updateLastCheckDate();
    }
  }

  // Verifica si debe realizar el promedio de cliente con la API
  public static boolean shouldPerformDailyCheck() {
    LocalStorage prefs = LocalStorage.get(LicenseTask.class);
    String lastShownDate = prefs.getString("lastCheckDate", "");
    String todayDate = LocalDate.now().toString();
    return !lastShownDate.equals(todayDate);
  }

  // Actualiza la fecha de la última verificación
  public static void updateLastCheckDate() {
    LocalStorage prefs = LocalStorage.get(LicenseTask.class);
    prefs.put("lastCheckDate", LocalDate.now().toString());
    prefs.apply();
  }

  private void checkLicenseValidity() throws Exception {
    Log.d("LicenseService.validLicense");

    // Sincronizar la licencia cliente
    syncLicenseWithServer();
  }

  private void syncLicenseWithServer() throws Exception {
    AppData appData = AppData.get();
    LicenseManager license = LicenseManager.get();
    PortalApi portalApi = PortalApi.get();
    JSONObject verify = (JSONObject) portalApi.verify(appData.license).await();
    JSONObject message = verify.optJSONObject("message");
    boolean activate = verify.optBoolean("activate", false);

    // The license is activated only when activate is true and message holds expireAt. Any other
    // response, including a missing activate flag, deactivates it.
    if (activate && message != null && message.has("expireAt")) {
      Date expireAt = Dates.toDate(message.optString("expireAt"));

      // Actualizando licencia con el servidor
      // Si es que hay cambios a la hora actualiza la nueva hora, sino se mantendra la misma
      license.activate(appData.license, appData.emailCli, expireAt);
    } else {
      // Desactivar licencia
      license.deactivate();
      Log.d("LicenseTask.syncLicenseWithServer:" + verify.toString(1));
    }

    // The UI refresh is sent after either outcome, but an exception from verify skips it.
    sender.send("MainFrame.updateUI", null);
  }

  // Actualizar límites de las versión gratuita de forma global
  private void updateFreeVersionLimits() throws Exception {
    // Actualiza la versión gratuita solo si el usuario no tiene una licencia activa
    if(LicenseManager.get().isActiveKey()) return;

    // JSON para la verisón gratuita
    // {
    //   printLimit: ...,            // cantida de impresiones permitidas
    //   templatesLimit: ...,        // cantidad de plantillas por defecto
    //   secsWaitingHideAds: ...     // segundos antes de retirar la publicidad
    // }
    Log.d("LicenseTask.updateFreeVersionLimits");
    try {
      HttpRequest request = new HttpRequest("GET", AppConfigs.portalUrl() + "/app/free.json");
      JSONObject json = request.execute(JSONObject.class);
      // Server values replace the limits, and missing keys fall back to 5 prints, 3 templates and
      // 10 seconds. A failed request keeps the previous limits and still reaches the trial check.
      AppConfigs.setFreeVersionPrintLimit(json.optInt("printLimit", 5));
      AppConfigs.setFreeVersionTemplateLimit(json.optInt("templatesLimit", 3));
      AppConfigs.setWaitTimeToHideAds(json.optInt("secsWaitingHideAds", 10));
    } catch (Exception e) {
      e.printStackTrace();
    }

    AppDemo appDemo = AppDemo.get();
    if(appDemo.isTrialValid()) {
      appDemo.requestTrial();
    }
  }

  public static void main(String[] args) throws Exception {
    new LicenseTask().run();
  }
}
