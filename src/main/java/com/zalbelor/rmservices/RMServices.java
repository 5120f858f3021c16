package com.zalbelor.rmservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.zalbelor.rmservices.helper.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shadow Java class that represents a native RMServices object.
 */

public class RMServices extends RMShadow {

    /** Tag for logging. */
    static private String logTag = "BFR.RMservices";
    
    private static Context context = null;

    public static String basePath = "";

    /**
     * Created on the constructing thread, so that thread needs a Looper and timer callbacks run on
     * it.
     */
    private Handler handler = new Handler();

    /**
     * One shared runnable per instance lets cancelTimer() remove exactly the callback that
     * setTimerTimeout() posted.
     */
    private Runnable timerRunnable = new TimerFireRunnable(this);

    static {
        System.loadLibrary("rmservices");
    }

    /**
     * Initializes the native RMShadow object that gets associated with the Java RMServices object
     * instance.
     *
     * @param _serverName the server url
     * @param _testServerName the test server url
     * @param subDirectory the sub-directory to contain content files.
     * @param clientId the client id
     * @param context the applications context
     */
    public RMServices(String _serverName, String _testServerName,String subDirectory, String clientId, Context context )
            throws IOException{
    	// The sub-directory checks and creation of Temp run before the super constructor, so a bad
    	// path throws IOException before any native handle is owned.
    	super(prepareServices(_serverName,_testServerName,subDirectory, clientId));
    
    	// The context is static, so the most recently constructed instance sets it for every
    	// caller of getContext().
    	RMServices.context = context;
        // The handle must be valid before these calls, which is why they follow super().
        _initialize(getHandle(), this);
        _setTimerObject(getHandle(), this);
    }

    public String convertResourceURL(String url) {
        // Falls back to the original string when toFileUri cannot map the URI.
        Uri uri = RMAssetStream.toFileUri(Uri.parse(url));
        return uri != null ? uri.toString() : url;
    }

    /**
     * Checks if a resource is an asset.
     * @param resourceUrl the URL of the resource to check, assets are using the file:///android_asset/ URL
     * @return true if this is an asset file otherwise it will return false.
     */
    public boolean isResourceAnAsset(String resourceUrl) {
        return RMAssetStream.exists(context, Uri.parse(resourceUrl), false);
    }

    /**
     * Extracts an asset to file scope
     * @param resource the resource to extract
     * @return the native handle of a file stream or zero which indicates a failure.
     */
    public long extractAsset(String resource) {
        return RMAssetStream.getNativeHandle(context, resource);
    }

    /**
     * Retrieves the application's Context object.
     *
     * @return a Context object
     */
    public static Context getContext() {
        return context;
    }

    public static String getSystemFontDir() {
        return _getSystemFontDir();
    }

    public String getVersion() {
        return "9.3.1";
    }

    public void setTimerTimeout(int millis) {
        Log.debug(logTag, "timertimeout is " + millis);
        // Calling this again without cancelTimer() queues a further firing; earlier posts are not
        // replaced.
        handler.postDelayed(timerRunnable, millis);
    }

    public void cancelTimer() {
        Log.debug(logTag, "canceling timeout");
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Validates the sub-directory, makes sure a writable "Temp" directory exists inside it and
     * creates the native services object.
     */
    private static long prepareServices(String serverURL, String serverTestURL, String subDirectory, String clientId)
            throws IOException{
        String tempPath;
        File samplePath = new File(subDirectory);
        if (samplePath.exists())
        {
        	if( samplePath.isDirectory() == false ) {
        		throw new IOException("RMServices sub-directory " + subDirectory + " is not a directory");
        	}
        	else if( samplePath.canWrite() == false ) {
        		throw new IOException("RMServices specified sub-directory " + subDirectory + " is not writable");
        	}
        }
        else {
        	throw new FileNotFoundException("RMServices sub-directory " + subDirectory + " not found");
        }
        File tempPathFile = new File(samplePath, "Temp");
        if (tempPathFile.exists())
        {
        	if( tempPathFile.isDirectory() == false ||
        		tempPathFile.canWrite() == false)  {
        		throw new IOException("RMservices inapprpirately configured Temp directory in sub-directory " + subDirectory);
        	}
        }
        // Short-circuit: mkdir() is attempted only when Temp is missing, and an existing Temp has
        // already been checked above.
        if( tempPathFile.exists() == false && tempPathFile.mkdir() == false ) {
            throw new IOException("RMServices could not create temporary directory");
        }
        else {
        	// The canonical path is handed to native code, resolving relative parts and links.
        	tempPath = tempPathFile.getCanonicalPath();
        }
        return _createRMServices(serverURL, serverTestURL, subDirectory, tempPath, clientId);
    }

    public static byte[] base64Decode(String in) {
        return _base64Decode(in);
    }

    public static String base64Encode(byte[] array) {
        return _base64Encode(array);
    }

    @Override
    protected void disposeShadow() {
        _disposeShadow(getHandle());
    }

    private static native String _getSystemFontDir();

    private static native long _createRMServices(String nativeHandle, String value, String subDirectory, String TempDirectory, String clientId);

    static native void _fireTimer(long nativeHandle);

    private static native void _initialize(long nativeHandle, RMServices rmservices);

    private static native void _setTimerObject(long nativeHandle, RMServices rmservices);

    private static native void _disposeShadow(long nativeHandle);

    private static native byte[] _base64Decode(String in);

    private static native String _base64Encode(byte[] array);

    public static native void drawColor(Bitmap bitmap, int left, int top, int color);
}
