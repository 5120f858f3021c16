/*
 * Runs the reader's start-up sequence. It first configures Log from the activity's debuggable flag
 * and a string resource. Then, if the App singleton exists, it runs each start-up step whose App
 * flag is still false, and finally it starts font setup on a new thread. The steps run in a fixed
 * order: version info, storage directories, RMSDK, CSS template flag, screen size settings,
 * database, library, settings, authorizer. The CSS, database, library, settings and authorizer
 * steps set their own flag to true once they succeed, so a later call skips them.
 */
package com.talviria.reader.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.data.Authorizer;
import com.talviria.reader.data.Database;
import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.data.Library;
import com.talviria.reader.data.Settings;
import com.talviria.reader.utils.DisplayUtils;

public class InitializeHelper
{
  // Ensure _Application and App object are created before Initialize is run
  public static void initialize(String tag,
                                Activity _Activity,
                                Context _Context,
                                String newVersion)
  {
    if (_Activity != null)
    {
      if (_Activity.getApplicationInfo() != null)
      {
        // Debug, verbose and warn output stay on only for a debuggable build; with a null activity
        // the Log defaults are kept.
        Log.setEnabled ((_Activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
      }
    }

    // _Context must be non-null here. Only error and info output depend on this resource; debug,
    // verbose and warn were set above.
    if (_Context.getString(R.string.jJ).equalsIgnoreCase("true"))
    {
      Log.setSilent (true);
    }
    else
    {
      Log.setSilent (false);
    }

    // NOTE: Log needs to be initialized
    Log.debug(tag, "_Initialize ");
    Log.debug(tag, "_Initialize tag         = " + tag);
    Log.debug(tag, "_Initialize _Activity   = " + _Activity);
    Log.debug(tag, "_Initialize _Context    = " + _Context);
    logInitStatus(tag);

    try
    {
      // Without the App singleton no step can run, so start-up stops here and the activity, if
      // there is one, is closed.
      if (null == App.getInstance())
      {
        Log.error(tag, "Error unrecoverable: null == App.instance()");

        if (_Activity != null)
        {
          _Activity.finish();
        }
      }
      else
      {
        if (! App.getTabletLayout())
        {
          ApplicationMetadata.recordVersionInfo (tag,
                                                 _Activity,
                                                 _Context,
                                                 newVersion);
        }

        if (!App.getReaderOpen())
        {
          ExtStorageAccess.initStorageDirs();
        }

        if (!App.getNetworkAvailable())
        {
          RMUtils.initRMSDK(tag);
        }

        if (!App.getFirstRun())
        {
          markCssTemplateInstalled (tag, App.getInstance());
        }

        if (!App.getDebugMode())
        {
          DisplayUtils.applyScreenSizeSettings (tag);
        }

        if (!App.getNightMode())
        {
          initDatabase ();
        }

        if (!App.getSyncEnabled())
        {
          initLibrary ();
        }

        if (!App.getUpdateAvailable())
        {
          initSettings ();
        }

        if (!App.getFullScreen())
        {
          initAuthorizer ();
        }

        // Fonts are set up off the calling thread, so initialize can return before font setup
        // finishes.
        FontsInitRunnable runnable = new FontsInitRunnable (_Context);
        new Thread (runnable).start ();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace ();
      // Rethrows after printing. Because initialize declares no checked exceptions, only unchecked
      // ones can reach here.
      throw e;
    }

  } // initialize

  /**
   * Logs the value of each step flag beside its label before any step runs, which shows which
   * steps this call will skip.
   */
  private static void logInitStatus(String tag)
  {
    Log.debug(tag, "App._Get_Initialize_App_Metadata_Done ()=" + App.getTabletLayout());
    Log.debug(tag, "App._Get_Initialize_Net_Done          ()=" + App.getReaderOpen());
    Log.debug(tag, "App._Get_Initialize_RMServices_Done   ()=" + App.getNetworkAvailable());
    Log.debug(tag, "App._Get_Install_CSS_Template_Done    ()=" + App.getFirstRun());
    Log.debug(tag, "App._Get_Initialize_Screen_Type_Done  ()=" + App.getDebugMode());
    Log.debug(tag, "App._Get_Initialize_installFonts_Done ()=" + App.getLowMemory());
    Log.debug(tag, "App._Get_Initialize_Database_Done     ()=" + App.getNightMode());
    Log.debug(tag, "App._Get_Initialize_Library_Done      ()=" + App.getSyncEnabled());
    Log.debug(tag, "App._Get_Initialize_Settings_Done     ()=" + App.getUpdateAvailable());
    Log.debug(tag, "App._Get_Initialize_Authorizer_Done   ()=" + App.getFullScreen());
  } // logInitStatus

  /**
   * Each init helper stores the new object in App and only then sets its step flag, so the flag
   * turns true only if construction did not throw.
   */
  private static void initAuthorizer() {
    try
    {
      App.setAuthorizer (new Authorizer ());
      App.setFullScreen (true);
    }
    catch (Exception e)
    {
      e.printStackTrace ();
      throw e;
    }
  }


  private static void initLibrary() {
    try
    {
      App.setLibrary (new Library (App.getInstance ()));
      App.setSyncEnabled (true);
    }
    catch (Exception e)
    {
      e.printStackTrace ();
      throw e;
    }
  }


  private static void initDatabase() {
    try
    {
      App.setDatabase (new Database (App.getInstance ()));
      App.setNightMode (true);
    }
    catch (Exception e)
    {
      e.printStackTrace ();
      throw e;
    }
  }


  private static void initSettings()
  {
    try
    {
      App.setSettings (new Settings ());
      App.setUpdateAvailable (true);
    }
    catch (Exception settings_error)
    {
      settings_error.printStackTrace ();
      throw settings_error;
    }
  }


  /**
   * Only sets the step flag.
   */
  private static void markCssTemplateInstalled(String tag, App app)
  {
    App.setFirstRun (true);
  }


} // class InitializeHelper
