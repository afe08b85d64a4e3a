// Stand-in replacement of the unavailable "juno" library, written for this project:
// only the members the project calls.
package juno.io;

import java.io.File;

public class Paths {

  public static String join(String... parts) {
    return String.join(File.separator, parts);
  }
}
