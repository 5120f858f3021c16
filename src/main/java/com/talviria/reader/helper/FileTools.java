/*
 * Static helpers for the reader's book files: they hash local files and packaged assets with MD5
 * into uppercase hex, match content records to a local file or asset by base name (and, for files,
 * by byte size), delete directory trees, and copy assets onto disk. Asset access goes through
 * RMAssetStream: listAssets gives the names under a source path, and openResource opens sourcePath
 * + "/" + name. The copy methods are static synchronized, so they share the class lock and only
 * one copy runs at a time. copyNewAssetsByPrefix and copyAllAssets both send each asset through
 * copyAsset.
 */
package com.talviria.reader.helper;

import android.net.Uri;

import com.zalbelor.rmservices.RMAssetStream;
import com.zalbelor.rmservices.RMContentRecord;
import com.talviria.reader.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class FileTools
{
  /**
   * Asset entry that copyNewAssetsByPrefix never copies, even when no matching file exists on
   * disk.
   */
  public final static String MANUAL_DIR = "books/manual";

  public final static String MIME_PDF   = "application/pdf";
  public final static String MIME_EPUB  = "application/epub+zip";
  public final static String MIME_ADEPT = "application/vnd.adobe.adept+xml";

  private static final String TAG = "FileTools";

  /**
   * Reads the stream to its end in 1024-byte chunks, feeds each chunk to MD5, and returns the
   * 16-byte digest. It closes the stream after the last read, so the caller hands the stream over
   * and must not use it again. An empty stream yields the digest of zero bytes.
   */
  public static byte[] computeMd5 (InputStream input) throws IOException, NoSuchAlgorithmException
  {
    byte[] buffer = new byte[1024];

    MessageDigest messageDigest = MessageDigest.getInstance ("MD5");

    int numRead;

    do
    {
      numRead = input.read (buffer);

      if (numRead > 0)
      {
        messageDigest.update (buffer, 0, numRead);
      }
    } while (numRead != -1);

    input.close ();

    return messageDigest.digest ();
  } // computeMd5

  /**
   * Opens the URI's decoded path as a local file, so escaped characters such as %20 name the real
   * file.
   */
  public static String computeFileMd5 (Uri uri) throws IOException, NoSuchAlgorithmException
  {
    // A missing or unreadable path throws FileNotFoundException here rather than returning null;
    // on success the 16-byte digest becomes 32 hex characters.
    FileInputStream input = new FileInputStream (uri.getPath ());

    if (null != input)
    {
      byte[] md5 = computeMd5 (input);

      if (null != md5)
      {
        return toHex (md5);
      }
    }

    return null;
  } // computeFileMd5

  /**
   * Hashes the asset at sourcePath + "/" + fileName, so "books" and "a.epub" give "books/a.epub".
   * Returns its 32-character uppercase hex MD5, or null when openResource returns null.
   */
  public static String computeAssetMd5 (String fileName, String sourcePath, App app) throws IOException, NoSuchAlgorithmException
  {
    String assetPath =sourcePath + "/" + fileName;

    InputStream assetInput = RMAssetStream.openResource(app, assetPath);

    if (null != assetInput)
    {
      byte[] md5 = computeMd5 (assetInput);

      if (null != md5)
      {
        return toHex (md5);
      }
    }

    return null;
  } // computeAssetMd5

  /**
   * Describes only the first name that listAssets returns for sourcePath, and returns null when
   * the listing is empty.
   */
  public static AssetFileInfo getAssetFileInfo (String sourcePath, App app) throws IOException
  {
    AssetFileInfo assetFileInfo = null;

    String[] assetNames = null;

    assetNames = RMAssetStream.listAssets(app, sourcePath);

    if (assetNames.length > 0)
    {
      assetFileInfo = new AssetFileInfo ();
      assetFileInfo.fileName = assetNames [0];
    }

    return assetFileInfo;
  } // getAssetFileInfo

  /**
   * True when the record's URI file has the same byte length as file and the record's base name
   * starts with the local base name. Both names are cut at their first dot, so "dune.v2.epub"
   * becomes "dune". Sizes are compared as decimal strings, and File.length gives 0 for a path that
   * does not exist, so a missing record file matches only an empty local file. A local name
   * starting with a dot, such as ".hidden", cuts to "" and passes the name test for every record.
   */
  public static boolean matchesRecordFile (RMContentRecord record,
                                           File file)
  {
    boolean includeAsset = false;

    String localName = file.getName ();

    if (null == localName)
    {
      return includeAsset = false;
    }
    if (localName.contains("."))
    {
      localName = localName.substring (0, localName.indexOf ('.'));
    }

    String localSize = file.length () + "";

    Uri    uri            = record.getUrl ();
    String recordFileName = uri.getLastPathSegment ();

    if (null == recordFileName)
    {
      return includeAsset = false;
    }

    if (recordFileName.contains ("."))
    {
      recordFileName = recordFileName.substring (0, recordFileName.indexOf ('.'));
    }

    String recordSize = new File (uri.getPath ()).length () + "";


    if (! recordSize.equals (localSize))
    {
      return includeAsset = false;
    }

    if (! recordFileName.startsWith (localName))
    {
      return includeAsset = false;
    }

    includeAsset = true;

    return includeAsset;
  } // matchesRecordFile

  /**
   * Applies the same first-dot base-name rule as matchesRecordFile but skips the size check. For
   * example, asset "dune.epub" matches record "dune_2.pdf" because "dune_2" starts with "dune".
   */
  public static boolean matchesRecordAsset (RMContentRecord record,
                                            AssetFileInfo assetFileInfo)
  {
    boolean includeAsset = false;

    String localName = assetFileInfo.fileName;
    if (null == localName)
    {
      return includeAsset = false;
    }
    if (localName.contains ("."))
    {
      localName = localName.substring (0, localName.indexOf ('.'));
    }

    Uri recordUri = record.getUrl ();

    String recordFileName = recordUri.getLastPathSegment ();

    if (null == recordFileName)
    {
      return includeAsset = false;
    }
    if (recordFileName.contains (".") )
    {
      recordFileName = recordFileName.substring (0, recordFileName.indexOf ('.'));
    }

    if (! recordFileName.startsWith (localName))
    {
      return includeAsset = false;
    }

    includeAsset = true;

    return includeAsset;
  } // matchesRecordAsset

  /**
   * Maps each asset name under sourcePath to its hex MD5, or to null when the asset cannot be
   * opened. Any read or digest failure is thrown to the caller, and the partly filled map is
   * dropped.
   */
  public static HashMap <String, String> getAssetMd5Map(String sourcePath, App app) throws IOException, NoSuchAlgorithmException
  {
    HashMap <String, String> map = new HashMap <String, String> ();

    String[] fileNames = null;

    fileNames = RMAssetStream.listAssets(app, sourcePath);

    for (String fileName : fileNames)
    {
      map.put (fileName, computeAssetMd5 (fileName, sourcePath, app));
    }

    return map;
  } // getAssetMd5Map

  static final String HEX_CHARS = "0123456789ABCDEF";

  /**
   * Writes each byte as two uppercase hex digits, high nibble first. Masking before the shift
   * keeps negative bytes in range: byte -81 (0xAF) gives (0xA0 >> 4) = 10, which is 'A', and 0x0F
   * gives 'F', so the result is "AF". An empty array gives "" and null gives null.
   */
  public static String toHex (byte[] bytes)
  {
    if (bytes == null)
    {
      return null;
    }
    StringBuilder r = new StringBuilder (bytes.length * 2);
    for (byte b : bytes)
    {
      r.append (HEX_CHARS.charAt ((b & 0xF0) >> 4)).append (HEX_CHARS.charAt (b & 0x0F));
    }
    return r.toString ();
  }

  /**
   * Deletes children depth first, then the argument itself, and returns only whether that last
   * delete succeeded. A child that fails to delete leaves the directory non-empty, which makes the
   * final delete return false. A path that does not exist returns false.
   */
  public static boolean deleteRecursive(File fileOrDirectory)
  {
    if (fileOrDirectory.exists())
    {
      File[] contents = fileOrDirectory.listFiles();

      // listFiles () is null for plain files
      for (int ndx = 0; contents != null && ndx < contents.length; ndx++)
      {
        if (contents[ndx].isDirectory())
        {
          deleteRecursive(contents[ndx]);
        }
        else
        {
          contents[ndx].delete();
        }
      }
    }

    return fileOrDirectory.delete();
  }

  /**
   * Accepts null and ignores the result of delete.
   */
  static void deleteIfExists(File f)
  {
    if (f != null && f.exists())
    {
      f.delete();
    }
  }


  /**
   * Copies each asset listed under starts_with_path into output_parent_path, unless it is
   * MANUAL_DIR or some name already in output_starts_with_path starts with the asset's base name.
   * For example, asset "guide.epub" is skipped when "guide.epub" or "guide_old.pdf" already exists
   * there. An exception that reaches the catch ends the run and is only printed. copyAsset handles
   * its own failures, so one bad asset does not stop the loop.
   */
  public synchronized static void copyNewAssetsByPrefix(String tag, App app,
                                                        String starts_with_path,
                                                        String output_parent_path,
                                                        String output_starts_with_path)
  {
    Log.debug(tag, "copyFromAssets_All_NoDup_StartsWith START " + starts_with_path);

    try
    {
      String[] assets = RMAssetStream.listAssets(app, starts_with_path);

      // list() returns null when the path is not a directory; that is treated as an empty
      // listing.
      String[] files = new File(output_starts_with_path).list();

      if (files == null)
      {
        files = new String[0];
      }

      int ndx = 0;

      while ( ndx < assets.length )
      {
        String copyFileName = assets[ndx];

        Log.debug(tag, "copyFromAssets_All_NoDup_StartsWith " + copyFileName);

        boolean doCopyFile = true;

        if ( containsPrefixOf (copyFileName, files) )
        {
          doCopyFile = false;
        }

        // never copy the manual entry
        if ( copyFileName.equals (MANUAL_DIR) )
        {
          doCopyFile = false;
        }

        if ( doCopyFile )
        {
          copyAsset(tag, app, copyFileName, starts_with_path, output_parent_path);
        }

        ndx++;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    Log.debug(tag, "copyFromAssets_All_NoDup_StartsWith END " + starts_with_path);

  } // copyNewAssetsByPrefix

  /**
   * Cuts copyFileName at its last dot, but only when that dot is not the first character, so
   * ".cfg" stays whole while "a.b.epub" becomes "a.b". Returns true at the first listed name that
   * starts with the result; an empty list gives false.
   */
  private static boolean containsPrefixOf (String copyFileName, String[] files)
  {
    boolean containsPrefix = false;

    int lastDotNdx = copyFileName.lastIndexOf(".");

    if ( lastDotNdx > 0)
    {
      copyFileName = copyFileName.substring (0, lastDotNdx);
    }

    int ndx = 0;

    while ( ndx < files.length && ! containsPrefix )
    {
      if ( files[ndx].startsWith(copyFileName) )
      {
        containsPrefix = true;
      }

      ndx++;
    }

    return containsPrefix;
  } // containsPrefixOf

  /**
   * Copies every asset under sourcePath into outLocalPath with no duplicate or MANUAL_DIR check,
   * overwriting files that already exist. If listing throws, the exception is printed and nothing
   * is copied.
   */
  public synchronized static void copyAllAssets(String tag, App app,
                                                String sourcePath,
                                                String outLocalPath)
  {
    String[] assets;

    Log.debug(tag, "copyFromAssets_All START " + sourcePath);

    try
    {
      assets = RMAssetStream.listAssets(app, sourcePath);

      int ndx = 0;

      while ( ndx < assets.length )
      {
        String copyFile = assets[ndx];

        Log.debug(tag, "copyFromAssets_All " + copyFile);

        copyAsset(tag, app, copyFile, sourcePath, outLocalPath);

        ndx++;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    Log.debug (tag, "copyFromAssets_All END " + sourcePath);

  } // copyAllAssets

  /**
   * Streams the asset at asset_base_path + "/" + asset_Path to path_on_disk + asset_Path in 10 KB
   * chunks. The disk path is joined with no separator, so path_on_disk must end with one:
   * "/data/lib/" and "a.epub" give "/data/lib/a.epub". The parent directory must already exist.
   * Errors are logged and swallowed, so callers learn nothing of a failure.
   */
  public synchronized static void copyAsset(String tag, App app,
                                            String asset_Path,
                                            String asset_base_path,
                                            String path_on_disk)
  {
    InputStream   input  = null;
    FileOutputStream output = null;

    // NOTE: to replaces foo/fun.test we do not need to delete the file

    try
    {
      String srcPath          = asset_base_path + "/" + asset_Path;
      String _Output_File_Path = path_on_disk + asset_Path;

      Log.debug (tag, "copyFromAssets '" + srcPath + "' to _Output_File_Path= " + _Output_File_Path);

      input = RMAssetStream.openResource(app, srcPath);

      File parentOutputFile = new File(_Output_File_Path);

      // FileOutputStream truncates an existing file, which is why no delete is needed before
      // writing.
      output = new FileOutputStream(parentOutputFile);

      byte[] buffer;
      buffer = new byte[10 * 1024];

      int read_ndx = 0;

      do
      {
        read_ndx = input.read(buffer);

        // Stops at end of stream (-1); a read of 0 also ends the copy.
        if (read_ndx <= 0)
        {
          break;
        }

        output.write(buffer, 0, read_ndx);

      } while (true);
    }
    catch (Exception e)
    {
      Log.error (tag, "Failed to copy asset " + asset_base_path + " to " + path_on_disk + e.toString());

      e.printStackTrace();
    }
    finally
    {
      // Each stream is closed in its own try, so a failure closing the input still lets the output
      // close.
      if (null != input)
      {
        try
        {
          input.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }

      if (null != output)
      {
        try
        {
          output.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }

    }

  } // copyAsset

} // class FileTools
