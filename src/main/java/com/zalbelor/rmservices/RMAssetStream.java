/*
 * Serves application assets to native code and Java callers as streams. An asset is either a byte
 * array in a static in-memory cache, or a set of packaged files named NAME.00, NAME.01 and so on,
 * which are sorted and read back to back as one stream. openAsset resolves a res-scheme Uri to one
 * of these. Each instance creates a native peer and initialises it with a mime type and total
 * size, and native code reads through read(buf, len). Closing either inner stream or calling
 * release closes the chunks and then disposes the wrapper.
 */
package com.zalbelor.rmservices;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class RMAssetStream extends RMShadow {

	/**
	 * Adds a chunk-level read used by read(buf, len) and a close of the underlying data that does
	 * not dispose the wrapper.
	 */
	private abstract class AssetStreamBase extends InputStream {
		protected abstract int readChunk(byte[] buf, int len) throws IOException;
		protected abstract void closeChunks() throws IOException;
	}

	private class ByteArrayAssetStream extends AssetStreamBase {
		private ByteArrayInputStream buffer;

		ByteArrayAssetStream(byte[] buffer) {
			this.buffer = new ByteArrayInputStream(buffer);
		}

		@Override
		protected int readChunk(byte[] buf, int len) {
			// Delegates to the three-argument read, so at the end of the data it returns -1 as
			// ByteArrayInputStream does.
			return this.read(buf, 0, len);
		}

		@Override
		public int available() {
			return buffer.available();
		}

		@Override
		public int read() {
			return buffer.read();
		}

		@Override
		public int read(byte[] readBuffer) throws IOException {
			return buffer.read(readBuffer);
		}

		@Override
		public int read(byte[] readBuffer, int offset, int length) {
			return buffer.read(readBuffer, offset, length);
		}

		@Override
		public void close() throws IOException {
			// Closing the Java stream tears down the whole wrapper, because closeStreams calls
			// closeChunks and then dispose.
			RMAssetStream.this.closeStreams();
		}

		@Override
		protected void closeChunks() throws IOException {
			if (null != buffer) {
				buffer.close();
				buffer = null;
			}
		}	
	}

	private class ChunkedAssetStream extends AssetStreamBase {
		private Iterator<String> names;
		private InputStream current;
		private String prefix;

		ChunkedAssetStream(String prefix, Iterator<String> ids) {
			this.prefix = prefix;
			names = ids;
		}

		@Override
		public int available() {
			// Reports the sum of all chunk sizes measured at construction, capped at
			// Integer.MAX_VALUE; the value does not shrink as data is read.
			return totalSize > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)totalSize;
		}

		@Override
		public int read() throws IOException {
			byte[] buffer = new byte[1];
			int bytesRead = read(buffer);
			// Anything other than one byte means end of data; otherwise the byte is widened to
			// 0..255.
			if (bytesRead != 1) {
				return -1;
			}
			return buffer[0] & 0xFF;
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			return readChunk(buffer, buffer.length);
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException {
			int bytesRead;
			// readChunk always writes from index 0, so a nonzero offset goes through a temporary
			// array of count bytes that is then copied in at offset.
			if (offset == 0) {
				bytesRead = readChunk(buffer, count);
			} else {
				byte[] temp = new byte[count];
				bytesRead = readChunk(temp, count);
				for (byte b : temp) {
					buffer[offset++] = b;
				}
			}
			return bytesRead;
		}

		@Override
		protected int readChunk(byte[] buf, int len) throws IOException {
			// With no open chunk and no names left, the stream is exhausted.
			if (null == current && !names.hasNext()) {
				return -1;
			}
			int totalBytesRead = 0;
			// Keeps filling buf across chunk boundaries until len bytes are read or the last chunk
			// ends; e.g. chunks of 600 and 500 bytes with len 1024 give 600 bytes, then a -1 that
			// closes the first chunk, then 424 bytes from the second.
			do {
				int bytesRead = readNextChunk(buf, totalBytesRead, len);
				if (bytesRead == -1) {
					current.close();
					current = null;
					// done with this one
					if (!names.hasNext()) {
						// This can return 0 when the last chunk was already at its end; the next
						// call then returns -1.
						return totalBytesRead;
					} else {
						bytesRead = 0;
					}
				} 
				totalBytesRead += bytesRead;
				len -= bytesRead;
			} while (len > 0);

			return totalBytesRead;
		}

		private int readNextChunk(byte[] dst, int offset, int len) throws IOException {
			if (current == null) {
				// Chunks are opened lazily, one at a time, from the prefix plus the next sorted
				// name.
				current = context.getAssets().open(prefix + names.next());
			}
			return current.read(dst, offset, len);
		}

		@Override
		public void close() throws IOException {
			closeStreams();
		}

		@Override
		protected void closeChunks() throws IOException {
			if (current != null) {
				current.close();
				current = null;
			}
			// Flush remaining strings.
			while (names.hasNext()) {
				names.next();
			}
		}	
	}

	static {
		// Loads the native library before any native method of this class is called.
		System.loadLibrary("rmservices");
	}
	private static String LOG_TAG = "BFR.RMAssetStream";

	private AssetStreamBase stream;
	private Context context;
	private long totalSize;
	private native static long _createRMAssetStream();
	private native static void _initialize(long handle, Object object, String mimeType, long size);
	private native static void _reportError(long handle, String message);
	private native static void _disposeShadow(long handle);
	/**
	 * Process-wide cache, looked up by the resource Uri path minus its leading slash; Hashtable
	 * synchronises each single call.
	 */
	private static Hashtable<String, byte[]> assetCache = new Hashtable<String, byte[]>();
	/**
	 * Resource paths under this root are never looked up among packaged assets, and relativePath
	 * strips it off.
	 */
	private static String assetRoot = "/file-sys";

	@Override
	protected void disposeShadow() {
		_disposeShadow(getHandle());
	}


	/** reads a chunk
	 * 
	 * @param buf a buffer to store the data
	 * @param len size of the buffer
	 * @return the number of bytes read, -1 when no data remains, -2 on error (after reporting the error)  
	 */
	public int read(byte[] buf, int len) {
		try {
			return stream.readChunk(buf, len);
		} catch (IOException e) {
			reportError("E_RMIO_EXCEPTION " + e.toString());
			e.printStackTrace();
			return -2;
		}
	}

	private void closeStreams() throws IOException {
		try {
			if (null != stream) {
				stream.closeChunks();
			}
		} finally {
			// dispose is reached even when closeChunks throws.
			dispose();
		}
	}

	/**
	 * Releases the stream. 
	 */
	public void release() {
		try {
			closeStreams();
		} catch (IOException e) {
			reportError("E_RMIO_EXCEPTION " + e.toString());
			e.printStackTrace();
		}
	}

	private RMAssetStream(byte[] buf) {
		super(createNative());
		stream = new ByteArrayAssetStream(buf);
		// Cached bytes are announced to native code as generic binary data of their full length.
		_initialize(getHandle(), this, "application/octet-stream", buf.length);
	}


	private RMAssetStream(Context ctx, String mimeType, String prefix, List<String> ids) {
		super(createNative());
		stream = null;
		context = ctx;
		totalSize = 0;
		String message = "";

		try {			
			for (String name : ids) {
				// Each chunk is opened once only to add its available() count to totalSize, then
				// closed; the stream opens it again when reading.
				InputStream input = ctx.getAssets().open(prefix + name);
				totalSize += input.available();
				input.close();
			}

            // we have to sort the naming convention is FILENAME.00, FILENAME.01, etc...
            Collections.sort(ids);

			stream = new ChunkedAssetStream(prefix, ids.iterator());
		} catch (IOException e) {
			message = "E_RMIO_EXCEPTION " + e.toString();
			e.printStackTrace();
		}

		// The native peer is initialised even after an IOException, with the size summed up to
		// that point, and the error is reported after that.
		_initialize(getHandle(), this, mimeType, totalSize);
		if (message.length() != 0) {
			reportError(message);
		}
	}

	private static long createNative() {
		return RMAssetStream._createRMAssetStream();
	}

	private void reportError(String message) {
		_reportError(getHandle(), message);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * A later call replaces the earlier entry for the same identifier; the array is stored as
	 * given, not copied.
	 */
	public static void cacheAsset(String identifier, byte[] bytes) {
		assetCache.put(identifier, bytes);
	}

	public static String[] listAssets(Context context, String path) {
		String[] assets = null;
		try {
			List<String> assetsList2 = new ArrayList<String>();
			for (String s : Arrays.asList(context.getAssets().list(path))) {
				// Keeps only first chunks and drops the .00 suffix, e.g. book.epub.00 becomes
				// book.epub, so each chunked asset is listed once.
				if (s.matches("^.+\\d\\d$") && s.endsWith(".00")) {
					assetsList2.add(s.substring(0, s.length() - 3));
				}
			}
			assets = assetsList2.toArray(new String[0]);
		} catch(IOException e) {
			e.printStackTrace();
		}
		// Null when the directory listing fails.
		return assets;
	}

	public static Uri resourceUri(String name) {
		// Builds a res-scheme Uri with no authority whose path is a slash followed by name,
		// encoded as one segment.
		return Uri.parse("file:///")
				.buildUpon()
				.scheme("res")
				.appendPath(name)
				.build();		
	}

	public static Uri fileUri(File file) {
		// Puts the absolute file path under /file-sys, e.g. /data/x.pdf gives the path
		// /file-sys/data/x.pdf, which exists skips when looking among packaged assets.
		return Uri.parse("file:///")
				.buildUpon()
				.scheme("res")
				.path(new File(assetRoot, file.getAbsolutePath()).getAbsolutePath())
				.build();		
	}

	public static InputStream openResource(Context context, String resourcePath) {
		// ignoreCache is true, so the memory cache and the default-font rule are skipped.
		RMAssetStream stream = openAsset(context, new Uri.Builder().scheme("res").appendPath(resourcePath).build(), true);
		return stream == null ? null : stream.stream; 
	}

	public static long getNativeHandle(Context context, String uri) {
		RMAssetStream stream = openAsset(context, Uri.parse(uri), false);
		// 0 when the asset cannot be opened; otherwise the handle of a newly created wrapper.
		return stream == null ? 0: stream.getHandle();
	}

	public static InputStream openStream(Context context, Uri uri) {
		RMAssetStream stream = openAsset(context, uri, false);
		return stream == null ? null : stream.stream; 
	}

	private static boolean isResourceUri(Uri uri) {
		String authority = uri.getAuthority();
		if (authority == null || authority.equals("")) {
			return uri.getScheme().equals("res");
		}
		return false;
	}

	private static boolean isFileUri(Uri uri) {
		String authority = uri.getAuthority();
		if (authority == null || authority.equals("")) {
			return uri.getScheme().equals("file");
		}
		return false;
	}

	private static RMAssetStream fromCache(Context context, Uri uri) {
		if (isResourceUri(uri)) {
			// Drops the leading slash to form the cache key, e.g. /userStyle.css becomes
			// userStyle.css.
			String path = uri.getPath().substring(1);
			if (assetCache.containsKey(path)) {
				return new RMAssetStream(assetCache.get(path));
			}
		}
		return null;
	}

	private static String relativePath(File path) {
		if (path != null) {
			File parent = path.getParentFile();
			if (parent != null) {
				File grandParent = parent.getParentFile();
				// Climbs to the top-level directory just below /; e.g. for /file-sys/data/x.pdf it
				// stops at /file-sys and returns /data/x.pdf, while /x.pdf stops at / and gives
				// null.
				while (grandParent != null && !grandParent.toString().equals("/")) {
					parent = grandParent;
					grandParent = parent.getParentFile();
				}
				if (parent.getAbsolutePath().compareTo(assetRoot) == 0) {
					return path.getAbsolutePath().substring(parent.getAbsolutePath().length());
				}
			}
		}
		return null;
	}


	/** transition from a resource uri to a file uri
	 * 
	 * @param uri uri to convert
	 * @return a file uri, or null if the uri is not a resource uri
	 */
	public static Uri toFileUri(Uri uri) {
		Uri to;
		if (isFileUri(uri)) {
			to = null;
		} else if (isResourceUri(uri)) {
			String path = uri.getPath();
			// strip a leading /file-sys root, if any
			String relPath = relativePath(new File(path));
			if (relPath != null) {
				to = Uri.fromFile(new File(relPath));
			} else {
				File basePath = new File(RMServices.basePath);
				to = Uri.fromFile(new File(basePath, path));
			}
		} else {
			to = null;	
		}
		return to;
	}

	/** Checks if the uri is accessible.
	 * 
	 * @param uri Uri to check
	 * @param ignoreCache avoids read through to the memory cache for a positive match
	 */
	public static boolean exists(Context context, Uri uri, boolean ignoreCache) {
		boolean exists = false;
		if (!ignoreCache && isResourceUri(uri)) {
			String path = uri.getPath().substring(1);
			// While the cache is consulted, default-font is always reported missing, even if it
			// was cached.
			if (path.equals("default-font")) {
				return false;
			}
			if (assetCache.containsKey(path)) {
				return true;
			}
		}
		// Packaged assets exist only as chunk files, so this looks for NAME.00 in the parent
		// directory; an IOException leaves exists false.
		if (isResourceUri(uri) && !uri.getPath().startsWith(assetRoot)) {
			File path = new File(uri.getPath().substring(1));
			try {
				String dir = path.getParent();
				String[] file2 = context.getAssets().list(dir == null ? "" : dir);
				List<String> fileL2 = Arrays.asList(file2);
				exists = fileL2.contains(path.getName() + ".00");
			} catch (IOException e) {
				// consider our asset missing;
			}
		}
		return exists;
	}

	private static RMAssetStream openAsset(Context context, Uri uri, boolean ignoreCache) {
		RMAssetStream asset;
		// A cache hit takes precedence over packaged chunks with the same name.
		if (!ignoreCache) {
			asset = fromCache(context, uri);
			if (asset != null) {
				return asset;
			}
		}
		if (exists(context, uri, ignoreCache)) {
			try {
				File path = new File(uri.getPath().substring(1));
				String dir = path.getParent();
				String[] file2 = context.getAssets().list(dir == null ? "" : dir);
				List<String> fileL2 = Arrays.asList(file2);

				Iterator<String> iter = fileL2.iterator();
				List<String> chunks = new ArrayList<String>();
				// Pattern.quote keeps the name literal, so book.epub matches book.epub.00 but not
				// bookXepub.00.
				final String pattern = "^" + Pattern.quote(path.getName()) + "\\.\\d\\d$";
				while (iter.hasNext()) {
					String part = iter.next();
					if (part.matches(pattern)) {
						chunks.add(part);
					}
				}	
				// The directory gets a trailing slash only when there is one, so a top-level name
				// opens as just the chunk file name.
				asset =  !chunks.isEmpty() ? new RMAssetStream(context, mimeType(uri), (dir == null ? "" : dir + "/"), chunks) : null;
			} catch (IOException e) {
				asset = null;
			}
		} else {
			asset = null;
		}
		return asset;
	}

	public static String mimeType(Uri uri) {
		String mimeType = "application/octet-stream";
		// The first matching rule wins, so /fonts/a.pdf is application/pdf because the .pdf suffix
		// is tested before the /fonts/ prefix.
		if (uri.getPath().endsWith(".epub")) {
			mimeType = "application/epub+zip";
		} else if (uri.getPath().endsWith(".pdf")) {
			mimeType = "application/pdf";    		 
		} else if (uri.getPath().equals("/userStyle.css")) {
			mimeType = "text/css";    		 
		} else if (uri.getPath().equals("/page-template.xpgt")) {
			mimeType = "application/vnd.adobe-page-template+xml";    		 
		} else if (uri.getPath().startsWith("/fonts/")) {
			mimeType = "application/octet-stream";    		 
		} else if (uri.getPath().startsWith("/hyphenDicts/")) {
			mimeType = "text/plain";    		 
		}
		return mimeType;
	}
}
