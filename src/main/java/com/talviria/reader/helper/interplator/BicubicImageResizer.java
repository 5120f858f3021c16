package com.talviria.reader.helper.interplator;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BicubicImageResizer {

  private Bitmap bitmap;
  private int height;
  private int width;
  private double[] samples = new double[4];

  /**
   * Records the bitmap and its dimensions for later sampling and returns the same bitmap.
   */
  public Bitmap setImage(Bitmap bitmap, int newWidth, int newHeight) {
    this.bitmap = bitmap;
    height = bitmap.getHeight();
    width = bitmap.getWidth();      
    return bitmap;
  }

  /** Get Cubic interpolation for each color red, green or blue**/
  public double interpolateRow(double x, int y, int color) {
    // Sampling starts one column before x so the four samples surround it; x0 is never below 0.
    int x0 = (int)(x - 1.0);
    if (x0 < 0) {
                    x0 = 0;
    }
    if ((x0 + 3) >= width) {
      x0 = width-4;
    }
    double p0, p1 , p2, p3;
    p0 = getChannel(x0, y, color);
    p1 = getChannel(x0 + 1, y, color);
    p2 = getChannel(x0 + 2, y, color);
    p3 = getChannel(x0 + 3, y, color);      
    // Same Catmull-Rom form as cubicInterpolate: t = 0 gives p1, t = 1 gives p2.
    double t = x - (x0 + 1);
    return p1 + 0.5 * t *(p2 - p0 + t*( 2.0*p0 - 5.0*p1 + 4.0*p2 - p3 + t*(3.0*(p1 - p2) + p3 - p0)));
  }

  /**
   * Any color other than Color.RED or Color.GREEN reads the blue channel.
   */
  private int getChannel(int x0, int y, int color) {
    if (color == Color.RED) {
      return Color.red(bitmap.getPixel(x0, y));
    } else if (color == Color.GREEN) {
        return Color.green(bitmap.getPixel(x0, y));
    } else {
        return Color.blue(bitmap.getPixel(x0, y));
    }
}

  /**
   * Interpolates along x on the four rows around y, then interpolates
   * cubically across those four row values.
   */
  @SuppressWarnings("unused")
public double interpolateColumn(double[][] ps, double x, double y, int color) {
    // Take the four rows around the current cell
    int y0 = (int)(y - 1.0);
    if (y0 < 0) {
                    y0 = 0;
    }
    if ((y0 + 3) >= height) {                    
                    y0 = height - 4;
    }
    
    samples[0] =  interpolateRow(x, y0, color);
    samples[1] =  interpolateRow(x, y0+1, color);
    samples[2] =  interpolateRow(x, y0+2, color);
    samples[3] =  interpolateRow(x, y0+3, color);
    return cubicInterpolate(samples, y - (y0 + 1));
  }

  public static double cubicInterpolate(double[] p, double x) {
    return p[1] + 0.5 * x * (p[2] - p[0] + x * (2.0 * p[0] - 5.0 * p[1] + 4.0 * p[2] - p[3] + x * (3.0 * (p[1] - p[2]) + p[3] - p[0])));
  }
}
