/*
 * Shows a remote book catalog page in a WebView and turns its downloads into library books.
 * onCreate either opens an external redirect and finishes, or builds the WebView with its client,
 * download listener and chrome client. onResume syncs cookies and calls doWebLoading, which posts
 * a pending or intent-supplied login, forces a refresh, restores saved history or loads the base
 * URL, and may then prompt for sign-in. onPause saves WebView history into a static bundle for the
 * next resume, and mSkipRestore cancels that restore once. downloadAndComplete shows a progress
 * dialog, then either pulls an OPDS feed on a worker thread for opdsPostProcessing to resolve, or
 * passes the URL to the library.
 */
package com.talviria.reader;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.data.AuthorizerLibriDe;
import com.talviria.reader.data.AuthorizerVendorIDGIB;
import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.data.OPDSData;
import com.talviria.reader.data.OPDSLink;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.fragment.ProgressDialogFragment;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.ProgressSpinnerDisplay;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.helper.WebHelper;
import com.talviria.reader.ui.MainTabBar;
import com.talviria.reader.utils.SimpleCrypto;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class GetBooksActivity extends AccountAddSupportActivity implements  Refreshable, ProgressSpinnerDisplay {
	
	private static final String TAG = "BFR.GetBooksActivity";

	public static final String ACTION_SINGLE_SIGNIN = "BFR.action_single_signin";
	public static final String KEY_USERNAME = "BFR.key_username";
	public static final String KEY_PASSWORD = "BFR.key_password";
	public static final String KEY_FORCE_REFRESH = "GetBooksActivity_KEY_FORCE_REFRESH";
	
	/**
	 * Package-visible list of host names; nothing in this class reads it.
	 */
	static final String WEBVIEW_DOMAINS[] = new String[] {"shop.example","shopreader.example","ebooks.example","partnerreader.example","ebookstest.example"};
	
	private static final String MIME_PDF = "application/pdf";
	private static final String MIME_EPUB = "application/epub+zip";
	@SuppressWarnings("unused")
	private static final String MIME_ASCM = "application/vnd.adobe.adept+xml";
	
	/**
	 * Not read anywhere in this class.
	 */
	boolean mShouldHoldProgressView = false;
	
	/**
	 * Menu item id and progress dialog id are separate namespaces, so both starting at 0 or 1 does
	 * not clash.
	 */
	private static final int RESET_MENU_ITEM = 0;
	private static final int PROGRESS_DOWNLOADING = 0x01;
	protected WebView mWebView;
	protected View mProgBkg;
	protected ProgressBar mWebProg;
	OPDSData mOpdsData = null;
	protected Context mContext;
	
	private View mErrorPanel = null;
	private Button mBtnErrorRetry = null;
	private Button mBtnErrorLibrary = null;
	private TextView mTvErrorTitle = null;
	private TextView mTvErrorSummary = null;
	
	private boolean mSkipRestore = false;
	/**
	 * Static, so the saved back/forward history outlives this activity instance and a recreated
	 * instance in the same process can restore it.
	 */
	private static Bundle mWebState;
	/**
	 * Static because setBaseUrl is static; getBaseUrl fills it with the starting URL when it is
	 * null or empty.
	 */
	private static String baseUrl;
	
	/**
	 * Set in onCreate from a string resource; when true and the network is down, tryWebRefresh and
	 * tryWebLoad show the error panel instead of loading.
	 */
	protected boolean mShowsFailPage = false;
	/**
	 * When false, the error panel's header layout is hidden each time the panel is shown.
	 */
	protected boolean mShowsFailPageTitle = false;
	private static final String tag = "BFR.GetBooksActivity";
	protected Intent downloadActivityIntent;

	AuthenticationResponse mAuthResponse = new GetBooksAuthResponse(GetBooksActivity.this);
	protected DownloadListener mDlListener = new GetBooksDownloadListener(this);
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.verbose(TAG, "[onCreate] Start");
		mContext = this;
		// Both flags are true only when their string resource equals "true" ignoring case; any
		// other value, including an empty one, leaves them false.
		String showErrPanel = getString(R.string.iQ);		
		if (showErrPanel != null && showErrPanel.equalsIgnoreCase("true")) {
			mShowsFailPage = true;
		} else {
			mShowsFailPage = false;
		}
		
		String showErrTitle = getString(R.string.iR);
		if (showErrTitle != null && showErrTitle.equalsIgnoreCase("true")) {
			mShowsFailPageTitle = true;
		} else {
			mShowsFailPageTitle = false;
		}
    	
		String webViewRedirect = getString(R.string.eC);
    	boolean hasRedirectUrl = (webViewRedirect != null) & (webViewRedirect.length() > 0);
    	
    	// Redirect path: the page opens in whatever activity handles ACTION_VIEW for that URI.
    	// super.onCreate still has to run before finish(), because Android requires it for every
    	// activity, even one that closes at once.
    	if (hasRedirectUrl) {
    		Uri url = Uri.parse(webViewRedirect);
    		Intent intent = new Intent(Intent.ACTION_VIEW, url);
    		startActivity(intent);
    		super.onCreate(savedInstanceState);
    		finish();
    	} else {    		
    		try {
    			Log.verbose(TAG, "[onCreate] BEGIN NORMAL SECTION");
        		Log.debug(TAG, "onCreate");
	            super.onCreate(savedInstanceState);
	            // Must run before onResume and onPause, which call
	            // CookieSyncManager.getInstance().
	            CookieSyncManager.createInstance(this);
	            Log.verbose(TAG, "[onCreate] GENERATE DOWNLOAD ACTIVITY INTENT");
	            downloadActivityIntent = new Intent(this, DownloadActivity.class);
	            Log.verbose(TAG, "[onCreate] SETTING CURRENT ACTIVITY");
	            App.setCurrentActivity(this);
	            Log.verbose(TAG, "[onCreate] SETTING LAST OPEN ACTIVITY - " + GetBooksActivity.class.getName());
				Prefs.setString("application_last_open_activity", GetBooksActivity.class.getName());	            
	    		Log.verbose(TAG, "[onCreate] SETTING CONTENT VIEW");
	            setContentView(R.layout.aB);
	            Log.verbose(TAG, "[onCreate] CHECKING LIBRI DE AUTH METHOD");
	            // The base URL is read first and then stored with device info added, so later
	            // getBaseUrl calls start from the decorated value.
	            if (AuthorizerLibriDe.isLibriDe()) {
	            	setBaseUrl(AuthorizerLibriDe.buildUrlWithDeviceInfo(getBaseUrl()));
	            }
	            Log.verbose(TAG, "[onCreate] GENERATING WEBVIEW");
	            mWebView = WebHelper.setupWebView(TAG,this,R.id.fA, getString(R.string.ec));
	            WebViewClient client = setupWebViewClient();
	            mWebView.setWebViewClient(client);
	            mWebView.setDownloadListener(mDlListener);
	            mWebView.setWebChromeClient(new GetBooksWebChromeClient(GetBooksActivity.this));
	            mWebProg = (ProgressBar)findViewById(R.id.fz);
	            mProgBkg = findViewById(R.id.en);      
    		} catch (Exception e) {
    			Log.error(TAG, "[onCreate] FAILED IN SETUP");
    			e.printStackTrace();
    		}
    	}
		Log.verbose(TAG, "[onCreate] End");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Tab index that onResume marks as checked in the tab bar; subclasses can override it to
	 * highlight a different tab.
	 */
	protected int getClassTabIndex() {
		return 2;
	}
	
	protected void setLoginClass() {
		App.setActivityClass(GetBooksActivity.class);
	}
	
	@Override
	public void onResume() {
		Log.verbose(TAG, "[onResume] BEGIN");
		setLoginClass();
		try {
			Log.verbose(TAG, "[onResume] START COOKIE SYNC");
			// Cookies are synced before super.onResume and before any page load, so a load in
			// doWebLoading sees the stored session.
			CookieSyncManager.getInstance().startSync();
			CookieSyncManager.getInstance().sync();
			Log.verbose(TAG, "[onResume] COOKIE SYNC DONE?");
			super.onResume();
			App.setCurrentActivity(this);
			Log.verbose(TAG, "[onResume] DUMP MEMORY STATS");
			Dump.dumpContext(TAG, getApplicationContext(),this);
			Dump.dumpMemoryInfoByPid(TAG, getApplicationContext(),this);
			Dump.dumpActivationState(TAG);
			MainTabBar tabBar = (MainTabBar) findViewById(R.id.dl);
			tabBar.checkTab(getClassTabIndex());
			// Exceptions from here down are caught and printed, so a failed load leaves the
			// activity open without retrying.
			doWebLoading();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		Log.verbose(TAG, "[onResume] END");
	}	
	
	/**
	 * Chooses the single page action for this resume, in this order: a pending login, a sign-in
	 * intent, a forced refresh, restored history, then the plain base URL.
	 */
	private void doWebLoading() {
		Log.verbose(TAG, "[onResume] BEFORE KILL COOKIE CHECK");
		String killCookies = getString(R.string.fT);
		boolean cookiesWereKilled = false;
		// A pending login is posted only when App.getKeepScreenOn() is false. Either way the
		// pending data is cleared, so it is used at most once. cookiesWereKilled really records
		// that a login POST went out, which stops the normal load below from replacing it.
		if (App.isPending()) {
			Log.verbose(TAG, "ABOUT TO DO DELAYED LOGIN!!");
			if (!App.getKeepScreenOn()) {
				String uname = App.getPendingPath();
				String pword = App.getPendingExtra();
				Log.verbose(TAG, "EXECUTE DELAYED LOGIN!! u:" + uname);
				doRemoteLogin(uname, pword);
				cookiesWereKilled = true;
			}
			App.clearPending();
		} else {
			Log.error(TAG, "DELAYED LOGIN SKIPPED -- NOT WORKING!!");
		}
		
		// When the resource is "true" and App.getKeepScreenOn() is set, all cookies and both
		// WebView databases are wiped and the flag is reset, so the wipe happens once per time the
		// flag is set.
		if (killCookies.equalsIgnoreCase("true")) {
			if (App.getKeepScreenOn()) {
				Log.verbose(TAG, "@@@ DELETING COOKIES FROM WEB VIEW!!!");
				CookieSyncManager.getInstance().sync();
				CookieManager.getInstance().removeAllCookie();
				deleteDatabase("webview.db");
		        deleteDatabase("webviewCache.db");
		        App.setKeepScreenOn(false);
			}
		}
    	if (!cookiesWereKilled) {
    	    Intent intent = getIntent();
    	    String action = null;
    	    if (intent != null) action = intent.getAction();
    	    // The intent is not cleared after use. A later resume with the same intent therefore
    	    // repeats the sign-in POST or the forced refresh.
    	    if (intent != null && action != null && action.equalsIgnoreCase(ACTION_SINGLE_SIGNIN)) {
    	    	doRemoteLogin(getIntent().getStringExtra(KEY_USERNAME), 
    	    			getIntent().getStringExtra(KEY_PASSWORD));
    	    } else if (intent != null && intent.getBooleanExtra(KEY_FORCE_REFRESH,false)){
    	    	mSkipRestore = true;
    	    	refresh();
    	    } else if (!restoreBrowserState()) {
	    		mWebView.loadUrl(getBaseUrl());
    	    }
    	}
		// Sign-in prompting runs only when no activation exists. It also needs the R.string.jW
		// resource to be "true", and it runs after the page load has already started.
		if (RMUtils.getActivationCount() < 1) {
			String hasAccounts = getString(R.string.jW);
			if (hasAccounts.equalsIgnoreCase("true")) {
				String preferBlioLogin = getString(R.string.az);
				String askNow = getString(R.string.jV);
				// If R.string.jV is not "true", one of four title, message and button resource
				// triples is picked. The choice depends on whether R.string.az is non-empty and
				// whether R.string.jQ equals "true". For example, a non-empty az with jQ "TRUE"
				// gives kA, ky and kw. onAuthorizationRequired makes the same choice.
				if (askNow == null || askNow.length() < 1 || !askNow.equalsIgnoreCase("true")) {
					int howManyTitle;
					int howManyMessage;
					int howManyPositiveBtn;
					String supportsCloud = getString(R.string.jQ);
					if (preferBlioLogin != null && preferBlioLogin.length() > 0) {
						if (supportsCloud != null && supportsCloud.equalsIgnoreCase("true")) {
							howManyTitle = R.string.kA;
							howManyMessage = R.string.ky;
							howManyPositiveBtn = R.string.kw;
						} else {
							howManyTitle = R.string.kz;
							howManyMessage = R.string.kx;
							howManyPositiveBtn = R.string.kv;
						}
						
					} else {
						if (supportsCloud != null && supportsCloud.equalsIgnoreCase("true")) {
							howManyTitle = R.string.ah;
							howManyMessage = R.string.af;
							howManyPositiveBtn = R.string.ad;
						} else {
							howManyTitle = R.string.ag;
							howManyMessage = R.string.ae;
							howManyPositiveBtn = R.string.ac;
						}
					}
					showSingleSigninFragment(howManyTitle, howManyMessage, howManyPositiveBtn, mAuthResponse, false, false);
				} else {
					String supportsCloud = getString(R.string.jQ);
					if (supportsCloud != null && supportsCloud.equalsIgnoreCase("true")) {
						// Show the Cloud Login unless it was asked before or a cloud login already exists
						String askedAlready = Prefs.getString2("applicaton_has_asked_to_activate_cloud");
						if (askedAlready == null || !askedAlready.equalsIgnoreCase("true")) {
							if (!RentedexCloudTools.hasCloudLogin()) {
								String displayCloudLogin = getString(R.string.hF);
								if (displayCloudLogin != null && displayCloudLogin.equalsIgnoreCase("true")) {
									showCloudLoginFragment(new GetBooksAuthResponse2(this), false, true);
								}
							}
						}
					}
				}
				// Written whenever the prompt block runs, whichever branch was taken.
				Prefs.setString("application_has_asked_to_authenticate","true");
			}
		}
}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		Log.verbose(TAG, "[onNewIntent] BEGIN");
		// Replacing the stored intent lets the next onResume, through doWebLoading, act on the new
		// sign-in or force-refresh extras.
		setIntent(newIntent);
		super.onNewIntent(newIntent);
		Log.verbose(TAG, "[onNewIntent] END");
	}
	
    protected WebViewClient setupWebViewClient() {
    	GetBooksWebViewClient client = new GetBooksWebViewClient(this);
    	Log.debug(TAG, "shouldOverrideUrlLoading client = '" + client + "'");
    	return client;
    }
    
    protected String getRemoteLoginUrl() {
    	// Return the Remote Login End Point
    	return getString(R.string.jS); 
    }
    
	/**
	 * Builds an ASCII form body and POSTs it through the WebView, so the reply page and its
	 * cookies land in the same browser session. For example, pre-param "m=1", keys "u" and "p",
	 * user "a b" and password "c&d" give "m=1&u=a+b&p=c%26d", plus "&" and the post-param if that
	 * is configured.
	 */
	private void doRemoteLogin(String username, String password) {
		Log.verbose(TAG, "[doRemoteLogin] BEGIN");
		String unameKey = getString(R.string.jR);
		String passKey = getString(R.string.jT);
		String remoteLoginUrl = getRemoteLoginUrl();
		// Build the POST body for the remote login
		StringBuilder postValues = new StringBuilder();
		String preDataParam = getString(R.string.iX);
		if (preDataParam != null && preDataParam.length() > 0) {
			postValues.append(preDataParam);
			postValues.append("&");
		}
		try {
			// When the username key resource is empty, only the password field is sent.
			if (unameKey != null && unameKey.length() > 0) {
				postValues.append(unameKey + "=" + URLEncoder.encode(username,"ASCII") + "&");
			}
			postValues.append(passKey + "=" + URLEncoder.encode(password,"ASCII"));
		} catch (UnsupportedEncodingException e) {
			Log.error(TAG, "[doRemoteLogin] Failed to URL encode our post variables");
		}
		String postDataParam = getString(R.string.remote_login_post_param);
		if (postDataParam != null && postDataParam.length() > 0) {
			postValues.append("&");
			postValues.append(postDataParam);
		}
		byte[] postData = EncodingUtils.getBytes(postValues.toString(), "ASCII");
		mWebView.postUrl(remoteLoginUrl, postData);
		Log.verbose(TAG, "[doRemoteLogin] END");
	}
		
	@Override
	public void onPause () {
		// Cookies are flushed and the history saved before sync stops, so the next resume restores
		// a matching session and page stack.
		CookieSyncManager.getInstance().sync();
		saveBrowserState();
		CookieSyncManager.getInstance().stopSync();
		super.onPause();
	}
	
	/**
	 * Takes effect at the next restoreBrowserState or refresh, which clear the flag after using it
	 * once.
	 */
	public void stopRestore() {
		mSkipRestore = true;
	}
	
	@Override
	public void refresh() {
		// Resets the stored base URL to the starting URL. If mSkipRestore is set, it also drops
		// the saved history and loads the page again.
		setBaseUrl(getStartingURL());
		mWebView.loadUrl(getBaseUrl());
		Log.verbose(tag,"Forcing Refresh, loading: " + getBaseUrl());
		mWebView.reload();
		if (mSkipRestore) {
			mSkipRestore = false;
			if (null != mWebState) {
				mWebState.clear();
			}
			mWebView.loadUrl(getBaseUrl());
		}
	}
	
	@Override
	public void tryWebRefresh() {
    	if (!ExtStorageAccess.isNetworkAvailable(mContext) && mShowsFailPage) {
    		showErrorPanel();
    	} else {
    		hideErrorPanel();
    		refresh();
    	}
	}
	
	/**
	 * The url argument is not used; the page loaded is always getBaseUrl(), reloaded afterwards
	 * when forceRefresh is true.
	 */
	public void tryWebLoad(String url, Boolean forceRefresh) {
    	if (!ExtStorageAccess.isNetworkAvailable(mContext) && mShowsFailPage) {
    		showErrorPanel();
    	} else {
    		hideErrorPanel();
    		mWebView.loadUrl(getBaseUrl());
    		if (forceRefresh) {
        		mWebView.reload();
    		}
    	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, RESET_MENU_ITEM, 0, getString(R.string.fb));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		try {
    		Log.debug(TAG, "onOptionsItemSelected");
    		switch (item.getItemId()) {
    		case RESET_MENU_ITEM:
    	        setBaseUrl(getStartingURL());
    	    	Log.verbose(TAG,"Reloading " + getBaseUrl());
    	        tryWebLoad(getBaseUrl(), true);
    			break;
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Synchronized on the activity, so start and stop cannot interleave their visibility changes.
	 */
	final synchronized void startWebProgress() {
		Log.debug(TAG, "startWebProgress");
		mWebProg.setProgress(mWebView.getProgress());
		mWebProg.setVisibility(View.VISIBLE);
		mProgBkg.setVisibility(View.VISIBLE);
	}
	
	final synchronized void stopWebProgress() {
    	Log.debug(TAG, "stopWebProgress");
		// Set to 100 before hiding, so the bar does not show a stale partial value when it is next
		// made visible.
		mWebProg.setProgress(100);
		mWebProg.setVisibility(View.GONE);
		mProgBkg.setVisibility(View.GONE);
	}
	
	/**
	 * Replaces the static bundle on each pause, so only the most recent history is kept.
	 */
	private void saveBrowserState() {
		if (null != mWebState) {
			mWebState.clear();
		}
		mWebState = new Bundle();
		mWebView.saveState(mWebState);
	}
	
	/**
	 * Returns true only when a saved bundle exists and restoring it yields at least one history
	 * entry; the caller then skips loading the base URL. A set mSkipRestore consumes the flag,
	 * drops the saved history and returns false.
	 */
	private boolean restoreBrowserState() {
		boolean rv = false;
		if (mSkipRestore) {
			mSkipRestore = false;
			if (null != mWebState) {
				mWebState.clear();
			}
		} else {
			Log.debug(TAG, "restoreBrowserState, mWebState= " +  ((null != mWebState) ? mWebState : "null"));
			if (null != mWebState && null != mWebView) {
				WebBackForwardList bfl = mWebView.restoreState(mWebState);
				if (null != bfl && bfl.getSize() > 0) {
					rv = true;
				}
			}
		}
		return rv;
	}

	@Override
	public void onBackPressed() {
		WebBackForwardList bfl = mWebView.copyBackForwardList();
		// An index above 0 means a page lies behind the current one; at index 0 Back leaves the
		// activity instead.
		if (null != bfl && bfl.getSize() > 0 && bfl.getCurrentIndex() > 0) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * The progress dialog shown here is removed by onResumeFragments on the next resume. The
	 * library calls and the OPDS pull report back through the same handler.
	 */
	final void downloadAndComplete(String url, Boolean direct, boolean opds, String userName) {

		Log.debug(TAG, "downloadAndComplete " +  direct);
    	setProgressDialogVisibility(PROGRESS_DOWNLOADING, true);
		GetBooksMessageHandler handler = new GetBooksMessageHandler(GetBooksActivity.this);
		App.getLibrary().clearThumbnailBookId();
		if (opds) {
			Log.debug(TAG, "pulling OPDS for '" + url + "'");
			url = url.replace(App.lastMessage + "://opds/callback/","");
			runOpdsDataPull(url,handler);
		} else {
			App.getLibrary().storeThumbnailData(url,false);
			Log.debug(TAG, "isDirect= "+direct);
			if(direct){
				// Here the second argument is the user name, whereas opdsPostProcessing passes a
				// file extension in the same position.
				App.getLibrary().downloadBook(url, userName, handler, "DOWNLOAD_FILE_INT");
			} else {
				App.getLibrary().downloadAcsm(url, handler, this, new NoOpClickListener(GetBooksActivity.this), true);
			}
		}
	}
	
	/**
	 * The network fetch runs off the UI thread. Results go to OpdsMessageHandler2, which wraps the
	 * caller's handler.
	 */
	private void runOpdsDataPull(String url, Handler handler) {
		// Spawn a worker thread to pull the OPDS data from remote
		OpdsMessageHandler2 resultHandler = new OpdsMessageHandler2(this, handler);
		OpdsLoadRunnable runner = new OpdsLoadRunnable(this, url, resultHandler);
		new Thread(runner).start();
	}
	
	final void opdsPostProcessing(OPDSData data, Handler handler) {
		// Figure out what it is that OPDS just gave us
		OPDSLink cover = data.getCoverLink();
		String coverUrl = null;
		if (cover != null) {
			coverUrl = cover.getHref();
		}
		// Called even when the feed has no cover, in which case a null URL is stored.
		App.getLibrary().storeThumbnailData(coverUrl,true);
		OPDSLink book = data.getBestDownloadLink();
		if (book != null) {
			// Type 101 maps to ".epub" and 103 to ".pdf" for direct download. 104 goes to
			// fulfillment, and any other type reports an error to the handler.
			if (book.getType() == 101 || book.getType() == 103) {
				// EPUB or PDF
				// All we have to do is download
				Log.debug(TAG, "downloading '" + book.getHref() + "'");
				// Pick the file extension from the link type
				String ext = null;
				if (book.getType() == 101) {
					ext = ".epub";
				} else if (book.getType() == 103) {
					ext = ".pdf";
				}
				App.getLibrary().downloadBook(book.getHref(), ext, handler, "DOWNLOAD_FILE_INT");
			} else if (book.getType() == 104) {
				// ACSM
				// Have to fulfill it now
				Log.debug(TAG, "fulfilling'" + book.getHref() + "'");
				App.getLibrary().fulfillBookUrl(book.getHref(), handler, "DOWNLOAD_AND_FULFILL_ACSM_INT");
			} else {
				Log.error(TAG, "[opdsPostProcessing] Error unknown/unsupported link type!");
				handler.sendEmptyMessage(2301); // 2301 = Error - Unsupported Type
			}
		} else {
			Log.error(TAG, "[opdsPostProcessing] Error no book found in link list!!!");
			handler.sendEmptyMessage(2302); // 2302 = No book found
		}
	}
	
    public static void setBaseUrl(String newUrl) {
    	baseUrl = newUrl;
    }	
    
    /**
     * Appends key=value unless the URL already carries that key with the same value, ignoring
     * case. Given "?scheme=abc", a value of "ABC" returns the URL unchanged, while "xyz" produces
     * "?scheme=abc&scheme=xyz".
     */
    private static String appendQueryParameter(String url, String key, String value) {
    	Uri u = Uri.parse(url);
    	// Only append when the parameter is not already present with this value
    	if (u.getQueryParameter(key) == null || !u.getQueryParameter(key).equalsIgnoreCase(value)) {
    		return u.buildUpon().appendQueryParameter(key, value).toString();
    	} else {
    		// We were called with the value so eliminate the duplicate
    		return url;
    	}
	}
    
    protected String getStartingURL() {
    	// By default use the default URL
    	return getString(R.string.fk);
    }    
    
    /**
     * The result is the starting URL unless AuthorizerVendorIDGIB.isBaseUrlConfigured() is true.
     * Only then does the stored baseUrl feed in, so setBaseUrl has no visible effect otherwise. In
     * reading mode the logout URI is returned and reading mode is switched off, so the next call
     * returns the activated URI.
     */
    public String getBaseUrl() { 
		String aUrl = getStartingURL();
        if (null == baseUrl || baseUrl.length() < 1) {
        	baseUrl = aUrl;
        }
		if (AuthorizerVendorIDGIB.isBaseUrlConfigured()) {
			if (App.getReadingMode()) {
				aUrl = AuthorizerVendorIDGIB.buildLogoutUri(baseUrl);
				App.setReadingMode(false);
			} else {
				aUrl = AuthorizerVendorIDGIB.buildActivatedUriFromString(baseUrl);
			}
		}
		// When the resource is "true", the scheme and an encrypted manufacturer value are
		// appended. If encryption throws, only "a" is left out and the scheme parameter stays.
		String shouldTriangulateParam = getString(R.string.bk);
		if (shouldTriangulateParam.equalsIgnoreCase("true")) {
			aUrl = appendQueryParameter(aUrl, "scheme", App.lastMessage);
			try {
				aUrl = appendQueryParameter(aUrl, "a", SimpleCrypto.encrypt("ENCRYPTION_SEED_PLACEHOLDER", Build.MANUFACTURER));
			} catch (Exception e) {
				Log.warn(TAG, "Unabled to add 'a' parameter.");
			}
		}
		return aUrl;
    }
    
    /**
     * The panel is inflated from its ViewStub once and kept, because an inflated stub leaves the
     * view hierarchy and cannot be found or inflated again. Button listeners are attached only at
     * that first inflation.
     */
    private void showErrorPanel() {
    	stopWebProgress();
    	if (null != mErrorPanel) {
        	mTvErrorTitle.setText(getString(R.string.hy));
        	mTvErrorSummary.setText(getString(R.string.hv));
        	mErrorPanel.setVisibility(View.VISIBLE);
            
        	if (!mShowsFailPageTitle) {
                RelativeLayout rv = (RelativeLayout)mErrorPanel.findViewById(R.id.ad);
        		if (rv != null) {rv.setVisibility(View.GONE);}        		
        	}
    	} else {
    		ViewStub errorPanelStub = (ViewStub) findViewById(R.id.bO);
    		mErrorPanel = errorPanelStub.inflate();
        	if (!mShowsFailPageTitle) {
                RelativeLayout rv = (RelativeLayout)mErrorPanel.findViewById(R.id.ad);
        		if (rv != null) {rv.setVisibility(View.GONE);}        		
        	}
        	mTvErrorTitle = (TextView) mErrorPanel.findViewById(R.id.dW);
        	mTvErrorTitle.setText(getString(R.string.hy));
        	mTvErrorSummary = (TextView) mErrorPanel.findViewById(R.id.dV);
        	mTvErrorSummary.setText(getString(R.string.hv));
        	mBtnErrorRetry = (Button) mErrorPanel.findViewById(R.id.aF);
        	mBtnErrorRetry.setOnClickListener(new WebRefreshClickListener2(GetBooksActivity.this));
        	mBtnErrorLibrary = (Button) mErrorPanel.findViewById(R.id.aE);
        	mBtnErrorLibrary.setOnClickListener(new OpenLibraryClickListener2(GetBooksActivity.this));
    	}
    	
    }
    
    /**
     * Same panel as above but with a caller-supplied message. Whichever showErrorPanel variant
     * inflates the panel first decides which click listeners its buttons keep.
     */
    final void showErrorPanel(String msg) {
    	stopWebProgress();
    	if (null != mErrorPanel) {
    		mTvErrorTitle.setText(getString(R.string.hw));
    		mTvErrorSummary.setText(msg);
    		if (!mShowsFailPageTitle) {
                RelativeLayout rv = (RelativeLayout)mErrorPanel.findViewById(R.id.ad);
        		if (rv != null) {rv.setVisibility(View.GONE);}        		
        	}
    		mErrorPanel.setVisibility(View.VISIBLE);
    	} else {
    		ViewStub errorPanelStub = (ViewStub) findViewById(R.id.bO);
    		mErrorPanel = errorPanelStub.inflate();
        	if (!mShowsFailPageTitle) {
                RelativeLayout rv = (RelativeLayout)mErrorPanel.findViewById(R.id.ad);
        		if (rv != null) {rv.setVisibility(View.GONE);}        		
        	}
        	mTvErrorTitle = (TextView) mErrorPanel.findViewById(R.id.dW);
        	mTvErrorTitle.setText(getString(R.string.hw));
        	mTvErrorSummary = (TextView) mErrorPanel.findViewById(R.id.dV);
        	mTvErrorSummary.setText(msg);
        	mBtnErrorRetry = (Button) mErrorPanel.findViewById(R.id.aF);
        	mBtnErrorRetry.setOnClickListener(new WebRefreshClickListener(GetBooksActivity.this));
        	mBtnErrorLibrary = (Button) mErrorPanel.findViewById(R.id.aE);
        	mBtnErrorLibrary.setOnClickListener(new LibraryOpenClickListener(GetBooksActivity.this));
    	}
    	
    }

    private void hideErrorPanel() {
    	if (null != mErrorPanel) {
    		mErrorPanel.setVisibility(View.GONE);
    	}
    }


	@Override
	public void showSpinnerProgress() {
		setFragmentProgressVisibility(true);
	}


	@Override
	public void hideSpinnerProgress() {
		setFragmentProgressVisibility(false);
	}
	
    /**
     * Only PROGRESS_DOWNLOADING is handled; any other id does nothing. Hiding uses
     * commitAllowingStateLoss, so it does not throw when it runs after the activity state has been
     * saved.
     */
    final void setProgressDialogVisibility(int which, boolean isVisible) {
    	switch (which) {
    	case PROGRESS_DOWNLOADING:
    		if (isVisible) {
            	ProgressDialogFragment p = ProgressDialogFragment.newInstance(getString(R.string.fa), "", true, false);
            	FragmentManager fm = getSupportFragmentManager();
            	p.show(fm, "progress");    			
    		} else {
	    		FragmentManager fm = getSupportFragmentManager();
	    		FragmentTransaction ft = fm.beginTransaction();
	    		Fragment prev = fm.findFragmentByTag("progress");
	    		if (prev != null) {
	    			ft.remove(prev);
	    		}
	    		ft.commitAllowingStateLoss();
    		}
    		break;
    	}
    }
	
	/**
	 * Shows the same sign-in prompt that doWebLoading picks when R.string.jV is not "true". When
	 * it is "true", this method shows nothing.
	 */
	final void onAuthorizationRequired() {
		String preferBlioLogin = getString(R.string.az);
		String askNow = getString(R.string.jV);
		if (askNow == null || askNow.length() < 1 || !askNow.equalsIgnoreCase("true")) {
			String supportsCloud = getString(R.string.jQ);
			int howManyTitle;
			int howManyMessage;
			int howManyPositiveBtn;
			if (preferBlioLogin != null && preferBlioLogin.length() > 0) {
				if (supportsCloud != null && supportsCloud.equalsIgnoreCase("TRUE")) {
					howManyTitle = R.string.kA;
					howManyMessage = R.string.ky;
					howManyPositiveBtn = R.string.kw;
				} else {
					howManyTitle = R.string.kz;
					howManyMessage = R.string.kx;
					howManyPositiveBtn = R.string.kv;
				}
			} else {
				if (supportsCloud != null && supportsCloud.equalsIgnoreCase("true")) {
					howManyTitle = R.string.ah;
					howManyMessage = R.string.af;
					howManyPositiveBtn = R.string.ad;
				} else {
					howManyTitle = R.string.ag;
					howManyMessage = R.string.ae;
					howManyPositiveBtn = R.string.ac;
				}
			}
			// Show the single sign-in popup
			showSingleSigninFragment(howManyTitle, howManyMessage, howManyPositiveBtn, mAuthResponse, false, false);
		}
	}
	
	@Override
	protected void onResumeFragments() {
		// Clear our progress activity for the download now
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag("progress");
		if(prev != null) {
			trans.remove(prev);			
		}
		trans.commitAllowingStateLoss();
		super.onResumeFragments();
	}
}
