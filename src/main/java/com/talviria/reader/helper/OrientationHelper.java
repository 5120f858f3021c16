/*
 * Returns the activity's current screen orientation as an ActivityInfo SCREEN_ORIENTATION
 * constant, or -1 when it cannot tell. On API level 8 and below it uses the configuration's
 * portrait or landscape value. On later levels it combines the display rotation with whether the
 * display is currently wider than tall.
 */
package com.talviria.reader.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationHelper
{
  public static int getOrientation(Activity activity)
  {
    int orientation = -1;
    // Configuration reports only portrait or landscape, so this path never returns a reverse
    // orientation; any other value leaves -1.
    if (android.os.Build.VERSION.SDK_INT <= 8)
    {
      Configuration cfg = activity.getResources().getConfiguration();
      int ornt = cfg.orientation;
      if (ornt == Configuration.ORIENTATION_LANDSCAPE)
      {
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
      }
      else if (ornt == Configuration.ORIENTATION_PORTRAIT)
      {
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      }
    }
    else
    {
      boolean naturalLandscape = false;
      WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
      Display disp = windowManager.getDefaultDisplay();
      int width  = disp.getWidth();
      int height = disp.getHeight();
      // Width and height are read at the current rotation. For example, a 1280x800 display at
      // ROTATION_90 gives LANDSCAPE, while 800x1280 at ROTATION_90 gives REVERSE_PORTRAIT.
      naturalLandscape = width > height;
      int dispRot = disp.getRotation();
      switch (dispRot)
      {
        case Surface.ROTATION_0:
          orientation = naturalLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                                           ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        break;
        case Surface.ROTATION_180:
          orientation = naturalLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE :
                                           ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        break;
        case Surface.ROTATION_90:
          orientation = naturalLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                                           ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        break;
        case Surface.ROTATION_270:
          orientation = naturalLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE :
                                           ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        break;
      }
    }
    return orientation;
  }
} // class OrientationHelper
