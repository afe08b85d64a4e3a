// Stand-in replacement of the unavailable "juno" library, written for this project:
// only the members the project calls.
package juno.util;

public class Convert {

  /** "" for null, else String.valueOf. */
  public static String toString(Object o) {
    return o == null ? "" : String.valueOf(o);
  }
}
