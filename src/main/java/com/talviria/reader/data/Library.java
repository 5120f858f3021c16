package com.talviria.reader.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.rentedex.analytics.common.BookEnums;
import com.zalbelor.rmservices.RMActivation;
import com.zalbelor.rmservices.RMAssetStream;
import com.zalbelor.rmservices.RMContentRecord;
import com.zalbelor.rmservices.RMDocumentHost;
import com.zalbelor.rmservices.RMFulfiller;
import com.zalbelor.rmservices.RMFulfillerDelegateInterface;
import com.zalbelor.rmservices.RMLibrary;
import com.zalbelor.rmservices.RMLibraryDelegateInterface;
import com.zalbelor.rmservices.RMPassHash;
import com.talviria.reader.App;
import com.talviria.reader.FragmentAlertActivity;
import com.talviria.reader.R;
import com.talviria.reader.SherlockFragmentAlertActivity;
import com.talviria.reader.analytics.AnalyticFactory;
import com.talviria.reader.analytics.AnalyticUtils;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.helper.AssetFileInfo;
import com.talviria.reader.helper.FileTools;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.helper.WebHelper;
import com.talviria.reader.helper.listeners.ChangeListener;
import com.talviria.reader.helper.listeners.DeleteListener;
import com.talviria.reader.helper.listeners.LoadListener;
import com.talviria.reader.utils.DisplayUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Library implements RMLibraryDelegateInterface
{
	/**
	 * Each constant carries a fixed numeric code readable through the public code field; the two
	 * non-error values use codes below 100, and the error values use 100 and above.
	 */
	public enum STATUS
	{
		OK(0), IN_LIBRARY(1), ERROR(100), ERROR_SDCARD_UNMOUNTED(101), ERROR_LIC_ALREADY_FULFILLED_BY_ANOTHER_USER(
				103), ERROR_LIC_ALREADY_RETURNED(104), ERROR_LIC_TOO_MANY_LOANS(105), ERROR_NET_PROVIDER(
				106), ERROR_RMSERVICES_DATAFETCHFAILED(107), ERROR_STREAM(108), ERROR_NO_TOKEN(109), ERROR_BAD_PASSHASH(
				110), ERROR_NOT_ACTIVATED(200);

		public final int code;

		private STATUS(int code)
		{
			this.code = code;
		}
	}

	/**
	 * Selectors for sortBooks; any other value leaves the vector in its current order.
	 */
	public static final int SORT_BY_TITLE = 1, SORT_BY_AUTHOR = 2, SORT_BY_DATE = 3;

	public static final String TAG = "Library";
	private static final String PREFS_NAME = "rentedex_library_prefs";
	/**
	 * Holds the current book id; the constructor reads it and setCurrentBookId writes it, with -1
	 * meaning no current book.
	 */
	private static final String CURRENT_BOOK_KEY = "current_book_key";
	/**
	 * Written by assignNewId each time a new Rentedex id is handed out, and read back by
	 * getLargestId.
	 */
	private static final String LARGEST_ID_KEY = "largest_id_key";
	/**
	 * downloadBookSync cuts longer file names to this many characters and then appends the
	 * extension.
	 */
	private static final int MAX_FILENAME_LENGTH = 200;
	/**
	 * thumbHeight is the configured long screen side times this factor, and thumbWidth is that
	 * height times 0.667; for a long side of 1280, height is (int)444.8 = 444 and width is
	 * (int)296.1 = 296.
	 */
	private static final float THUMB_SCALE = 0.3475f;

	/**
	 * Codes sent through Handlers to report progress; in the shown code MSG_FULFILL_FAILED goes
	 * out when a fulfillment URL can't be built, MSG_CODE_1200 when a fulfillment attempt can't
	 * start or no user ids are left, MSG_FULFILL_NEXT when other users remain, and NO_ERROR when
	 * cover and metadata work ends.
	 */
	public static final int//
	NO_ERROR = 0, //
			MSG_IMPORT_OK = 1002, //
			MSG_FULFILL_FAILED = 2100, //
			MSG_DOWNLOAD_START = 1101, //
			MSG_FULFILL_NEXT = 1103, //
			MSG_CODE_1104 = 1104, //
			MSG_CODE_1105 = 1105, //
			MSG_CODE_1106 = 1106, //
			MSG_CODE_1107 = 1107, //
			MSG_CODE_1108 = 1108, //
			MSG_CODE_1109 = 1109, //
			MSG_CODE_1110 = 1110, //
			MSG_CODE_1111 = 1111, //
			MSG_CODE_1200 = 1200, //
			MSG_CODE_1300 = 1300, //
			MSG_CODE_2000 = 2000, //
			MSG_CODE_2101 = 2101, //
			MSG_CODE_2201 = 2201, //
			MSG_CODE_2301 = 2301, //
			MSG_CODE_2302 = 2302, //
			MSG_CODE_3301 = 3301, //
			MSG_CODE_4000 = 4000, //
			MSG_CODE_4001 = 4001, //
			MSG_SUCCESS = 1;

	public static final int COLOR_BACKGROUND = Color.DKGRAY;

	/**
	 * Source for fetched cover images, set by storeThumbnailData; when the base URL is configured
	 * it is a book id, otherwise a URL. A null value (from clearThumbnailBookId) makes
	 * onThumbnailsDownloaded render covers from the document instead.
	 */
	public static String thumbnailBookId = "";
	/**
	 * Set when storeThumbnailData stores a thumbnail URL, so that a later call without the
	 * thumbnail flag does not clear it.
	 */
	public static boolean hasThumbnailBookId = false;

	/**
	 * Static sizes shared by all instances; -1 until a Library constructor computes them, and the
	 * last constructed instance sets them.
	 */
	private static int thumbWidth = -1;
	private static int thumbHeight = -1;
	private static int thumbPadding = -1;

	private Context context; // App Context
	private SharedPreferences preferences;

	/**
	 * Cached Document for the current book; getDocumentCached replaces it once the current book
	 * changes.
	 */
	private Document currentDocument;

	private Thread downloadThread;
	private Bitmap coverBackground;
	private Bitmap coverLightBackground;

	/**
	 * The import currently in progress; processImports compares it against the head of the next
	 * list to find a file it has already dispatched.
	 */
	private File pendingImport = null;
	int lastErrorCode;
	String statusMessage;
	/**
	 * While false, processImports refuses to start another import; it is cleared at the start of
	 * each import and set again by sideloadFile or allowImport.
	 */
	boolean importAllowed = true;
	boolean libraryLoaded = false;

	Vector<LoadListener> loadListeners = new Vector<LoadListener>();
	private Vector<ChangeListener> changeListeners = new Vector<ChangeListener>();
	private Vector<DeleteListener> deleteListeners = new Vector<DeleteListener>();
	private String libraryDir, downloadsDir;

	/**
	 * Download URLs in progress, added by downloadBook with any scheme prefix stripped and removed
	 * by reportDownloadError.
	 */
	Vector<String> downloadingUrls = new Vector<String>();

	/**
	 * User ids still to try for the current fulfillment, in insertion order so the primary
	 * activation comes first.
	 */
	LinkedHashSet<String> pendingUserIds = new LinkedHashSet<String>();
	/**
	 * Snapshot of every user id known when a fulfillment started; FulfillHandler compares it with
	 * a fresh list to detect new activations.
	 */
	private LinkedHashSet<String> allUserIds = new LinkedHashSet<String>();

	private RMLibrary rmLibrary;

	/**
	 * Mirrors the value stored under CURRENT_BOOK_KEY; changed only through setCurrentBookId.
	 */
	private long currentBookId = -1; // Id of the current book, -1 if none
	private int currentBookIndex = -1;
	/**
	 * Handler of the most recent import or download; the metadata and cover code later sends
	 * NO_ERROR to it, so it must be set before the records of that import are processed.
	 */
	private Handler callbackHandler = null;
	/**
	 * Keys of the asset maps built in loadMetaDataRecord; createCoverImage compares against
	 * coverType to choose the background drawable and which cached background it fills.
	 */
	private int coverType = 0, thumbnailType = 1;
	/**
	 * Set when fulfillNextUser cannot start a fulfillment; processImports keeps the file at the
	 * head of the list while it is set, and clearFulfillFailed resets it.
	 */
	boolean fulfillFailed = false;
	Handler progressHandler = null;
	private URL bookUrl = null;
	/**
	 * Label of the latest acquisition route; applyRecordMetadata writes it to each record it
	 * handles as Rentedex.acquisition_method.
	 */
	private String acquisitionMethod = "";
	/**
	 * Maps a downloaded file's final absolute path to the host it came from; applyRecordMetadata
	 * reads it to set Rentedex.source when it assigns a new id.
	 */
	private HashMap<String, String> sourceUrlByPath = new HashMap<String, String>();

	/**
	 * books and booksById are filled together by loadLibrary and contentRecordChanged; code
	 * touching either synchronizes on books.
	 */
	Vector<Book> books = new Vector<Book>();
	private Map<Long, Book> booksById = new HashMap<Long, Book>();

	private RMFulfillerDelegateInterface fulfillerDelegate = new FulfillerDelegate(this);
	private ChangeListener changeListener = new MainChangeListener(this, false);
	private LoadListener loadListener = new LibraryLoadListener(this);
	private Comparator<Book> byDateComparator = new TitleComparator(this);
	private Comparator<Book> byTitleComparator = new AuthorComparator(this);
	private Comparator<Book> byAuthorComparator = new SeriesComparator(this);

	/**
	 * Construction order matters: the RMLibrary is created with this object as its delegate,
	 * listeners are registered, styles are cached and the stored current book id is restored
	 * before any other method runs.
	 */
	public Library(final Context context)
	{
		Log.debug(TAG, "Context= " + context);
		// Store application context for later
		this.context = context;

		// Both folders sit under the external storage base path; ensureDirectories creates them on
		// demand.
		libraryDir = ExtStorageAccess.getBasePath() + "library/";
		downloadsDir = ExtStorageAccess.getBasePath() + "downloads/";

		if (rmLibrary != null)
			rmLibrary.dispose();

		// Create Vendor Library Object
		rmLibrary = new RMLibrary(this);

		// The class's own change and load listeners are registered first, so they are in the lists
		// before any listener added later.
		addChangeListener(changeListener);
		addLoadListener(loadListener);

		copyStyles();

		preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		dumpPreferences(preferences);
		// Restores the book chosen in an earlier session; -1 when nothing was stored.
		currentBookId = preferences.getLong(CURRENT_BOOK_KEY, -1);

		thumbHeight = (int) (DisplayUtils.getConfiguredLongSide() * THUMB_SCALE);
		thumbWidth = (int) (thumbHeight * 0.667);
		// 10 density-independent pixels converted to pixels; at density 2.0 the padding is 20.
		thumbPadding = (int) (10 * DisplayUtils.getDisplayMetrics2().density);

		hasThumbnailBookId = false;
	}

	/**
	 * Logs every stored preference value; any failure is only printed, so construction continues.
	 */
	private void dumpPreferences(final SharedPreferences mPrefs)
	{
		try
		{
			Log.debug(TAG, "_Dump_Prefs");
			Dump.dumpMap(TAG, mPrefs.getAll());
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	public Document getDocument()
	{
		return getDocumentCached(false);
	}

	public void setDocument(final Document d)
	{
		currentDocument = d;
	}

	/**
	 * Returns the cached Document only while it belongs to the current book; otherwise it loads a
	 * new one, which already includes a metadata load, so reload matters only for a still-valid
	 * cache.
	 */
	public Document getDocumentCached(final boolean reload)
	{
		if (currentDocument == null) // Object not cached - create & load
			return loadDocument();

		final Book d = currentDocument.getBook(), b = getCurrentBook();

		// A missing book on either side counts as a change, so loadDocument runs and returns null
		// when there is no current book.
		if ((d == null) || (b == null) || (d.getId() != b.getId())) // Changed Books -
																	// create & load
			return loadDocument();

		// With reload, metadata is reloaded only when the record lacks Rentedex.loadingComplete,
		// as loadMetaData checks.
		if (reload) // Reload metadata
			loadMetaData(currentDocument);

		return currentDocument; // No change - return cached copy
	}

	/**
	 * Creates a Document sized to the screen for the current book and replaces the cache; with no
	 * current book it returns null and leaves the cache as it was.
	 */
	public Document loadDocument()
	{
		final Book b = getCurrentBook();
		if (b == null)
			return null;

		final int h = DisplayUtils.getConfiguredLongSide(), w = DisplayUtils
				.getConfiguredWidth();

		currentDocument = new Document(h, w, b.getId());
		loadMetaData(currentDocument);

		return currentDocument;
	}

	/**
	 * Stops quietly when the document or its URI is null, when no record has that URI, or when the
	 * record is already marked complete; otherwise runs the image and metadata pass.
	 */
	public void loadMetaData(final Document d)
	{
		Log.debug(TAG, "loadMetaData doc= " + d);
		if (d == null)
			return;
		final String docUri = d.getUri();
		if (docUri == null)
			return;
		final RMContentRecord r = findRecordByUriString(docUri);
		if ((r != null)
				&& (r.getMetadata("Rentedex.loadingComplete") == null))
		{
			Log.debug(TAG, "loadMetaData Loading doc= " + d);
			loadMetaDataRecord(d, r);
		}
		else
			Log.debug(TAG, "loadMetaData Loading NOT doc= " + d);
	}

	public synchronized boolean hasBook(final String title, final String creator)
	{
		return findRecordByTitleCreator(title, creator) != null;
	}

	/**
	 * Returns the first record carrying Rentedex.is_manual with any value; applyRecordMetadata
	 * sets it to YES for the record that matches the bundled manual asset.
	 */
	public synchronized RMContentRecord getManualRecord()
	{
		RMContentRecord ret = null;
		final RMContentRecord[] crs = rmLibrary.getContentRecords();
		if (crs != null)
		{
			for (final RMContentRecord r : crs)
			{
				final String im = r.getMetadata("Rentedex.is_manual");
				if (im != null)
				{
					ret = r;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the record whose file name starts with the given id, or null if there is
	 * none. Used during the sideload flow to check if a book is already in the library
	 */
	public synchronized RMContentRecord findRecordByBookId(String id)
	{
		// Both the id and each record's file name are cut at their first dot and compared by
		// prefix; the first record in library order whose name starts with the id wins, so "book"
		// matches "book123456.epub", the form createUniqueFile produces.
		final RMContentRecord[] crs = rmLibrary.getContentRecords();
		RMContentRecord ret = null;

		if (id != null)
		{
			// The first dot is used, so "my.book.epub" becomes "my".
			id = (id.contains(".") ? id.substring(0, id.indexOf('.')) : id);
			if (crs != null)
			{
				for (final RMContentRecord r : crs)
				{
					// Records whose URL has no path segment cannot match and are skipped.
					String uri = r.getUrl().getLastPathSegment();
					if (uri == null)
						continue;

					uri = (uri.contains(".") ? uri.substring(0, uri.indexOf('.')) : uri);
					if (uri.startsWith(id))
					{
						ret = r;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Returns the record whose file name starts with the given file's name, or null if
	 * there is none. Used during the sideload flow to check if a book is already in the
	 * library
	 */
	public synchronized RMContentRecord findRecordByFile(final File f)
	{
		final RMContentRecord[] crs = rmLibrary.getContentRecords();
		RMContentRecord ret = null;
		String fS = f.getName();

		if (fS != null)
		{
			// Same first-dot stripping and prefix rule as findRecordByBookId, applied to the
			// file's name.
			fS = (fS.contains(".") ? fS.substring(0, fS.indexOf('.')) : fS);
			if (crs != null)
			{
				for (final RMContentRecord r : crs)
				{
					String uri = r.getUrl().getLastPathSegment();
					if (uri == null)
						continue;

					uri = (uri.contains(".") ? uri.substring(0, uri.indexOf('.')) : uri);
					if (uri.startsWith(fS))
					{
						ret = r;
						break;
					}
				}
			}
		}
		return ret;
	}

	public synchronized RMContentRecord findRecordByChecksum(final String path,
			final String checksum)
	{
		// A record matches when its file name, without the last extension, starts with path and
		// the MD5 of its file equals checksum; a checksum failure on one record is logged and the
		// search goes on.
		final RMContentRecord[] crs = rmLibrary.getContentRecords();

		RMContentRecord ret = null;
		if (crs != null)
		{
			for (final RMContentRecord r : crs)
			{
				final Uri u = r.getUrl();
				// Only match filenames
				String uri = u.getLastPathSegment();

				int i = 0;
				// Unlike the other finders this uses the last dot, so "a.b.epub" becomes "a.b".
				i = uri.lastIndexOf('.');
				if (i > -1)
					uri = uri.substring(0, i);

				if (uri.startsWith(path))
				{
					try
					{
						final String s1 = FileTools.computeFileMd5(u);
						if (s1.equals(checksum))
						{
							ret = r;
							break;
						}
					}
					catch (final NoSuchAlgorithmException e)
					{
						Log.errorWithException(TAG, "Error calclating checksum MD5 not found",
								e);
					}
					catch (final IOException e)
					{
						Log.errorWithException(TAG, "Error searching for files by checksum",
								e);
					}
				}
			}
		}

		return ret;
	}

	public synchronized RMContentRecord findRecordByTitleCreator(final String title,
			final String creator)
	{
		RMContentRecord ret = null;
		// Requires exact, case-sensitive equality of both values; title and creator must be
		// non-null because equals is called on them, and records lacking either field never match.
		for (final RMContentRecord r : rmLibrary.getContentRecords())
		{
			final String t2 = r.getMetadata("DC.title"), c2 = r
					.getMetadata("DC.creator");

			if (title.equals(t2) && creator.equals(c2))
			{
				ret = r;
				break;
			}
		}
		return ret;
	}

	/**
	 * Rentedex.id is stored as a decimal string, so the long id is compared in that form.
	 */
	public synchronized RMContentRecord findRecordById(final long id)
	{
		// The long is turned into its decimal text, so an id of 7 matches the metadata "7" and -1
		// matches "-1".
		RMContentRecord ret = null;
		final String id2 = "" + id;

		for (final RMContentRecord r : rmLibrary.getContentRecords())
		{
			final String rId = r.getMetadata("Rentedex.id");
			if (id2.equals(rId))
			{
				ret = r;
				break;
			}
		}

		return ret;
	}

	public synchronized RMContentRecord findRecordByUri(final Uri uri)
	{
		// Uses Uri.equals, so the whole URI must match; records without a URL are skipped.
		RMContentRecord ret = null;
		for (final RMContentRecord r : rmLibrary.getContentRecords())
		{
			final Uri u = r.getUrl();
			if ((u != null) && u.equals(uri))
			{
				ret = r;
				break;
			}
		}
		return ret;
	}

	public synchronized RMContentRecord findRecordByUriString(final String uri)
	{
		// Parses the string once and then compares like findRecordByUri.
		RMContentRecord ret = null;
		final Uri u = Uri.parse(uri);
		for (final RMContentRecord r : rmLibrary.getContentRecords())
		{
			final Uri u2 = r.getUrl();
			if ((u2 != null) && u2.equals(u))
			{
				ret = r;
				break;
			}
		}
		return ret;
	}

	public synchronized void addLoadListener(final LoadListener l)
	{
		// Duplicate registrations are ignored, so each listener is notified once per event.
		if (!loadListeners.contains(l))
			loadListeners.add(l);
	}

	public synchronized void removeLoadListener(final LoadListener l)
	{
		if ((l != null) && loadListeners.contains(l))
			loadListeners.remove(l);
	}

	/**
	 * Null and duplicate listeners are ignored.
	 */
	public synchronized void addChangeListener(final ChangeListener l)
	{
		if (l != null)
			if (!changeListeners.contains(l))
				changeListeners.add(l);
	}

	public synchronized void removeChangeListener(final ChangeListener l)
	{
		if (l != null)
			if (changeListeners.contains(l))
				changeListeners.remove(l);
	}

	public synchronized void addDeleteListener(final DeleteListener l)
	{
		if (l != null)
			if (!deleteListeners.contains(l))
				deleteListeners.add(l);
	}

	public synchronized void removeDeleteListener(final DeleteListener l)
	{
		deleteListeners.remove(l);
	}

	public synchronized boolean isLoaded()
	{
		return libraryLoaded;
	}

	/**
	 * Downloads the ACSM into a new temp file on its own thread; FileDownloader gets the error
	 * handler, and the error handler gets the alert and the task that fulfills the file. If the
	 * temp file cannot be created, the dialog is shown at once and nothing starts.
	 */
	public void downloadAcsm(final String url, final Handler callback,
			final SherlockFragmentAlertActivity alert, final View.OnClickListener fulfillFailed,
			final boolean loadFailed)
	{
		File f;
		try
		{
			f = File.createTempFile("download", ".acsm", new File(
					ExtStorageAccess.getTmpPath()));
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			Log.errorWithException(TAG, "Download Stream Error!", e);
			alert.showFragmentMessage(alert.getString(R.string.dF),
					alert.getString(R.string.dE), fulfillFailed, false);
			return;
		}

		final FulfillAcsmTask fulfillAcsmTask = new FulfillAcsmTask(this, loadFailed, f,
				callback);
		final ErrorDialogHandler errorHandler = new ErrorDialogHandler(this, alert,
				fulfillFailed, fulfillAcsmTask);
		final FileDownloader dl = new FileDownloader(this, url, f, errorHandler);
		new Thread(dl).start();
	}

	final Boolean fulfillAcsmFile(final String path, final Handler handler,
			final String eventDomain)
	{
		// Returns true when a redirect was found and its fulfillment started, and also when the
		// file could not be read; it returns false only when the file was read and holds no
		// redirect.
		try
		{
			final String rd = parseAcsmRedirect(readFileAsString(path));
			if (rd != null)
			{
				fulfillBookUrl(rd, handler, eventDomain);
				return true;
			}
		}
		catch (final IOException e)
		{
			return true;
		}

		return false;
	}

	/**
	 * The dots in the pattern match any character, and group 1 is greedy up to the last quote on
	 * the line; for "location.href='get.acsm?id=5'" it returns "get.acsm?id=5". Returns null when
	 * nothing matches.
	 */
	public String parseAcsmRedirect(final String content)
	{
		final Pattern pattern = Pattern.compile("location.href='(.*.acsm.*)'");
		final Matcher matcher = pattern.matcher(content);
		if (matcher.find())
			return matcher.group(1);
		return null;
	}

	/**
	 * The buffer is sized to the file length and filled by a single read, then decoded with the
	 * platform default charset.
	 */
	private static String readFileAsString(final String fileName) throws IOException
	{
		final File f = new File(fileName);
		final byte[] buffer = new byte[(int) f.length()];
		BufferedInputStream f2 = null;

		try
		{
			f2 = new BufferedInputStream(new FileInputStream(fileName));
			f2.read(buffer);
		}
		finally
		{
			if (f2 != null)
				try
				{
					f2.close();
				}
				catch (final IOException ignored)
				{
				}
		}

		return new String(buffer);
	}

	public synchronized URL getBookUrl()
	{
		return bookUrl;
	}

	// Fulfills a local ACSM file (used by processImports() and storeUpload())
	public synchronized void fulfillBookFile(final File file, final Handler hndlr,
			final String extSrc)
	{
		// The handler is kept in both callbackHandler and progressHandler, and the cleared
		// thumbnail source means that, without a configured base URL, covers are rendered from the
		// document.
		acquisitionMethod = extSrc;
		callbackHandler = hndlr;
		clearThumbnailBookId();
		progressHandler = hndlr;
		try
		{
			// Builds a file: URL, so the same fulfiller path serves local files and remote URLs.
			bookUrl = file.toURL();
			loadUserIds();
			// The clone keeps allUserIds intact while fulfillNextUser removes ids from
			// pendingUserIds; FulfillHandler relies on the difference.
			allUserIds = (LinkedHashSet<String>) pendingUserIds.clone();
			fulfillNextUser();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			Log.errorWithException("LibStore.fulfillBookFile", "Problem with url", e);
			hndlr.sendEmptyMessage(Library.MSG_FULFILL_FAILED);
		}
	}

	// Starts the fulfillment process by preparing the list of user ids and then calling
	// up processing
	public synchronized void fulfillBookUrl(final String url, final Handler callback,
			final String callbackInfo)
	{
		// Same sequence as fulfillBookFile but from a URL string; a malformed URL is reported as
		// MSG_FULFILL_FAILED to the callback.
		callbackHandler = callback;

		Log.debug(TAG, "fulfillBook " + url);
		progressHandler = callback;
		acquisitionMethod = callbackInfo;
		try
		{
			bookUrl = new URL(url);
			loadUserIds();
			allUserIds = (LinkedHashSet<String>) pendingUserIds.clone();
			fulfillNextUser();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			Log.errorWithException("LibStore.fulfillBook", "Problem with url", e);
			callback.sendEmptyMessage(Library.MSG_FULFILL_FAILED);
		}
	}

	public synchronized void refreshUserIds()
	{
		loadUserIds();
	}

	private synchronized void loadUserIds()
	{
		// Rebuilds the list from scratch: the primary activation first, then the others in the
		// order RMUtils returns them, with duplicates merged by the set; with activations A, B, C
		// and primary B the order is B, A, C.
		pendingUserIds.clear();

		final RMActivation pa = RMUtils.getPrimaryActivation(context);
		final List<RMActivation> as = RMUtils.getActivations();

		// The primary activation is tried first
		if (pa != null)
		{
			as.remove(pa);
			pendingUserIds.add(pa.getUserID());
		}

		for (final RMActivation activation : as)
		{
			pendingUserIds.add(activation.getUserID());
		}
	}

	final synchronized void fulfillNextUser()
	{
		// Each attempt uses a fresh RMFulfiller wired to fulfillerDelegate, and the outcome
		// arrives asynchronously through that delegate.
		fulfillFailed = false;

		// Init Fulfiller Object
		final RMFulfiller rmf = new RMFulfiller(fulfillerDelegate);

		// Start fulfillment (asynchronous)
		try
		{
			// Takes the first pending id and removes it before starting, so a retry moves on to
			// the next user; an empty set makes next() throw, which is reported below as
			// MSG_CODE_1200.
			final String userId = pendingUserIds.iterator().next();
			pendingUserIds.remove(userId);
			Log.debug(TAG, "[fulfill] fulfilling book: " + bookUrl + " against user "
					+ userId);
			rmf.fulfillFromUrlForUser(bookUrl, userId);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			Log.errorWithException("Library.fulfill", "Problem with url", e);
			if (progressHandler != null)
				progressHandler.sendEmptyMessage(Library.MSG_CODE_1200);
			lastErrorCode = MSG_CODE_1200;
			fulfillFailed = true;
		}
	}

	public synchronized void downloadBook(final String url, final String fileFmt,
			Handler handler, final String callbackInfo)
	{
		Log.debug(TAG, "downloadBook= " + url);
		callbackHandler = handler;

		// Strip the app's download scheme prefix, if present
		final String sub;
		if (url.startsWith(App.lastMessage + "://download/"))
			sub = url.substring((App.lastMessage + "://download/").length());
		else
			sub = url;

		if (!downloadingUrls.contains(sub))
			downloadingUrls.add(sub);

		// start download
		final LibraryLoadTask d = new LibraryLoadTask(this, sub, fileFmt, handler,
				callbackInfo);
		// The download runs on a new thread through LibraryLoadTask; downloadThread keeps only the
		// most recent one.
		downloadThread = new Thread(d);
		downloadThread.start();
	}

	public synchronized Vector<Book> getBooks()
	{
		synchronized (books)
		{
			// Returns a copy made under the books lock, so callers can iterate and sort it freely;
			// the Book objects themselves are shared.
			return (Vector<Book>) books.clone();
		}
	}

	public synchronized Vector<Book> getSortedBooks(final int table)
	{
		final Vector<Book> bl = getBooks();
		// Sorts the copy, so the library's own order is untouched.
		sortBooks(bl, table);
		return bl;
	}

	public synchronized void clearPendingImport()
	{
		pendingImport = null;
	}

	/*
	 * @param List of files to import @return Leftover files
	 */
	public synchronized ArrayList<File> processImports(final ArrayList<File> list)
	{
		/* Clear the stored thumbnail source */
		clearThumbnailBookId();

		// Deny import while processing uploads
		if (!importAllowed)
			Log.debug(TAG, "[processImports] Blocked for an existing import!.");
		else
		{
			// Return if no files
			if (list.size() < 1)
				Log.debug(TAG, "[processImports] no files to import!.");
			else
			{
				// Only the head of the list is handled per call. If it is the file dispatched
				// earlier, it is removed and its file deleted rather than imported twice.
				if (pendingImport != null)
					if (pendingImport.equals(list.get(0)))
					{
						Log.debug(TAG, "[processImports] duplicate import!.");
						list.remove(0);
						pendingImport.delete();
					}

				if (list.size() < 1)
					Log.debug(TAG, "[processImports] zero files to process.");
				else
				{
					pendingImport = list.get(0);
					try
					{
						// Cleared before dispatch: sideloadFile sets it back to true, but
						// fulfillBookFile does not, so an ACSM import blocks further imports until
						// allowImport is called.
						importAllowed = false;

						// If -Is it an UNPROTECTED file-, store it in the Library
						// -OR-
						// -PROTECTED, so pass to fulfillment engine-
						if (pendingImport.getName().toLowerCase().endsWith(".pdf")
								|| pendingImport.getName().toLowerCase().endsWith(".epub"))
						{
							Log.debug(TAG, "[processImports] sideloading file "
									+ pendingImport);
							// The sideload finishes synchronously, so importAllowed is already
							// true when control returns here.
							sideloadFile(pendingImport, "SIDELOAD_FILE");
						}
						else if (pendingImport.getName().toLowerCase().endsWith(".acsm"))
						{
							Log.debug(TAG, "[processImports] fulfilling file "
									+ pendingImport);
							// No handler is given for this route, so progress reaches this class
							// only through fulfillFailed and lastErrorCode.
							fulfillBookFile(pendingImport, null, "SIDELOAD_ASCM");
						}
						System.gc();
					}
					catch (final Exception e)
					{
						Log.error("processImports",
								"\n\n\nError processing import - skipping "
										+ pendingImport + "\n\n\n");
					}

					// Cleanly complete upload process

					if (!fulfillFailed)
					{
						// The head leaves the list only when fulfillment did not fail and the
						// import re-enabled imports; otherwise it stays for the next call.
						if (importAllowed)
						{
							pendingImport = null;
							list.remove(0);
						}
					}
				}
			}
		}
		// The returned list holds what is left; callers pass it back in to import the remaining
		// files one per call.
		return list;
	}

	// Sideload --- Moves the file into the library folder and adds it to the library
	public synchronized void sideloadFile(final File upload, final String acquisitionMethod)
	{
		// This label is later written into the new record by applyRecordMetadata.
		this.acquisitionMethod = acquisitionMethod;
		Log.debug(TAG, "[sideloadFile] entry");
		clearThumbnailBookId();
		String n = upload.getName();

		// Colons are removed from the name before the library file name is built.
		if (n.contains(":"))
			n = n.replace(":", "");

		// Move file to library (UNPROTECTED books only)
		final File sd2 = createUniqueFile(n, (n.toLowerCase().endsWith("pdf")?".pdf":".epub"));
		final boolean moved = upload.renameTo(sd2);

		final Book bu = new BookUpload(sd2.getAbsolutePath());
		// A file that an overlapping scan's pass has already moved is not added a second time
		if (moved)
		{
			// Records are added only when the rename worked; the Book is built just to turn the
			// library path into the URI that RMLibrary expects.
			rmLibrary.addURL(bu.getUri());
			// Clean up
			upload.delete();
		}
		// Imports are re-enabled whether or not the move succeeded.
		importAllowed = true;
	}

	// StoreUpload --- Moves an unprotected file into the library, or fulfills an ACSM
	// file
	public synchronized void storeUpload(final File file, final ChangeListener oc)
	{
		// Unlike sideloadFile, this route tells the caller through oc once the record has been
		// handled.
		Log.debug(TAG, "[storeUpload] entry");
		clearThumbnailBookId();

		String name = file.getName();

		// The extension decides the route: PDF or EPUB is moved and added directly, ACSM is
		// fulfilled, and anything else is deleted.
		if (name.toLowerCase().endsWith(".pdf") || name.toLowerCase().endsWith(".epub")) // Store
																			// Unencrypted
																			// files
		{
			if (name.contains(":"))
				name = name.replace(":", "");

			// Move file to Library (if books are unencrypted)
			final File sd2 = createUniqueFile(name, (name.toLowerCase().endsWith("pdf")?".pdf":".epub"));
			file.renameTo(sd2);

			final Book bu = new BookUpload(sd2.getAbsolutePath());

			// oc is registered before addURL so it is already in the list when the change
			// notification for the new record arrives.
			addChangeListener(oc);
			acquisitionMethod = "STORE_UPLOAD_FILE";
			rmLibrary.addURL(bu.getUri());
		}
		else if (name.toLowerCase().endsWith(".acsm"))
		{
			// FileDeletingHandler becomes the fulfillment's callback handler and receives the ACSM
			// file and the caller's listener.
			final FileDeletingHandler fdh = new FileDeletingHandler(this, oc, file);

			try
			{
				fulfillBookFile(file, fdh, "STORE_UPLOAD_FULFILL_FILE");
			}
			catch (final Exception e)
			{
				Log.error("LibStore.storeUpload", "Problem processing ascm upload.");
			}
		}
		else
		// Delete unknown file
		{
			// Unknown files are discarded and the listener is told at once with a null record.
			file.delete();
			oc.onContentChanged(null);
		}
	}

	public synchronized void searchBooks(final String oid, final String isbn,
			final String publisher, final String title, final String chapter,
			final OnBookSearchResultListener listener)
	{
		// There has to be at least one valid search term

		if (((oid != null) && (oid.length() >= 1))
				|| ((isbn != null) && (isbn.length() >= 1))
				|| ((publisher != null) && (publisher.length() >= 1))
				|| ((title != null) && (title.length() >= 1))) // We have at least 1
																// valid search term
		{
			// Ensure isbn parameter is lowercase
			final String isbnN = ((isbn != null) && (isbn.length() > 0)) ? isbn.replace(
					"-", "").toLowerCase() : null;

			// Ensure all parameters are lowercase
			final String oidN = oid != null ? oid.toLowerCase() : null;
			final String publisherN = publisher != null ? publisher.toLowerCase() : null;
			final String titleN = title != null ? title.toLowerCase() : null;

			final LoadListener ll = new BookSearchListener(this, isbnN, oidN, publisherN,
					titleN, listener, chapter);

			// With an empty, unloaded library the search listener is registered and the library is
			// reloaded first; otherwise it runs at once with true.
			if ((books.size() < 1) && !libraryLoaded)
			{
				App.getLibrary().addLoadListener(ll);
				loadLibrary();
			}
			else
				ll.onLoaded(true);
		}
		else
		{
			Log.warn(
					TAG,
					"[queryBook] all keys were null... we have just wasted our time. Reverting to library.");
			listener.onBookNotFound(chapter);
		}
	}

	public synchronized Book getBookById(final long theId)
	{
		Book ret = null;
		synchronized (books)
		{
			// Lookup goes through booksById under the books lock; an unknown id returns null.
			if (booksById.containsKey(theId))
				ret = booksById.get(theId);
		}
		return ret;
	}

	public synchronized void deleteBookById(final long id, final DeleteListener dl)
	{
		try
		{
			synchronized (books)
			{
				// The break right after deleteBook is needed: deleteBook removes the book from
				// this vector, and advancing the iterator afterwards would throw
				// ConcurrentModificationException.
				for (final Book b : books)
					if (b.getId() == id)
					{
						deleteBook(b, dl);
						break;
					}
			}
		}
		catch (final Exception e)
		{
			Log.error("LibStore.deleteBook", "Problem deleting book" + e.toString());
		}
	}

	public synchronized void deleteBook(final Book book, final DeleteListener dl)
	{
		// Safety check, make sure a real book was passed
		if (book.getId() >= 0)
		{
			// Check if this is the current book and set config file appropriately
			final Book tmp = getCurrentBook();
			// Deleting the current book clears the stored current id to -1.
			if ((tmp != null) && (tmp.getId() == book.getId()))
				setCurrentBook(null);

			// Delete this book and all files associated with it
			final File bookFile = new File(book.getPath2());
			final File thumbFile = new File(book.getCoverUrl());
			final File thumbFileLight = new File(book.getThumbnailUrl());
			// The cleanup listener receives the book file and both image files, plus the caller's
			// listener, and is registered only when a record exists to remove.
			final DeleteListener cl = new DeleteCleanupListener(this, true, bookFile,
					thumbFile, thumbFileLight, dl);

			// Remove from library
			final RMContentRecord r = findRecordById(book.getId());
			if (r != null)
			{
				addDeleteListener(cl);
				rmLibrary.removeContentRecord(r);
			}

			// Remove form local store and delete bookmarks
			synchronized (books)
			{
				// Bookmarks are removed by book id and the book leaves the in-memory list even
				// when no RMLibrary record was found.
				deleteBookmarksForBook(book.getId());

				books.remove(book);
			}
		}
	}

	/**
	 * Makes the book current, then runs the callback on the UI thread.
	 */
	public synchronized void openBook(final Book b, final Runnable callback)
	{
		// The new current id is written to preferences before the callback is posted to the UI
		// thread.
		setCurrentBook(b);
		App.runOnUiThread(callback, -1);
	}

	/** The id of the current book, -1 if none. */
	public synchronized long getSelectedId()
	{
		return currentBookId;
	}

	public synchronized void setCurrentBookId(final long bookId)
	{
		currentBookId = bookId;

		// Issue edit request to store this value
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(CURRENT_BOOK_KEY, currentBookId);
		editor.commit();

		Log.debug(TAG, "setCurrentBook " + bookId + " commit to preferences");
	}

	public synchronized void setCurrentBook(final Book b)
	{
		setCurrentBookId((b != null) ? b.getId() : -1);
	}

	public synchronized boolean hasCurrentBook()
	{
		synchronized (books)
		{
			// True only when the library is non-empty and the stored id is present in booksById.
			return (books.size() != 0) && (currentBookId != -1)
					&& booksById.containsKey(currentBookId);
		}
	}

	public synchronized int getBookCount()
	{
		if (books != null)
			return books.size();

		return -1;
	}

	public synchronized Book getCurrentBook()
	{
		Log.verbose(TAG, "[getCurrentBook] Getting Current Book (" + currentBookId + ")");

		synchronized (books)
		{
			if (books.size() == 0)
				return null;

			if (currentBookId == -1) // no current book
				return null;

			// Linear search by id over the list; returns null when the id is no longer present,
			// for example after a reload dropped the book.
			for (final Book b : books)
			{
				if (b.getId() == currentBookId)
					return b;
			}
		}
		Log.verbose(TAG, "Book " + currentBookId + " Not Found!!");
		return null; // no book
	}

	// Getting all the Bookmarks from database
	public synchronized Vector<Bookmark> getBookmarks(final long bookId)
	{
		// Rows come back ordered by bookmark_date ascending, and column 0 is read as the bookmark
		// id.
		final SQLiteDatabase db = App.getDatabase().getReadableDatabase();

		// bookId is a long, so the quoted selection contains only digits and an optional minus
		// sign.
		final Cursor bookmarksCursor = db.query("bookmarks", null, "book_id='" + bookId
				+ "'", null, null, null, "bookmark_date");
		final Vector<Bookmark> bookmarks = new Vector<Bookmark>();
		while (bookmarksCursor.moveToNext())
		{
			final Bookmark bookmark = new Bookmark();
			bookmark.id = bookmarksCursor.getLong(0);
			bookmark.bookId = bookmarksCursor.getLong(bookmarksCursor
					.getColumnIndex("book_id"));
			bookmark.date = new Date(bookmarksCursor.getLong(bookmarksCursor
					.getColumnIndex("bookmark_date")));
			bookmark.location = bookmarksCursor.getString(bookmarksCursor
					.getColumnIndex("bookmark_loc"));
			bookmark.excerpt = bookmarksCursor.getString(bookmarksCursor
					.getColumnIndex("bookmark_excerpt"));
			bookmark.excerptStart = bookmarksCursor.getString(bookmarksCursor
					.getColumnIndex("bookmark_excerpt_start"));
			bookmark.excerptEnd = bookmarksCursor.getString(bookmarksCursor
					.getColumnIndex("bookmark_excerpt_end"));
			bookmark.notes = bookmarksCursor.getString(bookmarksCursor
					.getColumnIndex("bookmark_notes"));
			bookmarks.add(bookmark);
		}
		bookmarksCursor.close();

		return bookmarks;
	}

	// Deleting all the Bookmarks of a book from database
	public synchronized void deleteBookmarksForBook(final long bookId)
	{
		// Deletes every bookmark whose book_id equals the given id.
		final SQLiteDatabase db = App.getDatabase().getReadableDatabase();
		db.delete("bookmarks", "book_id='" + bookId + "'", null);
		db.close();
	}

	// Store bookmark data to the database
	public synchronized boolean storeBookmark(final long bookId, final Bookmark bookmark,
			final Handler callback)
	{
		// Chooses insert or update by bookmark.id: -1 means not yet stored, so the row is inserted
		// and the id SQLite returns is written back into the bookmark; any other id updates that
		// row.
		try
		{
			final SQLiteDatabase db = App.getDatabase().getWritableDatabase();

			// Prepare the insertion values
			final ContentValues values = new ContentValues();
			values.put("book_id", bookmark.bookId);
			values.put("bookmark_date", bookmark.date.getTime());
			values.put("bookmark_loc", bookmark.location);
			values.put("bookmark_excerpt", bookmark.excerpt);
			values.put("bookmark_excerpt_start", bookmark.excerptStart);
			values.put("bookmark_excerpt_end", bookmark.excerptEnd);
			values.put("bookmark_notes", bookmark.notes);

			if (bookmark.id != -1)
			{
				values.put("_id", bookmark.id);
				db.update("bookmarks", values, "_id = " + bookmark.id, null);
			}
			else
			{
				bookmark.id = db.insert("bookmarks", null, values);
			}

			return true;
		}
		catch (final Exception e)
		{
			Log.error("LibStore.storeBookmark", "Exception storing bookmark: " + e);
			// On any database failure the callback gets message 3 and the method returns false.
			callback.sendEmptyMessage(3);
		}
		return false;
	}

	public synchronized void deleteBookmark(final Bookmark bookmark,
			final SherlockFragmentAlertActivity alert)
	{
		// Ids below zero were never stored, so nothing happens for them; after deletion an
		// analytics event is sent for the current book, failures show a dialog, and annotations
		// are reloaded in both cases.
		if (bookmark.id >= 0)
		{
			try
			{
				final SQLiteDatabase db = App.getDatabase().getWritableDatabase();
				db.delete("bookmarks", "_id='" + bookmark.id + "'", null);

				final RMDocumentHost doc = getDocument().getHost();
				AnalyticUtils.reportBookmarkEvent(App.getLibrary().getCurrentBook(),
						bookmark, false, true, alert, doc);
			}
			catch (final Exception e)
			{
				Log.error("LibStore.deleteBookmark", "Exception deleting bookmark: " + e);
				alert.showFragmentMessage(
						alert.getString(R.string.ga),
						alert.getString(R.string.fZ));
			}

			// Reload bookmarks
			getDocument().loadAnnotations2();
		}
	}

	@Override
	public synchronized void libraryLoaded(final RMLibrary library)
	{
		// RMLibrary may call this off the UI thread, so the notification is posted to the UI
		// thread.
		App.runOnUiThread(new LibraryLoadNotifier(this), -1);
	}

	@Override
	public synchronized void contentRecordAdded(final RMContentRecord r, final RMLibrary l)
	{
		Log.debug(TAG, "contentRecordAdded " + r + " " + r.getUrl());
		// Only logs and posts a LibraryRecordTask to the UI thread.
		App.runOnUiThread(new LibraryRecordTask(this, r), -1);
	}

	@Override
	public synchronized void contentRecordChanged(final RMContentRecord r,
			final RMLibrary l)
	{
		Log.debug(TAG, "contentRecordChanged " + r + " " + r.getUrl());

		boolean added = false;
		// A Book is built from the record on each change; books.contains decides by Book's equals
		// whether it is new.
		final Book bk = new BookNew(r);

		synchronized (books)
		{
			if (!books.contains(bk))
			{
				Log.verbose(TAG, "[contentRecordChanged] Adding Book (title:"
						+ bk.getDisplayTitle() + ") path: " + bk.getPath2());
				books.add(bk);
				booksById.put(bk.getId(), bk);
				added = true;
			}

			// Whenever the list holds exactly one book after this change, the book for this record
			// becomes current, which covers the first book ever added.
			if (books.size() == 1) // Set 1st book as current book
				setCurrentBook(bk);
		}

		// Runs outside the books lock and only for books added by this call.
		if (added) // Book newly added
			onAcquire(bk);

		// The shelf update is posted to the UI thread whether or not the book was new.
		App.runOnUiThread(new ShelfRecordTask(this, r), -1);
	}

	// Executed if this is a newly acquired book (called from contentRecordChanged)
	private void onAcquire(final Book bk)
	{
		// Log DRM Action
		final BookEnums.FILE_FORMAT fileType;
		// Format 0 maps to EPUB2 and 1 to PDF; any other value leaves the analytics file type
		// null.
		switch (bk.getFormat())
		{
			case 0:
				fileType = BookEnums.FILE_FORMAT.EPUB2;
				break;
			case 1:
				fileType = BookEnums.FILE_FORMAT.PDF;
				break;
			default:
				fileType = null;
				break;
		}
		final String acq = bk.getAcquisitionMethod();

		Log.verbose(TAG, "[onAcquire] Reading Acqusition Method: " + acq);
		final BookEnums.ACQUISITION_METHOD aqm;
		// A null label counts as a sideload; labels are compared ignoring case.
		if (acq == null)
			aqm = BookEnums.ACQUISITION_METHOD.SIDELOAD;
		else if (acq.equalsIgnoreCase("DOWNLOAD_AND_FULFILL_ACSM_EXT"))
			aqm = BookEnums.ACQUISITION_METHOD.EXTERNAL_DOWNLOAD;
		else if (acq.equalsIgnoreCase("DOWNLOAD_AND_FULFILL_ACSM_INT"))
			aqm = BookEnums.ACQUISITION_METHOD.INTERNAL_DOWNLOAD;
		else if (acq.equalsIgnoreCase("DOWNLOAD_FILE_EXT"))
			aqm = BookEnums.ACQUISITION_METHOD.EXTERNAL_DOWNLOAD;
		else if (acq.equalsIgnoreCase("DOWNLOAD_FILE_INT"))
			aqm = BookEnums.ACQUISITION_METHOD.INTERNAL_DOWNLOAD;
		else if (acq.equalsIgnoreCase("REDIRECT_ASCM_DOWNLOAD_EXT"))
			aqm = BookEnums.ACQUISITION_METHOD.EXTERNAL_DOWNLOAD;
		else if (acq.equalsIgnoreCase("REDIRECT_ASCM_DOWNLOAD_INT"))
			aqm = BookEnums.ACQUISITION_METHOD.INTERNAL_DOWNLOAD;
		else
			// Sideloads, store uploads and unknown methods all count as sideloads
			aqm = BookEnums.ACQUISITION_METHOD.SIDELOAD;

		// Acquiring a book makes it current and loads its document with a metadata reload, so the
		// new book replaces whatever the reader had open.
		App.getLibrary().setCurrentBook(bk);
		final Document d = App.getLibrary().getDocumentCached(true);

		if (d == null)
			Log.warn("Library", "[onAcquire] Document null when acquiring book!!");
		else
		{
			final BookEnums.DRM_STATE ds = d.getDrmState();

			boolean isPublicDomain = false;
			// Licensed documents get their earliest expiry as loan date or are flagged expired,
			// and the check date is set to now.
			if (d.isLicensed())
			{
				if (!d.isLoanExpired())
				{
					bk.setLoanDate(d.computeEarliestExpiry());
					bk.setLoanExpired(false);
				}
				else
					bk.setLoanExpired(true);

				bk.setLoanCheckDate(new Date());

				isPublicDomain = true;
			}

			// One acquisition event per newly added book, timestamped with the current time.
			AnalyticUtils.sendEventToService(AnalyticFactory.createAcquisitionEvent(
					System.currentTimeMillis(), bk.getDisplayAuthor(), null,
					bk.getDisplayPublisher(), bk.getDisplayTitle(), aqm, fileType, ds,
					isPublicDomain), context);
		}
	}

	@Override
	public synchronized void contentRecordRemoved(final RMContentRecord r,
			final RMLibrary l)
	{
		Log.debug(TAG, "contentRecordRemoved " + r + " " + r.getUrl());
		// Removal is handled entirely by the posted UI-thread task.
		App.runOnUiThread(new ShelfRecordRefreshTask(this, r), -1);
	}

	@Override
	public synchronized void thumbnailChanged(final RMContentRecord r, final RMLibrary l)
	{
		Log.debug(TAG, "thumbnailChanged " + r + " " + r.getUrl());
	}

	// Returns the largest book id stored in preferences (ids are assigned sequentially
	// from zero)
	public long getLargestId()
	{
		// Re-reads the preferences object and returns -1 when no id has been assigned yet.
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return preferences.getLong(LARGEST_ID_KEY, -1);
	}

	/*
	 * Registers a pass hash with RM Services
	 */
	public void storePassHash(final String source, final String credenialId,
			final String passHash)
	{
		// Registers the hash with RMPassHash for the given source and credential id.
		final RMPassHash rmph = new RMPassHash(source, credenialId);
		rmph.addPassHash(passHash);
	}

	public boolean isFulfillFailed()
	{
		return fulfillFailed;
	}

	public int getLastErrorCode()
	{
		return lastErrorCode;
	}

	public String getPendingImportName()
	{
		// Requires an import in progress; pendingImport is null otherwise.
		return pendingImport.getName();
	}

	public int getThumbHeight()
	{
		return thumbHeight;
	}

	public int getThumbWidth()
	{
		return thumbWidth;
	}

	/*
	 * Clears state after a fulfillment failure
	 */
	public void clearFulfillFailed()
	{
		fulfillFailed = false;
	}

	public void allowImport()
	{
		// Re-enables processImports after an ACSM import left importAllowed false.
		importAllowed = true;
	}

	// Updates styles from assets folder
	private static void copyStyles()
	{
		// Copy user.css
		ByteArrayOutputStream out = null;
		try
		{
			// Reads the user style asset fully into memory and caches it for RMAssetStream; the
			// services tag is set afterwards whether or not caching succeeded.
			final InputStream is = RMAssetStream.openResource(App.getInstance(),
					ExtStorageAccess.userStyleFileName);
			// available() only sizes the initial buffer; the loop below reads until end of stream.
			out = new ByteArrayOutputStream(is.available());
			final byte[] buf = new byte[4096];
			int nb = 0;
			while ((nb = is.read(buf)) != -1)
				out.write(buf, 0, nb);

			RMAssetStream.cacheAsset(ExtStorageAccess.userStyleFileName,
					out.toByteArray());
		}
		catch (final Exception e)
		{
			try
			{
				// If opening the asset failed, out is still null and the exception from close is
				// swallowed by the inner catch.
				out.close();
			}
			catch (final Exception e1)
			{
			}
			Log.verbose("App.updateBookStyles", "\n\n\nProblem saving styles\n\n\n");
		}

		// Start using new rmassets
		RMDocumentHost.setServicesTag(ExtStorageAccess.getRmAssetsPath());
	}

	private void downloadCoverAsync(final String eventDomain, final String sourcePath,
			final int assetId, final Handler handler)
	{
		// Uses the cached currentDocument at call time and runs CoverDownloadTask on a new thread,
		// which reports to the given handler.
		final Document d = currentDocument;
		final CoverDownloadTask dcdt = new CoverDownloadTask(this, d, assetId, sourcePath,
				handler);
		new Thread(dcdt).start();
	}

	// Writes the cover images for the given assets, and sets metadata appropriately
	void saveCoverImages(final Document d, final RMContentRecord r,
			final Map<Integer, String> assetMap, final int callbackInfo)
	{
		// Path of the first asset, used as the copy source
		final String drawPath = assetMap.get(assetMap.keySet().iterator().next());

		// Signals that all image download attempts have failed
		if (callbackInfo == Library.MSG_CODE_3301)
		{
			// Code 3301 means every image download failed, so a bundled filler image is written to
			// each asset path instead.
			final Bitmap filler = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.eM);

			// Save filler images to specified output files
			for (final Map.Entry<Integer, String> e : assetMap.entrySet())
				if ((filler.getHeight() > 5) && (filler.getWidth() > 5))
					try
					{
						final File outFile = new File(e.getValue());
						final FileOutputStream fs = new FileOutputStream(outFile);

						filler.compress(Bitmap.CompressFormat.PNG, 100, fs);
					}
					catch (final FileNotFoundException x)
					{
						Log.errorWithException(TAG,
								"[downloadCoverPost] Failed in loading filler thumbnail for failed downloads",
								x);
					}
				else
					createCoverImage(d, e.getValue(), e.getKey());

			// Both branches mark the images complete and then apply the remaining record metadata.
			r.setMetadata("Rentedex.imageState", "complete");
			applyRecordMetadata(d, r);
			if (callbackHandler == null)
				Log.warn(
						TAG,
						"Caution: downloadCoverPost run with a null handler. If this is not a sideload, we may have a problem");
		}
		else
		{
			// Copy the fetched image to the locations of the other assets
			Log.debug(TAG, "[downloadCoverPost] writing fetched images to disk");
			// Copies the first asset's file to every other asset path, so cover and thumbnail end
			// up with the same fetched image.
			for (final Integer key : assetMap.keySet())
			{
				final String path = assetMap.get(key);
				if (drawPath.equals(path))
					continue;

				try
				{
					final File inFile = new File(drawPath);
					final File outFile = new File(path);

					// A missing source file is only logged, and the target path stays as it was.
					if (inFile.exists())
					{
						final FileInputStream f1 = new FileInputStream(inFile);
						final FileChannel src = f1.getChannel();

						final FileOutputStream f2 = new FileOutputStream(outFile);
						final FileChannel dst = f2.getChannel();

						Log.verbose(TAG, "[downloadCoverPost] copy from = " + drawPath
								+ " to " + path);
						// transferFrom copies the whole file in one call; closing the channels
						// also closes their streams.
						dst.transferFrom(src, 0, src.size());

						src.close();
						dst.close();
					}
					else
						Log.verbose(TAG,
								"[downloadCoverPost] Error writing file; " + drawPath
										+ " does not exist on SD Card. ");
				}
				catch (final Exception x)
				{
					Log.errorWithException(TAG, "Error writing file " + path
							+ " to SD Card. ", x);
				}
			}

			r.setMetadata("Rentedex.imageState", "complete");
			applyRecordMetadata(d, r);

			// Successful completion is reported as NO_ERROR to the handler of the latest import.
			if (callbackHandler != null)
				callbackHandler.sendEmptyMessage(Library.NO_ERROR);
			else
				Log.warn(
						TAG,
						"Caution: downloadCoverPost run with a null handler. If this is not a sideload, we may have a problem");

			return;
		}
	}

	final void downloadBookSync(final String url, final String mimeType,
			final Handler callback, final String callbackInfo)
	{
		Log.debug(TAG, "[downloadBookSync] url= " + url);

		callbackHandler = callback;

		// Missing library or downloads folders that cannot be created end the download with code
		// 1101.
		if (!ensureDirectories())
		{
			reportDownloadError(url, 1101, callback); // Assigned fatal error code
			return;
		}

		boolean lic = false;

		final Uri uri = Uri.parse(url);
		// The file name comes from the URL's last path segment with colons removed.
		String fE = uri.getLastPathSegment();

		if (fE.contains(":"))
			fE = fE.replace(":", "");

		String tmpPath = null;
		FileOutputStream fos = null;
		File tmpFile = null;
		File targetFile = null;
		InputStream ins = null;

		try
		{
			// Download the file
			String sourceExt = null;
			int nb = 0;

			// file: URLs are read directly and take their extension from mimeType; other URLs go
			// over HTTP, where any status outside 200 to 299 fails the download.
			if (url.startsWith("file:"))
			{
				final URL u2 = new URL(url);
				ins = (BufferedInputStream) u2.openStream();
				sourceExt = mimeType;
			}
			else
			{
				final HttpClient cli = new DefaultHttpClient();

				final HttpGet get = new HttpGet(url);
				final HttpResponse res = cli.execute(get);

				final int statusCode = res.getStatusLine().getStatusCode();
				if ((statusCode < 200) || (statusCode >= 300))
					throw new IOException("Download returned HTTP status " + statusCode);

				// The HTTP extension comes from the response headers; if none is found, the URL
				// ending decides between ".pdf" and ".epub".
				sourceExt = WebHelper.getExtensionFromHeaders(res.getAllHeaders());
				ins = res.getEntity().getContent();
			}

			if (sourceExt == null)
				sourceExt = url.toLowerCase().endsWith("pdf")?".pdf":".epub";

			// Process given name & construct final filepath
			if (fE.length() > MAX_FILENAME_LENGTH)
				fE = fE.substring(0, MAX_FILENAME_LENGTH) + sourceExt; // Cut off at 200
																		// characters
			else if (!fE.endsWith(sourceExt))
			{
				// Names over 200 characters are cut and the extension appended; otherwise a name
				// not ending in the extension loses its last extension and gets the new one.
				if (fE.contains("."))
					fE = fE.substring(0, fE.lastIndexOf("."));

				fE = fE + "." + sourceExt;
			}

			// The file is written under its final name in the downloads folder, while targetFile
			// is a separate, unused library file name.
			tmpPath = ExtStorageAccess.getBasePath() + "downloads/" + fE;
			targetFile = createUniqueFile(fE, sourceExt);

			tmpFile = new File(tmpPath);
			// Refuses names whose canonical path leaves the downloads folder, such as one built
			// from ".." parts.
			if (!isInsideFolder(new File(downloadsDir), tmpFile))
				throw new IOException("Download file name leaves the downloads folder: "
						+ fE);
			fos = new FileOutputStream(tmpFile);
			// Copies in 1 KB chunks until read returns a count of zero or less.
			final byte[] buf = new byte[1024];
			while ((nb = ins.read(buf)) > 0)
				fos.write(buf, 0, nb);

			// Set only after the whole stream was copied, so any exception above leaves it false.
			lic = true;
		}
		catch (final MalformedURLException e)
		{
			Log.errorWithException("Library",
					"[downloadFileFromUrl] (MalformedURLException) Error! Url - " + url, e);
		}
		catch (final FileNotFoundException e)
		{
			Log.errorWithException("Library",
					"[downloadFileFromUrl] (FileNotFound) Error! Url - " + url, e);
		}
		catch (final IOException e)
		{
			Log.errorWithException("Library",
					"[downloadFileFromUrl] (IOException) Error! Url - " + url, e);
		}
		catch (final Exception e)
		{
			Log.errorWithException(
					"Library",
					"[downloadFileFromUrl] Error! Url - " + url + "  \nMSG: "
							+ e.getMessage() + "\nLOCAL: " + e.getLocalizedMessage()
							+ "\n", e);
			e.printStackTrace();
		}
		finally
		{
			// Streams are closed on every path; the temp file is only marked for deletion at VM
			// exit, so a failed download can leave it in place until then.
			try
			{
				if (fos != null)
					fos.close();
				if (ins != null)
					ins.close();
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}

			// Clean up Tmp File if it exists
			if (tmpFile != null)
				tmpFile.deleteOnExit();
		}

		// Do not update adapter if process did not succeed
		if (!lic)
		{
			// Any failure is reported with code 2100, and the URL leaves the download list.
			Log.warn("LibStore.downloadBookSync", "Bad download status");
			reportDownloadError(url, 2100, callback); // Assigned fatal error code
		}
		else if ((targetFile != null) && (tmpPath != null))
		{
			// The host is recorded under the final path before the record exists, because
			// applyRecordMetadata looks it up when the new record arrives; the listener registered
			// before addURL receives the URL.
			acquisitionMethod = callbackInfo;
			// Download completed successfully
			Log.debug(TAG, "[downloadBookSync] adding new onChange listeners");
			sourceUrlByPath.put(targetFile.getAbsolutePath(), uri.getHost());
			new File(tmpPath).renameTo(targetFile);

			final ChangeListener oc = new RemoveFromMapListener(this, true, url);
			final Book bu = new BookUpload(targetFile.getAbsolutePath());
			addChangeListener(oc);
			rmLibrary.addURL(bu.getUri());
		}
	}

	// Returns true if the given file lies inside the given folder
	private static boolean isInsideFolder(final File folder, final File f)
			throws IOException
	{
		// The separator is appended so a sibling such as "downloadsX" does not pass as inside
		// "downloads".
		final String base = folder.getCanonicalPath() + File.separator;
		return f.getCanonicalPath().startsWith(base);
	}

	// Error occured with Download - removes the url from the download list and reports
	// the error
	private void reportDownloadError(final String url, final int errorNo,
			final Handler hndlr)
	{
		// Removes the URL from the in-progress list before reporting, so the same URL can be
		// requested again.
		downloadingUrls.remove(url);
		hndlr.sendEmptyMessage(errorNo);
	}

	// Creates the store's main folders if they don't already exist
	private boolean ensureDirectories()
	{
		// The downloads folder is checked only after the library folder exists or was created;
		// either failure makes the result false.
		boolean ret = true;

		final File f = new File(libraryDir);
		final File dldir = new File(downloadsDir);
		if ((!f.exists()) && !f.mkdirs())
			ret = false;
		else if ((!dldir.exists()) && !dldir.mkdirs())
			ret = false;

		return ret;
	}

	// Clears book list and reloads it from the RM library
	final synchronized void loadLibrary()
	{
		// libraryLoaded stays false while the list is rebuilt, so isLoaded and searchBooks see an
		// unloaded library until it finishes.
		libraryLoaded = false;

		synchronized (books)
		{
			Log.verbose(TAG, "[loadLibrary] Reloading Book List... (empties it first)");
			// Clear book-data before list is to be reloaded
			books.clear();
			booksById.clear();

			// The list is rebuilt entirely from the RMLibrary's current records.
			final RMContentRecord[] rcs = rmLibrary.getContentRecords();

			// Eliminate books that are not on the SD card
			Log.verbose(TAG, "[loadLibrary] Booklist from RMSDK contains [" + rcs.length
					+ "] books");

			for (final RMContentRecord rmcr : rcs)
			{
				final Book book = new BookNew(rmcr);
				Log.verbose(TAG, "loadLibrary 0 " + rmcr.getUrl() + " " + book.getId()
						+ " " + book.getDisplayTitle());
				// Records with id -1 are skipped but kept; records whose file no longer exists are
				// removed from the RMLibrary itself.
				if (book.getId() != -1)
				{
					// If FilePath does not exist, remove record from database
					if ((new File(book.getPath2())).exists())
					{
						Log.verbose(TAG, "[loadLibrary] Adding Book (title:"
								+ book.getDisplayTitle() + ") path: " + book.getPath2());
						books.add(book);
						booksById.put(book.getId(), book);
					}
					else
						rmLibrary.removeContentRecord(rmcr);
				}
				else
					Log.warn("Libary::loadLibrary", "Invalid book id -1 suppressed.");
			}

			libraryLoaded = true;
			Dump.dumpBookList(TAG, books);
		}
	}

	public Document buildDocument(final RMContentRecord arg0)
	{
		// Returns null for a missing record or one already marked complete; the current book
		// reuses the cached screen-sized document, others get a thumbnail-sized one.
		if ((arg0 == null) || (arg0.getMetadata("Rentedex.loadingComplete") != null))
			return null;

		Document doc = null;
		final String dUri = arg0.getUrl().toString();
		if (isCurrentBookRecord(arg0))
			doc = getDocumentCached(false);
		else
		{
			doc = new Document(thumbHeight, thumbWidth, dUri, false);
			doc = loadMetaDataRecord(doc, arg0);
		}

		return doc;
	}

	private void onThumbnailsDownloaded(final Document d, final RMContentRecord r,
			final Map<Integer, String> assetMap, final Handler hndlr)
	{
		// Not a Google vendor and no thumbnail source stored: render the covers from
		// the document itself
		if ((true != AuthorizerVendorIDGIB.isBaseUrlConfigured()) && (thumbnailBookId == null))
		{
			// Taken only when the base URL is not configured and no thumbnail source is stored:
			// both images are rendered from the document and the handler gets NO_ERROR right away.
			final String coverPath = assetMap.get(coverType), thumbPath = assetMap
					.get(thumbnailType);

			createCoverImage(d, coverPath, coverType);
			createCoverImage(d, thumbPath, thumbnailType);

			r.setMetadata("Rentedex.imageState", "complete");
			applyRecordMetadata(d, r);

			if (hndlr != null)
				hndlr.sendEmptyMessage(Library.NO_ERROR);
			else
				Log.warn(
						TAG,
						"Caution: finished downloading thumbnails without a handler. If we weren't sideloading this could be a problem");
		}
		else
		{
			// Fetch the cover asynchronously and consume the result in the handler
			final int assetId = assetMap.keySet().iterator().next();
			// Otherwise only the first asset is fetched asynchronously, and CoverResultHandler
			// receives everything needed to finish the record once the image arrives.
			final String assetUrl = assetMap.get(assetId);

			final CoverResultHandler trh = new CoverResultHandler(this, d, r,
					assetMap, hndlr);
			downloadCoverAsync(thumbnailBookId, assetUrl, assetId, trh);
		}
	}

	private Document applyRecordMetadata(Document d, final RMContentRecord r)
	{
		// Steps run in order: acquisition label, format from the URL ending ("pdf" gives
		// application/pdf, anything else application/epub+zip), title details, a new id if needed,
		// manual detection and the completion flag.
		if (acquisitionMethod != null)
		{
			Log.verbose(TAG, "Setting Acquisition Method! " + acquisitionMethod);
			r.setMetadata("Rentedex.acquisition_method", acquisitionMethod);
		}

		// Determine if this is a pdf or epub, and if so set the format to correctly
		// identify it
		if (r.getMetadata("DC.format") == null)
			r.setMetadata(
					"DC.format",
					r.getUrl().toString().toLowerCase(Locale.US).endsWith("pdf")
							? "application/pdf"
							: "application/epub+zip");

		// Fill missing metadata from Document, if possible.
		final String docTitle = d.getHost().getMetadata("DC.title"), recordTitle = r
				.getMetadata("DC.title");

		// Title details are copied only when the record has no title and the document has one;
		// creator and publisher follow only when the document has them.
		if ((docTitle != null) && (recordTitle == null))
		{
			final String s2 = d.getHost().getMetadata("DC.creator"), s3 = d
					.getHost().getMetadata("DC.publisher");

			r.setMetadata("DC.title", docTitle);
			if (s2 != null)
				r.setMetadata("DC.creator", s2);
			if (s3 != null)
				r.setMetadata("DC.publisher", s3);
		}

		//
		// ASSIGN RENTEDEX ID if context does not already have one
		//
		if (r.getMetadata("Rentedex.id") == null)
		{
			// The new id is the largest id in books plus one, so ids 0, 3 and 5 give 6 and an
			// empty library gives 0; a date in milliseconds is stamped with it.
			long id;
			synchronized (books)
			{
				id = assignNewId(books);
			}

			Log.debug(TAG, "newID= " + id);
			r.setMetadata("Rentedex.id", id + "");
			final Date dt = new Date();
			r.setMetadata("Rentedex.date", dt.getTime() + "");
			final String f = r.getUrl().toString().substring("file://".length());
			final String n = sourceUrlByPath.get(f);
			if (n != null)
				r.setMetadata("Rentedex.source", n);
		}

		// Mark the record if it is the manual from the assets
		try
		{
			// A failure to read the manual asset is only logged, and the record is left unmarked.
			final AssetFileInfo mi = FileTools.getAssetFileInfo("books/manual",
					App.getInstance());
			if (mi != null)
			{
				final boolean m = FileTools.matchesRecordAsset(r, mi);
				if (m)
					r.setMetadata("Rentedex.is_manual", "YES");
			}
		}
		catch (final IOException e)
		{
			Log.errorWithException(TAG, "Failed to find a manual in assets", e);
		}

		//
		// Based on the state value of the populated Document, set flags for metadata
		// update success or failure
		//
		if (d.getState() == 100)
			r.setMetadata("Rentedex.loadingComplete", "true");
		else if (d.getState() == 120)
			d = null;

		// State 100 marks the record complete so later loads skip it; state 120 returns null to
		// the caller; other states return d, and the record will be processed again next time.
		return d;
	}

	private Document loadMetaDataRecord(Document d, final RMContentRecord r)
	{
		Log.debug(TAG, "loadMetaData Document       = " + d);
		Log.debug(TAG, "loadMetaData RMContentRecord= " + r);

		// A null record returns null, and a record already complete returns d unchanged.
		if (r == null)
		{
			Log.error(TAG, "loadMetaData RMContentRecord NULL");
			return null;
		}
		else if (r.getMetadata("Rentedex.loadingComplete") != null)
			return d;

		// Create paths for covers/images
		final String coverPath = createImagePath(r, false);
		final String thumbPath = createImagePath(r, true);

		final String imageState = r.getMetadata("Rentedex.imageState");

		// Cover generation starts only for state 100 with no images yet; a state 100 record whose
		// images exist returns d without applying metadata or sending a message.
		if (d.getState() == 100)
		{
			// No images yet - create them
			if ((imageState == null) || imageState.equals("default"))
			{
				// Map containing all relevant files
				final Map<Integer, String> assetMap = new HashMap<Integer, String>();
				// Cover and thumbnail get their own output paths, keyed by type.
				assetMap.put(coverType, coverPath);
				assetMap.put(thumbnailType, thumbPath);

				// Start building asynchronous chain to fetch cover image
				onThumbnailsDownloaded(d, r, assetMap, callbackHandler);
			}
		}
		else
		{
			// Mark the images as default if no state was set
			if (imageState == null)
				r.setMetadata("Rentedex.imageState", "default");

			Log.debug(TAG, "[loadMetaData] Skipping image creation...");
			// Other states mark the images default, apply metadata and then report NO_ERROR to the
			// handler.
			d = applyRecordMetadata(d, r);

			if (callbackHandler != null)
				callbackHandler.sendEmptyMessage(Library.NO_ERROR);
		}
		return d;
	}

	// Returns true if the given record's id matches that of current record
	private boolean isCurrentBookRecord(final RMContentRecord r)
	{
		final Book b = getCurrentBook();
		if (b != null)
		{
			final String id = r.getMetadata("Rentedex.id");

			// Compares the current book's id as decimal text with the record's Rentedex.id; a
			// record without an id never matches.
			if (id != null)
				return ("" + b.getId()).equals(id);
		}

		return false;
	}

	public void touchRecordFields()
	{
		// Reads each record's fields and discards the values; a non-numeric Rentedex.id makes
		// Long.parseLong throw out of the method.
		final RMContentRecord[] records = rmLibrary.getContentRecords();
		for (final RMContentRecord crs : records)
		{
			String s;
			s = crs.getMetadata("Rentedex.id");
			if ((s != null) && (s.length() > 0))
				Long.parseLong(s);
			s = crs.getMetadata("DC.title");
			s = crs.getMetadata("DC.creator");
			s = crs.getMetadata("DC.publisher");
			s = crs.getMetadata("DC.image");
			s = crs.getMetadata("DC.format");
		}
	}

	// Returns image state assigned to this title
	public String getImageState(final RMContentRecord r)
	{
		return r.getMetadata("Rentedex.imageState");
	}

	// Returns the path of the cover image. Null if the image state is unset or
	// default
	public String getImagePath(final RMContentRecord r)
	{
		Log.debug(TAG, "getImagePath " + r);
		final String is = r.getMetadata("Rentedex.imageState");
		// Only images marked as neither unset nor default are reported; other records get null.
		if ((is != null) && !is.equals("default"))
			return createImagePath(r, false);
		return null;
	}

	public String createImagePath(final RMContentRecord r, final boolean isLightImage)
	{
		if (r != null)
		{
			Log.debug(TAG, "createImagePath isLightImage= " + isLightImage + " " + r);
			final Uri fUri = r.getUrl();
			if (fUri != null)
			{
				// The image name is the file name up to its first dot, so ".../book42.epub" gives
				// "book42.png" or "book42Light.png" in the images folder; the file name must
				// contain a dot.
				final String fUs = fUri.toString(), fn = fUs.substring(fUs
						.lastIndexOf('/') + 1), fn2 = fn.substring(0, fn.indexOf('.'));
				String fn3;
				if (isLightImage)
					fn3 = fn2 + "Light.png";
				else
					fn3 = fn2 + ".png";
				return ExtStorageAccess.getImagesPath() + fn3;
			}
		}
		return null;
	}

	public String getLightImagePath(final RMContentRecord r)
	{
		Log.debug(TAG, "getLightImagePath " + r);
		final String is = r.getMetadata("Rentedex.imageState");
		// Same rule as getImagePath, for the light variant.
		if ((is != null) && !is.equals("default"))
			return createImagePath(r, true);
		return null;
	}

	private void createCoverImage(final Document d, final String path, final int type)
	{
		Log.debug(TAG, "createImage Document     = " + d);
		Log.debug(TAG, "createImage imagePath    = " + path);
		Log.debug(TAG, "createImage type         = " + type);
		Log.debug(TAG, "createImage THUMB_WIDTH  = " + thumbWidth);
		Log.debug(TAG, "createImage THUMB_HEIGHT = " + thumbHeight);

		final RMDocumentHost h = d.getHost();

		// Return to the beginning of the book
		Log.debug(TAG, "[createImage] OEBPS Returning to the beginning of the book");
		// The document is moved to its beginning so the first page is rendered.
		h.gotoBeginning();

		try
		{
			Log.debug(TAG, "[createImage] Server bitmap null!! Generating from scratch");

			// Create the background image for the requested type
			if (type == coverType)
			{
				// Background image
				coverBackground = Bitmap.createScaledBitmap(((BitmapDrawable) context
						.getResources().getDrawable(R.drawable.bw)).getBitmap(),
						thumbWidth + thumbPadding, thumbHeight + thumbPadding, false);
			}
			else
			{
				// Background image
				coverLightBackground = Bitmap.createScaledBitmap(
						((BitmapDrawable) context.getResources().getDrawable(
								R.drawable.bx)).getBitmap(), thumbWidth + thumbPadding,
						thumbHeight + thumbPadding, false);
			}

			// Create image from document
			h.gotoBeginning();
			// The scale fits the document's natural width to the thumbnail width: a natural width
			// of 600 and a thumbnail width of 300 give a ratio of 2 and a scale of 0.5.
			final double ratio = d.getHost().naturalWidth() / thumbWidth;

			final Bitmap b = Bitmap.createBitmap(thumbWidth, thumbHeight,
					Bitmap.Config.ARGB_8888);
			final Canvas c = new Canvas(b);
			c.drawColor(Color.BLACK);

			final float scale = (float) (1.0 / ratio);

			Log.debug(TAG, "createImage 5");
			Log.debug(TAG, "createImage 5 scale               = " + scale);
			Log.debug(TAG, "createImage 5 d.getWidth        ()= " + d.getWidth());
			Log.debug(TAG, "createImage 5 d.getHeight       ()= " + d.getHeight());
			Log.debug(TAG, "createImage 5 b.getDensity      ()= " + b.getDensity());
			Log.debug(TAG, "createImage 5 b.getWidth        ()= " + b.getWidth());
			Log.debug(TAG, "createImage 5 b.getHeight       ()= " + b.getHeight());
			Log.debug(TAG, "createImage 5 b.getRowBytes     ()= " + b.getRowBytes());
			Log.debug(TAG, "createImage 5 b.describeContents()= " + b.describeContents());
			Log.debug(TAG, "createImage 5 b.isRecycled      ()= " + b.isRecycled());

			final Bitmap cover = createBitmapSafe(thumbWidth, thumbHeight,
					Bitmap.Config.ARGB_8888);
			// The page is rendered straight into a thumbnail-sized bitmap at that scale.
			d.getHost().setDimension(thumbWidth, thumbHeight);
			d.getHost().scale(scale, scale);
			h.render(cover);

			Log.debug(TAG, "createImage for Covers");

			// Create final thumbnail image
			final Bitmap layers = Bitmap.createBitmap(thumbWidth + thumbPadding,
					thumbHeight + thumbPadding, Bitmap.Config.ARGB_8888);
			final Canvas layCanvas = new Canvas(layers);
			// Color.alpha(0) is 0, so the canvas is filled with fully transparent pixels.
			layCanvas.drawColor(Color.alpha(0x00));

			final Paint pa = new Paint();

			// Draw background image
			if (type == coverType)
			{
				// If mCoverBkgBitmap null assume that it has been recycled
				if ((coverBackground != null) && !coverBackground.isRecycled())
					layCanvas.drawBitmap(coverBackground, 0, 0, pa);
				else
					Log.warn("Library", "Tried to draw on a recycled bitmap (mCoverBkgBitmap)!!");
			}
			else if ((coverLightBackground != null) && !coverLightBackground.isRecycled())
			{
				layCanvas.drawBitmap(coverLightBackground, 0, 0, pa);
			}
			else
				Log.warn("Library", "Tried to draw on a recycled bitmap (mCoverLightBkgBitmap)!!");

			// Draw rendered cover image on top
			final Rect ThumbRect = new Rect(thumbPadding, thumbPadding, thumbWidth,
					thumbHeight);
			if ((cover != null) && !cover.isRecycled())
				layCanvas.drawBitmap(cover, null, ThumbRect, pa);
			else
				Log.warn("Library", "Tried to draw on a recycled bitmap (innerBitmap)!!");

			// Write bitmap to the configured file location
			final File bmpFile = new File(path);
			final FileOutputStream fos = new FileOutputStream(bmpFile);
			// The composite is written as PNG at quality 100 to the given path.
			layers.compress(Bitmap.CompressFormat.PNG, 100, fos);

			// Clean up
			cover.recycle();
			layers.recycle();

			// The background is recycled and nulled after each image, so the next call builds a
			// fresh one.
			if (type == coverType)
			{
				coverBackground.recycle();
				coverBackground = null;
			}
			else
			{
				coverLightBackground.recycle();
				coverLightBackground = null;
			}
		}
		catch (final Exception e)
		{
			Log.errorWithException("Library",
					"LibStore.createImage Problem creating image from doc", e);
		}
	}

	private Bitmap createBitmapSafe(final int width, final int height,
			final Bitmap.Config config)
	{
		Bitmap book = null;
		try
		{
			// Returns null instead of throwing when creation fails.
			book = Bitmap.createBitmap(width, height, config);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return book;
	}

	Bitmap loadCoverFromServer(final Document d, final int bmpType,
			final String bmpPath)
	{
		Bitmap imageBitmap = null;

		// Load base google id into cover url OR assert input is url
		try
		{
			// Nothing is fetched without a thumbnail source. With the base URL configured the
			// source is treated as a book id inserted into a fixed cover query; otherwise it is
			// used as the download URL itself.
			if ((thumbnailBookId != null) && (thumbnailBookId.length() > 0))
				if (true == AuthorizerVendorIDGIB.isBaseUrlConfigured())
				{
					String b_id = thumbnailBookId;
					if (b_id != null)
						Log.debug(TAG, "LOADING THUMB FROM WEB; BOOK ID=" + b_id);
					else
					{
						Log.debug(TAG, "LOADING THUMB FROM WEB; BOOK ID= NONE!");
						b_id = null;
					}

					if (b_id != null)
					{
						ExtStorageAccess
								.downloadFile(
										"http://books.sandbox.google.com/books?id=" + b_id
												+ "&printsec=frontcover&img=1&zoom=2&edge=curl&source=mtv",
										bmpPath);
						// The image is decoded from the file the download wrote; a failed download
						// or decode leaves the result null.
						imageBitmap = BitmapFactory.decodeFile(bmpPath);
					}
				}
				else
				{
					Log.debug(TAG,
							"[_Get_Book_Cover_From_Server] Loading from a non google id: "
									+ thumbnailBookId);

					if (ExtStorageAccess.downloadFile(thumbnailBookId, bmpPath))
						imageBitmap = BitmapFactory.decodeFile(bmpPath);
				}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

		return imageBitmap;
	}

	final synchronized void informChangeListeners(final RMContentRecord r)
	{
		Log.debug(TAG, "informChangeListeners " + r);
		// Iterates over a copy so listeners can be removed meanwhile; each listener is called, and
		// those whose isEnabled() is true are dropped first, so they hear only one change.
		for (final ChangeListener ol : (Vector<ChangeListener>) changeListeners.clone())
		{
			if (ol.isEnabled())
			{
				changeListeners.remove(ol);
			}
			Log.debug(TAG, "Calling mChangeListeners");
			ol.onContentChanged(r);
		}
	}

	final void informDeleteListeners(final RMContentRecord r)
	{
		synchronized (this)
		{
			synchronized (this)
			{
				// Iterate over a copy, since listeners may be removed while iterating
				for (final DeleteListener ol : (Vector<DeleteListener>) deleteListeners.clone())
				{
					if (ol.isEnabled())
					{
						deleteListeners.remove(ol);
					}
					ol.onContentDeleted(r);
				}
			}
		}
	}

	// Returns largest id + 1
	private long assignNewId(final Vector<Book> bl)
	{
		// Stays -1 if anything fails before the new id is computed.
		long newID = -1;
		try
		{
			// Search for Highest Current Book ID
			long largestID = -1; // ID's start from zero
			for (final Book b : bl)
			{
				final long bookID = b.getId();
				if (bookID > largestID)
					largestID = bookID;
			}

			// Update to use new id, set in preferences
			newID = largestID + 1;
			Log.debug(TAG, "newID assigning new book id.  Prior largest= " + largestID
					+ " .  New largest= " + newID);
			preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = preferences.edit();

			editor.putLong(LARGEST_ID_KEY, newID);

			final boolean status = editor.commit();
			Log.debug(TAG, "newID assigning new book id. _Commit_Result= " + status);
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}

		Log.debug(TAG, "newID= " + newID);
		return newID;
	}

	public File createUniqueFile(final String fE, final String ext)
	{
		// The base is the name up to its first dot, and random numbers up to 999999 are tried
		// until no such file exists; "story.v2.epub" with ".epub" may give "story48213.epub".
		int i = fE.indexOf(".");
		String tFn = fE;
		String fn;
		if (i >= 0)
			tFn = tFn.substring(0, i);
		File f;
		do
		{
			fn = ExtStorageAccess.getLibraryPath() + tFn
					+ (int) (Math.random() * 1000000) + ext;
			f = new File(fn);
		}
		while (f.exists());

		return f;
	}

	public synchronized void sortBooks(final Vector<Book> books, final int table)
	{
		// Sorts in place with the comparator chosen by the selector.
		if (table == SORT_BY_DATE)
			Collections.sort(books, byDateComparator);
		else if (table == SORT_BY_TITLE)
			Collections.sort(books, byTitleComparator);
		else if (table == SORT_BY_AUTHOR)
			Collections.sort(books, byAuthorComparator);
	}

	private void deleteRecursive(final File fileOrDirectory)
	{
		// Children are deleted first because File.delete fails on a non-empty directory.
		if (fileOrDirectory.isDirectory())
			for (final File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	public void clearThumbnailBookId()
	{
		// Null rather than empty, since onThumbnailsDownloaded tests for null.
		thumbnailBookId = null;
	}

	private String getIdFromUri(final String uri)
	{
		final Uri u = Uri.parse(uri);
		// Returns the value of the "id" query parameter, or null when it is absent.
		return u.getQueryParameter("id");
	}

	public void storeThumbnailData(final String data, final boolean isThumbnailCall)
	{
		Log.debug(TAG, "[storeThumbnailDataForDownload] enter");

		// With the base URL configured, only the id parameter of data is kept, so data ending in
		// "?id=abc" stores "abc".
		if (true == AuthorizerVendorIDGIB.isBaseUrlConfigured())
		{
			thumbnailBookId = getIdFromUri(data);
			hasThumbnailBookId = false;
		}
		else if (isThumbnailCall)
		{
			hasThumbnailBookId = true;
			thumbnailBookId = data;
		}
		else if (!hasThumbnailBookId)
		{
			hasThumbnailBookId = false;
			thumbnailBookId = null;
		}
	}

	final void requestPassHash()
	{
		// The pass hash can only be requested through a FragmentAlertActivity; the answer goes to
		// PassHashLoginHandler, and any other activity just logs an error.
		final Activity a = App.getCurrentActivity();
		if (a != null && a instanceof FragmentAlertActivity)
			((FragmentAlertActivity) a).getPasswordHash(new PassHashLoginHandler(this));
		else
			Log.error(
					"Library",
					"[getFulfillmentPassHash] Failed to get the passsword hash because the current activity was unreachable or of the wrong type!");
	}

	public interface OnBookSearchResultListener
	{
		/**
		 * searchBooks passes its chapter argument to onBookNotFound.
		 */
		public void onBookFound(Book b);

		public void onBookNotFound(String eventDomain);
	}

	/**
	 * Counts outstanding uploads: incrementPending is called once per expected change, and each
	 * change decrements the count.
	 */
	class BatchUploadListener extends ChangeListener
	{
		private ChangeListener outerListener;
		private int pending = 0;

		public BatchUploadListener(final ChangeListener outerListener)
		{
			super(false);
			this.outerListener = outerListener;
		}

		public synchronized void incrementPending()
		{
			pending++;
		}

		@Override
		public synchronized void onContentChanged(final RMContentRecord r)
		{
			pending--;

			Log.debug(TAG, "[BatchUploadListener.onChange()]");
			// At zero or below, the outer listener gets the last record, every file at the top of
			// the uploads folder is deleted and this listener unregisters from the library.
			if (pending <= 0)
			{
				if (outerListener != null)
				{
					Log.debug(TAG,
							"[BatchUploadListener.onChange() calling completeListener.onChange(...)]");
					outerListener.onContentChanged(r);
				}

				// Cleanup uploads folder
				for (final File f : new File(ExtStorageAccess.getUploadsPath()).listFiles())
					f.delete();

				// Remove this listener
				removeChangeListener(this);
			}
		}
	}

	/**
	 * Waits for a new authorization while fulfilling: the activation result goes to the handler
	 * stored in App, here a FulfillHandler, which retries with any newly activated user.
	 */
	class AuthorizerVendorIdTask implements Runnable
	{
		@Override
		public void run()
		{
			// Installs a new FulfillHandler in App, so the next activation result comes back to
			// this library.
			App.setHandler(new FulfillHandler());
		}
	}

	// Handles the result of an activation during fulfillment
	class FulfillHandler extends Handler
	{
		@Override
		public void handleMessage(final Message msg)
		{
			// Ensure handler is terminated
			App.setHandler(null);

			// Reload all known users activated on the Fulfilment Object
			loadUserIds();
			// loadUserIds refills pendingUserIds with every current user, so a larger set than the
			// snapshot means a new activation; with snapshot {A, B} and {A, B, C} now, only C is
			// tried.
			if (pendingUserIds.size() > allUserIds.size())
			{
				// Someone new was activated - find their ID & try again.
				final LinkedHashSet<String> newUserList = new LinkedHashSet<String>();

				for (final String s : pendingUserIds)
					if (!allUserIds.contains(s))
						newUserList.add(s);

				pendingUserIds = newUserList;
				fulfillNextUser();
			}

			// Try next userId
			else if (pendingUserIds.size() > 0)
			{
				// With no new user but activations present, only MSG_FULFILL_NEXT is reported, and
				// no new attempt is started here.
				if (progressHandler != null)
					progressHandler.sendEmptyMessage(Library.MSG_FULFILL_NEXT);
				lastErrorCode = MSG_FULFILL_NEXT;
			}

			// Exit
			else
			{
				// Inform the context of the handler that an error has occurred
				if (progressHandler != null)
					progressHandler.sendEmptyMessage(Library.MSG_CODE_1200);
				// With no activations at all, MSG_CODE_1200 is reported and recorded as the last
				// error.
				lastErrorCode = MSG_CODE_1200;
			}
		}
	}
}
