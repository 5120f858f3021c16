/*
 * Catmull-Rom cubic through p[0..3]: x = 0 returns p[1] and x = 1 returns p[2].
 */
package com.talviria.reader.helper.interplator;

public class CubicInterpolator {

  public static double cubicInterpolate (double[] p, double x) {
    return p[1] + 0.5 * x * (p[2] - p[0] + x * (2.0 * p[0] - 5.0 * p[1] + 4.0 * p[2] - p[3] + x * (3.0 * (p[1] - p[2]) + p[3] - p[0])));
  }
}
