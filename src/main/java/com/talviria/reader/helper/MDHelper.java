/*
 * Typed access to an RMContentRecord's string metadata. Each put stores the value as its decimal
 * or Boolean text, and each get parses it back. A get falls back to the caller's default when the
 * key is absent.
 */
package com.talviria.reader.helper;

import com.zalbelor.rmservices.RMContentRecord;

public class MDHelper
{
  public static String getString(RMContentRecord row, String key, String def)
  {
    String res = row.getMetadata(key);

    return (res != null) ? res : def;
  }

  public static void putString(RMContentRecord rec, String key, String value)
  {
    rec.setMetadata(key, value);
  }

  public static int getInt(RMContentRecord row, String key, int def)
  {
    int res = def;

    // A value that fails to parse is logged and the default is kept, so a stored "12a" with
    // default 5 returns 5.
    String s = getString(row, key, null);
    if (s != null)
    {
      try
      {
        res = Integer.parseInt(s);
      }
      catch (Exception e)
      {
        Log.errorWithException ("MDhelper.getInt", "EXCEPTION", e);
      }
    }

    return res;
  }

  /**
   * Stores "" + value, the plain decimal form that getInt parses back.
   */
  public static void putInt(RMContentRecord rec, String key, int value) {
    rec.setMetadata(key, "" + value);
  }

  public static long getLong(RMContentRecord row, String key, long def)
  {
    long res = def;

    String s = getString(row, key, null);
    if (s != null)
    {
      try
      {
        res = Long.parseLong(s);
      }
      catch (Exception e)
      {
        Log.errorWithException ("MDhelper.getLong", "EXCEPTION", e);
      }
    }

    return res;
  }

  public static void putLong(RMContentRecord rec, String key, long value) {
    rec.setMetadata(key, "" + value);
  }

  public static float getFloat(RMContentRecord row, String key, float def) {
    float res = def;

    String s = getString(row, key, null);
    if (s != null) {
      try {
        res = Float.parseFloat(s);
      } catch (Exception e) {
        Log.errorWithException ("MDhelper.getFloat", "EXCEPTION", e);
      }
    }

    return res;
  }

  public static void putFloat(RMContentRecord rec, String key, float value) {
    rec.setMetadata(key, "" + value);
  }

  /**
   * Boolean.parseBoolean never throws: only "true", in any case, gives true, so a stored "yes"
   * returns false even when def is true.
   */
  public static boolean getBoolean(RMContentRecord row, String key, boolean def) {
    boolean res = def;

    String s = getString(row, key, null);
    if (s != null) {
      try {
        res = Boolean.parseBoolean(s);
      } catch (Exception e) {
        Log.errorWithException ("MDhelper.getBool", "EXCEPTION", e);
      }
    }

    return res;
  }

  public static void putBoolean(RMContentRecord rec, String key, boolean value) {
    rec.setMetadata(key, Boolean.toString(value));
  }

} // class MDHelper
