package zaldetra.api;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import juno.http.HttpRequest;
import juno.util.Convert;

import org.json.JSONObject;

import zaldetra.config.AppConfigs;
import zaldetra.storage.AppData;
import zaldetra.storage.AppDemo;

/**
 * Requests to the vendor portal. The base address is read from AppConfigs.portalUrl() when a call
 * is made, so a run or a test can point it elsewhere.
 */
public class PortalApi {

  private static final PortalApi INSTANCE = new PortalApi();

  public static PortalApi get() {
    return INSTANCE;
  }

  /**
   * A prepared request. await() runs it on the calling thread and returns the JSONObject the portal
   * answered; a status of 400 or more throws with the portal's own text.
   */
  public static class Call {
    private final String method;
    private final String path;
    private final String body;

    Call(String method, String path, String body) {
      this.method = method;
      this.path = path;
      this.body = body;
    }

    public Object await() throws Exception {
      HttpRequest request = new HttpRequest(method, AppConfigs.portalUrl() + path);
      request.addHeader("Accept", "application/json");
      if (body != null)
        request.setBody(body, "application/json");
      return request.execute(JSONObject.class);
    }
  }

  // {"activate": true|false, "message": {"expireAt": ...} | "refusal text"}
  public Call verify(String license) {
    return new Call("GET", "/api/license/verify?license=" + encode(license), null);
  }

  // {"status": "ok", "message": {"expireAt": ...}} when granted, {"status": "error", "message": ...} when refused
  public Call trial() {
    JSONObject body = new JSONObject().put("email", Convert.toString(AppData.get().emailCli));
    return new Call("POST", "/api/trial", body.toString());
  }

  // The shape is described in AdvertisingTask.validateAndSyncAdvertisingCache
  public Call advertisedByLocation() {
    return new Call("GET", "/api/advertising", null);
  }

  // Daily report of the free cuts counted on this computer
  public Call average() {
    JSONObject body = new JSONObject().put("count", AppDemo.get().count);
    return new Call("POST", "/api/average", body.toString());
  }

  private static String encode(String value) {
    return URLEncoder.encode(Convert.toString(value), StandardCharsets.UTF_8);
  }
}
