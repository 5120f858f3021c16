/*
 * Base activity for adding an account. showAddAccountForm starts a background load of login
 * methods. showLoginDialog shows a LoginDialogFragment that lists the methods already authorized.
 * doLoginClick checks the entered credentials and hands them, with a message handler, to the app's
 * authorizer. The static flags askedUserToSync and syncDialogInProgress gate this flow, so a new
 * load starts only while both are false, and onCreate clears them through resetStateVariables.
 * Cancelling reports onActivationMissing to the callback stored by showAddAccountForm.
 */
package com.talviria.reader;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.talviria.reader.data.AccountAuthTools;
import com.talviria.reader.data.AuthItem;
import com.talviria.reader.data.AuthListItem;
import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.fragment.LoginDialogFragment;
import com.talviria.reader.fragment.LoginDialogFragmentCallback;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.ProgressSpinnerDisplay;
import com.talviria.reader.helper.RMUtils;

import java.util.ArrayList;

public abstract class AccountAddSupportActivity extends
		SherlockFragmentAlertActivity implements LoginDialogFragmentCallback,
		ProgressSpinnerDisplay {
	static String TAG = "AccountAddSupportActivity";

	private static final int HDL_ERROR_LOADING = -1;
	private static final int HDL_SUCCESS = -2;

	// data
	private static boolean askedUserToSync = false;
	/**
	 * These fields are static, so the flags and the URL are shared by every instance of every
	 * subclass and keep their values across activity recreation until resetStateVariables clears
	 * them.
	 */
	private static boolean syncDialogInProgress = false;
	private static String onPageStartedUrl = "";

	/**
	 * Cached login dialog; showLoginDialog reuses it, or the fragment found under
	 * FRAG_LOGIN_DIALOG, before it builds a new one.
	 */
	LoginDialogFragment mNewFragment;

	private static final String FRAG_LOGIN_DIALOG = "bfr.add_account_login_dialog";
	private static final String FRAG_REAUTH_DIALOG = "bfr.reauth_account_login_dialog";

	DialogInterface.OnClickListener _OK_Button_Listener_PageFinished = new OkButtonListener(
			this);

	View.OnClickListener mLoginSuccessClick = new LoginSuccessClickListener(
			this);
	/**
	 * Passed as the button action of every error message shown by doLoginClick.
	 */
	View.OnClickListener mLoginFailedClick = new AddAccountClickListener(this);
	View.OnClickListener mLoginBlockedClick = new FinishClickListener(this);

	// login values
	String mUsername;
	/**
	 * Set on each login attempt that has a non-null method item, before the username and password
	 * are checked, so they hold the values even when the check fails.
	 */
	String mPassword;
	int mSelectedMethod;

	// dialog
	AuthenticationResponse mOnAuthenticate;
	/**
	 * Whatever this holds when the dialog is first created is passed unchanged to
	 * LoginDialogFragment.newInstance.
	 */
	ArrayList<AuthListItem> mAuthItems = null;

	Context mContext = null;

	// Handler related work
	Handler handler = new AccountAddHandler(this);
	/**
	 * The same Runnable instance is started on a new Thread each time showAddAccountForm begins a
	 * load.
	 */
	private Runnable mRunGetLoginList = new AccountAuthLoadTask(this);

	public AccountAddSupportActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during creation, including one from super.onCreate, is printed and
		// swallowed, and the activity keeps whatever state was set before the failure.
		try {
			super.onCreate(savedInstanceState);
			Log.debug(TAG, "onCreate");

			mContext = this;
			App.setCurrentActivity(this);
			// Clears the shared flags on every creation, so a recreated activity can start a fresh
			// login-list load.
			resetStateVariables();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void resetStateVariables() {
		// Logs the old values before they are overwritten, so the state before the reset shows in
		// debug output.
		dumpStateVariables();

		// Also turns off the app-wide ACL merge flag, which is not stored in this class.
		App.setAclMergeActive(false);
		askedUserToSync = false;
		syncDialogInProgress = false;
		onPageStartedUrl = "";
	}

	private void dumpStateVariables() {
		Log.debug(TAG, "_Authorizer_ACS_Merge_Active   = "
				+ App.getAclMergeActive());
		Log.debug(TAG, "STATE _Asked_User_to_Sync      = " + askedUserToSync);
		Log.debug(TAG, "STATE _Sync_Dialog_in_Progress = "
				+ syncDialogInProgress);
		Log.debug(TAG, "STATE onPageStarted_url        = " + onPageStartedUrl);
	}

	protected void showAddAccountForm(AuthenticationResponse onAuthenticate) {
		// Loads the login list on a background thread, unless the user was
		// already asked or a dialog is already in progress.
		synchronized (this) {
			// The callback is replaced on every call, even when no load is started, so a later
			// cancel reports to the newest caller.
			mOnAuthenticate = onAuthenticate;

			synchronized (this) {
				// The test and the set of syncDialogInProgress run under this instance's monitor,
				// so two calls on the same instance start at most one thread. The inner
				// synchronized re-enters the lock that is already held.
				if (askedUserToSync == false && syncDialogInProgress == false) {
					syncDialogInProgress = true;

					new Thread(mRunGetLoginList).start();
				}
			}
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		// The transaction is committed even when no dialog is found. commitAllowingStateLoss lets
		// it go through after the activity state has been saved.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Remove any existing login dialog
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				FRAG_LOGIN_DIALOG);
		// Drops any login dialog still attached to the fragment manager, so resuming does not
		// leave an old dialog on screen.
		if (prev != null) {
			ft.remove(prev);
		}

		ft.commitAllowingStateLoss();
	}

	public void showLoginDialog() {
		String s = getAlreadyAuthorizedList();
		Log.verbose(TAG, " authorization list: " + s);

		Fragment existingDialog = getSupportFragmentManager()
				.findFragmentByTag(FRAG_LOGIN_DIALOG);

		// Prefers a dialog already attached under the tag, then the cached mNewFragment; a new one
		// is built only when both are missing.
		if (existingDialog != null)
			mNewFragment = (LoginDialogFragment) existingDialog;

		// if new, create it
		if (mNewFragment == null) {
			mNewFragment = LoginDialogFragment.newInstance(R.string.bg, s,
					R.string.bK, R.string.bL, mAuthItems);
		}

		// Shown under the same tag that onResumeFragments and the lookup above search for.
		mNewFragment.show(getSupportFragmentManager(), FRAG_LOGIN_DIALOG);
	}

	/**
	 * Builds one line per authorized method in the form " label authority (displayName) ". For
	 * example, items (auth1, Name1) and (auth2, Name2) give " label auth1 (Name1) \n label auth2
	 * (Name2) ". An empty list gives an empty string.
	 */
	final String getAlreadyAuthorizedList() {
		String USER_ITEM = getString(R.string.dd);
		ArrayList<AuthItem> items = AccountAuthTools.getAuthorizedMethods(this);
		Log.verbose(TAG, items.size() + " authorizations in the list");

		StringBuilder sb = new StringBuilder("");
		for (AuthItem i : items) {
			// The newline goes only before the second and later entries, so there is none at the
			// start or the end.
			if (sb.length() > 0)
				sb.append('\n');

			sb.append(" ");
			sb.append(USER_ITEM);
			sb.append(" ");
			sb.append(i.authority);
			sb.append(" (");
			sb.append(i.displayName);
			sb.append(") ");
		}

		return sb.toString();
	}

	@Override
	public void doLoginClick(String username, String password, AuthListItem item,
			int selectedMethod) {
		// A null item means no method is available; in that case only an error is shown, and the
		// stored values and flags stay unchanged.
		if (item != null) {
			String displayName = item.displayName;
			int activationCount = RMUtils.getActivationCount();

			Log.debug(TAG, "USER:" + username + " AUTH:" + displayName);

			// remember the entered values
			mUsername = username;
			mPassword = password;
			mSelectedMethod = selectedMethod;

			// The handler gets the activation count and the method's display name as read before
			// authorization starts.
			AccountAddMessageHandler h = new AccountAddMessageHandler(this,
					activationCount, displayName);

			try {
				// The username is checked before the password. Each failure shows its own message
				// and leaves the flags unchanged, so the user can try again.
				if (username == null || username.length() < 1) {
					showFragmentMessage(getString(R.string.E),
							getString(R.string.K), mLoginFailedClick, false);

				} else if (password == null || password.length() < 1) {
					showFragmentMessage(getString(R.string.E),
							getString(R.string.G), mLoginFailedClick, false);

				} else {
					showSpinnerProgress();
					
					// Pass in the handler
					Log.verbose(TAG, "executing authorization for handler!!");
					App.getAuthorizer().activateForAuthority(username, password, item.method, h);

					// These run only after activateForAuthority returns. If it throws, the catch
					// skips them and the flags keep their earlier values.
					askedUserToSync = true;
					syncDialogInProgress = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// just display an error
			showFragmentMessage(getString(R.string.E),
					getString(R.string.D), mLoginFailedClick, false);
			Log.error(
					TAG,
					"[doLoginClick] Null auth item type. Are we disconnected from the internet?");
		}
	}

	@Override
	public void doCancelClick() {
		// Nothing is sent until showAddAccountForm has stored a callback. Exceptions from the
		// callback are printed and swallowed.
		try {
			if (mOnAuthenticate != null)
				mOnAuthenticate.onActivationMissing();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
