// Stand-in replacement of the unavailable "juno" library, written for this project:
// only the members the project calls.
package juno.http;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import juno.http.convert.generic.FileResponseBodyConverter;

import org.json.JSONObject;

/**
 * One HTTP call. A status >= 400 throws an Exception whose message is the service's body.
 */
public class HttpRequest {

  private final String method;
  private final String url;
  private final Map<String, String> headers = new LinkedHashMap<>();
  private String body;

  public HttpRequest(String method, String url) {
    this.method = method;
    this.url = url;
  }

  public HttpRequest addHeader(String name, String value) {
    headers.put(name, value);
    return this;
  }

  /** Sent for POST and PUT. */
  public HttpRequest setBody(String body, String contentType) {
    this.body = body;
    headers.put("Content-Type", contentType);
    return this;
  }

  /** type is JSONObject.class or String.class. */
  @SuppressWarnings("unchecked")
  public <T> T execute(Class<T> type) throws Exception {
    HttpURLConnection conn = connect();
    try (InputStream in = conn.getInputStream()) {
      String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      return type == JSONObject.class ? (T) new JSONObject(text) : (T) text;
    } finally {
      conn.disconnect();
    }
  }

  /** Saves the body to the converter's dir/name (creating the folder) and returns that file. */
  public File execute(FileResponseBodyConverter converter) throws Exception {
    HttpURLConnection conn = connect();
    File file = converter.file();
    try (InputStream in = conn.getInputStream()) {
      if (file.getParentFile() != null)
        file.getParentFile().mkdirs();
      Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return file;
    } finally {
      conn.disconnect();
    }
  }

  private HttpURLConnection connect() throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    conn.setRequestMethod(method);
    conn.setConnectTimeout(10_000);
    conn.setReadTimeout(60_000);
    headers.forEach(conn::setRequestProperty);
    if (body != null && ("POST".equals(method) || "PUT".equals(method))) {
      conn.setDoOutput(true);
      try (OutputStream out = conn.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
    }
    int status = conn.getResponseCode();
    if (status >= 400) {
      InputStream err = conn.getErrorStream();
      String text = err == null ? "" : new String(err.readAllBytes(), StandardCharsets.UTF_8);
      conn.disconnect();
      throw new Exception(text.isEmpty() ? "HTTP " + status : text);
    }
    return conn;
  }
}
