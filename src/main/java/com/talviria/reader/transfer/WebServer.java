/*
 * Serves a small password-protected HTTP site from the device over one ServerSocket, where a
 * browser can list the library's books, download or delete them, and upload new ones. start spawns
 * a SocketAcceptThread that loops on accept while running is true and passes each socket to
 * handleConnection. handleConnection reads one request, routes it by session cookie, method and
 * URI, writes one response and closes the connection. Pages are built by joining header, body and
 * footer HTML assets from the transfer asset folder, with placeholders filled in by
 * generateContent. stop clears running and closes the socket, which ends the accept loop.
 */
package com.talviria.reader.transfer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.zalbelor.rmservices.RMAssetStream;
import com.zalbelor.rmservices.RMContentRecord;
import com.talviria.reader.App;
import com.talviria.reader.data.Book;
import com.talviria.reader.data.BookNew;
import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.listeners.ChangeListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.RequestLine;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

public class WebServer {
	/**
	 * Tokens in the HTML assets that generateContent replaces; the item tokens are filled once per
	 * book, each time in a fresh copy of item.html.
	 */
	private static final String ITEM_LIST_PLACEHOLDER = "$RENTEDEX_ITEM_LIST$";
	private static final String ITEM_PLACEHOLDER = "$RENTEDEX_ITEM$";
	private static final String ITEM_IMG_PLACEHOLDER = "$RENTEDEX_ITEM_IMG$";
	private static final String ITEM_TITLE_PLACEHOLDER = "$RENTEDEX_ITEM_TITLE$";
	private static final String ITEM_AUTHOR_PLACEHOLDER = "$RENTEDEX_ITEM_AUTHOR$";
	private static final String FILE_NAME_PLACEHOLDER = "$RENTEDEX_FILE_NAME$";
	private static final String SORT_DATE_PLACEHOLDER = "$RENTEDEX_SORT_DATE$";
	private static final String SORT_TITLE_PLACEHOLDER = "$RENTEDEX_SORT_TITLE$";
	private static final String SORT_AUTHOR_PLACEHOLDER = "$RENTEDEX_SORT_AUTHOR$";

	private static final String LOG_TAG = "BFR.WebServer";
	private static final String LOG_TAG_COPY = "BFR.WebServer";
	
	private int port;
	/**
	 * SocketAcceptThread reads this before each accept, but a thread already blocked in accept
	 * only leaves once the socket is closed.
	 */
	boolean running = true;
	ServerSocket serverSocket;
	private Thread serverThread;
	private Context context;
	private SharedPreferences preferences;
	
	public WebServer(Context context, SharedPreferences preferences, int port) throws IOException {
		this.port = port;
		// The port is bound right away, so a port that is in use makes the constructor throw
		// IOException.
		this.serverSocket = new ServerSocket(this.port);
		this.serverSocket.setReuseAddress(true);
		this.context = context;
		this.preferences = preferences;
	}
		
	public int getPort() {
		return port;
	}
	
	public void stop() {
		this.running = false;
		try {
			// Closing the socket makes a blocked accept throw, and the accept thread's IOException
			// handler then ends that thread.
			this.serverSocket.close();
		} catch (Exception ex) {
			Log.error(LOG_TAG, "\n\n\nstopWebServer Problem stopping server\n\n\n");
		}
		Log.error(LOG_TAG, "\n\nstopWebServer Web Server Stopped\n\n");
		this.serverThread = null;
	}

	public void start() {
		Log.verbose(LOG_TAG, "Running main webserver thread");
		// Each call creates a new accept thread on the same socket.
		this.serverThread = new SocketAcceptThread(this);
		this.serverThread.start();			
	}

	/**
	 * Accessor method used by {@link SocketAcceptThread}.
	 */
	public void handleConnection(Socket socket) {
		// This runs on the accept thread, so the next connection is not accepted until this
		// request has been answered, including an upload's wait of up to 30 seconds.
		try {
			DefaultHttpServerConnection connection = new DefaultHttpServerConnection();
			connection.bind(socket, new BasicHttpParams());
			HttpRequest request = connection.receiveRequestHeader();
			RequestLine requestLine = request.getRequestLine();
			int sortType = 1;
				
			boolean hasSession = false;
			
			Header cookieHeader = request.getFirstHeader("Cookie");
			if(cookieHeader != null) {
				String cookieValue = cookieHeader.getValue();
				// Takes exactly the four characters after the first id=. For example, a cookie
				// id=ab12; sort=2 gives ab12, and the session is valid only if that equals
				// FileShare's id.
				int enterLoc = cookieValue.indexOf("id=") + "id=".length();
				String sessionId = cookieValue.substring(enterLoc, enterLoc + 4);
				hasSession = isValidSession(sessionId);
				
				if(cookieValue.indexOf("sort=") >= 0) {
					// Only one character after sort= is read, so sort types are single digits; a
					// non-digit keeps the default 1, which is by title.
					int enterSortLoc = cookieValue.indexOf("sort=") + "sort=".length();
					String sortTypeString =  cookieValue.substring(
							enterSortLoc, enterSortLoc + 1);
					
					try {
						sortType =  Integer.parseInt(sortTypeString);
					} catch (Exception ex) {
						// stick with default if problem
					}
				}
			}
			
			// Without a valid session, every URI except /login gets the login page, so the login
			// form's POST is routed by its URI before the method is checked.
			if(hasSession) {
				// Any POST that has a session is treated as an upload, whatever its URI.
				if (requestLine.getMethod().equals("POST")) {
					Log.verbose(LOG_TAG, "User is uploading file");
					sendUploadPage(connection, request, requestLine, sortType);
				} else if (requestLine.getUri().equals("/")) {
					Log.verbose(LOG_TAG, "Sending list of shared files");
					sendBookList(connection, requestLine, sortType);
				} else if (requestLine.getUri().equals("/sortByDate")) {
					Log.verbose(LOG_TAG, "Sending list of shared files");
					sendBookList(connection, requestLine, 3);
				} else if (requestLine.getUri().equals("/sortByTitle")) {
					Log.verbose(LOG_TAG, "Sending list of shared files");
					sendBookList(connection, requestLine, 1);
				} else if (requestLine.getUri().equals("/sortByAuthor")) {
					Log.verbose(LOG_TAG, "Sending list of shared files");
					sendBookList(connection, requestLine, 2);
				} else if (requestLine.getUri().startsWith("/file" )) {
					Log.verbose(LOG_TAG, "Sending file content");
					sendFileContent(connection, requestLine);
				} else if (requestLine.getUri().startsWith("/delete" )) {
					Log.verbose(LOG_TAG, "Sending file content");
					handleDelete(connection, requestLine, sortType);
				} else if (requestLine.getUri().startsWith("/img" )) {
					Log.verbose(LOG_TAG, "Sending file content");
					handleImageRequest(connection, requestLine);
				} else {
					Log.verbose(LOG_TAG, "No action for " + requestLine.getUri());
					sendNotFound(connection);
				}
			} else {
				if(requestLine.getUri().equals("/login")) {
					handleLogin(connection, request, requestLine);
				} else {
					sendLoginPage(connection, requestLine);
				}
			}
			// Every branch has written a full response by this point; closing ends the connection
			// after a single request.
			connection.flush();
			connection.close();
		} catch ( IOException ex ) {
			Log.error(LOG_TAG,"Problem with socket " + ex.toString());
		} catch ( HttpException ex ) {
			Log.error(LOG_TAG,"Problemw with HTTP server " + ex.toString());
		}
	}
	
	private void handleLogin(DefaultHttpServerConnection connection, HttpRequest request, RequestLine requestLine)
			throws IOException, HttpException {
		BasicHttpEntityEnclosingRequest newRequest = new BasicHttpEntityEnclosingRequest(request.getRequestLine());
		// With the request's Content-Length the form is read to its end, even when it comes after the headers
		newRequest.setHeaders(request.getAllHeaders());
		connection.receiveRequestEntity(newRequest);
		InputStream inputStream = newRequest.getEntity().getContent();
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		StringBuffer stringBuffer = new StringBuffer();
		int read;
		
		while((read = inputStreamReader.read()) != -1) {
			stringBuffer.append((char) read);
		}
		
		// Keeps everything after the first '=', so a body such as pw=abc yields abc; the value is
		// not URL-decoded.
		String streamString = stringBuffer.substring(stringBuffer.indexOf("=") + 1);
		
		// The typed password is upper-cased before the comparison, so both abc and ABC match a
		// stored ABC.
		if(streamString.toUpperCase().equals(preferences.getString("PASSWORD", ""))) {
			
			// Redirects to / with the session cookie set, so the browser's next request lands on
			// the book list.
			HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), HttpStatus.SC_MOVED_TEMPORARILY, "Found");
			response.addHeader("Location", "/");
			response.addHeader("Set-Cookie", "id=" + FileShare.getSessionId());
			response.setEntity(new StringEntity(getHeader() + "Success!" + 
							getFooter()));
			connection.sendResponseHeader(response);
			connection.sendResponseEntity(response);
		} else {
			// A wrong password gets a 401 response that shows the login form again.
			HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1), HttpStatus.SC_UNAUTHORIZED, "Unauthorized");
			response.setEntity(new StringEntity(getHeader() + "<p>Login failed.</p>" +
					loadAsset("login.html") + getFooter()));
			connection.sendResponseHeader(response);
			connection.sendResponseEntity(response);
		}
	}

	private boolean isValidSession(String sessionId) {
		// Any cookie that matches FileShare's current id is accepted, and every successful login
		// sets that same id.
		return FileShare.getSessionId().equals(sessionId);
	}
	
	private void sendNotFound(DefaultHttpServerConnection connection ) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1),
				HttpStatus.SC_NOT_FOUND, "NOT FOUND");
		response.setEntity(new StringEntity("NOT FOUND"));
		connection.sendResponseHeader(response);
		connection.sendResponseEntity(response);
	}

	/**
	 * Response to a POST request: the upload page followed by the book list.
	 */
	private void sendUploadPage(DefaultHttpServerConnection connection,
			HttpRequest request, RequestLine requestLine, int sortType) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1),
				HttpStatus.SC_OK, "OK");
		// This must run before the response and the list are built. It reads the request body and
		// waits for the library, so generateContent includes the new book.
		this.onUploadRequest(request, connection);
		String header = getHeader();
		String uploadContent = loadAsset("upload.html");
		String footer = getFooter();
		String content = generateContent(sortType);
		
		response.setEntity(new StringEntity(header + uploadContent + content +
				footer));
		connection.sendResponseHeader(response);
		connection.sendResponseEntity(response);
	}

	private void sendFileContent(DefaultHttpServerConnection connection,
			RequestLine requestLine) throws IOException, HttpException {
		BasicHttpResponse fileResponse = new BasicHttpResponse(new HttpVersion(
				1, 1), HttpStatus.SC_OK, "OK");
		String fileID = this.getFileName(requestLine.getUri());
		Log.error(LOG_TAG, "\n\n\nsendFileContent fileID = " + fileID + "\n\n\n");
		String libraryPath = ExtStorageAccess.getLibraryPath();
		// Canonical paths resolve .. segments. For example, /file/..%2Fsecret decodes to
		// ../secret, whose canonical path lies outside the library folder, so it gets a 404
		// instead of the file.
		if (!isWithinFolder(new File(libraryPath), new File(libraryPath + fileID))) {
			sendNotFound(connection);
			return;
		}
		// sendFile only attaches the headers and the entity; sendResponseEntity is what writes the
		// stream out.
		this.sendFile(libraryPath + fileID, fileResponse);
		connection.sendResponseHeader(fileResponse);
		connection.sendResponseEntity(fileResponse);
	}
	
	private void sendBookList(
			DefaultHttpServerConnection connection, 
			RequestLine requestLine,
			int sortType) throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(
				new HttpVersion(1, 1), HttpStatus.SC_OK, "OK");
		String header = getHeader();
		String uploadContent = loadAsset("upload.html");
		String content = generateContent(sortType);
		String footer = getFooter();
		
		// Stores the chosen sort in a cookie that handleConnection reads back for /, uploads and
		// deletes.
		response.addHeader("Set-Cookie", "sort=" + sortType);
		
		response.setEntity(new StringEntity(
						header + uploadContent + content + footer));
		connection.sendResponseHeader(response);
		connection.sendResponseEntity(response);
	}
	
	private void handleDelete(
			DefaultHttpServerConnection connection, 
			RequestLine requestLine,
			int sortType) throws IOException, HttpException {
		// For example, /delete/42 gives fileId 42.
		String fileId = requestLine.getUri().substring(
				"/delete/".length());
		try {
			// A non-numeric id throws here and is logged, and the current list is still sent.
			long enterpriseId = Long.parseLong(fileId);
			UploadDeleteListener delHandler = 
					new UploadDeleteListener(this, true, fileId);
			try {
				// Locks the same String object that the listener holds, so a callback to
				// onContentDeleted from another thread waits until deleteBookById returns.
				synchronized(fileId) {
					App.getLibrary().deleteBookById(enterpriseId, delHandler);
				}
			} catch (Exception e) {
				Log.error(LOG_TAG, "onDelete 2 Upload thread interrupted");
				e.printStackTrace();
			}
		} catch ( Exception ex ) {
			Log.error(LOG_TAG, "onDelete 3 Problem handling deletion:\n" + ex.toString());
			ex.printStackTrace();
		}
		// This runs after both success and failure, so the browser always gets the refreshed list.
		this.sendBookList(connection, requestLine, sortType);
	}
	
	private void handleImageRequest(
			DefaultHttpServerConnection connection, 
			RequestLine requestLine) throws IOException, HttpException {
		
		BasicHttpResponse fileResponse = new BasicHttpResponse(new HttpVersion(
				1, 1), HttpStatus.SC_OK, "OK");
		String fileID = this.getImageId(requestLine.getUri());
		Log.error(LOG_TAG, "\n\n\n handleImageRequest fileID = " + fileID + "\n\n\n");

		// Images come from the app's transfer assets, not from the library folder; for example,
		// /img/DefaultCover.png opens transfer/DefaultCover.png.
		InputStream stream = RMAssetStream.openResource(context, "transfer/" + fileID);
		// The Content-Length comes from available() on the freshly opened stream.
		long fileLength = stream.available();
		this.sendStreamResponse(stream, fileID, fileResponse, fileLength);
		connection.sendResponseHeader(fileResponse);
		connection.sendResponseEntity(fileResponse);
	}

	private void sendLoginPage(DefaultHttpServerConnection connection, RequestLine requestLine)
			throws IOException, HttpException {
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1, 1),
				HttpStatus.SC_OK, "OK");
		
		response.setEntity(new StringEntity(getHeader() +
						loadAsset("login.html") + getFooter()));
		connection.sendResponseHeader(response);
		connection.sendResponseEntity(response);
	}


	/**
	 * Saves the file part of the browser's multipart form in the uploads folder and hands it to
	 * the library, waiting until the library reports the change so the page lists the book.
	 */
	private void onUploadRequest(HttpRequest request, DefaultHttpServerConnection connection) {
		try {
			// The cast relies on the connection having created an entity-enclosing request for a
			// POST; a failure here is caught and logged like any other error.
			HttpEntityEnclosingRequest upload = (HttpEntityEnclosingRequest) request;
			connection.receiveRequestEntity(upload);
			String contentType = request.getFirstHeader("Content-Type").getValue();
			// Inside the body, the boundary follows CRLF and two dashes. For example, boundary=XYZ
			// gives \r\n--XYZ, and the file data ends right before that sequence.
			String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
			// ISO-8859-1 maps every byte to one char, so the file's bytes come through unchanged
			String body = new String(EntityUtils.toByteArray(upload.getEntity()), "ISO-8859-1");
			int nameStart = body.indexOf("filename=\"") + "filename=\"".length();
			// getName drops any folder part the browser sent, so a/b.epub becomes b.epub and is
			// written directly in the uploads folder.
			String name = new File(body.substring(nameStart, body.indexOf('"', nameStart))).getName();
			// The data starts after the blank line that ends the file part's headers.
			int dataStart = body.indexOf("\r\n\r\n", nameStart) + 4;
			final File file = new File(ExtStorageAccess.getUploadsPath() + name);
			FileOutputStream out = new FileOutputStream(file);
			// Only the first file part is stored, and a file with the same name overwrites an
			// earlier upload.
			out.write(body.substring(dataStart, body.indexOf(boundary, dataStart)).getBytes("ISO-8859-1"));
			out.close();
			Log.debug(LOG_TAG_COPY, "Stored upload " + file + " (" + file.length() + " bytes)");

			// The library tells of a new record before its book joins getBooks(): the wait ends
			// only once the book is there
			final CountDownLatch stored = new CountDownLatch(1);
			// A one-slot array lets the anonymous listener hand the record back to this thread.
			final RMContentRecord[] received = new RMContentRecord[1];
			final ChangeListener listener = new ChangeListener(false) {
				@Override
				public void onContentChanged(RMContentRecord record) {
					received[0] = record;
					stored.countDown();
				}
			};
			// storeUpload is started on the UI thread while this thread blocks on the latch.
			App.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					App.getLibrary().storeUpload(file, listener);
				}
			}, -1);
			// The deadline is set before the await, so waiting for the callback and the polling
			// share one 30-second budget; if no record arrives, the loop is skipped.
			long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
			stored.await(30, TimeUnit.SECONDS);
			while (received[0] != null && System.currentTimeMillis() < deadline
					&& !App.getLibrary().getBooks().contains(new BookNew(received[0]))) {
				Thread.sleep(100);
			}
			// This is reached after a timeout as well as on success; an exception earlier skips
			// it.
			App.getLibrary().removeChangeListener(listener);
		} catch (Exception ex) {
			Log.error(LOG_TAG, "Problem handling upload " + ex.toString());
		}
	}

	private String getHeader() {
		// Every page is framed by these two assets, which are read again on each request.
		return loadAsset("header.html");
	}
	
	private String getFooter() {
		return loadAsset("footer.html");
	}

	private String extractItemId(String requestURI) {
		Pattern p = Pattern.compile("/(?:folder|playlist|zip)/(\\d+)");
		Matcher m = p.matcher(requestURI);
		return m.find(0) ? m.group(1) : null;
	}

	private String getFileName(String requestUri) {
		Log.error(LOG_TAG, "\n\n\n getFileName getFileId " + 
				requestUri  + "\n\n\n");
		// The browser sends the link's file name percent-encoded (a space as %20)
		return Uri.decode(requestUri.substring("/file/".length()));
	}


	
	private String getImageId(String requestUri) {
		return requestUri.substring("/img/".length());
	}

	private static boolean isWithinFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		// Adding the separator stops a sibling folder such as /library2 from counting as inside
		// /library.
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}
	
	private void sendFile(String path, HttpResponse response) throws IOException {
		File file = new File(path);
		long fileLength = file.length();
		String filename = file.getName();
		Uri fileUri = Uri.fromFile(file);
		// The file is opened through the content resolver using a file Uri.
		InputStream fileStream = context.getContentResolver().openInputStream(fileUri);
		this.sendStreamResponse(fileStream, filename, response, fileLength);
	}
	
	private void sendStreamResponse(InputStream fileStream, String fileName, 
			HttpResponse response, long fileLength) {
		
		String mime = "application/octet-stream";
		
		// The extension checks are case-sensitive except for .pdf, so Book.EPUB is sent as
		// application/octet-stream.
		if(fileName.endsWith(".jpg")) {
			mime = "image/jpg";
		} else if(fileName.endsWith(".gif")) {
			mime = "image/gif";
		} else if(fileName.endsWith(".png")) {
			mime = "image/png";
		} else if(fileName.endsWith(".epub")) {
			mime = "application/epub+zip";
		} else if(fileName.toLowerCase().endsWith(".pdf")) {
			mime = "application/pdf";
		}
		
		response.addHeader("Content-Type", mime);
		response.addHeader("Content-Length", "" + fileLength);
		response.setEntity(new InputStreamEntity(fileStream, fileLength));
	}

	/**
	 * Loads a text asset from the "transfer" asset folder.
	 * @param name asset file name
	 * @return the asset's text, or an empty string if it cannot be read
	 */
	public String loadAsset(String name) {
		InputStream assetStream = null;

		try {
			assetStream = context.getResources().getAssets().open("transfer/" + name);
			final InputStreamReader streamReader = new InputStreamReader(
					assetStream);
			final BufferedReader bufferedReader = new BufferedReader(
					streamReader);
			StringBuilder builder = new StringBuilder();
			String line;

			while ((line = bufferedReader.readLine()) != null) {
				// Every line, including the last, ends with \n, so CRLF line endings become \n.
				builder.append(line).append('\n');
			}

			return builder.toString();
		} catch (Exception ex) {
			// do nothing
		} finally {
			try {
				// When open failed, the stream is null, and the resulting exception is swallowed
				// here.
				assetStream.close();
			} catch (Exception ex) {
				// do nothing
			}
		}

		// This is reached only when reading failed, so a missing asset leaves that part of the
		// page empty.
		return "";
	}
		

	private String generateContent(int sortType) {
		String content = loadAsset("content.html");
		StringBuilder builder = new StringBuilder();
		String item = loadAsset("item.html");
		
		// sort types: 3 = by date, 1 = by title, 2 = by author
		content = content.replace(SORT_DATE_PLACEHOLDER, 
				(sortType == 3) ? " sortCellActive" : "");
		// Exactly one header cell gets sortCellActive for types 1 to 3; any other value marks
		// none.
		content = content.replace(SORT_TITLE_PLACEHOLDER, 
				(sortType == 1) ? " sortCellActive" : "");
		content = content.replace(SORT_AUTHOR_PLACEHOLDER, 
				(sortType == 2) ? " sortCellActive" : "");
		
		// The library returns the books already ordered for sortType. Each book fills its own copy
		// of item.html, and a book whose fields throw is logged and left out of the list.
		for(Book book : App.getLibrary().getSortedBooks(sortType)) {
			try {
				// Only the file name goes into the page, and the /file/ route resolves that name
				// against the library folder.
				File file = new File(book.getPath2());
				String fileName = file.getName();
				
				// Title and author are HTML-escaped, so for example Tom & Jerry becomes Tom &amp;
				// Jerry.
				builder.append(item.replace(ITEM_PLACEHOLDER, "" + book.getId())
						.replace(ITEM_IMG_PLACEHOLDER, getCoverUrl(book.getCoverUrl()))
						.replace(ITEM_TITLE_PLACEHOLDER, TextUtils.htmlEncode(book.getDisplayTitle()))
						.replace(ITEM_AUTHOR_PLACEHOLDER, TextUtils.htmlEncode(book.getDisplayAuthor()))
						.replace(FILE_NAME_PLACEHOLDER, fileName)
						);
			} catch ( Exception ex ) {
				Log.error(LOG_TAG, "generateContent problem parsing list of books");
				ex.printStackTrace();
			}
		}
		// The joined items replace the list placeholder in a single pass.
		return content.replace(ITEM_LIST_PLACEHOLDER, builder.toString());
	}
	
	private String getCoverUrl(String coverUrl) {
		
		// Books without a cover point to the bundled default image, which handleImageRequest
		// serves from the assets.
		String returnUrl = "/img/DefaultCover.png";
		
		if(coverUrl != null && !coverUrl.equals("")) {
			returnUrl = coverUrl;
		}
		
		return returnUrl;
	}
	
	public static interface TransferStartedListener {
		
		void onTransferStarted(Uri uri);
	}
}
