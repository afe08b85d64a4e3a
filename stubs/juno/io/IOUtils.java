// Stand-in replacement of the unavailable "juno" library, written for this project:
// only the members the project calls.
package juno.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class IOUtils {

  /** Reads the whole stream as UTF-8 and closes it. */
  public static String readString(InputStream in) throws IOException {
    try (in) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
