/*
 * Local stand-in of the vendor portal, for runs and tests only. It binds 127.0.0.1 and always
 * refuses licence verification and trial requests; the free-version limits and the ads come from
 * the data files beside it (free.json, ads.json, banners/). Nothing is ever sold or paid here.
 *
 * Start: mvn -q compile exec:exec -Dmain.class=standin.portal.PortalServer -Dapp.args=-Dport=8765
 * Optional -Dads=/path/ads.json serves another ads file (read at each request).
 */
package standin.portal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

public class PortalServer {

  private static final String DATA = "/standin/portal/";

  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/api/license/verify", ex -> json(ex, new JSONObject()
        .put("activate", false)
        .put("message", "This licence key is not valid (local portal stand-in).")));
    server.createContext("/api/trial", ex -> json(ex, new JSONObject()
        .put("status", "error")
        .put("message", "The Pro trial is not available (local portal stand-in).")));
    server.createContext("/api/average", ex -> json(ex, new JSONObject().put("status", "ok")));
    server.createContext("/api/advertising", PortalServer::advertising);
    server.createContext("/app/free.json", ex -> send(ex, 200, "application/json", resource("free.json")));
    server.createContext("/banners/", PortalServer::banner);
    server.createContext("/store", ex -> send(ex, 200, "text/html; charset=utf-8",
        ("<html><body><h1>Store</h1><p>Local portal stand-in: nothing is sold here.</p></body></html>")
            .getBytes(StandardCharsets.UTF_8)));
    server.createContext("/", ex -> send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8)));
    server.start();
    return server;
  }

  // ads.json (or -Dads) with "url" set to this server's banner address.
  private static void advertising(HttpExchange ex) throws IOException {
    String file = System.getProperty("ads");
    byte[] data = file == null ? resource("ads.json") : Files.readAllBytes(Path.of(file));
    JSONObject ads = new JSONObject(new String(data, StandardCharsets.UTF_8));
    ads.put("url", "http://127.0.0.1:" + ex.getLocalAddress().getPort() + "/banners/");
    json(ex, ads);
  }

  private static void banner(HttpExchange ex) throws IOException {
    String name = ex.getRequestURI().getPath().substring("/banners/".length());
    InputStream in = name.matches("[\\w.-]+") ? PortalServer.class.getResourceAsStream(DATA + "banners/" + name) : null;
    if (in == null) {
      send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
      return;
    }
    try (in) {
      send(ex, 200, "image/png", in.readAllBytes());
    }
  }

  private static byte[] resource(String name) throws IOException {
    try (InputStream in = PortalServer.class.getResourceAsStream(DATA + name)) {
      return in.readAllBytes();
    }
  }

  private static void json(HttpExchange ex, JSONObject body) throws IOException {
    send(ex, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getRequestBody().readAllBytes();
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.getInteger("port", 8765));
    System.out.println("Portal stand-in on http://127.0.0.1:" + server.getAddress().getPort());
  }
}
