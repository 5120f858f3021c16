/*
 * Decides what happens when the get-books web view starts a download. The MIME type is checked
 * first and the URL's last path segment second. EPUB and PDF go to downloadAndComplete with true
 * and their extension; ADEPT tickets and .acsm files go with false and no extension.
 */
package com.talviria.reader;

import android.net.Uri;
import android.webkit.DownloadListener;

import com.talviria.reader.helper.Log;

class GetBooksDownloadListener implements DownloadListener
{
	final GetBooksActivity app;
	
	GetBooksDownloadListener(GetBooksActivity app)
	{
		this.app = app;
	}
	

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
	{
		// mimetype is dereferenced directly, so a null value throws here.
		if (mimetype.equalsIgnoreCase("application/epub+zip") == true)
		{
			app.downloadAndComplete(url, true, false, ".epub");
		}
		else if (mimetype.equalsIgnoreCase("application/pdf") == true)
		{
			app.downloadAndComplete(url, true, false, ".pdf");
		}
		else if (mimetype.equalsIgnoreCase("application/vnd.adobe.adept+xml") == true)
		{
			app.downloadAndComplete(url, false, false, null);
		}
		else
		{
			// Fallback for an unlisted MIME type, for example "application/octet-stream" on a URL
			// ending in "Book.EPUB", which still matches ".epub" because the comparison is made in
			// lower case.
			Uri uri = Uri.parse(url);
			String path = uri.getLastPathSegment();
			if (path != null)
				if (path.toLowerCase().endsWith(".pdf") == true)
				{
					app.downloadAndComplete(url, true, false, ".pdf");
				}
				else if (path.toLowerCase().endsWith(".epub") == true)
				{
					app.downloadAndComplete(url, true, false, ".epub");
				}
				else if (path.toLowerCase().endsWith(".acsm") == true)
				{
					app.downloadAndComplete(url, false, false, null);
				}
				else
				{
					// Any other file is only logged and not downloaded.
					Log.verbose("BFR.GetBooksActivity", "contentDisposition:" + contentDisposition + " mimetype:" + mimetype);
				}
		}
	}
}
