/*
 * Static wrapper over android.util.Log that adds a "BFR." tag prefix and gates each level with its
 * own flag. setEnabled drives the debug, verbose and warn flags, while setSilent drives error and
 * info, so the two calls are independent. Each call returns what android.util.Log returned, or 0
 * when the level is off or the call throws.
 */
package com.talviria.reader.helper;

public class Log
{
  /**
   * The other flags copy this value once at class load, so every level is on until a setter runs.
   */
  private static Boolean enabled        = true;
  private static Boolean errorEnabled   = enabled;
  private static Boolean verboseEnabled = enabled;
  private static Boolean warnEnabled    = enabled;
  private static Boolean debugEnabled   = enabled;
  private static Boolean infoEnabled    = enabled;

  public static boolean isDebugEnabled ()
  {
    return debugEnabled.booleanValue ();
  }
  public static boolean isEnabled ()
  {
    return enabled.booleanValue ();
  }

  /**
   * Leaves the error and info flags untouched; those belong to setSilent.
   */
  public static void setEnabled (boolean flag)
  {
    enabled = flag;

    verboseEnabled = enabled;
    warnEnabled    = enabled;
    debugEnabled   = enabled;
  }

  public static void setSilent (boolean flag)
  {
    if (flag)
    {
      errorEnabled   = false;
      infoEnabled    = false;
    }
    else
    {
      errorEnabled   = true;
      infoEnabled    = true;
    }
  }

  public static String TAG_PREFIX = "BFR.";

  public static int info(String tag, String s)
  {
    int ndx = 0;

    if (true == infoEnabled)
    {
      try
      {
        ndx = android.util.Log.i(withTagPrefix(tag), s);
      }
      catch ( Exception e )
      {
        e.printStackTrace ();
      }
    }

    return ndx;
  } // info

  public static int debug(String tag, String s)
  {
    int ndx = 0;

    if (true == debugEnabled)
    {
      try
      {
        ndx = android.util.Log.d(withTagPrefix(tag), s);
      }
      catch ( Exception e )
      {
        e.printStackTrace ();
      }
    }

    return ndx;
  } // debug

  /**
   * Writes at info priority rather than verbose, yet it is gated by verboseEnabled.
   */
  public static int verbose(String tag, String s)
  {
    int ndx = 0;

    if (true == verboseEnabled)
    {
      try
      {
        ndx = android.util.Log.i(withTagPrefix(tag), s);
      }
      catch ( Exception e )
      {
        e.printStackTrace ();
      }
    }

    return ndx;
  } // verbose

  public static int warn(String tag, String s)
  {
    int ndx = 0;

    if (true == warnEnabled)
    {
      try
      {
        ndx = android.util.Log.w(withTagPrefix(tag), s);
      }
      catch ( Exception e )
      {
        e.printStackTrace ();
      }
    }

    return ndx;
  } // warn

  public static int error(String tag, String s)
  {
    int ndx = 0;

    if (true == errorEnabled)
    {
      try
      {
        ndx = android.util.Log.e(withTagPrefix(tag), s);
      }
      catch ( Exception e )
      {
        e.printStackTrace ();
      }
    }

    return ndx;
  } // error

  public static int errorWithTrace (String tag,
                                    String s,
                                    StackTraceElement[] stackTraceElements)
  {
    int ndx = 0;

    if (true == errorEnabled)
    {
      try
      {
        ndx = android.util.Log.e (withTagPrefix (tag), s);
      }
      catch (Exception e)
      {
        e.printStackTrace ();
      }
    }

    return ndx;
  } // errorWithTrace

  /**
   * The exception message is appended to s with no separator, so "Load failed" and "timeout" log
   * "Load failedtimeout".
   */
  public static int errorWithException(String tag,
                                       String s,
                                       Exception exception)
  {
    int ndx = 0;

    if (true == errorEnabled)
    {
      try
      {
        ndx = android.util.Log.e(withTagPrefix(tag), s + exception.getMessage ());
      }
      catch ( Exception e )
      {
        e.printStackTrace ();
      }
    }

    return ndx;
  } // errorWithException

  /**
   * Adds the prefix only once: "Init" becomes "BFR.Init", and "BFR.Init" stays as it is. A null
   * tag throws, which the calling methods catch and print.
   */
  private static String withTagPrefix(String tag)
  {
    if (!tag.startsWith(TAG_PREFIX))
    {
      tag = TAG_PREFIX + tag;
    }

    return tag;
  }

} // class Log
