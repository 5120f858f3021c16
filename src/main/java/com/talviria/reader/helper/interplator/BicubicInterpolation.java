/*
 * Computes the sixteen coefficients of a bicubic Catmull-Rom patch from a 4 by 4 grid once, so
 * evaluate can then return any point of the patch as a polynomial without reworking the grid. The
 * result equals nesting CubicInterpolator along the second index by y and then across the first
 * index by x, as BicubicInterpolator does. setControlPoints must run before evaluate; until then
 * every coefficient is 0 and evaluate returns 0.
 */
package com.talviria.reader.helper.interplator;

public class BicubicInterpolation {
  
  /**
   * coefN multiplies x to the power N / 4 times y to the power N % 4, so coef6 is the x times y
   * squared term.
   */
  private double coef0;
  private double coef1;
  private double coef2;
  private double coef3;
  private double coef4;
  private double coef5;
  private double coef6;
  private double coef7;
  private double coef8;
  private double coef9;
  private double coef10;
  private double coef11;
  private double coef12;
  private double coef13;
  private double coef14;
  private double coef15;

  /**
   * Reads parameters[0..3][0..3], so a smaller grid throws ArrayIndexOutOfBoundsException. Each
   * coefficient is a fixed weighted sum of grid values. In a grid where every value is c, coef0 is
   * c and the weights of each other coefficient sum to 0, so evaluate returns c everywhere.
   */
  public void setControlPoints(double[][] parameters) {
    coef0 = parameters[1][1];
    coef1 = -.5 * parameters[1][0] + .5 * parameters[1][2];
    coef2 = parameters[1][0] - 2.5 * parameters[1][1] + 2 * parameters[1][2] - .5 * parameters[1][3];
    coef3 = -.5 * parameters[1][0] + 1.5 * parameters[1][1] - 1.5 * parameters[1][2] + .5 * parameters[1][3];
    coef4 = -.5 * parameters[0][1] + .5 * parameters[2][1];
    coef5 = .25 * parameters[0][0] - .25 * parameters[0][2] - .25 * parameters[2][0] + .25 * parameters[2][2];
    coef6 = -.5 * parameters[0][0] + 1.25 * parameters[0][1] - parameters[0][2] + .25 * parameters[0][3] + .5 * parameters[2][0] - 1.25 * parameters[2][1] + parameters[2][2] -  .25 * parameters[2][3];
    coef7 = .25 * parameters[0][0] - .75 * parameters[0][1] + .75 * parameters[0][2] - .25 * parameters[0][3] - .25 * parameters[2][0] + .75 * parameters[2][1] - .75 * parameters[2][2] + .25 * parameters[2][3];
    coef8 = parameters[0][1] - 2.5 * parameters[1][1] + 2 * parameters[2][1] - .5 * parameters[3][1];
    coef9 = -.5 * parameters[0][0] + .5 * parameters[0][2] + 1.25 * parameters[1][0] - 1.25 * parameters[1][2] - parameters[2][0] + parameters[2][2] + .25 * parameters[3][0] - .25 * parameters[3][2];
    coef10 = parameters[0][0] - 2.5 * parameters[0][1] + 2 * parameters[0][2] - .5 * parameters[0][3] - 2.5 * parameters[1][0] + 6.25 * parameters[1][1] - 5 * parameters[1][2] + 1.25 * parameters[1][3] + 2 * parameters[2][0] - 5 * parameters[2][1] + 4 * parameters[2][2] - parameters[2][3] - .5 * parameters[3][0] + 1.25 * parameters[3][1] - parameters[3][2] + .25 * parameters[3][3];
    coef11 = -.5 * parameters[0][0] + 1.5 * parameters[0][1] - 1.5 * parameters[0][2] + .5 * parameters[0][3] + 1.25 * parameters[1][0] - 3.75 * parameters[1][1] + 3.75 * parameters[1][2] - 1.25 * parameters[1][3] - parameters[2][0] + 3 * parameters[2][1] - 3 * parameters[2][2] + parameters[2][3] + .25 * parameters[3][0] - .75 * parameters[3][1] + .75 *parameters[3][2] - .25 * parameters[3][3];
    coef12 = -.5 * parameters[0][1] + 1.5 * parameters[1][1] - 1.5 * parameters[2][1] + .5 * parameters[3][1];
    coef13 = .25 * parameters[0][0] - .25 * parameters[0][2] - .75 * parameters[1][0] + .75 * parameters[1][2] + .75 * parameters[2][0] - .75 * parameters[2][2] - .25 * parameters[3][0] + .25 * parameters[3][2];
    coef14 = -.5 * parameters[0][0] + 1.25 * parameters[0][1] - parameters[0][2] + .25 * parameters[0][3] + 1.5 * parameters[1][0] - 3.75 * parameters[1][1] + 3 * parameters[1][2] - .75 * parameters[1][3] - 1.5 * parameters[2][0] + 3.75 * parameters[2][1] - 3 * parameters[2][2] + .75 * parameters[2][3] + .5 * parameters[3][0] - 1.25 * parameters[3][1] + parameters[3][2] - .25 * parameters[3][3];
    coef15 = .25 * parameters[0][0] - .75 * parameters[0][1] + .75 * parameters[0][2] - .25 * parameters[0][3] - .75 * parameters[1][0] + 2.25 * parameters[1][1] - 2.25 * parameters[1][2] + .75 * parameters[1][3] + .75 * parameters[2][0] - 2.25 * parameters[2][1] + 2.25 * parameters[2][2] - .75 * parameters[2][3] - .25 * parameters[3][0] + .75 * parameters[3][1] - .75 * parameters[3][2] + .25 * parameters[3][3];
  }

  /**
   * x runs along the first index and y along the second, each from 0 to 1 between the inner
   * points. evaluate(0, 0) gives parameters[1][1], and evaluate(1, 0) sums coef0, coef4, coef8 and
   * coef12 to parameters[2][1].
   */
  public double evaluate(double x, double y) {
    double x2 = x * x;
    double x3 = x2 * x;
    double y2 = y * y;
    double y3 = y2 * y;

    return (coef0 + coef1 * y + coef2 * y2 + coef3 * y3) +
           (coef4 + coef5 * y + coef6 * y2 + coef7 * y3) * x +
           (coef8 + coef9 * y + coef10 * y2 + coef11 *y3) * x2 +
           (coef12 + coef13 * y + coef14 * y2 + coef15 * y3) * x3;
  }
}
