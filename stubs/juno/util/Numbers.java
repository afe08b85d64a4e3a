// Stand-in replacement of the unavailable "juno" library, written for this project:
// only the members the project calls.
package juno.util;

public class Numbers {

  /** Rounds value to the given decimal places, e.g. roundAvoid(1.236, 2) = 1.24. */
  public static double roundAvoid(double value, int places) {
    double scale = Math.pow(10, places);
    return Math.round(value * scale) / scale;
  }
}
