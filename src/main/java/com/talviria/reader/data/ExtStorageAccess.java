package com.talviria.reader.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.helper.FileTools;
import com.talviria.reader.helper.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Paths of the folders on external storage and helpers for downloading files.
 */
public class ExtStorageAccess {
		
	/**
	 * Log tag shared by every message this class writes.
	 */
	private static String logTag = "BFR.Net";
	public static String userStyleFileName = "userStyle.css";

	/**
	 * Create various file structure directories if need be on card 
	 * and purge the book_css directory.
	 */
	public static void initStorageDirs() {
		// Directories are created in order under the base path; mkdirs also creates any missing
		// parents, so the base directory line only matters if it is the first to run.
		try {
			File f = new File(getBasePath());
			if (!f.exists()) {
				f.mkdirs();
			}
			f = new File(getLibraryPath());
			if (!f.exists()) {
				f.mkdirs();
			}
			
			f = new File(getImagesPath());
			if (!f.exists()) {
				f.mkdirs();
			}
			
			// purge the book css dir
			f = new File(getBookCssPath());
			// The book css folder is removed on every start and is not recreated here, so anything
			// written there lasts only until the next call.
			if (f.exists()) {
				FileTools.deleteRecursive(f);
			}
			
			f = new File(getRmAssetsPath());
			if (!f.exists()) {
				f.mkdirs();
			}
			
			f = new File(getUploadsPath());
			if (!f.exists()) {
				f.mkdirs();
			}
			
			f = new File(getImportsPath());
			if (!f.exists()) {
				f.mkdirs();
			}
			
			f = new File(getAdeptPath());
			if (!f.exists()) {
				f.mkdirs();
			}
			
			
			// The tmp folder is kept but emptied; only direct children are deleted, so a non-empty
			// subfolder survives because File.delete fails on it.
			f = new File(getTmpPath());
			if (!f.exists()) {
				f.mkdirs();
			} else {
				String[] children = f.list();
		    	for (int i = 0; i < children.length; i++) {
		    		new File(f, children[i]).delete();
				}
			}
			
			f = new File(getAnalyticsPath());
			if (!f.exists()) {
				f.mkdirs();
			}
			
			f = new File(getCloudPath());
			if (!f.exists()) {
				f.mkdirs();
			}
			
			// Reached only when every directory step ran without throwing; any exception is
			// printed and passed on, and the flag stays unset.
			App.setReaderOpen(true);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 *  get the path of where we keep the data.
	 */
	public static String getBasePath() {
		// Stays empty if the storage lookup throws, so every derived path then becomes relative,
		// for example "library/".
		String path = "";
		
		try {
			
			// Ends with a slash so the sub-folder getters can append their names directly.
			path = Environment.getExternalStorageDirectory() + "/" + App.loadString(R.string.bp) + "/";
		
		} catch (Exception e) {
			Log.error(logTag,"Error: getFilePath");
			Log.error(logTag,"getFilePath Exception: " +
					"Is the SD card unavailable ? We don't have a place to store the books!");
			e.printStackTrace();
		}
		return path;
	}
	
	/** folder to store our books. */
	public static String getLibraryPath() {
		return getBasePath() + "library/";
	}
	/** folder to store images. */
	public static String getImagesPath() {
		return getBasePath() + "images/";
	}
	
	/** folder for uploads. */
	public static String getUploadsPath() {
		return getBasePath() + "uploads/";
	}
	/** folder for imports. */
	public static String getImportsPath() {
		return getBasePath() + "imports/";
	}
	
	/** folder for adept data. */
	public static String getAdeptPath() {
		return getBasePath() + ".adept/";
	}
	
	/** folder to store our temp data. */
	public static String getTmpPath() {
		return getBasePath() + "tmp/";
	}
	
	/** folder for rmassets. */
	public static String getRmAssetsPath() {
		return getBasePath() + "rmassets/";
	}
	
	
	/** folder to store our book.css */
	private static String getBookCssPath() {
		return getBasePath() + "bookcss/";
	}
	
	/** folder for the analytics cache. */
	public static String getAnalyticsPath() {
		// Logged at debug level on every call, including each start through initStorageDirs.
		String path = getBasePath() + "a_cache/";
		Log.debug(logTag, "getAnalyticsPath= " + path);
		return path;
	}
	
	/** folder for the cloud cache. */
	public static String getCloudPath() {
		String path = getBasePath() + "c_cache/";
		Log.debug(logTag, "getCloudPath= " + path);
		return path;
	}
	
	
	/*
	 * Downloads the url into filePath; the file is deleted again on failure.
	 */
	public static boolean downloadFile(String fileUrl, String filePath) {
		
		// Logged at error level so the url shows up even when lower levels are filtered.
		Log.error(logTag, "[downloadFile] DOWNLOADING FROM URL: " + fileUrl);
		
		Uri u = Uri.parse(fileUrl);
		Dump.dumpAndroidUri(logTag + " downloadFile", u);
		
		InputStream input = null;
		BufferedInputStream binput = null;
		FileOutputStream output = null;
		boolean success = false;
		try {
			URL url = new URL(fileUrl);
			URLConnection conection = url.openConnection();
			conection.connect();

			// download the file
			input = conection.getInputStream();
			binput = new BufferedInputStream(input);
			// Output stream
			output = new FileOutputStream(filePath);

			// Reads in 10 KB chunks; total counts every byte written.
			byte data[] = new byte[1024*10];

			int count = 0;
			int total = 0;
			// Loops while read returns more than zero bytes; -1 marks the end of the stream.
			while ((count = binput.read(data)) > 0) {
				total += count;
				output.write(data, 0, count);
			}
			
			// A response with no bytes counts as a failure, so the empty file is deleted and false
			// is returned.
			if (total < 1) {
				throw new Exception("File size too small to be real.");
			}

			//successfully downloaded.
			success = true;
			
		} catch (IOException e) {
			// On any failure the partly written file at filePath is removed, so callers never see
			// half a download.
			Log.errorWithException(logTag,
					"[downloadFile] Problem downloading a file (IOException) ", e);
			File f = new File(filePath);
			f.delete();
			//fail out
			success = false;
		} catch (Exception e) {
			Log.errorWithException(logTag,
					"[downloadFile] Problem downloading a file ", e);
			File f = new File(filePath);
			f.delete();
			//fail out
			success = false;
		} finally {
			// The three streams are closed in one block; if the first close throws, the later ones
			// are skipped and only logged.
			try {
				binput.close();
				input.close();
				output.close();
			} catch (Exception e) {
				Log.errorWithException(logTag,"downloadFile Problem closing streams", e);  } 
			}
		return success;
	}
	
	/**
	 * Reports true for any active network, whether or not it is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
}
