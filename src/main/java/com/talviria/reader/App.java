/*
 * Holds the reader's process-wide state as static fields on the Application subclass, so
 * activities and helpers share flags, the current activity and book, the database, library,
 * settings, service objects, table-of-contents data and font tables through static getters and
 * setters. onCreate must run first: it resets most flags, records the main thread and a Handler
 * bound to it, and stores the instance that the font, device-type, string and runOnUiThread
 * helpers read through. Most setters return the value just stored. checkUiThread only logs when a
 * caller is off the recorded main thread; it never blocks or throws. The nested status class keeps
 * the parameters of one download.
 */
package com.talviria.reader;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;

import com.zalbelor.rmservices.RMActivator;
import com.zalbelor.rmservices.RMServices;
import com.talviria.reader.data.Authorizer;
import com.talviria.reader.data.Book;
import com.talviria.reader.data.Database;
import com.talviria.reader.data.Library;
import com.talviria.reader.data.Settings;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.helper.InitializeHelper;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.TOCItem;
import com.talviria.reader.helper.fonts.FontFamily;

import java.util.Hashtable;
import java.util.Map;
import java.util.SortedMap;

public class App extends Application {

	public static boolean isEnabled() {
		return true;
	}

    public static final int TYPE_PHONE  = 0;
    public static final int TYPE_TABLET = 1;

    public static final double DEFAULT_SCALE = 0.8;

    private static String logTag = "BFR.App";

    public static String lastMessage = "";

	protected static boolean debugMode = false;
	private static boolean firstRun = false;
	private static boolean networkAvailable = false;
	private static boolean lowMemory = false;
	private static boolean readerOpen = false;
    /**
     * Whether the layout is using the tablet layout.
     */
    private static boolean tabletLayout = false;

    private static String edition = "B";
	private static boolean fullScreen = false;

	private static boolean nightMode = false;
	private static boolean syncEnabled = false;
	private static boolean updateAvailable = false;

	private static boolean readingMode = false;
	private static boolean keepScreenOn = false;

	/**
	 * pending, pendingPath and pendingExtra are written together by setPending and clearPending,
	 * so the flag is true only while a path and extra are held.
	 */
	private static boolean pending = false;
	private static String pendingPath = "";
	private static String pendingExtra = "";

	private static int launchCount = 0;

	private static String downloadUrl = "";
	private static String downloadTitle = "";

	/**
	 * Single-slot cache: only the value for the last id passed to setCachedValue is kept; see
	 * getCachedValue.
	 */
	private static long cachedId = -1;
	private static String cachedValue = "";
	
    /**
     * Page offsets ordered by their Double key; stored under the shared tocKey together with
     * tocItems.
     */
    private static SortedMap<Double, String> pageOffsets = null;
    private static TOCItem[] tocItems = null;
    // Identifies which session the TOC and page offsets were stored for.
    private static String tocKey = null;

	private static boolean showToc = false;
	/** Running in free trial mode. */
	private static boolean trialMode = false;
	/** The current Activity, used for UI routines. */
	private static Activity currentActivity = null;
	/** The book handed over to the book detail screens. */
	private static Book currentBook = null;
	
	private static Database database = null;

	private static App instance = null;

	private static Class<?> activityClass = null;
	private static Class<?> targetClass = null;

	private static Authorizer authorizer = null;
	/**
	 * Separate from the instance field mHandler: this one is only stored and returned for callers,
	 * and runOnUiThread does not use it.
	 */
	private static Handler handler = null;
	private static boolean aclMergeActive = false;
	private static Uri aclMergeUri = null;
	private static RMActivator activator = null;
	private static RMServices services = null;
    private static ContentResolver contentResolver = null;
	private static Library library = null;
	private static Settings settings = null;
	
	/**
	 * Recorded in onCreate; until then uiThread is null and uiThreadId is 0, so checkUiThread
	 * warns on every call made earlier.
	 */
	private static Thread uiThread;
	private static long uiThreadId;
	
    private static int screenWidth;
    private static int screenHeight;
    private static int orientation;
    private static int density;

    /**
     * Handler created on the thread that runs onCreate, used by runOnUiThread.
     */
    private Handler mHandler;
    /**
     * Same values as the static uiThread and uiThreadId; runOnUiThread compares against this
     * instance copy.
     */
    private Thread mUiThread;
    private long mThreadId;

	/**
	 * Defaults to phone; only setDeviceType changes it, and getDeviceTypeName treats any value
	 * other than TYPE_TABLET as a phone.
	 */
	protected int mDeviceType = TYPE_PHONE;

    /*
     * Font Map : Maps a font file name to a URI for the font file itself.
     * Font Family List : FontFamily entries by name.
     */
    private Hashtable<String, Uri> mFontUris         = new Hashtable<String, Uri>();
	/**
	 * getFontFamilies returns this table itself, so entries callers add or remove are seen by
	 * every later reader.
	 */
	private Hashtable<String,FontFamily> mFontFamilies = new Hashtable<String,FontFamily>();

	public static boolean getDebugMode() {
		return debugMode;
	}

	/**
	 * Like the other setters here, stores the value and returns it, so a caller can assign and
	 * test in one expression.
	 */
	public static boolean setDebugMode(final boolean v) {
		debugMode = v;
		return debugMode;
	}

	public static boolean getFirstRun() {
		return firstRun;
	}

	public static boolean setFirstRun(final boolean v) {
		firstRun = v;
		return firstRun;	
	}

	public static boolean getNetworkAvailable() {
		return networkAvailable;
	}
	
	public static boolean setNetworkAvailable(final boolean v) {
		networkAvailable = v;
		return networkAvailable;
	}

	public static boolean getLowMemory() {
		return lowMemory;
	}
	
	public static boolean setLowMemory(final boolean v) {
		lowMemory = v;
		return lowMemory;
	}

	public static boolean getReaderOpen() {
		return readerOpen;
	}
	
	public static boolean setReaderOpen(final boolean v) {
		readerOpen = v;
		return readerOpen;
	}

	public static boolean getTabletLayout() {
		return tabletLayout;
	}

	public static boolean setTabletLayout(final boolean v) {
		tabletLayout = v;
		return tabletLayout;
	}

	public static String getEdition() {
		return edition;
	}

	public static String setEdition(final String v) {
		edition = v;
		return edition;
	}
	
	public static boolean getFullScreen() {
		return fullScreen;
	}

	public static boolean setFullScreen(final boolean v) {
		fullScreen = v;
		return fullScreen;
	}

	public static boolean getNightMode() {
		return nightMode;
	}

	public static boolean setNightMode(final boolean v) {
		nightMode = v;
		return nightMode;
	}
	
	public static boolean getSyncEnabled() {
		return syncEnabled;
	}

	public static boolean setSyncEnabled(final boolean v) {
		syncEnabled = v;
		return syncEnabled;
	}

	public static boolean getUpdateAvailable() {
		return updateAvailable;
	}

	public static boolean setUpdateAvailable(final boolean v) {
		updateAvailable = v;
		return updateAvailable;
	}

	/**
	 * Compares both the Thread object and its id with those recorded in onCreate and logs a
	 * warning for each mismatch; it never throws, so off-thread calls to the guarded accessors
	 * still complete.
	 */
	public static void checkUiThread() {
        Thread thread = Thread.currentThread();
        if (thread != uiThread) {
            Log.warn(logTag, "CT / mUIT = "+thread+" / "+uiThread);
        }
        long threadId = Thread.currentThread().getId();
        if (threadId != uiThreadId) {
            Log.warn(logTag, "CTID / mUITID = "+threadId+" / "+uiThreadId);
        }
	}
	
	/**
	 * On a hit returns the stored string; on a miss it clears cachedValue but leaves cachedId, so
	 * if cachedId is 3 and getCachedValue(7) misses, a later getCachedValue(3) also returns ""
	 * until setCachedValue is called again.
	 */
	public static String getCachedValue(final long id) {
		if (cachedId == id) {
			return cachedValue;
		} else {
			cachedValue = "";
			return cachedValue;
		}
	}
			
	public static void setCachedValue(final long id, final String value) {
		cachedId = id;
		cachedValue = value;
	}
	
	//----------------------------------------------------------------------------

	public static Authorizer getAuthorizer() {
		checkUiThread();
		return authorizer;
	}

	public static Authorizer setAuthorizer(final Authorizer v) {
		Log.debug(logTag, "_Set_Authorizer= "+v);
		authorizer = v;
		return authorizer;
	}

	//----------------------------------------------------------------------------

	public static Handler getHandler() {
		return handler;
	}

	public static Handler setHandler(final Handler v) {
		Log.debug(logTag, "_Set_Authorizer_mHandler= "+v);
		handler = v;
		return handler;
	}

	//----------------------------------------------------------------------------

	public static boolean setAclMergeActive(final boolean v) {
		Log.debug(logTag, "_Set_Authorizer_ACS_Merge_Active= "+v);
		aclMergeActive = v;
		return aclMergeActive;
	}
	
    public static boolean getAclMergeActive() {
    	return aclMergeActive;
    }

	public static Uri setAclMergeUri(final Uri v) {
		Log.debug(logTag, "_Set_Authorizer_ACS_Merge_URI= "+v);
		aclMergeUri = v;
		return aclMergeUri;
	}

	public static Uri getAclMergeUri() {
		return aclMergeUri;
	}
	
	//----------------------------------------------------------------------------

    public static Library getLibrary() {
        return library;
    }

    public static Library setLibrary(Library l) {
        library = l;
        return library;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static Settings setSettings(Settings s) {
        settings = s;
        return settings;
    }

	public static boolean getReadingMode() {
		return readingMode;
	}
	
	public static boolean setReadingMode(final boolean v) {
		readingMode = v;
		return readingMode;
	}

	public static boolean getKeepScreenOn() {
		return keepScreenOn;
	}
	
	public static boolean setKeepScreenOn(final boolean v) {
		keepScreenOn = v;
		return keepScreenOn;
	}

	public static void setPending(final String path, final String extra) {
		pending = true;
		pendingPath = path;
		pendingExtra = extra;
	}

	public static void clearPending() {
		pending = false;
		pendingPath = "";
		pendingExtra = "";
	}

	public static boolean isPending() {
		return pending;
	}

	public static String getPendingPath() {
		return pendingPath;
	}

	public static String getPendingExtra() {
		return pendingExtra;
	}

	public static Class<?> getActivityClass() {
		return activityClass;
	}
	
	public static void setActivityClass(Class<?> cl) {
		activityClass = cl;
	}
	
	//------------------------------------------------------------------------------

	@Override
	public void onCreate() {
		super.onCreate();

        try {
            Log.debug(logTag, "onCreate");

            // Resets ten of the flags before anything else; readingMode, keepScreenOn, trialMode
            // and the pending request keep whatever values they already hold.
            resetFlags();

            // The no-argument Handler binds to the Looper of the calling thread, here the thread
            // running onCreate, so actions posted by runOnUiThread execute on that thread.
            mHandler = new Handler();

            mUiThread   = Thread.currentThread();
            uiThread    = mUiThread;
            mThreadId   = Thread.currentThread().getId();
            uiThreadId  = mThreadId;

            // Must be set before InitializeHelper runs, because loadString, evaluated for its last
            // argument, reads resources through instance.
            instance = this;
            contentResolver = getContentResolver();

            InitializeHelper.initialize(logTag, getCurrentActivity(), getApplicationContext(), loadString(R.string.ir));
        } catch (Exception e) {
            e.printStackTrace();
            // Starting an activity from the Application context, which is not an Activity,
            // requires FLAG_ACTIVITY_NEW_TASK, added below.
            Intent i = new Intent(this, ErrorActivity.class);
            i.putExtra("key_err_msg", getString(R.string.er));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

	}

	private void resetFlags() {
		setFullScreen(false);
		setTabletLayout(false);
		setNightMode(false);
		setLowMemory(false);
		setSyncEnabled(false);
		setReaderOpen(false);
		setDebugMode(false);
		setFirstRun(false);
		setNetworkAvailable(false);
		setUpdateAvailable(false);
	}

	@Override
	public void onTerminate() {
        try {
            Log.debug(logTag, "onTerminate");
            // If this or any later step throws, the rest, including super.onTerminate, is skipped
            // and only the stack trace is printed.
            database.close();
            Dump.dumpContext(logTag, getApplicationContext(), getCurrentActivity());
            Dump.dumpMemoryInfoByPid(logTag, getApplicationContext(), getCurrentActivity());
            super.onTerminate();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		Log.debug(logTag, "onLowMemory");
		Dump.dumpContext(logTag, getApplicationContext(), getCurrentActivity());
        Dump.dumpMemoryInfoByPid(logTag, getApplicationContext(), getCurrentActivity());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.debug(logTag, "onConfigurationChanged "+newConfig);
	}
	

	//----------------------------------------------------------------------------

	public static App getInstance() {
		return instance;
	}

	public static int getLaunchCount() {
		return launchCount;
	}

	public static int setLaunchCount(final int value) {
		launchCount = value;
		return launchCount;
	}

	public static String getDownloadUrl() {
		return downloadUrl;
	}

	public static String setDownloadUrl(final String value) {
		downloadUrl = value;
		return downloadUrl;
	}

	public static String getDownloadTitle() {
		return downloadTitle;
	}

	public static String setDownloadTitle(final String value) {
		downloadTitle = value;
		return downloadTitle;
	}
	
	public static boolean isDebuggable() {
        try {
            // Reads FLAG_DEBUGGABLE from this package's installed ApplicationInfo; a package that
            // cannot be found yields false. Needs onCreate to have set instance.
            PackageInfo pi = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
            return (0 != (pi.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

	public static Database setDatabase(final Database v) {
		database = v;
		return database;
	}
	
	public static Database getDatabase() {
		return database;
	}
	/**
	 * Keys are font file names with dashes in place of spaces; findFont converts a display name
	 * back to that form to look it up.
	 */
	public static Hashtable<String, Uri> getFontUris() {
		return instance.mFontUris;
	}

	public static Hashtable<String,FontFamily> getFontFamilies() {
		return instance.mFontFamilies;
	}

    public static int getFontCount() {
        return instance.mFontUris.size();
    }

    @SuppressWarnings("unchecked")
    private static Map.Entry<String, Uri> getFontEntry(int index) {
        // Rebuilds the entry array on every call, in the Hashtable's iteration order, which is not
        // insertion order; an index outside 0 to size-1 throws ArrayIndexOutOfBoundsException.
        // getFontUri(i) and getFontName(i) name the same font only while the table is unchanged
        // between the calls.
        return (Map.Entry<String, Uri>) instance.mFontUris.entrySet().toArray()[index];
    }

    public static Uri getFontUri(int index) {
    	return getFontEntry(index).getValue();
	}
    
    public static String getFontName(int index) {
        // Dashes in the file name become spaces and the font file extension is dropped.
    	String name = getFontEntry(index).getKey().replaceAll("-", " ").replaceAll("\\..tf", "");
    	// The pattern matches a dot, any one character and "tf", so "Open-Sans.ttf" becomes "Open
    	// Sans"; a name left empty, as from ".ttf", is replaced by a string resource.
    	return name.equals("") ? loadString(R.string.cS) : name;
	}
    
    public static Uri findFont(final String name) {

        // Reverses the dash-to-space mapping of getFontName, so "Open Sans" is looked up under the
        // key "Open-Sans".
        String searchKey = name.replace(" ", "-");

        Log.error(logTag, "[getFont] searchKey = " + searchKey);
        Log.error(logTag, "[getFont] font list length = " + instance.mFontUris.size());

        if (instance.mFontUris.containsKey(searchKey)) {
            Log.error(logTag, "[getFont] searchKey exists, URI is = " + instance.mFontUris.get(searchKey));
            return instance.mFontUris.get(searchKey);
        } else {
            Log.error(logTag, "[getFont] searchKey does not exist in list!!");
            // Falls back to whatever is stored under the empty key; Hashtable.get returns null
            // when no such entry exists.
            return instance.mFontUris.get("");
        }
	}

	//------------------------------------------------------------------------
	
	public static class _DownloadActivity_Status {

		/**
		 * Parameters of one download kept in static fields so they outlive any single activity;
		 * set replaces all four at once and reset restores the defaults.
		 */
		private static DownloadActivity.DownloadKind kind = DownloadActivity.DownloadKind.unknown;
		private static String url = null;
		private static Handler handler = null;
		private static Intent intent = null;

		public static void set(final DownloadActivity.DownloadKind kind, final String url, final Handler handler, final Intent intent) {
			try {
				_DownloadActivity_Status.kind = kind;
				_DownloadActivity_Status.url = url;
				_DownloadActivity_Status.handler = handler;
				_DownloadActivity_Status.intent = intent;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Returns true after all four fields are back at their defaults.
		 */
		public static boolean reset() {
			boolean result = false;
			try {
				kind = DownloadActivity.DownloadKind.unknown;
				url = null;
				handler = null;
				intent = null;
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		public static DownloadActivity.DownloadKind getKind() {
			return kind;
		}
		
		public static String getUrl() {
			return url;
		}

		public static Handler getHandler() {
			return handler;
		}

		public static Intent getIntent() {
			return intent;
		}
	}
	
	//------------------------------------------------------------------------
	
    public static int getDeviceType() {
       // Throws NullPointerException if onCreate has not yet set instance; getDeviceTypeName
       // catches that case.
       return instance.mDeviceType;
    }
    public static String getDeviceTypeName() {
        String deviceString = "";
        try {
            // TYPE_TABLET (1) gives "androidtablet"; 0 or any other value gives "androidphone". If
            // the lookup throws, the initial "" is returned.
            deviceString = getDeviceType() == TYPE_TABLET ? "androidtablet" : "androidphone";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deviceString;
    }
    public static int setDeviceType(final int value) {
        instance.mDeviceType = value;
        return value;
    }
	
    /**
     * A delay of 0 or more always goes through postDelayed, even 0, so the action runs on a later
     * pass of the main loop; a negative delay runs the action at once when already on the main
     * thread and otherwise posts it. For example, runOnUiThread(r, -1) from a worker thread queues
     * r, while from the main thread it runs r before returning. Exceptions, including those thrown
     * by an inline action, are logged and swallowed.
     */
    public static final void runOnUiThread(final Runnable action, int delay) {
        try {
            if (delay >= 0) {
                Log.debug(logTag, "runOnUiThread postDelayed, "+action+", "+delay);
                instance.mHandler.postDelayed(action, delay);
            } else if (Thread.currentThread() != instance.mUiThread) {
                Log.debug(logTag, "runOnUiThread post, "+action+", "+delay);
                instance.mHandler.post(action);
            } else {
                Log.debug(logTag, "runOnUiThread run, "+action+", "+delay);
                action.run();
            }
        } catch (Exception ex) {
            Log.error(logTag, "ERROR: runOnUiThread");
            ex.printStackTrace();
        }
    }

    /**
     * Stores the activity before touching its window, so a null argument clears currentActivity
     * and the resulting exception only skips the pixel-format change and the dumps.
     */
    public static void setCurrentActivity(final Activity activity) {
        try {
            currentActivity = activity;
            // Requests a 32-bit RGBA window surface for each activity registered here.
            getCurrentActivity().getWindow().setFormat(PixelFormat.RGBA_8888);
            Dump.dumpContext(logTag, instance.getApplicationContext(), getCurrentActivity());
            Dump.dumpMemoryInfoByPid(logTag, instance.getApplicationContext(), getCurrentActivity());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
    public static Activity getCurrentActivity() {
    	return currentActivity;
    }

    public static void setCurrentBook(final Book book) {
        currentBook = book;
    }

    public static Book getCurrentBook() {
        return currentBook;
    }

    /** Returns "" on error. */
    public static String loadString(final int resourceId) {
    	// Starts as "" so both a missing resource, caught below, and a null lookup yield an empty
    	// string; each lookup is logged with the calling thread id.
    	String output = "";
		try {
			output = instance.getResources().getString(resourceId);
	    	if (output == null) output = "";
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		Log.debug(logTag, "getStr "+Thread.currentThread().getId()+" "+resourceId+" = '"+output+"'");
		return output;
	}

	/**
	 * The four service accessors below log when used off the main thread but still store or return
	 * the value.
	 */
	public static RMServices setServices(final RMServices v) {
	    checkUiThread();
		services = v;
		return services;
	}

	public static RMServices getServices() {
    	checkUiThread();
		return services;
	}

	public static RMActivator setActivator(final RMActivator v) {
	    checkUiThread();
		activator = v;
		return activator;
	}

	public static RMActivator getActivator() {
    	checkUiThread();
		return activator;
	}

    public static ContentResolver getResolver() {
        return contentResolver;
    }

	public static int setOrientation(final int v) {
		orientation = v;
		return orientation;
	}

	public static int getOrientation() {
		return orientation;
	}

	public static int setDensity(final int v) {
		density = v;
		return density;
	}

	public static int getDensity() {
		return density;
	}

	public static int setScreenWidth(final int v) {
		screenWidth = v;
		return screenWidth;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int setScreenHeight(final int v) {
		screenHeight = v;
		return screenHeight;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static boolean setTrialMode(final boolean v) {
		trialMode = v;
		return trialMode;
	}

	public static boolean getTrialMode() {
		return trialMode;
	}
    
    public static SortedMap<Double, String> getPageOffsets() {
    	return pageOffsets;
    }

    /**
     * setPageOffsets and setTocItems both overwrite the one shared tocKey, so the key reflects
     * whichever was stored last: after setTocItems(items, "a") then setPageOffsets(map, "b"),
     * matchesTocKey("a") is false though tocItems still holds items.
     */
    public static void setPageOffsets(final SortedMap<Double, String> v, final String key) {
    	pageOffsets = v;
        tocKey = key;
    }

    public static TOCItem[] getTocItems() {
    	return tocItems;
    }
    
    public static void setTocItems(final TOCItem[] items, final String key) {
    	tocItems = items;
        tocKey = key;
    }

    /**
     * Determines if the given key matches the key stored with the current TOC or page offsets.
     */
    public static boolean matchesTocKey(final String key) {
    	// Reads the field once into a local so the null check and equals use the same value; a
    	// null stored key matches nothing, not even a null argument.
    	final String myKey = tocKey;
    	return myKey != null && myKey.equals(key);
    }

    public static Class<?> getTargetClass() {
    	return targetClass;
    }
    
    public static void setTargetClass(final Class<?> c) {
    	targetClass = c;
    }

    public static boolean setShowToc(final boolean v) {
    	showToc = v;
    	return showToc;
    }

    public static boolean getShowToc() {
    	return showToc;
    }

}
