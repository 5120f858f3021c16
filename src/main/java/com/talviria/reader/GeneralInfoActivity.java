/*
 * Builds an information and settings screen. onCreate inflates the layout, applies the background,
 * wires views and listeners through setupScreenData, and then sets the Facebook row's visibility.
 * onResume stores this class name under "application_last_open_activity", which
 * LinkResolverActivity reads to reopen the last screen. It then reloads the account, cloud and
 * Facebook sections, because activations, cloud login and the session can change while the screen
 * is paused. The load methods use view fields that are assigned only in setupScreenData, so
 * onCreate must run it before any of them. Sign-in prompts go through the inherited
 * showSingleSigninFragment, and the ProgressSpinnerDisplay methods toggle the inherited fragment
 * progress indicator.
 */
package com.talviria.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.Session;
import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.booksync.AuthToken;
import com.talviria.reader.data.AccountAuthTools;
import com.talviria.reader.data.AuthItem;
import com.talviria.reader.data.AuthorizerVendorID;
import com.talviria.reader.data.AuthorizerVendorIDGIB;
import com.talviria.reader.data.AuthorizerVendorIDGoogleClientLogin;
import com.talviria.reader.data.ExtStorageAccess;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.debugging.Dump;
import com.talviria.reader.fragment.AuthenticationFragment;
import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.helper.BackgroundSwitcher;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.ProgressSpinnerDisplay;
import com.talviria.reader.helper.RMUtils;
import com.talviria.reader.ui.MainTabBar;
import com.talviria.reader.utils.DeviceUtils;
import com.talviria.reader.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the info screen and, as a ProgressSpinnerDisplay, lets callers holding this activity show
 * or hide the fragment progress indicator.
 */
public class GeneralInfoActivity
	extends SherlockFragmentAlertActivity
	implements ProgressSpinnerDisplay
{
	private static final String TAG = "BFR.GeneralInfoActivity";
	/**
	 * Fragment tag that showLoginFragment looks up before adding a login fragment, so at most one
	 * fragment is attached under this tag.
	 */
	private static final String LOGIN_FRAGMENT = "BFR.login_fragment";
	private TextView mAboutImportText;
	private TextView mAboutReaderText;
	private TextView mAboutUsText;
	private TextView mtextview_enable_adobe_protected_books;
	private TextView mtextview_enter_adobe_username_and_password;
	private Button mAuthButton;
	private Button mChangeDefault;
	private Button mDeauthButton;
	private LinearLayout mAuthSubpanel;
	private LinearLayout mDeauthSubpanel;
	private TextView mAuthNameSubtext;
	private Button mImportButton;
	private LinearLayout mHelpItem;
	private LinearLayout mDebugItem;
	private LinearLayout mEulaItem;
	private LinearLayout mFacebookItem;
	private Button mBtnFacebook;
	private Button mBtnEnableCloud;
	private Button mBtnDisableCloud;
	/**
	 * Listener and callback fields are built during construction, before onCreate runs, and each
	 * one receives this activity. The click listeners are attached to views only in
	 * setupScreenData.
	 */
	private View.OnClickListener mImportClickListener = new ImportSdClickListener(this);
	private View.OnClickListener mChangeDefaultListener = new CloudAccountClickListener(this);
	private AuthenticationResponse mAuthResp = new AuthCallbackResponse(this);

	/**
	 * These runnables have package access rather than private access, so other classes in this
	 * package can reach them through the activity.
	 */
	final Runnable mAuthOnMissing = new AuthorizationRequiredRunnable(this);
	final Runnable mOnCancel = new NoOpRunnable(this);
	
	final Runnable mOnAuthenticated = new AuthPanelRefreshRunnable(this);
	
	private View.OnClickListener mAuthClickListener = new AuthorizeClickListener(this);	
	private View.OnClickListener mDeauthClickListener = new DeauthClickListener(this);	
	private View.OnClickListener mOnEulaClickListener = new EulaClickListener(this);	
	private View.OnClickListener mCloudDebugClickListener = new CloudDebugClickListener(this);	
	private View.OnClickListener mHelpClickListener = new HelpClickListener(this);	
	private View.OnClickListener mDropboxClickListener = new DropboxClickListener(this);
	private Button mBtnSyncNow;
	private Spinner mServerLocation;
	TextView mTvCustomServerName;
	AuthenticationResponse mEnableCloudResponse = new GeneralAuthResponse(this);

	
	//-------------------------------------------------------------------------
	//
	//-------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Any exception thrown during setup is printed and swallowed, which leaves the activity
		// open with whatever views were wired before the failure.
		try 
		{		
			super.onCreate(savedInstanceState);
			Log.debug(TAG, "onCreate");
			// This is also set in onResume, so the activity is registered again each time the
			// screen comes back to the front.
			App.setCurrentActivity(this);
			
			setContentView(R.layout.aA);
	        // The background depends on three string resources and the current orientation.
	        // onConfigurationChanged repeats this call so that a rotation picks a matching
	        // background.
	        BackgroundSwitcher.applyBackground(
	        	getString(R.string.ff),
	        	getString(R.string.fd),
	        	getString(R.string.hD),
	        	getOrientation(),
	        	this);		
	        // setupScreenData must come first because refreshFacebookSection uses mFacebookItem,
	        // which is only assigned there.
	        setupScreenData();
	        refreshFacebookSection();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//-------------------------------------------------------------------------
	//
	//-------------------------------------------------------------------------
	private void setupScreenData()
	{
		String importPath;
		String readerTxt;
		String aboutUsTxt;
		String downloadUrl;
		Resources res;

		
		getSupportActionBar().setTitle(getString(R.string.fg));
		
		// Every view field used later by loadAuthPanel, loadCloudPanel, refreshFacebookSection and
		// hideKeyboard is looked up here; an id missing from the layout leaves its field null.
		mAboutImportText	= (TextView)findViewById(R.id.cP);
		mtextview_enable_adobe_protected_books =  (TextView)findViewById(R.id.fa);
		mtextview_enter_adobe_username_and_password =  (TextView)findViewById(R.id.fb);
		mAuthButton			= (Button)   findViewById(R.id.ah);
		mChangeDefault		= (Button)   findViewById(R.id.aL);
		mDeauthButton		= (Button)   findViewById(R.id.bx);
		mAboutReaderText = (TextView)findViewById(R.id.ae);
		mAboutUsText = (TextView)findViewById(R.id.af);		
		mAuthSubpanel		= (LinearLayout) findViewById(R.id.cw);
		mDeauthSubpanel		= (LinearLayout) findViewById(R.id.cx);
		mAuthNameSubtext	= (TextView)findViewById(R.id.cy);		
		mHelpItem			= (LinearLayout)findViewById(R.id.cO);
		mDebugItem			= (LinearLayout)findViewById(R.id.cK);
		mEulaItem			= (LinearLayout)findViewById(R.id.cL);
		mImportButton		= (Button)findViewById(R.id.cv);
		mFacebookItem		= (LinearLayout)findViewById(R.id.bZ);
		mBtnFacebook		= (Button)findViewById(R.id.ca);
		
		mBtnFacebook.setOnClickListener(new DeactivateFacebookClickListener(this));
		
		mBtnEnableCloud = (Button)findViewById(R.id.cD);
		mBtnEnableCloud.setOnClickListener( new CloudEnableClickListener(this));		

		mBtnDisableCloud = (Button)findViewById(R.id.cz);
		mBtnDisableCloud.setOnClickListener(new CloudRefreshClickListener(this));		
		
		ApplicationInfo ai = getApplicationInfo();
		LinearLayout cloudLayout = (LinearLayout)findViewById(R.id.cJ);
		
		// The cloud server panel is optional in the layout. When it is present it is configured
		// even while hidden, so the spinner still gets its saved selection and its listener.
		if (cloudLayout != null)
		{
			// The server settings panel is only shown in debuggable builds
			boolean debuggable = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
			if (debuggable)
				cloudLayout.setVisibility(View.VISIBLE);
			else
				cloudLayout.setVisibility(View.GONE);

			mTvCustomServerName = (TextView)cloudLayout.findViewById(R.id.fp);
			mServerLocation = (Spinner)cloudLayout.findViewById(R.id.eS);
			if (mServerLocation != null)
			{
				{
					// A negative index means there is no stored custom base URL choice, so the
					// spinner keeps its default item. This selection is made before the listener
					// below is attached.
					int cloudIndex = RentedexCloudTools.getCustomBaseUrlIndex(this);
					if (cloudIndex > -1)
						mServerLocation.setSelection(cloudIndex);
				}
				
				// The selection listener is told whether a cloud login token exists.
				boolean loggedin = false;
				AuthToken lifetime = null;
                try
                {
	                // A read failure is only logged and treated like a missing token, so the
	                // listener is then built with loggedin false.
	                lifetime = RentedexCloudTools.readLoginToken();
                }
                catch (IOException e1)
                {
                	Log.errorWithException(TAG, "[loadCloudPanel] Error while trying to aquire cloud token ", e1);
                }
                
				if (lifetime != null)
				{
					loggedin = true;
				}
				// The login state is captured once, here. A login made later while this activity
				// lives is not passed on to the listener.
				ServerLocationSelectListener serverLocationSelectListener = new ServerLocationSelectListener(this, loggedin);
				mServerLocation.setOnItemSelectedListener(serverLocationSelectListener);
			}
		}

		// Failures while building the texts are logged by message only, and the listener wiring
		// after this block still runs.
		try {
			downloadUrl = App.getDownloadUrl();
			// get the main text string and replace wherever a %s is found
			importPath = String.format(getResources()
			.getString(R.string.fD), 
			ExtStorageAccess.getImportsPath());
			mAboutImportText.setText(importPath);

			// set "about reader" text as clickable HTML
			readerTxt = String.format(getResources()
								  .getString(R.string.bl), 
						   downloadUrl);
			// Control characters are stripped before the text is parsed as HTML.
			// LinkMovementMethod then lets the anchor tags in the result respond to taps.
			readerTxt = StringUtils.stripControlChars(readerTxt);
			mAboutReaderText.setMovementMethod(LinkMovementMethod.getInstance());
			mAboutReaderText.setText(Html.fromHtml(readerTxt));

			aboutUsTxt = getResources().getString(R.string.bn);
			aboutUsTxt = StringUtils.stripControlChars(aboutUsTxt);
			mAboutUsText.setMovementMethod(LinkMovementMethod.getInstance());
			mAboutUsText.setText(Html.fromHtml(aboutUsTxt));
		} catch (Exception e){
			Log.error(TAG, e.getMessage());
		}

		mAuthButton.setOnClickListener(mAuthClickListener);
		mChangeDefault.setOnClickListener(mChangeDefaultListener);		
		mDeauthButton.setOnClickListener(mDeauthClickListener);
		
		// A non-empty R.string.az switches to an alternate label set. The same test selects
		// alternate string sets in onAuthorizationRequired and showLoginFragment.
		String key_string = getString(R.string.az);
		if(key_string!=null && key_string.length()>0)
		{		
			mDeauthButton.setText(R.string.kN);
		} else {
			mDeauthButton.setText(R.string.ax);
		}	
		
		String blockHelp = getString(R.string.fR);
		String helpUrl = getString(R.string.fO);
		boolean HELP_BUTTON_HIDE = false;
		if(helpUrl==null || helpUrl.length()==0){HELP_BUTTON_HIDE = true;}
		// Because && binds tighter than ||, the help row is hidden when R.string.fR is "true" in
		// any case, or when the help URL is null or empty. Its click listener is attached either
		// way.
		if(blockHelp!=null && blockHelp.equalsIgnoreCase("true")  ||  HELP_BUTTON_HIDE  ) {
			mHelpItem.setVisibility(View.GONE);
		}
		mHelpItem.setOnClickListener(mHelpClickListener);
		mImportButton.setOnClickListener(mImportClickListener);
		mDebugItem.setOnClickListener(mCloudDebugClickListener);
	
			
		key_string = getString(R.string.jU);
		// The EULA row is clickable and visible only when the flag is "true", case ignored.
		// loadCloudPanel reads the same flag for the R.id.cM panel.
		if (key_string.equalsIgnoreCase("true"))
		{
			mEulaItem.setOnClickListener(mOnEulaClickListener);
			mEulaItem.setVisibility(View.VISIBLE);
		} else {
			mEulaItem.setVisibility(View.GONE);
		}
		
		mBtnSyncNow = (Button)findViewById(R.id.eV);
		mBtnSyncNow.setOnClickListener(new AnalyticsClickListener(this));
		
		if (App.isDebuggable())
		{
			// The device identifier is logged only when App reports a debuggable build.
			Log.debug(TAG, "_getDeviceID= '" + DeviceUtils.getDeviceIdentifier(TAG) + "'");
		}
	}

	/**
	 * The Facebook row is shown only when R.string.eE is non-empty and a session holds a non-empty
	 * access token. The active session is checked first; otherwise a new Session built for this
	 * activity is checked. This runs from onCreate, onResume and deactivateFacebookAccount, so the
	 * row follows changes to the session.
	 */
	private void refreshFacebookSection()
	{
		boolean hasValidFacebookSession = false;
		
		String key_string = getString(R.string.eE);
		if (key_string != null && key_string.length() > 0)
		{
			Session session = Session.getActiveSession();
			if(session==null){ session = new Session(this); }
			if (session != null)
			{
				String token = session.getAccessToken();
				if (token != null && token.length() > 0)
				{
					// We have a previously valid Facebook session
					Log.error(TAG, "[refreshFacebookSection] session valid!");
					Log.error(TAG, "[refreshFacebookSection] session token present");
					hasValidFacebookSession = true;
				} else {
					// We don't have a valid facebook token						
					Log.error(TAG, "[refreshFacebookSection] session null!");
				}
			}
		} else {
			// Facebook functionality not enabled
			Log.error(TAG, "[refreshFacebookSection] FACEBOOK DISABLED!");
		}
		
		if (hasValidFacebookSession)
		{
			// Show the deactivate account section
			mFacebookItem.setVisibility(View.VISIBLE);
		} else {
			// Hide the deactivate account section
			mFacebookItem.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Package-visible, so classes in this package that hold the activity can trigger it. When
	 * R.string.eE is empty nothing happens, and the row keeps its current visibility.
	 */
	final void deactivateFacebookAccount()
	{
		String key_string = getString(R.string.eE);
		if (key_string != null && key_string.length() > 0)
		{
			Session session = Session.getActiveSession();
			if(session==null){ session = new Session(this); } 
			if (session != null)
			{
				String token = session.getAccessToken();
				if (token != null && token.length() > 0)
				{
					// We have a previously valid Facebook session, so we want to deactivate the account.
					session.closeAndClearTokenInformation();
					// Clearing the active session makes the following refreshFacebookSection call,
					// and any later ones, fall back to a new Session instead of the closed one.
					Session.setActiveSession(null);
				}
			}

			// Hide the facebook option
			refreshFacebookSection();
		}
	}
	

	//-------------------------------------------------------------------------
	//
	//-------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();
		
		try 
		{
			App.setCurrentActivity(this);
			// LinkResolverActivity compares against this stored class name when a default link
			// arrives, so opening this screen makes it the one that such a link reopens.
			Prefs.setString("application_last_open_activity", GeneralInfoActivity.class.getName());
			
			Log.debug(TAG, "onResume");
			Dump.dumpContext(TAG, getApplicationContext(), this);
			Dump.dumpMemoryInfoByPid(TAG, getApplicationContext(), this);

			MainTabBar tabBar = (MainTabBar)findViewById(R.id.dl);
			tabBar.checkTab(3);
			
			// These panels are rebuilt on each resume rather than once in onCreate. Activations or
			// a cloud login made while the screen was paused are therefore shown on return.
			loadAuthPanel();
			loadCloudPanel();
			refreshFacebookSection();
			
			if (App.getShowToc())
			{
				// A pending show-TOC request is cleared, together with its target class, whenever
				// this screen resumes.
				App.setShowToc(false);
				App.setTargetClass(null);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
 
	}


	//-------------------------------------------------------------------------
	//	Respond to orientation screen size changes
	//-------------------------------------------------------------------------
	@Override public void onConfigurationChanged(Configuration newConfig){
		try {
			super.onConfigurationChanged(newConfig);
			BackgroundSwitcher.applyBackground(
					getString(R.string.ff),
		        	getString(R.string.fd),
		        	getString(R.string.hD),
		        	getOrientation(),
					GeneralInfoActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	//-------------------------------------------------------------------------
	//	Present the user with the authentication fragment.
	//-------------------------------------------------------------------------
	final void onAuthorizationRequired(){
		// Four string sets are chosen from two flags: whether R.string.az is non-empty, and
		// whether R.string.jQ equals "true". For example, az empty and jQ "TRUE" gives cancel
		// R.string.an, OK R.string.al and text R.string.ap. The chosen ids, mAuthResp and two
		// boolean flags go to the inherited showSingleSigninFragment.
		int alertCancelString;
		int alertOkString;

		int onCancelText;
		
		String key_string = getString(R.string.az);
		String key_cloud = getString(R.string.jQ);

		if(key_string!=null && key_string.length()>0 ) 
		{
			if(key_cloud!=null && key_cloud.equalsIgnoreCase("true"))
			{
				alertCancelString = R.string.kE;
				alertOkString = R.string.kC;
				onCancelText = R.string.kG;
			} else {
				alertCancelString = R.string.kD;
				alertOkString = R.string.kB;
				onCancelText = R.string.kF;
			}
		} else {
			if(key_cloud!=null && key_cloud.equalsIgnoreCase("true"))
			{
				alertCancelString = R.string.an;
				alertOkString = R.string.al;
				
				onCancelText = R.string.ap;
			} else {
				alertCancelString = R.string.am;
				alertOkString = R.string.ak;
				onCancelText = R.string.ao;
			}
		}
		
		showSingleSigninFragment(onCancelText, alertCancelString, alertOkString, mAuthResp, false, true);
	}
	

	//-------------------------------------------------------------------------
	//	Load the cloud login section of the activity.
	//-------------------------------------------------------------------------
	final void loadCloudPanel()
	{
		// The cloud section needs both R.string.jQ equal to "TRUE" and R.string.fq equal to
		// "FALSE", case ignored. Any other value, including null, hides the section.
		String key_cloud = getString(R.string.jQ);
		String key_offline = getString(R.string.fq);

		// Should we show the cloud login panel?
		if (key_cloud != null && key_cloud.equalsIgnoreCase("TRUE") &&
			key_offline != null && key_offline.equalsIgnoreCase("FALSE"))
		{
			findViewById(R.id.cI).setVisibility(View.VISIBLE);
			
			LinearLayout cloudLoginSubpanel = ((LinearLayout) findViewById(R.id.cF));
			LinearLayout refreshCloudPanel = ((LinearLayout) findViewById(R.id.cA));
			
			// Exactly one of the two subpanels is visible: the refresh panel once a cloud login
			// exists, and the login panel otherwise.
			if (RentedexCloudTools.hasCloudLogin())
			{
				cloudLoginSubpanel.setVisibility(View.GONE);
				refreshCloudPanel.setVisibility(View.VISIBLE);
			}
			else
			{
				cloudLoginSubpanel.setVisibility(View.VISIBLE);
				refreshCloudPanel.setVisibility(View.GONE);
				
				TextView tv = (TextView)findViewById(R.id.cE);
				
				// With at least one activation the hint text R.id.cE is hidden; with none it is
				// shown.
				if (RMUtils.getActivationCount() > 0)
				{
					tv.setVisibility(View.GONE);
					mBtnEnableCloud.setEnabled(true);
				} else {
					tv.setVisibility(View.VISIBLE);
					mBtnEnableCloud.setEnabled(true);
				}
			}
		} else {
			findViewById(R.id.cI).setVisibility(View.GONE);
		}
		
		// Should we show the EULA panel?
		String key_eula = getString(R.string.jU);
		// The EULA panel follows R.string.jU alone, independent of the cloud flags, and is
		// evaluated again on each resume.
		if (key_eula != null && key_eula.equalsIgnoreCase("true")) {
			findViewById(R.id.cM).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.cM).setVisibility(View.GONE);
		}
		
	}
	
	//-------------------------------------------------------------------------
	//	Load the Adobe-specific section of the activity. Show the authentication
	//	panel if not logged in, otherwise show the name of the user authenticated
	//	and give them a logout option.
	//-------------------------------------------------------------------------
	final void loadAuthPanel()
	{
		// Runs from onResume. The override texts apply only if at least one of the three
		// authorizers is configured, and an empty override string keeps the layout's text.
		Log.verbose(TAG, "[loadAuthPanel] begin");
		
		// Do we have a valid method for authenticating?
		if ( 
				true==AuthorizerVendorID.has_Vendor_ID()  ||  
				true==AuthorizerVendorIDGIB.isBaseUrlConfigured()   ||
				true==AuthorizerVendorIDGoogleClientLogin.isConfigured()
		) {
			// We have at least one method to authenticate, replace the subpanel texts if overridden
			try{
				String tmpStr;
				// A missing resource throws NotFoundException, which is swallowed. Any later
				// overrides in this block are then skipped, while earlier ones stay applied.
				tmpStr = getResources().getString(R.string.aB);
				if ( tmpStr.length() > 0)
					mtextview_enable_adobe_protected_books.setText(tmpStr);
				
				tmpStr = getResources().getString(R.string.aC);
				if ( tmpStr.length() > 0)
					mtextview_enter_adobe_username_and_password.setText(tmpStr);
				
				tmpStr = getResources().getString(R.string.aA);
				if ( tmpStr.length() > 0)
					mAuthButton.setText(tmpStr);

			} catch(Resources.NotFoundException e) {

			}
		}


		// Any activation selects the signed-in view, and zero selects the sign-in subpanel.
		// Exactly one of the two subpanels ends up visible.
		if (RMUtils.getActivationCount() > 0)
		{
			// We are authorized.

			// Show the users name that we are authorized for
			String nameHtml = getString(R.string.dd);
			ArrayList<AuthItem> authItems = AccountAuthTools.getAuthorizedMethods(this);
			
			StringBuilder nameList = new StringBuilder("");
			
			if (authItems.size() > 0)
			{
				// Each item adds a line break, the R.string.dd label and a non-breaking space. It
				// then adds either displayName with the authority in parentheses or the authority
				// alone, and the active item is in bold. For example, an active item with
				// displayName D and authority A yields "<br />label&nbsp;<b>D (A) </b>".
				for (AuthItem item : authItems)
				{
					nameList.append("<br />");
					nameList.append(nameHtml);
					nameList.append("&nbsp;");
					
					if (item.isActive)
					{
						Log.verbose(TAG, "[loadAuthPanel] PRIMARY ACCOUNT DETECTED AS: " + item.displayName);
						nameList.append("<b>");
					} else {
						Log.verbose(TAG, "[loadAuthPanel] NOT PRIMARY ACCOUNT");
					}
					
					if (item.displayName != null && item.displayName.length() > 0)
					{
						nameList.append(item.displayName);
						nameList.append(" (");
						nameList.append(item.authority);
						nameList.append(") ");
					} else {
						nameList.append(item.authority);
					}
					
					if (item.isActive)
						nameList.append("</b>");
				}
			}
			
			// If this build is debuggable, append the Device Fingerprint
			if (App.isDebuggable())
			{
				// The blank-line separator is added only when account lines come before the
				// fingerprint.
				if (nameList.length() > 0)
					nameList.append("<br /><br />");
				
				nameList.append("Device Fingerprint: ");
				nameList.append("&nbsp;");
				nameList.append(DeviceUtils.getDeviceIdentifier(TAG));
			}
			
			nameHtml = nameList.toString();
			
			String key_cloud = getString(R.string.jQ);
			// The change-default button needs more than one activation and the cloud flag
			// R.string.jQ set to "TRUE". With a single account there is no other account to
			// choose.
			if (RMUtils.getActivationCount() > 1 && key_cloud.equalsIgnoreCase("TRUE"))
			{
				// Show the change default account button
				mChangeDefault.setVisibility(View.VISIBLE);
			} else {
				// Hide the change default account button
				mChangeDefault.setVisibility(View.GONE);
			}
			
			// The HTML list fills the %s in R.string.fF before parsing, so that resource must hold
			// the single specifier where the names go; a second specifier would make String.format
			// throw.
			nameHtml = String.format(getResources().getString(R.string.fF), nameHtml);
			mAuthNameSubtext.setText(Html.fromHtml(nameHtml));
			mAuthSubpanel.setVisibility(View.GONE);
			mDeauthSubpanel.setVisibility(View.VISIBLE);
		}
		else
		{
			// We haven't been authenticated

			mAuthSubpanel.setVisibility(View.VISIBLE);
			mDeauthSubpanel.setVisibility(View.GONE);

			// The two instruction texts are made visible only when this flag equals "false" and a
			// vendor ID or a GIB base URL is configured. Unlike the override block above, this
			// test leaves out the Google client login check.
			String hideOverride = getResources().getString(R.string.ke );		// flag to hide instructions from login screen


			// Are we showing Adobe-specific text?
			if ( hideOverride.equalsIgnoreCase("false") == true ) { 
				// The Adobe DRM plugin is available, so we can show Adobe specific messaging.
				if(true==AuthorizerVendorID.has_Vendor_ID()  ||  true==AuthorizerVendorIDGIB.isBaseUrlConfigured() ) {
					mtextview_enable_adobe_protected_books.setVisibility(View.VISIBLE);
					mtextview_enter_adobe_username_and_password.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	private void showLoginFragment() {
		// Nothing happens unless the layout has the R.id.ck container. The argument ids depend on
		// R.string.az alone and match the non-cloud sets of onAuthorizationRequired. The
		// fragment's cancel and authenticated callbacks are objects built with this activity.
		if (findViewById(R.id.ck) != null) {
			Bundle arguments = new Bundle();
			String key_string = getString(R.string.az);
			if(key_string!=null && key_string.length()>0 ) 
			{
        arguments.putInt("BFR.key_cancel_text", R.string.kD);
        arguments.putInt("BFR.key_authenticate_text",R.string.kB);
        arguments.putInt("BFR.key_welcome_text", R.string.kF);
			} else {
        arguments.putInt("BFR.key_cancel_text", R.string.am);
        arguments.putInt("BFR.key_authenticate_text",R.string.ak);
        arguments.putInt("BFR.key_welcome_text", R.string.ao);
			}

			FragmentManager fm;
			fm = getSupportFragmentManager();
			AuthenticationFragment f = ((AuthenticationFragment) fm.findFragmentByTag(LOGIN_FRAGMENT));
			// Only add the fragment if it isn't shown yet
			if (f == null) {
				AuthenticationFragment authFragment = new AuthenticationFragment();
				authFragment.setOnCancelAction(new LoginFragmentRemover(this));
				authFragment.setOnAuthenticated(new SingleSignInLauncher(this));
				authFragment.setArguments(arguments);
				FragmentTransaction loginTransaction = fm.beginTransaction();
				loginTransaction.setCustomAnimations(R.anim.a, R.anim.c);
				// The fragment is added into R.id.ck under LOGIN_FRAGMENT, and the tag lookup
				// above relies on that tag.
				loginTransaction.add(R.id.ck, authFragment, LOGIN_FRAGMENT);
				loginTransaction.commit();
			}
		}
	}
	
	//-------------------------------------------------------------------------
	//
	//-------------------------------------------------------------------------
	final void hideKeyboard(){
		Log.debug(TAG, "hideKeyboard");

		// Any view attached to the window supplies the token that hideSoftInputFromWindow needs,
		// and flag 0 requests no special hide behaviour.
		IBinder token = mAboutImportText.getWindowToken();
		
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(token, 0);
	}
	
	/**
	 * Both ProgressSpinnerDisplay methods only forward to setFragmentProgressVisibility, passing
	 * true to show and false to hide.
	 */
	@Override
	public void showSpinnerProgress(){
		Log.verbose(TAG, "[showSpinnerProgress] Should be showing a spinner now!!");
		setFragmentProgressVisibility(true);
	}
	
	@Override
	public void hideSpinnerProgress(){
		Log.verbose(TAG, "[showSpinnerProgress] Should be hiding the spinner now!!");
		setFragmentProgressVisibility(false);
	}
}
