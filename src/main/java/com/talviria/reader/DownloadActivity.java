package com.talviria.reader;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.talviria.reader.data.AuthorizerVendorID;
import com.talviria.reader.data.OPDSData;
import com.talviria.reader.data.OPDSLink;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.helper.BackgroundSwitcher;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.ProgressSpinnerDisplay;
import com.talviria.reader.helper.listeners.LoadListener;

public class DownloadActivity extends AccountAddSupportActivity implements ProgressSpinnerDisplay
{
	// finals
	private static final int PROGRESS_LOADING = 1;
	public static final String TAG = "DownloadActivity";
	public static final String BOOK_URL = "BFR.book_url";
	public static final String OPEN_IMMEDIATELY = "BFR.open_book_immediately";

	// vars
	private LoadListener mLoadListener = new LoadCompleteListener(this);
	public enum DownloadKind { unknown, downloading, fulfilling, authorize };

	DownloadKind _Download_Kind;
	static boolean _Display_Progress_UI = true;
	static String tag = "BFR.DownloadActivity";
	private static Intent _getIntent = null;

	static View.OnClickListener doneListener = null;
	static View.OnClickListener readListener = null;
	static View.OnClickListener activateListener = null;

	private String mProgressDialogTitleString;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			Log.debug(tag, "onCreate");
			App.setCurrentActivity(this);

			// Without mounted external storage, the error screen is started and this activity
			// finishes. The layout below is still set, because finish() does not return early.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(this, ErrorActivity.class);
				intent.putExtra(ErrorActivity.KEY_ERROR_MSG, getString(R.string.er));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}

			// use the layout file which displays the progress wheel
			setContentView(R.layout.an);
			BackgroundSwitcher.applyBackground(getString(R.string.dm),getString(R.string.dk),getString(R.string.hD),getOrientation(),this);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		try
		{
			super.onResume();
			Log.debug(tag, "onResume");
			App.setCurrentActivity(this);

			// Once a vendor ID is set, the progress UI flag stays false for the rest of the
			// process, because it is static and nothing here sets it back to true.
			if (true == AuthorizerVendorID.has_Vendor_ID())
			{// resetting UI Message
				_Display_Progress_UI = false;
			}	// else keep what was set (or default).

			//
			// create dump of attributes/extras of Context for debugging.
			Dump.dumpContext(tag, getApplicationContext(), this);
			Dump.dumpMemoryInfoByPid(tag, getApplicationContext(), this);

			// capture the state of the object
			_getIntent = getIntent();
			Dump.dumpIntent(tag + " onResume", _getIntent);
			// The shared download status is cleared on every resume, before this intent is read
			// and before a new fulfill can set it again.
			boolean _Clear_Result = App._DownloadActivity_Status.reset();
			Log.debug(tag, "_Clear_Result= " + _Clear_Result + ", Download_Kind= " + App._DownloadActivity_Status.getKind());

			mProgressDialogTitleString = getString(R.string.dJ);

			// an "authorize" intent uses another dialog title
			if (null != getIntent().getType())
			{
				if (getIntent().getType().equalsIgnoreCase("authorize")) // strong magic string "value"
				{
					mURL = getIntent().getDataString();
					mProgressDialogTitleString = getString(R.string.F);
					mAuthorizedName = getAuthorizedNameFromUrl(mURL);
				}
			}
			else
			{	// standard logic of either BFR: or Intent
				mURL = getIntent().getStringExtra(BOOK_URL);
				if (mURL == null)
					mURL = getIntent().getDataString();
				
				if (getIntent().hasExtra(OPEN_IMMEDIATELY))
					mOpenImmediately = getIntent().getBooleanExtra(OPEN_IMMEDIATELY, false);
				else
					mOpenImmediately = false;
			}

			// mIsProcessing is set and never cleared in this class, so a later resume does not
			// start the same URL a second time.
			if (!mIsProcessing)
			{
				//show a progress dialog while we are dealing with the dm URL
				setProgressDialogVisibility(PROGRESS_LOADING, true);
				mIsProcessing = true;

				//will get a load complete when it is loaded, if the library is still initializing
				mURL = getIntent().getStringExtra(BOOK_URL);
				if (mURL == null)
					mURL = getIntent().getDataString();
				
				//first make sure the library is loaded.
				if (App.getLibrary().isLoaded()) 
					downloadAndComplete();
				else
					App.getLibrary().addLoadListener(mLoadListener);
			}
			else if (!App.getLibrary().isLoaded())
				App.getLibrary().addLoadListener(mLoadListener);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	final void setProgressDialogVisibility(int type, boolean visible)
	{
		switch (type) {
			case PROGRESS_LOADING:
				if (visible) { 
					Log.error(TAG, "[setProgressDialogVisibility] Should be Showing dialog now");
					showProgressDialog(mProgressDialogTitleString, "", true, false);
				} else { 
					Log.error(TAG, "[setProgressDialogVisibility] Should be Hiding dialog now");
					hideProgressDialog();
				}
				break;
		}
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	};
	
	@Override
	public void onPause() {
		try
		{
			Log.debug(tag, "onPause");
			// The load listener is removed on pause, so a library load that finishes in the
			// background cannot start a download. onResume adds it again if the library is still
			// loading.
			App.getLibrary().removeLoadListener(mLoadListener);
			super.onPause();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try
		{
			super.onConfigurationChanged(newConfig);
			Log.debug(tag, "onConfigurationChanged");
			BackgroundSwitcher.applyBackground(getString(R.string.dm),getString(R.string.dk),getString(R.string.hD),getOrientation(),this);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Authorizes, pulls OPDS data, downloads or fulfills, depending on the URL */
	final void downloadAndComplete() 
	{
		DownloadMessageHandler downloadHandler = new DownloadMessageHandler(this);
		Uri bookUri = Uri.parse(mURL);
		String bookFilename = bookUri.getLastPathSegment() != null ? bookUri.getLastPathSegment() : "";

		_Download_Kind = DownloadKind.unknown;

		App.getLibrary().clearThumbnailBookId();
		// The authority decides the route: "authorize" goes to the vendor-ID authorization, the
		// app scheme's opds/callback/ prefix to an OPDS pull, a path ending in .pdf or .epub to a
		// plain download, the app scheme's download/ prefix to a download with no forced
		// extension, and everything else to fulfillment. A URL with no authority makes
		// getAuthority() return null and throws here.
		if (bookUri.getAuthority().equalsIgnoreCase(DownloadKind.authorize.name().toString())) {
			_Process_DownloadKind_Authorize(downloadHandler, bookUri);
		}
		else if (mURL.startsWith(App.lastMessage + "://opds/callback/")){
			
			Log.debug(tag, "pulling OPDS for '" + bookFilename + "'");
			mURL = mURL.replace(App.lastMessage + "://opds/callback/", "");
			runOpdsDataPull(mURL, downloadHandler);
		}
		else {
			App.getLibrary().storeThumbnailData(mURL, false);
			// check the file type by the last path segment of the URL
			if (bookFilename.toLowerCase().endsWith(".pdf")) {
				Log.debug(tag, "downloading '" + bookFilename + "'");
				App.getLibrary().downloadBook(mURL, ".pdf", downloadHandler, "DOWNLOAD_FILE_EXT");
			}
			else if (bookFilename.toLowerCase().endsWith(".epub")) {
				Log.debug(tag, "downloading '" + bookFilename + "'");
				App.getLibrary().downloadBook(mURL, ".epub", downloadHandler, "DOWNLOAD_FILE_EXT");
			}
			else if (mURL.startsWith(App.lastMessage + "://download/")) 
			{
				Log.debug(tag, "downloading '" + bookFilename + "'");
				App.getLibrary().downloadBook(mURL, null, downloadHandler, "DOWNLOAD_FILE_EXT");
			}
			else {
				// Only the app scheme's fulfill/ prefix is stripped. Any other URL is passed to
				// fulfill unchanged.
				if (mURL.startsWith(App.lastMessage))
					mURL = mURL.replace(App.lastMessage + "://fulfill/", "");
				
				Log.debug(tag, "fulfilling'" + bookFilename + "'");

				_Download_Kind = DownloadKind.fulfilling;
				// The kind, URL, handler and intent are recorded first, so the fulfill result can
				// be matched to this request.
				App._DownloadActivity_Status.set(	_Download_Kind, mURL, downloadHandler, 
															_getIntent);

				
				final View.OnClickListener mDoneClickListener = initDoneListener(getApplicationContext());
		        App.getLibrary().downloadAcsm(	mURL, downloadHandler, 
		        								this, mDoneClickListener, 
		        								false);
			}
		} 
	}
	
    /** OPDS download and start the post processing in callback */
    private void runOpdsDataPull(String url, Handler downloadHandler)
    {
        OpdsMessageHandler opdsMessageHandler = new OpdsMessageHandler(this, downloadHandler);
        // the handler is passed in and used to trigger loop once complete.
        Runnable r = new OpdsFetchRunnable(this, url, opdsMessageHandler);
        // The OPDS fetch runs on its own thread. Its result comes back through opdsMessageHandler,
        // which then calls opdsPostProcessing with downloadHandler.
        new Thread(r).start();
    }
    
    /** Call this once the opds data came back from the server. */
    final void opdsPostProcessing(OPDSData opdsData, Handler downloadHandler) {
		OPDSLink cl = opdsData.getCoverLink();
		String coverHref = cl != null ? cl.getHref() : null;
		// The cover URL is queued even when it is null, that is, when the feed has no cover link.
		App.getLibrary().storeThumbnailData(coverHref, true);
		
	
		OPDSLink bestLink = opdsData.getBestDownloadLink();
		if (null != bestLink)
		{
		    // epub / pdf type checking handles non fulfill case
		    if (bestLink.getType() == 101) {
                Log.debug(tag, "downloading '" + bestLink.getHref() + "'");
                App.getLibrary().downloadBook(bestLink.getHref(), ".epub", downloadHandler, "DOWNLOAD_FILE_EXT");
		    }
            else if (bestLink.getType() == 103) {
                Log.debug(tag, "downloading '" + bestLink.getHref() + "'");
                App.getLibrary().downloadBook(bestLink.getHref(), ".pdf", downloadHandler, "DOWNLOAD_FILE_EXT");
            }
		    // fulfill is all that's left supported (by the reader)
            else if (bestLink.getType() == 104) {
                Log.debug(tag, "fulfilling'" + bestLink.getHref() + "'");
                _Download_Kind = DownloadKind.fulfilling;
                App._DownloadActivity_Status.set(	_Download_Kind, bestLink.getHref(), downloadHandler, 	_getIntent);
                
    		    App.getLibrary().fulfillBookUrl(bestLink.getHref(), downloadHandler, "DOWNLOAD_AND_FULFILL_ACSM_EXT");
            }
            else {
                Log.error(tag, "[opdsPostProcessing] Error unknown/unsupported link type!");
                downloadHandler.sendEmptyMessage(2301);                
            }
		}
		else
		{
			//if there's no next link, we have a problem...
			Log.error(tag, "[opdsPostProcessing] Error no book found in link list!!!");
			downloadHandler.sendEmptyMessage(2302);
		}
    }
    
	private String mURL = null;
	String mAuthorizedName = null;
	
	OPDSData mOpdsData = null;

	private void _Process_DownloadKind_Authorize(Handler downloadHandler, Uri bookUri){
		//
		try
		{
			Log.debug(tag, "_Process_DownloadKind_Authorize '" + mURL + "'");

			_Download_Kind = DownloadKind.authorize;
			Dump.dumpAndroidUri(tag, bookUri);

			boolean is_Valid_OPDS_Server_Scheme = _Validate_OPDS_Server_Scheme(bookUri.getScheme());
			if (true == is_Valid_OPDS_Server_Scheme)
			{
				Log.debug(tag, "true == _Valid_OPDS");
				// get the vendor id from the resources and start the request.
				String vendor_id = App.loadString(R.string.az);
				AuthorizerVendorID.activate_From_URI(mURL, vendor_id, downloadHandler);
			}
			else
				Log.debug(tag, "false == _Valid_OPDS");
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	boolean mIsProcessing = false;
	boolean mOpenImmediately = false;

	final Runnable mOnActivated = new RestartDownloadRunnable(this);
	final Runnable mOnActivationCanceled = new GoToLibraryRunnable(this);
	final Runnable mAuthOnMissing = new AuthorizationRunnable(this);
	AuthenticationResponse mAuthResponse = new DownloadAuthResponse(this);

	final void onAuthorizationRequired()
	{
		String vendorId = getString(R.string.az);
		String aliasForSingleAccount = getString(R.string.jQ);

		int mTitle;
		int mMessage;
		int mButtonText;

		// Both branches read the single-account alias flag the same way. Whether a vendor ID is
		// set only chooses which group of strings the sign-in screen uses.
		boolean needsRemoteAccount = false;
		if (vendorId != null && vendorId.length() > 0)
		{
			if ((aliasForSingleAccount != null) && aliasForSingleAccount
					.equalsIgnoreCase("true"))
				needsRemoteAccount = true;

			// single alias
			if (needsRemoteAccount)
			{
				mTitle = R.string.ku;
				mMessage = R.string.ks;
				mButtonText = R.string.kq;
			}
			else
			{
				mTitle = R.string.kt;
				mMessage = R.string.kr;
				mButtonText = R.string.kp;
			}
		}
		else
		{
			if ((aliasForSingleAccount != null) && aliasForSingleAccount
					.equalsIgnoreCase("true"))
				needsRemoteAccount = true;

			// single alias
			if (needsRemoteAccount)
			{
				mTitle = R.string.ab;
				mMessage = R.string.Z;
				mButtonText = R.string.X;
			}
			else
			{
				mTitle = R.string.aa;
				mMessage = R.string.Y;
				mButtonText = R.string.W;
			}
		}
		showSingleSigninFragment(mTitle, mMessage, mButtonText, mAuthResponse, true, true);
		// track the user has been asked
		Prefs.setString("application_has_asked_to_authenticate", "true");
	}

	private boolean _Validate_OPDS_Server_Scheme(String request_scheme){
		boolean valid_Server = false;

		// the request scheme must match the app's own scheme
		String activator_scheme = App.lastMessage;
		// A null request scheme makes contentEquals throw. The caller catches that, so no
		// authorization request is started.
		if (true != activator_scheme.contentEquals(request_scheme)){
			// otherwise show an error message.
			String message = getString(R.string.hN);
			showFragmentMessage(getString(R.string.hO), message, doneListener, false);
			String _error = "_opds_server_scheme_error " + activator_scheme + " / " + request_scheme;
			Log.warn(tag, _error);
		} 
		else
			valid_Server = true;

		return valid_Server;
	}
	
	/** opens the selected book in the BookActivity */
	final void executeReadNowClick(final Context context) {
		long selectedId = App.getLibrary().getSelectedId(); 
		Log.debug(tag, "readListener onClick id= " + selectedId);
		// A negative selected ID skips openBook, but BookActivity still opens, asked to reload.
		if (selectedId >= 0)
			App.getLibrary().setCurrentBookId(selectedId);
		Intent intent = new Intent(context, BookActivity.class);
		intent.putExtra("bfr.key_do_reload", true); 
		startActivity(intent);
		finish();
	}

	final View.OnClickListener initActivateListener(final Context context) 
	{
		View.OnClickListener activateListener = new ActivateClickListener(this, context);
		return activateListener;
	}

	final void doAfterActivateAction(final Context context)
	{
		try
		{
			if (App.getShowToc())
			{
				Log.debug(tag, "Authorizer_is_ActivatingForAuthority");

				// get target class as UI data.
				//	if set, activate to that; else use default GetBooksActivity.
				Class ui = null;
				ui = App.getTargetClass();
				
				// A target class set elsewhere is used only once, then cleared. If none is set,
				// the default is GetBooksActivity.
				if (null != ui)
					App.setTargetClass(null);
				else
					ui = GetBooksActivity.class;	// default
				
				// The TOC flag stays set only when the target is GeneralInfoActivity.
				if (ui != GeneralInfoActivity.class) App.setShowToc(false);
				Intent myIntent = new Intent(context, ui);
				startActivity(myIntent);
				finish();
			}
			else
			{
				Log.debug(tag, "Authorizer_is_Activating");
				startActivity(new Intent(context, GeneralInfoActivity.class));
				finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			App.setShowToc(false);
		} finally {
			try
			{
				// The shared status is reset whether navigation succeeded or threw.
				App._DownloadActivity_Status.reset();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	final View.OnClickListener initReadListener(final Context context) {
		View.OnClickListener readListener = new ReadNowClickListener(this, context);
		return readListener;
	}

	final View.OnClickListener initDoneListener(final Context context) 
	{
		View.OnClickListener doneListener = new DoneClickListener(this, context);
		return doneListener;
	}
	
	final void reStartDownload() {
		// go again: show the spinner and process the URL once more
		setProgressDialogVisibility(PROGRESS_LOADING, true);
		mIsProcessing = true;
		mURL = getIntent().getStringExtra(BOOK_URL);
		// This follows the same URL lookup as onResume: the BOOK_URL extra first, then the intent
		// data.
		if (mURL == null) mURL = getIntent().getDataString();
		
		//first make sure the library is loaded.
		if (App.getLibrary().isLoaded()) {
			downloadAndComplete();
		}
		else {
			App.getLibrary().addLoadListener(mLoadListener);
		}		
	}
	
	@Override
	public void showSpinnerProgress() 
	{
        setFragmentProgressVisibility(true);
	}

	@Override 
	public void hideSpinnerProgress() 
	{
        setFragmentProgressVisibility(false);
	}

	final void _Go_To_LibraryActivity(Context context){
		// go to Library
		startActivity(new Intent(context, LibraryActivity.class));
		finish();
	}
	
	/**
	 * Retrieves the authorized name from the url passed to us for application that want to 
	 * be able to hardcode a url of the form: [app://authorize/account_alias]
	 * beginning with the already existing [app] custom scheme.
	 * 
	 * @param url
	 * @return the string following the authorization data in the passed url. or null if
	 * it doesn't exist. 
	 */
	private String getAuthorizedNameFromUrl( String url) {
		if ( url != null ) {
			String parts[] = url.split("/");
			
			if ( parts != null && parts.length > 3 ) {
				return parts[3]; // returns the alias of account to authenticate
			}
		}
		
		return null;
	}
}
