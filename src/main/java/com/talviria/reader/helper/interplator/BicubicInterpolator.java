/*
 * Interpolates each row parameters[i] at y with the Catmull-Rom cubic, then interpolates the four
 * row results at x, reusing the samples array as scratch.
 */
package com.talviria.reader.helper.interplator;

public class BicubicInterpolator extends CubicInterpolator {
  
  private double[] samples = new double[4];

  public double interpolate(double[][] parameters, double x, double y) {
    samples[0] = cubicInterpolate(parameters[0], y);
    samples[1] = cubicInterpolate(parameters[1], y);
    samples[2] = cubicInterpolate(parameters[2], y);
    samples[3] = cubicInterpolate(parameters[3], y);
    return cubicInterpolate(samples, x);
  }
}
