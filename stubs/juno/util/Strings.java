// Stand-in replacement of the unavailable "juno" library, written for this project:
// only the members the project calls.
package juno.util;

public class Strings {

  public static boolean isBlank(String s) {
    return s == null || s.isBlank();
  }
}
