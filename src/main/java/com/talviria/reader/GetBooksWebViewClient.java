/*
 * Web view client for the get-books screen. It drives the progress view from page start, finish
 * and error callbacks, and routes every navigated URL in shouldOverrideUrlLoading. The checks run
 * in this order: the fl open-externally setting, then activation or search links on the app
 * scheme, then callback, fulfill and download prefixes, then authorize and activate links, then
 * listed web view domains, then the jc setting, and anything left goes to the system browser. A
 * true return follows WebViewClient and stops the web view from loading the URL itself. It shares
 * mShouldHoldProgressView with GetBooksAuthHandler.
 */
package com.talviria.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talviria.reader.data.AuthorizerVendorIDGIB;
import com.talviria.reader.data.Library;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.utils.WebUtils;

class GetBooksWebViewClient extends WebViewClient
{
	final GetBooksActivity app;
	
	
	GetBooksWebViewClient(GetBooksActivity app)
	{
		super();
		this.app = app;
	}
	
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		Log.debug("BFR.GetBooksActivity", "onPageFinished '" + url + "'");
		try
		{
			super.onPageFinished(view, url);
			CookieSyncManager.getInstance().sync();
			// While activation runs the flag is true, so the progress view stays up until
			// GetBooksAuthHandler clears it.
			if (app.mShouldHoldProgressView == false)
				app.stopWebProgress();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		Log.debug("BFR.GetBooksActivity", "onReceivedError " + errorCode + " '" + failingUrl + "'");
		try
		{
			app.stopWebProgress();
			Log.verbose("BFR.GetBooksActivity", description);
			// The error panel appears only when mShowsFailPage is set, but progress is stopped in
			// every case.
			if (app.mShowsFailPage == true)
				app.showErrorPanel(description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		Log.debug("BFR.GetBooksActivity", "onPageStarted '" + url + "'");
		try
		{
			super.onPageStarted(view, url, favicon);
			synchronized (this)
			{
				app.startWebProgress();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// handled marks that a rule matched, override is returned for matched URLs, and retval is
		// returned only after a URL has been sent to the system browser.
		boolean retval = true;
		boolean handled = false;
		boolean override = false;
		
		Log.debug("BFR.GetBooksActivity", "shouldOverrideUrlLoading '" + url + "'");
		if (url == null)
		{
			Log.debug("BFR.GetBooksActivity", "url == null");
		}
		
		
		try
		{
			// When the fl resource reads "TRUE", every URL opens in the system viewer and the web
			// view loads nothing.
			if (App.loadString(R.string.fl).equalsIgnoreCase("TRUE"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				app.startActivity(intent);
				return true;
			}
			
			Uri retval_uri = Uri.parse(url);
			// A search link must contain the is resource followed by "?".
			String searchPrefix = app.getString(R.string.is) + "?";
			if (AuthorizerVendorIDGIB.isBaseUrlConfigured() == true)
			{
				Log.debug("BFR.GetBooksActivity", "[shouldOverrideUrlLoading] URL Scheme: " + retval_uri.getScheme() + " openFileSequence: " + searchPrefix);
				// App.lastMessage serves as the app's own URL scheme in this check and in the
				// prefixes below.
				if (retval_uri.getScheme().equalsIgnoreCase(App.lastMessage) == true)
				{
					if (retval_uri.getAuthority().equalsIgnoreCase("activate") == true)
					{
						Log.debug("BFR.GetBooksActivity", "Processing Authentication_URL with scheme= '" + App.lastMessage + "'");
						retval = true; // consumed!
						handled = true;
						override = true;
						Handler on_auth_handler = new GetBooksAuthHandler(this);
						app.mShouldHoldProgressView = true;
						// The activation result arrives on on_auth_handler, which reloads the
						// page; successUrl is only logged.
						String successUrl = AuthorizerVendorIDGIB.handleAuthUri(url, on_auth_handler);
						Log.debug("BFR.GetBooksActivity", "[shouldOverrideUrlLoading] Redirecting to url= '" + successUrl + "'");
					}
				}
			}
			else
			{
				if (retval_uri.getScheme().equalsIgnoreCase(App.lastMessage) == true && url.contains(searchPrefix) == true)
				{
					Library lib = App.getLibrary();
					Library.OnBookSearchResultListener _BookSearchResultListener = new BookSearchResultListener(this, lib);
					// If the search handler returns false, the URL still counts as handled, but
					// false is returned so the web view loads it.
					if (WebUtils.handleSearchUri(url, app, _BookSearchResultListener) == true)
					{
						retval = true;
						handled = true;
						override = true;
					}
					else
					{
						retval = true;
						handled = true;
						override = false;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// An exception in this first stage lets the web view load the URL itself.
			return false;
		}
		
		
		try
		{
			// Every occurrence of the prefix is removed and the remainder is downloaded with the
			// third argument true; fulfill and download below differ only in their flags.
			if (handled == false && url.startsWith(App.lastMessage + "://opds/callback/") == true)
			{
				url = url.replace(App.lastMessage + "://opds/callback/", "");
				app.downloadAndComplete(url, false, true, null);
				retval = true; // consumed!
				handled = true;
				override = true;
			}
			
			if (handled == false && url.startsWith(App.lastMessage + "://fulfill/") == true)
			{
				url = url.replace(App.lastMessage + "://fulfill/", "");
				app.downloadAndComplete(url, false, false, null);
				retval = true; // consumed!
				handled = true;
				override = true;
			}
			
			if (handled == false && url.startsWith(App.lastMessage + "://download/") == true)
			{
				url = url.replace(App.lastMessage + "://download/", "");
				app.downloadAndComplete(url, true, false, null);
				retval = true; // consumed!;
				handled = true;
				override = true;
			}
			
			Log.error("BFR.GetBooksActivity", "[ShouldOverrideUrl] before activation. Decided = " + handled + " App.scheme = "
				+ App.lastMessage + " activation count: " + RMUtils.getActivationCount());
			if (handled == false && (url.startsWith(App.lastMessage + "://authorize/") == true || url.startsWith(App.lastMessage + "://activate/") == true))
			{
				// Activation runs only when the activation count is 0; with one or more
				// activations the link is consumed with no action.
				int count = RMUtils.getActivationCount();
				if (count == 0)
				{
					Log.error("BFR.GetBooksActivity", "[ShouldOverrideUrl] executing activation...");
					app.executeWebviewSignin(url, app.mAuthResponse, true);
					retval = true; // consumed!
					handled = true;
					override = true;
				}
				else
				{
					retval = true; // consumed!
					handled = true;
					override = true;
				}
			}
			
			if (handled == false)
			{
				Uri webview_uri = Uri.parse(url);
				// A URL on any listed domain is left to the web view, which loads it because
				// override is false.
				for (String webview_url : GetBooksActivity.WEBVIEW_DOMAINS)
				{
					if (matchesWebviewDomain(webview_uri, webview_url) == true)
					{
						override = false;
						retval = true; // consumed!
						handled = true;
					}
				}
			}
			
			if (handled == false)
			{
				String check_emails = app.getString(R.string.jc);
				// When the jc resource reads "true", every remaining URL also stays in the web
				// view instead of opening the browser.
				if (check_emails.equalsIgnoreCase("true") == true)
				{
					retval = true;
					override = false;
					handled = true;
				}
			}
			
			if (handled == true)
			{
				return override;
			}
			else
			{
				// Reaching this branch returns retval, which is true, so the web view does not
				// also load the URL.
				Log.debug("BFR.GetBooksActivity", "startSystemBrowser " + Uri.parse(url));
				try
				{
					Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					app.startActivity(internetIntent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// If the browser cannot be started, override is still false here, so the web
					// view loads the URL instead.
					return override;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return override;
		}
		
		return retval;
	}
	
	
	/**
	 * Matches when the URI host equals the entry's host or ends with "." plus that host, and the
	 * encoded path starts with the entry's path if the entry has one. For example, the entry
	 * ".Example.com/store" becomes host "example.com" and path "/store": shop.example.com/store/1
	 * matches, but badexample.com does not.
	 */
	private static boolean matchesWebviewDomain(Uri uri, String domain)
	{
		String host = uri.getHost();
		if (host == null || domain == null)
			return false;
		host = host.toLowerCase();
		String d = domain.toLowerCase();
		int schemeEnd = d.indexOf("://");
		if (schemeEnd >= 0)
			d = d.substring(schemeEnd + 3);
		while (d.startsWith("."))
			d = d.substring(1);
		int slash = d.indexOf('/');
		String domainHost = (slash >= 0) ? d.substring(0, slash) : d;
		String domainPath = (slash >= 0) ? d.substring(slash) : "";
		// An entry made of only a scheme or dots matches nothing.
		if (domainHost.length() == 0)
			return false;
		if (host.equals(domainHost) == false && host.endsWith("." + domainHost) == false)
			return false;
		if (domainPath.length() == 0)
			return true;
		// A URI with no path fails whenever the entry requires one.
		String path = uri.getEncodedPath();
		return path != null && path.startsWith(domainPath);
	}
}
