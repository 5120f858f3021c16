/*
 * Opens the entitlement page. onCreate either sends a configured URL to an external browser and
 * finishes, or builds the embedded web view that GetBooksActivity drives. On the web view path it
 * wires a web client, a download listener and a chrome client, prepares an intent for
 * DownloadActivity, and records this class as the last open activity. The overrides below give the
 * base class its start URL, login URL, tab index and login class.
 */
package com.talviria.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talviria.reader.data.AuthorizerLibriDe;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.WebHelper;

public class EntitlementActivity extends GetBooksActivity {
	private final static String TAG = "EntitlementActivity";
	
	//////////////////////////////////////////////////////////////////////////////////////
	// ACTIVITY LIFE CYCLE
	//////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.verbose(TAG, "[onCreate] Start");

		mContext = this;

		String fail_page = getString(R.string.iQ);
		// Only the text "true", in any letter case, turns these flags on; any other value leaves
		// them false.
		mShowsFailPage = fail_page !=null && fail_page.equalsIgnoreCase("true");
		String fail_page_title = getString(R.string.iR);
		mShowsFailPageTitle = fail_page_title !=null && fail_page_title.equalsIgnoreCase("true");

		String ext_browser = getString(R.string.eC);
		// A non-empty external browser resource skips all of the web view setup below.
		boolean useExternal = (ext_browser != null) & ext_browser.length()>0;
		if(useExternal)
		{
			// open the configured URL in an external browser
			Uri uri = Uri.parse(ext_browser);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			// super.onCreate still runs on this path, because Android requires it before the
			// activity may finish.
			super.onCreate(savedInstanceState);
			finish();
		}
		else {
			try
			{
				Log.verbose(TAG, "[onCreate] BEGIN NORMAL SECTION");
				Log.debug(TAG, "onCreate");
				super.onCreate(savedInstanceState);
				
				// createInstance must run before CookieSyncManager.getInstance can be used for the
				// web view's cookies.
				CookieSyncManager.createInstance(this);
	
				Log.verbose(TAG, "[onCreate] GENERATE DOWNLOAD ACTIVITY INTENT");
				downloadActivityIntent = new Intent(this, DownloadActivity.class);
				
				Log.verbose(TAG, "[onCreate] SETTING CURRENT ACTIVITY");
				App.setCurrentActivity(this);
				
				Log.verbose(TAG, "[onCreate] SETTING LAST OPEN ACTIVITY - " + EntitlementActivity.class.getName());
				Prefs.setString("application_last_open_activity", EntitlementActivity.class.getName());
				
				Log.verbose(TAG, "[onCreate] SETTING CONTENT VIEW");
				setContentView(R.layout.aB);
	
				Log.verbose(TAG, "[onCreate] CHECKING LIBRI DE AUTH METHOD");				
				if( AuthorizerLibriDe.isLibriDe() ) {
					// The Libri.de check rewrites the base URL with device info before the web
					// view is built.
					setBaseUrl( AuthorizerLibriDe.buildUrlWithDeviceInfo(getBaseUrl()));
				}
				
				Log.verbose(TAG, "[onCreate] GENERATING WEBVIEW");				
				mWebView = WebHelper.setupWebView(TAG, this, R.id.fA, getString(R.string.ec));
				
				WebViewClient client = setupWebViewClient();
				mWebView.setWebViewClient(client);
				mWebView.setDownloadListener(mDlListener);
				
				EntitlementChromeClient mEntitlementChromeClient = new EntitlementChromeClient(this );
				mWebView.setWebChromeClient( mEntitlementChromeClient );
				
				mWebProg = (ProgressBar) findViewById(R.id.fz);
				mProgBkg = findViewById(R.id.en);
			}
			catch (Exception ex)
			{
				// Setup failures are only logged, so the activity stays open with whatever setup
				// had finished.
				Log.error(TAG, "[onCreate] FAILED IN SETUP");
				ex.printStackTrace();
			}
		}
		
		Log.verbose(TAG, "[onCreate] End");
	}

	@Override
	protected String getStartingURL() { return getString(R.string.eo); }
	
	@Override
	protected String getRemoteLoginUrl() { return getString(R.string.ep); }

	@Override
	protected int getClassTabIndex() { return 4; }

	@Override
	protected void setLoginClass() { App.setActivityClass(EntitlementActivity.class); }
}
