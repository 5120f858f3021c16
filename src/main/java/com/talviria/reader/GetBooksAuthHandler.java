/*
 * Handler passed to AuthorizerVendorIDGIB.handleAuthUri by GetBooksWebViewClient. Code 1001 logs
 * success and syncs cookies, and 1002 shows an activation error. Every message, known or unknown,
 * then releases the progress hold, stops the progress view and loads the URL built from the last
 * session token.
 */
package com.talviria.reader;

import android.os.Handler;
import android.os.Message;
import android.webkit.CookieSyncManager;

import com.talviria.reader.data.AuthorizerVendorIDGIB;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;

class GetBooksAuthHandler extends Handler
{
	final GetBooksWebViewClient webClient;
	
	GetBooksAuthHandler(GetBooksWebViewClient webClient)
	{
		super();
		this.webClient = webClient;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// The URL is built before the switch, so success, failure and unknown codes all reload the
		// same page.
		String currentUrl = AuthorizerVendorIDGIB.buildActivatedUriFromString(AuthorizerVendorIDGIB.getLastSessionToken());
		
		switch (msg.what)
		{
			case 1001:
				Log.verbose("BFR.GetBooksActivity", "[on_auth_handler.handleMessage] Authenticate Succeeded!!");
				// Flushes the web view's cookies to storage after a successful activation.
				CookieSyncManager.getInstance().sync();
				break;
			
			case 1002:
				Log.error("BFR.GetBooksActivity", "[on_auth_handler.handleMessage] Authenticate Failed!!");
				RMUtils.showActivationError(msg, webClient.app);
				break;
			
			default:
				Log.warn("BFR.GetBooksActivity", "[on_auth_handler.handleMessage] Unknown message type");
				super.handleMessage(msg);
				break;
		}
		
		Log.debug("BFR.GetBooksActivity", "Redirecting to url= '" + currentUrl + "'");
		// Clearing this flag lets onPageFinished stop the progress view again;
		// shouldOverrideUrlLoading set it while activation ran.
		webClient.app.mShouldHoldProgressView = false;
		webClient.app.stopWebProgress();
		webClient.app.tryWebLoad(currentUrl, false);
	}
}
