package com.talviria.reader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviria.reader.App;
import com.talviria.reader.R;
import com.talviria.reader.SherlockFragmentAlertActivity;
import com.talviria.reader.helper.BackgroundSwitcher;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.ProgressSpinnerDisplay;

/**
 * This presents a login window. The values managed
 * by this view are up to the caller of this
 * widget.
 */

public class AuthenticationFragment extends Fragment implements ProgressSpinnerDisplay
{
	private static final String TAG = "AuthenticationFragment";


	// various keys for arguments bundle
	public static final String KEY_TOKEN_MODE = "BFR.key_token_login_mode", /** default value is false */
								KEY_AUTH_TEXT = "BFR.key_authenticate_text",
								KEY_CANCEL_TEXT = "BFR.key_cancel_text",
								KEY_WELCOME_TEXT = "BFR.key_welcome_text";


	private int mCancelText, mAuthText, mWelcomeText;
	private Button mBtnCancel, mBtnAuthenticate;
	private TextView mTvEula, mTvWelcomeText, mNewIDLink, mHelpAdobeLink;
	private RelativeLayout mProgress;

	/**
	 * This optional runnable will be run by {@link #cancelFragment()}
	 */
	Runnable mRunOnCancel;

	/**
	 * This optional runnable is meant for when the activation is missing
	 */
	Runnable mRunWhenActivationMissing;

	/**
	 * This optional runnable is meant for after authentication
	 */
	Runnable mRunAfterAuthenticate;

	/**
	 * This optional runnable will be run when the fragment
	 * detaches from the activity
	 */
	private Runnable mRunOnDetach;

	/**
	 * EditBox to enter the username
	 */
	EditText mEtUser;

	/**
	 * EditBox to enter the password
	 */
	EditText mEtPassword;


	/**
	 * Listener for the cancel button
	 */
	private View.OnClickListener onCancelClick = new AuthenticationCancelClickListener(this);


	/**
	 * Listener for the authenticate button
	 */
	private View.OnClickListener onAuthenticateClick = new AuthenticationLoginClickListener(this);


	private View.OnClickListener mNewIDClickListener = new AuthenticationNewIdClickListener(this);


	private View.OnClickListener mHelpAdobeClickListener = new AdobeHelpClickListener(this);


	boolean mBIsExpectingCallback = false;


	/**
	 * Are we in token login mode? See {@link #KEY_TOKEN_MODE}
	 */
	boolean mUsesTokenLogin = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.C, container, false);
		// set background image
		BackgroundSwitcher.applyBackground(getString(R.string.iV),
				getString(R.string.iT), getString(R.string.iU),
				getActivity() instanceof SherlockFragmentAlertActivity
				? ((SherlockFragmentAlertActivity)getActivity()).getOrientation()
				: Configuration.ORIENTATION_UNDEFINED,
				result);
		// The root takes clicks itself so taps do not reach views behind the login screen.
		result.setOnClickListener(new AuthenticationNoOpClickListener(this));

		// -1 marks "not supplied", so the layout's own text is kept unless a resource ID was
		// passed.
		mCancelText = getArguments().getInt(KEY_CANCEL_TEXT, -1);
		mAuthText = getArguments().getInt(KEY_AUTH_TEXT, -1);
		mWelcomeText = getArguments().getInt(KEY_WELCOME_TEXT, -1);
		// Missing from the bundle reads as false, meaning username and password login.
		mUsesTokenLogin = getArguments().getBoolean(KEY_TOKEN_MODE);

		mTvEula = (TextView)result.findViewById(R.id.aN);
		String sEula = getString(R.string.bY);
		// The EULA link is shown only when this string resource is "true", ignoring case.
		if( getString(R.string.jU).equalsIgnoreCase("true"))
		{
			mTvEula.setVisibility(View.VISIBLE);
			mTvEula.setText(Html.fromHtml(sEula));
			mTvEula.setTextColor(getResources().getColor(R.color.Q));
			mTvEula.setOnClickListener(new AuthenticationEulaClickListener(this));
		}
		else
			mTvEula.setVisibility(View.GONE);

		mEtUser = (EditText)result.findViewById(R.id.ab);
		if( mUsesTokenLogin )
			mEtUser.setVisibility(View.GONE);

		mEtPassword = (EditText)result.findViewById(R.id.aa);

		String newIDString = getString(R.string.O);
		mNewIDLink = (TextView)result.findViewById(R.id.Z);
		// Links whose string resource is empty are hidden instead of wired to a listener.
		if( null != newIDString && newIDString.length() > 0 )
			mNewIDLink.setOnClickListener(mNewIDClickListener);
		else
			mNewIDLink.setVisibility(View.GONE);

		String helpAdobeString = getString(R.string.ai);
		mHelpAdobeLink = (TextView)result.findViewById(R.id.Y);
		if( null != helpAdobeString && helpAdobeString.length() > 0 )
			mHelpAdobeLink.setOnClickListener(mHelpAdobeClickListener);
		else
			mHelpAdobeLink.setVisibility(View.GONE);

		mBtnAuthenticate = (Button)result.findViewById(R.id.aA);
		mBtnAuthenticate.setOnClickListener(onAuthenticateClick);

		mBtnCancel = (Button)result.findViewById(R.id.aB);

		mTvWelcomeText = (TextView)result.findViewById(R.id.fb);

		mBtnCancel.setOnClickListener(onCancelClick);

		// change button text
		if( mCancelText > -1 )
			mBtnCancel.setText(mCancelText);
		// Any non-negative value passed is used as a string resource ID.
		if( mAuthText > -1 )
			mBtnAuthenticate.setText(mAuthText);
		if( mWelcomeText > -1 )
			mTvWelcomeText.setText(mWelcomeText);

		mBtnAuthenticate.setEnabled(true);

		mProgress = (RelativeLayout)result.findViewById(R.id.X);
		return result;
	}


	/**
	 * Runs the cancel action, if one was set
	 */
	public void cancelFragment()
	{
		if( null != mRunOnCancel )
			App.runOnUiThread(mRunOnCancel, 0);
	}


	@Override
	public void onPause()
	{
		super.onPause();
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}


	/**
	 * Construct a user interface
	 * @param mode mode of which to adjust the UI
	 */
	public void handleDisplayMode(int mode)
	{}


	/**
	 * Shows the account-created text and hides the mNewIDLink button
	 */
	final void onAccountCreatedSuccessfully()
	{
		String welcomeText = getString(R.string.bu);
		mTvWelcomeText.setText(welcomeText);
		mNewIDLink.setVisibility(View.GONE);
	}


	// turn off keyboard
	final void hideKeyboard()
	{
		Activity activity = getActivity();
		View viewRoot = activity.findViewById(android.R.id.content);
		IBinder token = viewRoot.getWindowToken();
		// Uses the content view's window token, so this fails if the fragment is not attached to
		// an activity.
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		//hides the keyboard
        imm.hideSoftInputFromWindow(token, 0);
	}


	/**
	 * This optional runnable will be run by {@link #cancelFragment()}
	 * @param run the runnable to run on cancel
	 */
	public void setOnCancelAction(Runnable run)
	{
		mRunOnCancel = run;
	}

	public void setRunWhenActionMissing(Runnable run)
	{
		mRunWhenActivationMissing = run;
	}


	/**
	 * This optional runnable is meant for after authentication
	 * @param run the runnable to run after authentication
	 */
	public void setOnAuthenticated(Runnable run)
	{
		mRunAfterAuthenticate = run;
	}


	@Override
	public void showSpinnerProgress()
	{
		if( null != mProgress )
		{
			mProgress.setOnClickListener( new AuthenticationIdleClickListener(this) );
			mProgress.setVisibility(View.VISIBLE);
		}
		else
			Log.verbose(TAG, "mProgress was null!");
	}


	@Override
	public void hideSpinnerProgress()
	{
		if( null != mProgress )
		{
			mProgress.setOnClickListener(null);
			mProgress.setVisibility(View.GONE);
		}
	}


	/**
	 * @return the user inputted username, or null in token login mode
	 */
	public String getUsername()
	{
		// In token mode the username field is hidden, so null is returned even though the field
		// exists.
		return null != mEtUser && !mUsesTokenLogin ? mEtUser.getText().toString() : null;
	}


	/**
	 * @return the user inputted password
	 */
	public String getPassword()
	{
		// Checks mEtUser, not mEtPassword; both are set together in onCreateView.
		return null != mEtUser ? mEtPassword.getText().toString() : null;
	}


	/**
	 * This optional runnable will be run when the fragment detaches
	 * from the activity
	 * @param run the runnable to run on detach
	 */
	public void runOnDetach(Runnable run)
	{
		mRunOnDetach = run;
	}


	@Override
	public void onDetach()
	{
		// Unlike AccountSelectFragment, the superclass runs first and the detach action is posted
		// afterwards.
		super.onDetach();
		if( null != mRunOnDetach )
			App.runOnUiThread(mRunOnDetach, 1);
	}
}
