/*
 * Static helpers for a remote cloud service: they read and write a book's reading position with
 * HTTP form posts, log in by several routes, and keep login tokens and cookies as files in the
 * folder that ExtStorageAccess.getCloudPath names. Bookmark requests append "bookmark" to the
 * formatted service URL built from getCloudBaseUrl. Login requests append "login" to the separate
 * cloud_login_url resource. Page requests go to RentedexCloudService through intents, login tasks
 * run on fresh threads, and delayed verification runs on one shared scheduler thread. Responses
 * are sorted by Token.getTokenType, where 4 means a page result and 2 a sync error, and become
 * tokens, listener calls or login results.
 */
package com.talviria.reader.bluefirecloud;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Messenger;

import com.talviria.reader.R;
import com.talviria.reader.booksync.AuthToken;
import com.talviria.reader.booksync.BookPositionPacket;
import com.talviria.reader.booksync.LocalErrorToken;
import com.talviria.reader.booksync.LoginResult;
import com.talviria.reader.booksync.PageResultToken;
import com.talviria.reader.booksync.SyncErrorToken;
import com.talviria.reader.booksync.Token;
import com.talviria.reader.booksync.VendorIdLoginResult;
import com.talviria.reader.data.ACSMHandler;
import com.talviria.reader.data.AccountAuthTools;
import com.talviria.reader.data.Book;
import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.helper.FileTools;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.utils.SimpleCrypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import lombok.SneakyThrows;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RentedexCloudTools {
	/**
	 * One worker thread serves every scheduleCallback call, so scheduled LoginVerifyTask runs
	 * happen one at a time, and a slow run delays the runs queued after it.
	 */
	private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor();
	private static final long DELAY_MS = 2000;
	private static final String COOKIE_HEADER = "Cookie";
	private static final String SET_COOKIE_HEADER = "Set-Cookie";
	/**
	 * Cookie and token files are named by the clock in milliseconds plus a suffix, so each write
	 * creates a new file instead of replacing the old one.
	 */
	private static final String COOKIE_FILE_SUFFIX = ".cookie";
	/**
	 * Seed passed to SimpleCrypto.encrypt in writeLoginToken and to SimpleCrypto.decrypt in
	 * readLoginToken; both must use the same value, or decryption fails and readLoginToken falls
	 * back to the raw file text.
	 */
	private static final String CRYPTO_SEED_KEY = "CRYPTO_SEED_PLACEHOLDER";
	private static final String TOKEN_FILE_SUFFIX = ".tkn";
	private static final long TOKEN_MAX_AGE_MS = 360000L;
	private static final String TAG = "RentedexCloudTools";

	/**
	 * Receiver passed through loginAsyncWithCallback into AscmVerifyTask, with one callback for a
	 * general error and another for an expired login.
	 */
	interface SyncStatusListener {
		void onError();

		void onLoginExpired();
	}

	/**
	 * Result sink for the background login paths; loginInBackground, loginAsync,
	 * loginWithCredentialsAsync and doCloudChainedAuthentication each hand one to the task they
	 * start.
	 */
	public interface CloudLoginCallback {
		public void onLoginResult(LoginResult result);
	}

	/**
	 * Builds the service root. Debuggable builds may use a saved override URL, and any other case
	 * uses the cloud_base_url resource. The result always ends in a slash: a value ending in "api"
	 * becomes "api/", and one already ending in "/" is left as it is.
	 */
	public static String getCloudBaseUrl(Context context) {

		StringBuilder sb = new StringBuilder("");
		// Reads the FLAG_DEBUGGABLE bit from the application flags; a non-zero masked value means
		// a debuggable build.
		boolean isDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if (isDebuggable) {
			sb.append(Prefs.getString2("bfr.cloud_custom_base_url"));
		}

		// The builder is never null here, so the length check does the real work: when nothing was
		// appended, as in every non-debuggable build, the resource URL is used.
		if (sb == null || sb.length() < 1) {
			sb.append(context.getString(R.string.cloud_base_url));
		}

		if (!sb.toString().endsWith("/")) {
			sb.append("/");
		}
		return sb.toString();
	}

	/**
	 * Returns -1 in non-debuggable builds without touching preferences; otherwise it returns
	 * whatever index saveCustomBaseUrl last stored.
	 */
	public static int getCustomBaseUrlIndex(Context context) {
		int customBaseUrlIdx = -1;

		boolean isDebuggable = (0 != (context.getApplicationInfo().flags
				& ApplicationInfo.FLAG_DEBUGGABLE));
		if (isDebuggable) {
			customBaseUrlIdx = Prefs.getInt2("bfr.cloud_custom_base_url_index");
		}
		return customBaseUrlIdx;
	}

	/**
	 * Wraps the flags and fragment callback in a LoginResultHandler that serves as the
	 * CloudLoginCallback for the chained login. With no activations, the login never starts, and
	 * the fragment hears onActivationMissing at once on the caller's thread.
	 */
	public static void authenticateWithCloud(Context context,
			boolean needForLicenseEnforcement,
			AuthenticationResponse fragmentCallBackRunnable,
			boolean requireServerLoginDuringFetchActivation) {

		LoginResultHandler loginResultHandler = new LoginResultHandler(
				requireServerLoginDuringFetchActivation,
				needForLicenseEnforcement, context, fragmentCallBackRunnable);
		if (RMUtils.getActivationCount() > 0) {
			/**
			 * We will make the client-side callback upon successful chain
			 * authentication
			 */
			doCloudChainedAuthentication(context, loginResultHandler);
		} else {
			fragmentCallBackRunnable.onActivationMissing();
		}
	}

	/**
	 * Writes the same two preference keys that getCloudBaseUrl and getCustomBaseUrlIndex read;
	 * those readers ignore the keys outside debuggable builds.
	 */
	public static void saveCustomBaseUrl(String overrideUrl,
			int overrideUrlIndex) {

		Prefs.setString("bfr.cloud_custom_base_url", overrideUrl);
		Prefs.setInt("bfr.cloud_custom_base_url_index", overrideUrlIndex);
	}

	/**
	 * Saves the login JSON, encrypted when SimpleCrypto succeeds, to a new millis-named ".tkn"
	 * file. readLoginToken later parses that number back out of the name as the token's mark.
	 * Every I/O failure is logged and rethrown to the caller.
	 */
	public static void writeLoginToken(String loginTokenJSON)
			throws IOException {
		try {

			// With the clock at 1234 ms, for example, the name becomes "1234.tkn", which
			// readLoginToken splits back into the mark 1234.
			String tokenFileName = System.currentTimeMillis()
					+ TOKEN_FILE_SUFFIX;
			// The folder path and file name are joined by plain concatenation, so the file lands
			// inside the folder only if getCloudPath ends with a separator.
			File f = new File(ExtStorageAccess.getCloudPath() + tokenFileName);
			byte buffer[] = new byte[(int) f.length()];

			BufferedOutputStream bos = null;
			FileOutputStream fos = null;
			fos = new FileOutputStream(f);

			// If encryption throws, the error is only printed and the plain JSON is written
			// instead; readLoginToken handles such files by using the raw text when decryption
			// fails.
			try {
				loginTokenJSON = SimpleCrypto.encrypt(CRYPTO_SEED_KEY,
						loginTokenJSON);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bos = new BufferedOutputStream(fos);
			bos.write(loginTokenJSON.getBytes("UTF-8"));
			bos.flush();
			bos.close();

			Log.debug(TAG, "WRITING OUT: (" + buffer.length + ") " + buffer);

			fos.flush();
			fos.close();
		} catch (UnsupportedEncodingException uee) {
			Log.errorWithException(TAG,
					"[writeLoginToken] Error writing login token to disk", uee);
			throw uee;
		} catch (FileNotFoundException fnfe) {
			Log.errorWithException(TAG,
					"[writeLoginToken] Error writing login token to disk",
					fnfe);
			throw fnfe;
		} catch (IOException e) {
			Log.errorWithException(TAG,
					"[writeLoginToken] Error writing login token to disk", e);
			throw e;
		}
	}

	/**
	 * Same file scheme as writeLoginToken but with a ".cookie" suffix and no encryption: the
	 * cookie string is stored as UTF-8 bytes in a new millis-named file, and failures are logged
	 * and rethrown.
	 */
	public static void writeLoginCookie(String cookieString) throws IOException {

		try {

			String cookieFileName = System.currentTimeMillis()
					+ COOKIE_FILE_SUFFIX;
			File f = new File(ExtStorageAccess.getCloudPath() + cookieFileName);
			byte buffer[] = new byte[(int) f.length()];

			BufferedOutputStream bos = null;
			FileOutputStream fos = null;
			fos = new FileOutputStream(f);

			bos = new BufferedOutputStream(fos);
			bos.write(cookieString.getBytes("UTF-8"));
			bos.flush();
			bos.close();

			Log.debug(TAG, "WRITING OUT: (" + buffer.length + ") " + buffer);

			fos.flush();
			fos.close();
		} catch (UnsupportedEncodingException uee) {
			Log.errorWithException(TAG,
					"[writeLoginCookie] Error writing login cookie to disk",
					uee);
			throw uee;
		} catch (FileNotFoundException fnfe) {
			Log.errorWithException(TAG,
					"[writeLoginCookie] Error writing login cookie to disk",
					fnfe);
			throw fnfe;
		} catch (IOException ioe) {
			Log.errorWithException(TAG,
					"[writeLoginCookie] Error writing login cookie to disk",
					ioe);
			throw ioe;
		}
	}

	/**
	 * Deletes every entry listed in the cloud folder, whatever its suffix, so cookie files go
	 * along with token files; the results of the delete calls are not checked.
	 */
	public static void clearTokenFiles() {
		File cookieDir = new File(ExtStorageAccess.getCloudPath());
		File[] cookieFiles = cookieDir.listFiles();

		Log.debug(TAG, "token files on disk: " + cookieFiles.length);
		if (cookieFiles.length > 0) {
			for (File cookieFile : cookieFiles) {
				if (cookieFile != null) {
					cookieFile.delete();
				}
			}
		}
	}

	/**
	 * Performs exactly the same sweep as clearTokenFiles: every listed entry in the cloud folder
	 * is deleted, not only ".cookie" files.
	 */
	public static void clearCookieFiles() {
		File cookieDir = new File(ExtStorageAccess.getCloudPath());
		File[] cookieFiles = cookieDir.listFiles();

		Log.debug(TAG, "token files on disk: " + cookieFiles.length);
		if (cookieFiles.length > 0) {
			for (File cookieFile : cookieFiles) {
				if (cookieFile != null) {
					cookieFile.delete();
				}
			}
		}
	}

	/**
	 * Passes the book's URI to FileTools.computeFileMd5 and returns its result; I/O and digest
	 * errors go straight to the caller.
	 */
	public static String getBookHash(Book book) throws IOException,
			NoSuchAlgorithmException {

		String bookHash = null;
		Uri uri = book.getUri();
		bookHash = FileTools.computeFileMd5(uri);
		return bookHash;
	}

	/**
	 * Queues a position upload with RentedexCloudService when the rentedex_cloud_enabled resource
	 * reads "true" in any letter case; otherwise it does nothing and gives no signal. A null
	 * packet is logged as "NULL" and still sent.
	 */
	public static void postPageUpdate(BookPositionPacket bpp,
			Messenger callbackMessanger, Context context) {

		Log.debug(TAG,
				"[postPageUpdate] bpp = "
						+ ((bpp == null) ? "NULL" : bpp.toString()));

		String isRentedexCloudEnabledProperty = context
				.getString(R.string.rentedex_cloud_enabled);

		if ((isRentedexCloudEnabledProperty != null)
				&& isRentedexCloudEnabledProperty.equalsIgnoreCase("true")) {

			// The "pageUpdate" action, together with the packet and messenger extras under their
			// "bfr." keys, is what the service receives; the messenger lets the service answer the
			// caller.
			Intent pageLocationUpdateIntent = new Intent(context,
					RentedexCloudService.class);
			pageLocationUpdateIntent.setAction("pageUpdate");
			pageLocationUpdateIntent.putExtra(
					"bfr.bundle_key_book_position_packet", bpp);
			pageLocationUpdateIntent.putExtra(
					"bfr.bundle_key_book_update_messenger", callbackMessanger);

			context.startService(pageLocationUpdateIntent);
		}
	}

	/**
	 * Asks the cloud service for the stored position of the given book.
	 * 
	 * @param hash
	 * @param callbackMessenger
	 * @param context
	 */
	public static void postNewBookPosition(String hash,
			Messenger callbackMessenger, Context context) {

		// Does nothing unless the rentedex_cloud_enabled resource equals "true", ignoring case,
		// the same gate postPageUpdate uses.
		String isRentedexCloudEnabledProperty = context
				.getString(R.string.rentedex_cloud_enabled);

		if ((isRentedexCloudEnabledProperty != null)
				&& isRentedexCloudEnabledProperty.equalsIgnoreCase("true")) {

			String crudOperation = context
					.getString(R.string.load_book_location);

			// The packet carries the load_book_location resource as its operation string and has
			// no position data, only the hash and NEW_DATA state.
			BookPositionPacket bpp = new BookPositionPacket(hash,
					BookPositionPacket.UpdateState.NEW_DATA, 3, null, crudOperation);

			// Unlike postPageUpdate, no action is set on this intent; it carries only the same two
			// extras.
			Intent pageUpdateIntent = new Intent(context,
					RentedexCloudService.class);
			pageUpdateIntent.putExtra("bfr.bundle_key_book_position_packet",
					bpp);
			pageUpdateIntent.putExtra(
					"bfr.bundle_key_book_update_messenger", callbackMessenger);

			context.startService(pageUpdateIntent);
		}
	}

	/**
	 * True when readLoginToken finds and reads a non-empty file in the cloud folder. An
	 * IOException is logged and counts as false, but a NumberFormatException rethrown by
	 * readLoginToken is not caught here and reaches the caller.
	 */
	public static boolean hasCloudLogin() {
		try {
			AuthToken authToken = RentedexCloudTools
					.readLoginToken();
			if (authToken != null) {
				return true;
			}
		} catch (IOException e) {

			Log.errorWithException(TAG,
					"[hasCloudLogin] Error while trying to aquire cloud token ",
					e);
		}
		return false;
	}

	/**
	 * Fetches a book's stored position on the calling thread and turns every outcome into a Token
	 * instead of throwing. A non-200 status gives a LocalErrorToken numbered 2. An empty body
	 * gives 4, an invalid location gives 3 and an unknown token type gives 5. A server error body
	 * comes back as the SyncErrorToken itself.
	 */
	public static Token pullPageLocationToken(String guidLoginToken,
			String bookHash, String activeAdobeId, Context context) {

		Token responseToken = null;
		String bookLocation = null;
		try {

			HttpClient http_client = new DefaultHttpClient();

			StringBuilder cloudBaseUrlStringBuilder = new StringBuilder(
					context.getString(R.string.cloud_service_url_format,
							RentedexCloudTools.getCloudBaseUrl(context)));
			cloudBaseUrlStringBuilder.append("bookmark");

			HttpPost httppost = new HttpPost(
					cloudBaseUrlStringBuilder.toString());

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(43);
			nameValuePairs.add(new BasicNameValuePair("operation", "read"));
			nameValuePairs.add(new BasicNameValuePair("hash", bookHash));

			nameValuePairs.add(new BasicNameValuePair("guidToken",
					guidLoginToken));
			nameValuePairs.add(new BasicNameValuePair("accountName",
					activeAdobeId));

			// Form fields "operation", "hash", "guidToken" and "accountName" become the
			// URL-encoded body of the POST.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// execute HTTP POST request
			HttpResponse response = http_client.execute(httppost);

			// The body is read before the status is checked so that the non-200 branch can put the
			// server's text into its error message.
			bookLocation = EntityUtils.toString(response.getEntity());
			// The status code is turned into text and compared with "200"; for a 404, for example,
			// the result is an error token labelled "CODE:404".
			String resultStatus = response.getStatusLine().getStatusCode() + "";

			if (resultStatus.equals("200")) {

				if ((bookLocation != null) && (bookLocation.length() >= 1)) {

					int tokenTypeNumber = Token.getTokenType(bookLocation);

					// 4: page result token, 2: sync error token
					if (tokenTypeNumber == 4) {
						PageResultToken pageResultToken = new PageResultToken(
								bookLocation);
						responseToken = pageResultToken;

						double locationValue = pageResultToken.getServerLocation();
						// The negated test rejects any location not above -1.0: -1.0 and -5.0
						// become "Invalid Location" errors, 0.0 passes, and NaN also fails because
						// every comparison with NaN is false.
						if (!(locationValue > -1.0)) {
							String errorMessageText = "Error pulling token for book '"
									+ bookHash + "':  " + "Invalid location "
									+ locationValue;

							responseToken = new LocalErrorToken(errorMessageText,
									"Invalid Location", 3);
						}
					} else if (tokenTypeNumber == 2) {

						SyncErrorToken errorToken = new SyncErrorToken(
								"" + bookLocation);

						// Code 2 is logged as an expired login and any other code with the
						// server's message; in both cases the SyncErrorToken itself is returned,
						// so the caller can read its code.
						if (errorToken.getCode() == 2) {

							Log.warn(TAG, "Error pulling token for book '"
									+ bookHash + "':  " + "Login Expired");

						} else {

							Log.warn(TAG, "Error pulling token for book '"
									+ bookHash + "': " + errorToken.getMessage());

						}

						responseToken = errorToken;

					} else {

						String errorMessageText = "Unrecongized Token Type: "
								+ tokenTypeNumber;

						Log.warn(TAG, "[pullPageLocationToken] "
								+ errorMessageText);

						responseToken = new LocalErrorToken(errorMessageText,
								"Unknown Token", 5);

					}

				} else {
					String errorMessageText = "Error pulling token for book '"
							+ bookHash + "':  " + "Empty Response";

					Log.error(TAG, errorMessageText);

					responseToken = new LocalErrorToken(errorMessageText,
							"Empty Response",
							4);

				}

			} else {

				String errorMessageText = "Web Error: " + bookLocation;

				Log.warn(TAG, errorMessageText);
				responseToken = new LocalErrorToken(errorMessageText, "CODE:"
						+ resultStatus, 2);

			}

		} catch (NumberFormatException nfe) {

			String errorMessageText = "Error Converting location "
					+ bookLocation + " to a float for export";

			Log.errorWithException(TAG, "[pullPageLocationToken] " + errorMessageText, nfe);

			responseToken = new LocalErrorToken(errorMessageText,
					"NumberFormatException",
					1);

		} catch (UnsupportedEncodingException uee) {

			String errorMessageText = "Error Converting location "
					+ bookLocation + " to a float for export";

			Log.errorWithException(TAG, "[pullPageLocationToken] " + errorMessageText, uee);

			responseToken = new LocalErrorToken(errorMessageText,
					"NumberFormatException",
					7);

		} catch (ClientProtocolException e) {

			String errorMessageText = "Error Converting location "
					+ bookLocation + " to a float for export";

			Log.errorWithException(TAG, "[pullPageLocationToken] " + errorMessageText, e);

			responseToken = new LocalErrorToken(errorMessageText,
					"NumberFormatException",
					8);

		} catch (IOException e) {
			String errorMessageText = "Error Converting location "
					+ bookLocation + " to a float for export";

			Log.errorWithException(TAG, "[pullPageLocationToken] " + errorMessageText, e);

			responseToken = new LocalErrorToken(errorMessageText,
					"NumberFormatException",
					9);

		}

		return responseToken;

	}

	/**
	 * Pull a page location from the server and hand it to the given update
	 * listener
	 * 
	 * @param loginToken
	 * @param bookHash
	 * @param syncUpdate
	 * @param context
	 */
	@SneakyThrows
	private static void pullPageLocationAsync(String loginToken,
			String bookHash, RentedexCloudBookUpdate syncUpdate,
			final Context context) {
		// Same bookmark read as pullPageLocationToken, but without accountName, and results go to
		// the listener. A position packet comes only from a 200 reply holding a type-4 token with
		// a location above -1.0. A type-2 token with code 2 calls onLoginExpired. Any other server
		// outcome, and a NumberFormatException, calls onBookPositionUpdated(null). I/O errors are
		// logged and rethrown through SneakyThrows without notifying the listener.
		String bookLocation = null;
		try {

			HttpClient http_client = new DefaultHttpClient();

			StringBuilder cloudBaseUrlStringBuilder = new StringBuilder(
					context.getString(R.string.cloud_service_url_format,
							RentedexCloudTools.getCloudBaseUrl(context)));
			cloudBaseUrlStringBuilder.append("bookmark");

			Log.debug(TAG, "[pullPageLocationToken] CLOUD BASE URL:"
					+ cloudBaseUrlStringBuilder.toString());

			HttpPost httppost = new HttpPost(
					cloudBaseUrlStringBuilder.toString());

			Log.debug(TAG, "[pullPageLocationToken] LOGIN TOKEN PRESENT:" + (loginToken != null));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("operation", "read"));
			nameValuePairs.add(new BasicNameValuePair("hash", bookHash));
			Log.debug(TAG,
					"[pullPageLocationToken] BOOK IDENTIFER: " + bookHash);
			nameValuePairs.add(new BasicNameValuePair("guidToken", loginToken));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			Log.debug(TAG,
					"[pullPageLocationToken] CLOUD POST URI: "
							+ httppost.getURI());
			Log.debug(TAG,
					"[pullPageLocationToken] CLOUD POST: "
							+ httppost.toString());

			// execute HTTP POST request
			HttpResponse response = http_client.execute(httppost);

			bookLocation = EntityUtils.toString(response.getEntity());

			Log.debug(TAG,
					"[pullPageLocationToken] CLOUD RESPONSE STATUS (D):"
							+ response.getStatusLine());

			Log.debug(TAG,
					"[pullPageLocationToken] CLOUD RESPONSE ENTITY:"
							+ bookLocation);

			// The status is compared as an int here, unlike the string comparison in
			// pullPageLocationToken; the effect is the same.
			int resultStatus = response.getStatusLine().getStatusCode();

			if (resultStatus == 200) {

				if ((bookLocation != null) && (bookLocation.length() >= 1)) {

					int tokenTypeNumber = Token.getTokenType(bookLocation);

					// 4: page result token, 2: sync error token
					if (tokenTypeNumber == 4) {
						PageResultToken pageResultToken = new PageResultToken(
								bookLocation);

						double locationValue = pageResultToken.getServerLocation();
						if (locationValue > -1.0) {

							String crudOperation = context
									.getString(R.string.load_book_location);

							// The packet carries the server location and the token's CFI along
							// with the load_book_location operation, so the listener gets both
							// forms of the position.
							BookPositionPacket bpp = new BookPositionPacket(
									bookHash, locationValue,
									BookPositionPacket.UpdateState.NEW_DATA,
									3,
									pageResultToken.getCfi(), crudOperation);
							syncUpdate.onBookPositionUpdated(bpp);
						} else {
							syncUpdate.onBookPositionUpdated(null);
						}
					} else if (tokenTypeNumber == 2) {

						SyncErrorToken errorToken = new SyncErrorToken(
								"" + bookLocation);
						if (errorToken.getCode() == 2) {
							// Only sync error code 2 takes this path; the listener gets no
							// position update for it.
							syncUpdate.onLoginExpired();

						} else {

							Log.warn(TAG, "Error pulling token for book '"
									+ bookHash + "': " + errorToken.getMessage());
							syncUpdate.onBookPositionUpdated(null);
						}

					} else {
						syncUpdate.onBookPositionUpdated(null);

					}

				} else {
					syncUpdate.onBookPositionUpdated(null);

				}

			} else {
				syncUpdate.onBookPositionUpdated(null);
			}

		} catch (NumberFormatException nfe) {
			Log.errorWithException(TAG, "[pullPageLocationToken] Error Converting location "
					+ bookLocation + " to a float for export", nfe);

			syncUpdate.onBookPositionUpdated(null);

		} catch (UnsupportedEncodingException uee) {
			Log.errorWithException(
					TAG,
					"[pullPageLocationToken] Error encountered while pulling book position update",
					uee);
			throw uee;
		} catch (ClientProtocolException e) {
			Log.errorWithException(
					TAG,
					"[pullPageLocationToken] Error encountered while pulling book position update",
					e);
			throw e;
		} catch (IOException e) {
			Log.errorWithException(
					TAG,
					"[pullPageLocationToken] Error encountered while pulling book position update",
					e);
			throw e;
		}

	}

	/**
	 * Uploads a position with the GUID token and returns the parsed reply: a PageResultToken for
	 * type 4, a SyncErrorToken for type 2, and null for any other type or any non-200 status. I/O
	 * failures are logged and rethrown. SneakyThrows also lets checked exceptions through the
	 * declared IOException.
	 */
	@SneakyThrows
	public static Token pushPageLocationToken(BookPositionPacket bpp,
			String guidLoginToken, Context context) throws IOException {

		String bookLocation = null;
		Token responseToken = null;

		try {

			HttpClient http_client = new DefaultHttpClient();

			StringBuilder cloudBaseUrlStringBuilder_1 = new StringBuilder(
					context.getString(R.string.cloud_service_url_format,
							RentedexCloudTools.getCloudBaseUrl(context)));
			cloudBaseUrlStringBuilder_1.append("bookmark");

			HttpPost httppost = new HttpPost(
					cloudBaseUrlStringBuilder_1.toString());

			Log.info(TAG, "[SYNC LOCATION] Pushing Location To Server: "
					+ bpp.getPosition());

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
			nameValuePairs.add(new BasicNameValuePair("operation", "create"));
			// Double.toString fixes the text format: 0.25 is sent as "0.25", but 0.0001 is sent as
			// "1.0E-4", since values below 0.001 use scientific notation.
			String doubleString = Double.toString(bpp.getPosition());

			nameValuePairs.add(new BasicNameValuePair("bookmark", doubleString));
			nameValuePairs.add(new BasicNameValuePair("hash", bpp.getBookId()));
			nameValuePairs.add(new BasicNameValuePair("guidToken",
					guidLoginToken));
			nameValuePairs.add(new BasicNameValuePair("deviceName", bpp
					.getDeviceName()));
			nameValuePairs.add(new BasicNameValuePair("userBookTitle", bpp
					.getUserBookTitle()));
			String doubleAsString = Double.toString(bpp.getBookEndLocation());

			nameValuePairs.add(new BasicNameValuePair("bookEndLocation",
					doubleAsString));
			nameValuePairs.add(new BasicNameValuePair("accountName", bpp.getAccountName()));

			// The "cfi" field carries the packet's position location next to the numeric
			// "bookmark", so the server receives both forms of the position.
			nameValuePairs
					.add(new BasicNameValuePair("cfi", bpp.getPositionLocation()));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// execute HTTP POST request
			HttpResponse response = http_client.execute(httppost);

			bookLocation = EntityUtils.toString(response.getEntity());
			String resultStatus = response.getStatusLine().getStatusCode()
					+ "";

			if (resultStatus.equals("200")) {

				// Unlike the pull methods, the body is classified here without first checking that
				// it is empty.
				int tokenTypeNumber = Token.getTokenType(bookLocation);

				// 4: page result token, 2: sync error token
				if (tokenTypeNumber == 4) {
					PageResultToken pageResultToken = new PageResultToken(
							bookLocation);

					responseToken = pageResultToken;
					// A "success" status is only logged; the token is returned whatever its
					// status, so callers must check it themselves.
					if (pageResultToken.getStatus().equalsIgnoreCase("success")) {
						Log.debug(TAG,
								"[sendPageLocationToServerWToken] Succeeded in posting page, server location is "
										+ pageResultToken.getServerLocation());

					}

				} else if (tokenTypeNumber == 2) {

					SyncErrorToken syncErrorToken = new SyncErrorToken(
							bookLocation);

					responseToken = syncErrorToken;
				} else {
					Log.warn(TAG,
							"[sendPageLocationToServerWToken] UNRECOGNIZED TOKEN TYPE: "
									+ tokenTypeNumber);
				}
			}

			return responseToken;
		} catch (UnsupportedEncodingException uee) {
			Log.errorWithException(TAG,
					"[sendPageLocationToServerWToken] Error encountered while sending book position update",
					uee);
			throw uee;
		} catch (ClientProtocolException e) {
			Log.errorWithException(TAG,
					"[sendPageLocationToServerWToken] Error encountered while sending book position update",
					e);
			throw e;
		} catch (IOException e) {
			Log.errorWithException(TAG,
					"[sendPageLocationToServerWToken] Error encountered while sending book position update",
					e);
			throw e;
		}

	}

	/**
	 * Cookie-based upload: authentication goes in the Cookie header instead of a guidToken field,
	 * and only the operation, bookmark and hash fields are posted. It returns true only for status
	 * 200. Checked exceptions are logged and rethrown through SneakyThrows even though the
	 * signature declares none.
	 */
	@SneakyThrows
	public static boolean pushBookmarkWithCookie(
			BookPositionPacket bpp, String cookieString,
			Context context) {

		String bookLocation = null;

		try {

			HttpClient http_client = new DefaultHttpClient();

			StringBuilder cloudBaseUrlStringBuilder = new StringBuilder(
					context.getString(R.string.cloud_service_url_format,
							RentedexCloudTools.getCloudBaseUrl(context)));
			cloudBaseUrlStringBuilder.append("bookmark");

			HttpPost httppost = new HttpPost(
					cloudBaseUrlStringBuilder.toString());

			httppost.setHeader(COOKIE_HEADER, cookieString);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("operation", "create"));
			String doubleString = Double.toString(bpp.getPosition());

			nameValuePairs.add(new BasicNameValuePair("bookmark", doubleString));
			nameValuePairs.add(new BasicNameValuePair("hash", bpp.getBookId()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// execute HTTP POST request
			HttpResponse response = http_client.execute(httppost);
			// Reading the body consumes the response entity, although only the status code decides
			// the return value.
			bookLocation = EntityUtils.toString(response.getEntity());
			int resultStatus = response.getStatusLine().getStatusCode();

			if (resultStatus != 200) {
				return false;

			}
			return true;

		} catch (UnsupportedEncodingException uee) {
			Log.errorWithException(TAG,
					"Error encountered while sending book position update",
					uee);
			throw uee;
		} catch (ClientProtocolException e) {
			Log.errorWithException(TAG,
					"Error encountered while sending book position update",
					e);
			throw e;
		} catch (IOException e) {
			Log.errorWithException(TAG,
					"Error encountered while sending book position update",
					e);
			throw e;
		}

	}

	/**
	 * Read the last token from disk;
	 * 
	 * @return
	 * @throws IOException
	 */
	public static AuthToken readLoginToken() throws IOException {

		// Returns null when no non-empty file exists in the cloud folder. Otherwise the token's
		// mark is the number before the file name's last dot: "1234.tkn" gives 1234, a name with
		// no dot gives -1, and "abc.tkn" throws a NumberFormatException, which is logged and
		// rethrown.
		AuthToken token = null;
		long mark = 0;
		String filenameToParse = null;

		try {
			String fileName = RentedexCloudTools.findLoginTokenFile();

			if (fileName != null) {
				File fileInSdCard = new File(fileName);

				filenameToParse = fileInSdCard.getName();

				// The lookahead splits only at the final dot, because it requires the rest of the
				// name to contain no further dot.
				String[] fileNameSplit = filenameToParse
						.split("\\.(?=[^\\.]+$)");
				if (fileNameSplit.length > 1) {
					//first array section
					filenameToParse = fileNameSplit[0];
					mark = Long.parseLong(filenameToParse);
				} else {
					mark = -1;
					//Just set it to this, since we were unable to parse it
					filenameToParse = null;
				}

				byte buffer[] = new byte[(int) fileInSdCard.length()];
				FileInputStream fis = new FileInputStream(fileInSdCard);

				BufferedInputStream bis = new BufferedInputStream(fis);
				bis.read(buffer, 0, buffer.length);

				fis.close();
				String rawToken = new String(buffer, "UTF-8");
				// If decryption throws, the token is built from the undecrypted text, which
				// matches files writeLoginToken saved when encryption failed.
				try {
					rawToken = SimpleCrypto.decrypt(CRYPTO_SEED_KEY,
							rawToken);

					token = new AuthToken(rawToken, mark);
				} catch (Exception e) {
					e.printStackTrace();
					token = new AuthToken(rawToken, mark);

				}

			}

		} catch (NumberFormatException ex) {
			Log.errorWithException(TAG,
					"Error encountered while reading token date ["
							+ filenameToParse + "]", ex);
			throw ex;

		} catch (UnsupportedEncodingException uee) {
			Log.errorWithException(TAG, "Error encountered while reading token file",
					uee);
			throw uee;
		} catch (FileNotFoundException fnfe) {
			Log.errorWithException(TAG, "Error encountered while reading token file",
					fnfe);
			throw fnfe;
		} catch (IOException e) {
			Log.errorWithException(TAG, "Error encountered while reading token file", e);
			throw e;
		}

		return token;

	}

	/**
	 * Read the last cookie from disk;
	 * 
	 * @return
	 * @throws IOException
	 */
	public static String readLoginCookie() throws IOException {

		// Returns the first non-empty cloud-folder file as a UTF-8 string with no decryption, or
		// null when there is none; read errors are logged and rethrown.
		String cookieHeader = null;

		try {
			String fileName = RentedexCloudTools.findLoginCookieFile();

			if (fileName != null) {

				File fileInSdCard = new File(fileName);

				byte buffer[] = new byte[(int) fileInSdCard.length()];

				FileInputStream fis = new FileInputStream(fileInSdCard);

				BufferedInputStream bis = new BufferedInputStream(fis);
				bis.read(buffer, 0, buffer.length);

				fis.close();

				cookieHeader = new String(buffer, "UTF-8");

			}

		} catch (UnsupportedEncodingException uee) {
			Log.errorWithException(TAG, "Error encountered while reading cookie file",
					uee);
			throw uee;
		} catch (FileNotFoundException fnfe) {
			Log.errorWithException(TAG, "Error encountered while reading cookie file",
					fnfe);
			throw fnfe;
		} catch (IOException e) {
			Log.errorWithException(TAG, "Error encountered while reading cookie file", e);
			throw e;
		}

		return cookieHeader;

	}

	/**
	 * The lock only covers creating and starting the thread. The CloudRefreshLoginTask itself runs
	 * after the lock is released, so two calls can run logins at the same time.
	 */
	public static synchronized void loginInBackground(String loginToken,
			CloudLoginCallback onNotifyCallback, Context context) {


		CloudRefreshLoginTask runnable= new CloudRefreshLoginTask
				(loginToken, context, onNotifyCallback);
		
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Streams the file through a SAX reader into ACSMHandler and returns the id the handler built
	 * up; parser, SAX and I/O errors go to the caller.
	 */
	private static String readAcsmFile(File sourceFile)
			throws IOException, ParserConfigurationException, SAXException {
		String adobeId = null;
		ACSMHandler handler = new ACSMHandler();

		SAXParserFactory spf = SAXParserFactory.newInstance();

		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// do not resolve external entities declared in the file
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		xr.setContentHandler(handler);
		FileInputStream fis = new FileInputStream(sourceFile);
		InputSource is = new InputSource(fis);
		xr.parse(is);
		fis.close();

		/**
		 * The handler should have parsed the acsm file, and constructed a valid
		 * adobe invoice id
		 */
		adobeId = handler.getAdobeId();
		return adobeId;
	}

	/**
	 * Posts the "adobe_id" and "transaction" fields and blocks until the reply arrives. A 200
	 * gives a successful VendorIdLoginResult with the body as both token and message. Any other
	 * status gives a failed result with a null token, the status code and the body.
	 */
	@SneakyThrows
	static synchronized LoginResult loginWithAdobeId(
			String adobeId, String adobeTokenXML, Context context) throws IOException {
		LoginResult loginResult = null;

		HttpClient http_client = new DefaultHttpClient();
		// Built from cloud_login_url instead of getCloudBaseUrl, so the debug base-URL override
		// does not affect login requests.
		String loginBaseUrl = context.getString(R.string.cloud_login_url);
		StringBuilder loginUrlStringBuilder = new StringBuilder(
				loginBaseUrl);
		loginUrlStringBuilder.append("login");
		HttpPost httppost = new HttpPost(loginUrlStringBuilder.toString());
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("adobe_id", adobeId));
		nameValuePairs
				.add(new BasicNameValuePair("transaction", adobeTokenXML));

		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		// execute HTTP POST request
		HttpResponse response = http_client.execute(httppost);

		Header cookieHeader = response
				.getFirstHeader(SET_COOKIE_HEADER);
		String cookieValue = null;
		if (cookieHeader != null) {
			cookieValue = cookieHeader.getValue();
		}
		String loginToken = EntityUtils.toString(response.getEntity());
		int resultCode = response.getStatusLine().getStatusCode();

		if (resultCode == 200) {

			loginResult = new VendorIdLoginResult(loginToken, resultCode,
					loginToken, true);
		} else {
			Log.info(TAG, "LOGIN FAILED WITH CODE:" + resultCode);

			loginResult = new VendorIdLoginResult(null, resultCode, loginToken,
					false);
		}

		return loginResult;

	}

	/**
	 * Runs an AscmVerifyTask on a new thread and returns at once; the outcome reaches the caller
	 * only through the listener.
	 */
	private static synchronized void loginAsyncWithCallback(
			String acsmXML, String fulfillmentToken, SyncStatusListener mListener
		) {


		final AscmVerifyTask ascmVerifyTask =
				new AscmVerifyTask(acsmXML, mListener, fulfillmentToken);


		final Thread thread = new Thread(ascmVerifyTask);
		thread.start();


	}

	/**
	 * Starts an AdobeIdLoginTask on its own thread; the lock is released as soon as the thread
	 * starts, not when the login ends.
	 */
	private static synchronized void loginAsync(String login,
												String password, CloudLoginCallback onNotifyCallback, Context context) {

		final AdobeIdLoginTask task = new AdobeIdLoginTask(
				login,  password,  context, onNotifyCallback);

		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Starts a VendorIdLoginTask with the given ids and XML on a new thread and returns without
	 * waiting; the callback receives the result.
	 */
	public static synchronized void loginWithCredentialsAsync(
			String vendorId, String adobeId, String adobeTokenXML,
			CloudLoginCallback onNotifyCallback, Context context) {

		final VendorIdLoginTask task =
				new VendorIdLoginTask(
						vendorId,  adobeId,  adobeTokenXML, context, onNotifyCallback);
		Thread thread = new Thread(task);
		thread.start();
	}

	/**
	 * Exchanges a refresh token for a login. A 200 gives a successful result. A 400, 401 or 403
	 * throws BrokenTokenException carrying the body, so a rejected token differs from a passing
	 * server fault: for example, a 401 throws, while a 500 returns a failed result with code 500.
	 */
	@SneakyThrows
	static synchronized LoginResult loginWithRefreshToken(
			String refreshToken, Context context) throws IOException, BrokenTokenException {

		LoginResult loginResult = null;
		HttpClient http_client = new DefaultHttpClient();
		String loginBaseUrlStringBuilder = context
				.getString(R.string.cloud_login_url);
		StringBuilder loginUrlStringBuilder = new StringBuilder(
				loginBaseUrlStringBuilder);

		loginUrlStringBuilder.append("login");

		HttpPost httppost = new HttpPost(
				loginUrlStringBuilder.toString());
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				1);

		nameValuePairs.add(new BasicNameValuePair("refreshToken",
				refreshToken));

		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		// execute HTTP POST request
		HttpResponse response = http_client.execute(httppost);

		Header cookieHeader = response
				.getFirstHeader(SET_COOKIE_HEADER);
		String cookieValue = null;
		if (cookieHeader != null) {
			cookieValue = cookieHeader.getValue();
		}
		String loginToken = EntityUtils.toString(response.getEntity());
		int resultCode = response.getStatusLine().getStatusCode();

		if (resultCode == 200) {
			Log.debug(TAG, "LOGIN SUCCEEDED");

			loginResult = new VendorIdLoginResult(loginToken,
					resultCode, loginToken, true);
		} else if (resultCode == 400 || resultCode == 403
				|| resultCode == 401) {

			throw new BrokenTokenException(
					"Encountered a login exception: " + loginToken);

		} else {
			Log.warn(TAG, "LOGIN FAILED WITH CODE:" + resultCode);

			loginResult = new VendorIdLoginResult(null, resultCode,
					loginToken, false);
		}

		return loginResult;

	}

	/**
	 * Posts the "username", "password" and "vendorId" form fields, with vendorId taken from the
	 * token argument. It builds success and failure results the same way as loginWithAdobeId.
	 */
	@SneakyThrows
	static synchronized LoginResult loginWithUsernamePassword(
			String login, String password, String token, Context context) throws IOException {

		LoginResult loginResult = null;

		HttpClient http_client = new DefaultHttpClient();
		
		String loginBaseUrlStringBuilder = context
				.getString((R.string.cloud_login_url));
		StringBuilder loginUrlStringBuilder = new StringBuilder(
				loginBaseUrlStringBuilder);

		loginUrlStringBuilder.append("login");

		HttpPost httppost = new HttpPost(loginUrlStringBuilder.toString());
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		nameValuePairs.add(new BasicNameValuePair("username", login));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		nameValuePairs.add(new BasicNameValuePair("vendorId", token));

		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		// execute HTTP POST request
		HttpResponse response = http_client.execute(httppost);

		Header cookieHeader = response
				.getFirstHeader(SET_COOKIE_HEADER);
		String cookieValue = null;
		if (cookieHeader != null) {
			cookieValue = cookieHeader.getValue();
		}
		String loginToken = EntityUtils.toString(response.getEntity());
		int resultCode = response.getStatusLine().getStatusCode();

		if (resultCode == 200) {
			Log.debug(TAG, "LOGIN SUCCEEDED");

			loginResult = new VendorIdLoginResult(loginToken, resultCode,
					loginToken, true);
		} else {
			Log.warn(TAG, "LOGIN FAILED WITH CODE:" + resultCode);

			loginResult = new VendorIdLoginResult(null, resultCode, loginToken,
					false);
		}

		return loginResult;
	}

	/**
	 * Finds the first non-empty file in the cloud data folder and returns its
	 * path
	 * 
	 * @return
	 */
	public static String findLoginTokenFile() {
		String currentLoginTokenFile = null;
		File tokenDir = new File(ExtStorageAccess.getCloudPath());
		File[] tokenFiles = tokenDir.listFiles();

		Log.debug(TAG, "token files on disk: " + tokenFiles.length);
		if (tokenFiles.length > 0) {
			// File.listFiles gives no order guarantee, so with several saved files the pick need
			// not be the newest; any suffix qualifies, so a ".cookie" file can be returned as well
			// as a ".tkn" file.
			for (File token : tokenFiles) {
				if (token != null && token.length() > 0) {
					currentLoginTokenFile = token.getAbsolutePath();
					break;
				}
			}
		}

		Log.debug(TAG, "current token file: " + currentLoginTokenFile);

		return currentLoginTokenFile;
	}

	/**
	 * Wraps both callbacks and the stats flag in a LoginVerifyTask and schedules it once, after
	 * delay milliseconds, on the shared scheduler; the call returns immediately.
	 */
	public static void scheduleCallback(Runnable onCompleteCallback,
			final Runnable completedCallBack,final long delay, final boolean sendStats, final Context context) {

		LoginVerifyTask loginVerifyTask = 
				new LoginVerifyTask(sendStats,
						onCompleteCallback, completedCallBack, context);

		SCHEDULER.schedule(loginVerifyTask, delay, TimeUnit.MILLISECONDS);

	}

	/**
	 * Loads the local activation string and runs a CloudPostTask with it on a new thread. Every
	 * loading failure is only logged, so the task still starts, with null activation data.
	 */
	public static synchronized void doCloudChainedAuthentication(Context context,
			final CloudLoginCallback onCompleteCallback) {


		String localActivationData = null;
		try {
			localActivationData = AccountAuthTools.getCurrentActivationString(context);
		} catch (ParserConfigurationException e) {
			Log.errorWithException(TAG,
					"[doCloudChainedAuthentication] Failed to load local activation data.",
					e);
		} catch (SAXException e) {
			Log.errorWithException(TAG,
					"[doCloudChainedAuthentication] Failed to load local activation data.",
					e);
		} catch (FileNotFoundException e) {
			Log.errorWithException(TAG,
					"[doCloudChainedAuthentication] Failed to load local activation data.",
					e);
		} catch (IOException e) {
			Log.errorWithException(TAG,
					"[doCloudChainedAuthentication] Failed to load local activation data.",
					e);
		}

		CloudPostTask task =
				new CloudPostTask(
						context, localActivationData, onCompleteCallback);

		Thread thread = new Thread(task);
		
		thread.start();
	}
	/**
	 * Finds the first non-empty file in the cloud data folder and returns its
	 * path
	 * 
	 * @return
	 */
	public static String findLoginCookieFile() {
		String currentLoginCookieFile = null;
		File cookieDir = new File(ExtStorageAccess.getCloudPath());
		File[] loginCookieFiles = cookieDir.listFiles();

		Log.debug(TAG, "cookie files on disk: " + loginCookieFiles.length);
		if (loginCookieFiles.length > 0) {
			// Scans the same folder, in the same way, as findLoginTokenFile, so both finders can
			// return the same path when the folder holds one non-empty file.
			for (File cookie : loginCookieFiles) {
				if (cookie != null && cookie.length() > 0) {
					currentLoginCookieFile = cookie.getAbsolutePath();
					break;
				}
			}
		}

		Log.debug(TAG, "current cookie file: " + currentLoginCookieFile);

		return currentLoginCookieFile;
	}

}
