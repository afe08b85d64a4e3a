package juno.http;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class HttpRequestTest {

  @Test
  void errorStatusThrowsWithTheServiceBody() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      byte[] body = "{\"message\":\"no such key\"}".getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 403, body.length);
      try (OutputStream out = ex.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      JSONObject ok = new HttpRequest("GET", base + "/ok").execute(JSONObject.class);
      assertEquals("no such key", ok.getString("message"));
      Exception e = assertThrows(Exception.class,
          () -> new HttpRequest("POST", base + "/bad").setBody("{}", "application/json").execute(String.class));
      assertEquals("{\"message\":\"no such key\"}", e.getMessage());
    } finally {
      server.stop(0);
    }
  }
}
