/*
 * Runs dialogs and overlay screens for subclasses through the support fragment manager, finding
 * each fragment again by its string tag. The show methods keep caller callbacks in fields, and the
 * dialog fragment reports button presses back through doPositiveClick and doNegativeClick with an
 * integer id that picks which stored callback runs. An alert or progress dialog whose show throws
 * IllegalStateException while the activity is stopped is parked in a field and shown later from
 * onResumeFragments, which onPostResume calls. Overlay fragments (image zoom, cloud enable,
 * sign-in, web views, account and value lists) are added to container views, and onBackPressed
 * cancels the first one it finds before using the default behaviour. The class also keeps the
 * current orientation and, on pause, sends a user-active analytics event with the seconds since
 * resume.
 */
package com.talviria.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talviria.reader.analytics.AnalyticFactory;
import com.talviria.reader.analytics.AnalyticUtils;
import com.talviria.reader.booksync.LoginErrorToken;
import com.talviria.reader.booksync.Token;
import com.talviria.reader.data.AccountAuthTools;
import com.talviria.reader.data.AuthorizerTokenVendorId;
import com.talviria.reader.data.Bookmark;
import com.talviria.reader.data.Document;
import com.talviria.reader.data.LoginPair;
import com.talviria.reader.data.Prefs;
import com.talviria.reader.fragment.AccountSelectFragment;
import com.talviria.reader.fragment.AlertDialogFragment;
import com.talviria.reader.fragment.AlertDialogFragmentCallback;
import com.talviria.reader.fragment.AuthenticationFragment;
import com.talviria.reader.fragment.AuthenticationResponse;
import com.talviria.reader.fragment.EnableSyncFragment;
import com.talviria.reader.fragment.ImageZoomFragment;
import com.talviria.reader.fragment.ListAlertDialogFragment;
import com.talviria.reader.fragment.PassHashLoginCallback;
import com.talviria.reader.fragment.ProgressDialogFragment;
import com.talviria.reader.fragment.ValueSelectFragment;
import com.talviria.reader.fragment.WebViewFragment;
import com.talviria.reader.helper.BookmarkEditor;
import com.talviria.reader.helper.Log;
import com.talviria.reader.utils.DisplayUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * Provides version 4 support of some AlertDialog functions.
 * It replaces the deprecated "showDialog" methods for Activity instances.
 */
public abstract class SherlockFragmentAlertActivity extends SherlockFragmentActivity implements AlertDialogFragmentCallback{

	/**
	 * Log tag passed to the Log helper calls in this class.
	 */
	private static final String TAG = "FragmentAlertActivity";

	/**
	 * Receives the values typed into the dialog from getSingleTextValue; doPositiveClick calls it
	 * with the extra array from the dialog fragment and then drops the reference, so it fires at
	 * most once per request.
	 */
	public static interface SingleTextEntryCallback {

		void onValueEntered(Object[] values);

	}
	
	
	/**
	 * Fixed ids for the built-in dialogs are negative; doPositiveClick compares a caller-supplied
	 * list id right after this one, so a list id equal to -2, -3 or -4 is matched as a list before
	 * the password, bookmark or text dialogs are checked.
	 */
	private static final int ALERT_DIALOG_ID = -1;
	/**
	 * Tags for the fragment manager; each show method finds or removes its fragment by one of
	 * these, so two fragments with the same tag cannot be told apart.
	 */
	private static final String IMAGE_ZOOM_FRAGMENT = "image_zoom_fragment";
	private static final String ALERT_DIALOG = "alert_dialog";
	private static final String PROGRESS_DIALOG = "progress_dialog";
	private static final String REAUTH_DIALOG = "reauth_dialog";
	private static final String LIST_DIALOG = "list_dialog";
	private static final String PASS_DIALOG = "password_dialog";
	private static final String SIMPLE_TEXT_ENTRY_DIALOG = "simple_text_entry_dialog";
	/**
	 * Ids passed to AlertDialogFragment.newInstance so that button presses come back to the
	 * matching branch of doPositiveClick and doNegativeClick.
	 */
	private static final int DLG_GET_PASSHASH = -2;
	private static final int DLG_SINGLE_TEXT_INPUT = -4;
	private static final int DLG_EDIT_BOOKMARK = -3;

	private static final String BOOKMARK_DIALOG = "bookmark_dialog";
	
	private static final String CLOUD_ENABLE_DIALOG = "cloud_enable_dialog";
	
	private static final String SINGLE_SIGNIN_DIALOG = "single_signin_dialog";
	private static final String AUTH_ACCOUNT_SELECT_DIALOG = "auth_account_select_dialog";
	
	

	/**
	 * Tag of the floating ValueSelectFragment list added by showFloatingListFragment and checked
	 * first by onBackPressed.
	 */
	private static final String SORT_METHOD_SELECT_LIST = "sort_list_fragment";


	private static final String EULA_DIALOG = "eula_dialog";
	private static final String SIMPLE_WEB_FRAGMENT = "simple_web_fragment";

	
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that first initializes
	 * this class.
	 */
	private static final Handler mHandler = new Handler();
	
	/**
	 * Listeners of the latest showFragmentMessage call; every message alert shares
	 * ALERT_DIALOG_ID, so a newer message replaces the listeners of one not yet answered.
	 */
	private View.OnClickListener onOkClick = null;
	private View.OnClickListener onCancelClick = null;
	/**
	 * Listener and id of the open list dialog; doPositiveClick and doNegativeClick reset the id to
	 * 0 and the listener to null once the list is resolved.
	 */
	private DialogInterface.OnClickListener mOnListClick = null;
	private int mOnListDialogId = 0;
	/**
	 * Callback for the password dialog; replaced on each getPasswordHash call and used by
	 * getPassHashClick and doNegativeClick.
	 */
	private PassHashLoginCallback mLoginCallback = null;
	private SingleTextEntryCallback mSingleTextValueCallback = null;
	/**
	 * Callback for the bookmark note dialog, built in editBookmark and not cleared after a
	 * confirm.
	 */
	private BookmarkEditCallback mBookmarkEditCallback = null;
	/**
	 * Dialogs whose show threw IllegalStateException; onResumeFragments shows them under their
	 * tags and then sets these back to null.
	 */
	private DialogFragment mSavedAlertFragment = null;
	private DialogFragment mSavedProgressedFragment = null;
	
	/**
	 * Protected so subclasses can read it; hideFloatingFragmentList resets it to false.
	 */
	protected boolean mIsFloatingListShowing = false;
	/**
	 * Set by executeWebviewSignin and the sign-in show methods; executeSingleSignin reads it to
	 * skip starting the activity and then clears it.
	 */
	private boolean mDelayLogin;
	/**
	 * Milliseconds at the last onResume; onPause turns the gap into seconds and resets this to 0.
	 */
	private long mActivityStartTimestamp = 0;
	/**
	 * A progress hide that could not run yet; onResumeFragments performs it and clears the flag,
	 * and showProgressDialog clears it so a new dialog is not removed.
	 */
	private boolean mHideProgress;
	/**
	 * Set to true when executeWebviewSignin starts an authorization.
	 */
	boolean mBIsExpectingCallback = false;



	// support-v4 r7 has no onResumeFragments hook: it is run from onPostResume.
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after super.onPostResume so the fragment manager has resumed before parked dialogs
		// are shown.
		onResumeFragments();
	}

	/**
	 * Clears leftover list and bookmark dialogs, shows any parked alert and progress dialog, then
	 * carries out a deferred progress hide.
	 */
	protected void onResumeFragments() {
		FragmentManager fragmentManager;
		FragmentTransaction fragmentTransact;
		Fragment frag;

		/**
		 * Remove leftover list and bookmark dialogs from the fragment manager.
		 */
		fragmentManager = getSupportFragmentManager();
		// After recreation the fields holding the list and bookmark callbacks start out null, so a
		// restored list or bookmark dialog would have nothing to report to and is removed instead.
		fragmentTransact = fragmentManager.beginTransaction();
		frag = fragmentManager.findFragmentByTag(LIST_DIALOG);
		if (frag != null) {
			fragmentTransact.remove(frag);
		}
		
		frag = fragmentManager.findFragmentByTag(BOOKMARK_DIALOG);
		if (frag != null) {
			fragmentTransact.remove(frag);
		}
		
		// commitAllowingStateLoss lets the removal go through even if the state has already been
		// saved; the commit runs even when nothing was removed.
		fragmentTransact.commitAllowingStateLoss();
		
		// Dialogs that failed to show with IllegalStateException while the activity was stopped
		// are queued in these fields. They are shown here, after the fragments resumed in onPostResume, and
		// each field is cleared so the dialog is shown only once.
		if (mSavedAlertFragment != null) {
			mSavedAlertFragment.show(getSupportFragmentManager(), ALERT_DIALOG);
			mSavedAlertFragment = null;
		}
		if (mSavedProgressedFragment != null) {
			mSavedProgressedFragment.show(getSupportFragmentManager(), PROGRESS_DIALOG);
			mSavedProgressedFragment = null;
		}
		// This comes after the parked progress dialog is shown, so a hide requested while stopped
		// also removes a progress dialog queued in the same period.
		if (mHideProgress) {
			mHideProgress = false;
			hideProgressDialog();
		}
	}


	/**
	 * Orientation set from DisplayUtils in onCreate and later from onConfigurationChanged, where
	 * it becomes the landscape or portrait Configuration constant.
	 */
	private int mOrientation = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrientation = DisplayUtils.getOrientation();
	}

	/**
	 * Removes the fragment with the given tag if there is one; used after an alert button callback
	 * has run.
	 */
	private void removeOldAlerts(String tag) {
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction tran = mgr.beginTransaction();
		Fragment aFrag = mgr.findFragmentByTag(tag);
		if (aFrag != null) {
			tran.remove(aFrag);
		}
		tran.commitAllowingStateLoss();
	}
	

	/**
	 * Shows an alert dialog.
	 * 
	 * @param titleStringId
	 * @param messageStringId
	 */
	
	public void showFragmentAlert(int titleStringId, int messageStringId) {
		DialogFragment frag = null;

		// Resource-id alert with no listeners; the show call is not wrapped, so any exception from
		// show reaches the caller.
		frag = AlertDialogFragment.newInstance(titleStringId, messageStringId, ALERT_DIALOG_ID);
		frag.show(getSupportFragmentManager(), ALERT_DIALOG);
	}

	
	/**
	 * Shows an alert dialog.
	 * 
	 * @param titleStringId
	 * @param messageStringId
	 */
	
	public void showFragmentAlert(int titleStringId, String messageStringId) {
		DialogFragment frag = null;

		// Same as the resource-id form, except the message is passed as a String.
		frag = AlertDialogFragment.newInstance(titleStringId, messageStringId, ALERT_DIALOG_ID);
		frag.show(getSupportFragmentManager(), ALERT_DIALOG);
	}

	/**
	 * Shows a progress dialog, replacing any one already shown.
	 * 
	 * @param message
	 * @param message2
	 * @param indeterminant
	 * @param cancellable
	 */
	
	public void showProgressDialog(String message, String message2, boolean indeterminant, boolean cancellable) {
		// Removing the old dialog first keeps a single progress dialog under PROGRESS_DIALOG.
		hideProgressDialog();
		// A hide request left from earlier would otherwise remove the new dialog in
		// onResumeFragments.
		mHideProgress = false;
		DialogFragment newFragment = ProgressDialogFragment.newInstance( message,message2, indeterminant, cancellable);
		// Cancelability is set on the fragment as well as passed to newInstance.
		newFragment.setCancelable(cancellable);
		try {  
			newFragment.show(getSupportFragmentManager(), PROGRESS_DIALOG);  
		} catch (IllegalStateException e) {
			// Parked until onResumeFragments can show it; hideProgressDialog drops it if a hide
			// comes first.
			mSavedProgressedFragment = newFragment;
		}

	}

	/**
	 * If visible is true, then show the action bar.
	 * @param visible
	 */
	
	public void setActionBarVisibility(boolean visible) {
		
		// Returns null when the activity has no action bar, in which case nothing is changed.
		ActionBar actionBar = this.getSupportActionBar();
		
		if (actionBar != null) {
			if (!visible) {
				actionBar.hide();
			} else {
				actionBar.show();
			}
		}
	}
	
	
	/**
	 * Removes the progress dialog, or records that it must be removed later, depending on whether
	 * it can be found.
	 */
	public void hideProgressDialog(){
		FragmentManager mgr = getSupportFragmentManager();
		try {
			// Runs queued transactions so a progress dialog whose show was just committed can be
			// found by tag; without this, a show followed at once by a hide could miss the
			// fragment.
			mgr.executePendingTransactions();	
		} catch (NullPointerException e) {
			// The manager could not run its queue, so the hide waits for onResumeFragments.
			mHideProgress = true;
			return;
		}
		
		
		
		FragmentTransaction tran = mgr.beginTransaction();
		Fragment aFrag = mgr.findFragmentByTag(PROGRESS_DIALOG);
		try {
			if (aFrag != null) {
				tran.remove(aFrag);
				tran.commitAllowingStateLoss();
			} else if (mSavedProgressedFragment != null) {
				mSavedProgressedFragment = null;
			} else {
				// hide the dialog once the activity resumes
				mHideProgress = true;
			}
		} catch (IllegalStateException e) {
			// The removal failed, so onResumeFragments tries again.
			mHideProgress = true;
			
		}
		
	}

	/**
	 * Convenience form: no OK listener and cancelable; each overload catches and logs any
	 * exception instead of passing it on.
	 */
	public void showFragmentMessage(String title, String message) {
		try {
			Log.debug(TAG,  "showMessage 1 title=" + title + " msg=" + message);
			showFragmentMessage(title, message, null, true);
		} catch (Exception e) {
			Log.errorWithException(TAG, "[showFragmentMessage] Failed to show message dialog", e);
		}
	}

	/**
	 * Adds no cancel button or cancel listener, then passes on to the six-argument form.
	 */
	public void showFragmentMessage(String title, String message, final View.OnClickListener onOkClick, boolean isCancelable) {
		try {
			showFragmentMessage(title, message,  onOkClick, null, null, isCancelable);
		} catch (Exception e) {
			Log.errorWithException(TAG, "[showFragmentMessage] Failed to show message dialog", e);
		}
	}

	public void showFragmentMessage(String title, String message, final View.OnClickListener onOkClick, final String labelForCancelButton, final View.OnClickListener onCancelClick, boolean isCancelable) {
		try {
			Log.debug(TAG,  "showMessage 3 title=" + title + " msg=" + message + " okListener=" + onOkClick + " altOption=" + labelForCancelButton + " altListener=" + onCancelClick);
			// Uses the string resource hG as the OK button label.
			showFragmentMessage(title, message,  getString(R.string.hG), onOkClick, labelForCancelButton, onCancelClick, isCancelable);
		} catch (Exception e) {
			Log.errorWithException(TAG, "[showFragmentMessage] Failed to show message dialog", e);
		} 
	}

	
	
	/**
	 * Shows the message alert; the listeners go into the shared fields before show so they are in
	 * place when the dialog reports through doPositiveClick or doNegativeClick.
	 */
	public void showFragmentMessage(String title, String message, String labelForOKButton, final View.OnClickListener onOkClick, final String labelForCancelButton, final View.OnClickListener onCancelClick,  boolean isCancelable) {
		DialogFragment frag = null;
		frag = AlertDialogFragment.newInstance(title, message, labelForOKButton, labelForCancelButton, isCancelable, ALERT_DIALOG_ID);
		
		// The fields are set even if show fails, so a parked dialog still reaches these listeners
		// once onResumeFragments shows it.
		this.onOkClick = onOkClick;
		this.onCancelClick = onCancelClick;
		frag.setCancelable(isCancelable);
		
		try {  
			frag.show(getSupportFragmentManager(), ALERT_DIALOG);  
		} catch (IllegalStateException e) {
			//The dialog can't be shown after the activity has been stopped.
			Log.errorWithException(TAG, "Failed to show fragment dialog!! Queing for reshowing after its safe to do so. MSG=", e);
			// onResumeFragments shows it under ALERT_DIALOG after the next resume.
			mSavedAlertFragment = frag;
			Log.errorWithException(TAG, "MSG=" + message, e);
		}
	}

	 /**
	  * Removes the alert, password, list, bookmark and text entry dialogs in one transaction; the
	  * progress dialog and the stored callbacks are left as they are.
	  */
	 public void removeVisibleAlerts(){
		 FragmentManager fragmentManager = getSupportFragmentManager();
		 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		 Fragment fragment = fragmentManager.findFragmentByTag(ALERT_DIALOG);
		 if(fragment != null){
			 fragmentTransaction.remove(fragment);
		 }
		 fragmentManager = getSupportFragmentManager();
		 fragment = fragmentManager.findFragmentByTag(PASS_DIALOG);
		 if (fragment != null) {
			fragmentTransaction.remove(fragment);
		 }
		 fragment = fragmentManager.findFragmentByTag(LIST_DIALOG);
		 if (fragment != null) {
			 fragmentTransaction.remove(fragment);
		 }
		 fragment = fragmentManager.findFragmentByTag(BOOKMARK_DIALOG);
		 if (fragment != null) {
			 fragmentTransaction.remove(fragment);
		 }
		 fragment = fragmentManager.findFragmentByTag(SIMPLE_TEXT_ENTRY_DIALOG);
		 if (fragment != null) {
			 fragmentTransaction.remove(fragment);
		 }
		 fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Shows a list dialog; the id is stored so doPositiveClick can match the click to this
	 * listener, and the item index clicked is passed on.
	 */
	public void showListFragmentAlert(final String title, final String icon, final int id, final String[] items, final boolean cancelable, final DialogInterface.OnClickListener clickListener) {
		DialogFragment frag = null;
		frag = ListAlertDialogFragment.newInstance(title, icon, id, items, cancelable);
	    mOnListClick = clickListener;
	    mOnListDialogId = id;
		// Any earlier list listener is already replaced by this point.
		frag.show(getSupportFragmentManager(), LIST_DIALOG);
	}
	

	 /**
	  * Removes the list dialog without clearing mOnListClick or mOnListDialogId.
	  */
	 public void hideListFragmentAlert() {
		 FragmentManager fragmentManager = getSupportFragmentManager();
		 FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		 Fragment fragment = fragmentManager.findFragmentByTag(LIST_DIALOG);
		 if(fragment != null){
			 fragmentTransaction.remove(fragment);
		 }
		 
		 fragmentTransaction.commitAllowingStateLoss();
	 }

	 /**
	  * Show a list of label/value pairs as a cardview at the top of the screen.
	  * @param callback
	  * @param aDisplayItems
	  * @param aValueItems
	  * @param animate
	  */
	 public void showFloatingListFragment(ValueSelectFragment.OnValueSelectedListener callback, String[] aDisplayItems, String[] aValueItems, boolean animate) {
			// The list goes into the container with id db; when that view is missing, only an
			// error is logged.
			View layout = findViewById(R.id.db);
		if (layout != null) { //if the fragment layout is available
			// Both arrays must be non-null, non-empty and of equal length; display
			// {"Title","Author"} with values {"t","a"} passes, while a value array of length 1 is
			// refused and logged.
			if (aDisplayItems != null && aValueItems != null && aValueItems.length == aDisplayItems.length && aDisplayItems.length > 0) {

				Fragment frag = null;
				Bundle args = new Bundle();

				args.putStringArray("bfr.list_display_items", aDisplayItems);
				args.putStringArray("bfr.list_value_items", aValueItems);
				FragmentManager fragmentManager = getSupportFragmentManager();

				// If a list fragment already exists, nothing is added and the existing one keeps
				// its earlier listener, so the callback passed here is not used.
				frag = (ValueSelectFragment) fragmentManager.findFragmentByTag(SORT_METHOD_SELECT_LIST);

				if (frag == null) {
					frag = new ValueSelectFragment();
					frag.setArguments(args);

					((ValueSelectFragment)frag).setOnBackAction(new HideFloatingListRunnable2(this));
					((ValueSelectFragment)frag).setOnValueSelectedListener(new FloatingListSelectionForwarder(this, callback));

					FragmentTransaction ft = fragmentManager.beginTransaction();
					if (animate) {
						ft.setCustomAnimations(R.anim.j, R.anim.c);
					}
					// Added with plain commit(), so calling this after the state has been saved
					// throws IllegalStateException.
					ft.add(R.id.db, frag, SORT_METHOD_SELECT_LIST);
					ft.commit();
				}
			} else {
				Log.error(TAG, "[showFloatingListFragment] List was empty or lists did not match!!");
			}
		} else {
			Log.error(TAG, "[showFloatingListFragment] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
		}
	}


	/**
	 * Remove the floating value selection list
	 */
	public void hideFloatingFragmentList() {
		// Cleared before the removal, whether or not a list fragment was found.
		mIsFloatingListShowing = false;   
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment frag = fragmentManager.findFragmentByTag(SORT_METHOD_SELECT_LIST);

		if (frag != null) {
			ft.remove(frag);
		}
		ft.commitAllowingStateLoss();

	}
	 
	 
	/**
	 * Tried in order: a message alert with an OK listener, then a list whose id matches, then the
	 * password, single text and bookmark dialogs; only the first match runs.
	 */
	@Override
	 public void doPositiveClick(int alertID, int item, Object[] extra) {	
		// With ALERT_DIALOG_ID but no OK listener, this branch is skipped and the later checks
		// run.
		if (alertID == ALERT_DIALOG_ID && onOkClick != null) {
			onOkClick.onClick(null);
			onOkClick = null; 
			// The listener is dropped before the alert is removed so a second report for this
			// dialog does nothing.
			removeOldAlerts(ALERT_DIALOG);
			
		} else if (mOnListClick != null && mOnListDialogId == alertID){
			// The list listener gets a null dialog and the clicked item index.
			mOnListClick.onClick(null, item);
			mOnListClick = null;
			mOnListDialogId = 0;
		} else if (alertID == DLG_GET_PASSHASH) {
			getPassHashClick(extra);
		} else if (alertID == DLG_SINGLE_TEXT_INPUT) {
			// remember to  cleanup between uses.
			if (mSingleTextValueCallback != null) {
				// The callback is dropped after use so a later confirm cannot reach it.
				mSingleTextValueCallback.onValueEntered(extra);
				mSingleTextValueCallback = null;
			}
		} else if (alertID == DLG_EDIT_BOOKMARK) {
			if (mBookmarkEditCallback != null) {
				// The bookmark callback stays set until the next editBookmark replaces it.
				mBookmarkEditCallback.onConfirmed(extra);
			}
		}
	 }

	/**
	 * Checks a message alert with a cancel listener first, then the password, bookmark and single
	 * text dialogs, and the list dialog last.
	 */
	@Override
	 public void doNegativeClick(int alertID) {
		if (alertID == ALERT_DIALOG_ID && onCancelClick != null) {
				onCancelClick.onClick(null);
				onCancelClick = null;
				removeOldAlerts(ALERT_DIALOG);
			
		} else if (alertID == DLG_GET_PASSHASH) {
			// Password cancel is passed to the stored login callback.
			mLoginCallback.onPassHashCancel();
		} else if (alertID == DLG_EDIT_BOOKMARK) {
			mBookmarkEditCallback.onCancelled();
		} else if (alertID == DLG_SINGLE_TEXT_INPUT) {
			if (mSingleTextValueCallback != null) {
				// Cancelling a text entry only drops the callback; it is not notified.
				mSingleTextValueCallback = null;
			}
		} else if (mOnListClick != null && mOnListDialogId == alertID){
			// A cancelled list only clears its state; its listener is not called.
			mOnListClick = null;
			mOnListDialogId = 0;
		}
	 }

	
	/**
	 * Opens a non-cancelable dialog to edit a bookmark note; the title combines the bookmark date
	 * and its page, and BookmarkNoteInputCallback handles the result.
	 */
	public void editBookmark(Bookmark bookmark, boolean isNew, Handler handler) {
		if (bookmark == null) {
			Log.error(TAG, "[editBookmark] null bookmark! It makes no sense to continue past this point.");
			// Sends what value 2 to the handler and returns without showing a dialog.
			handler.sendEmptyMessage(2);
		} else {
			
			int[] ids = {R.id.dZ};
			int[] inputTypes = {InputType.TYPE_CLASS_TEXT};
			Document doc = App.getLibrary().getDocument();
			// The passed bookmark itself is changed: a missing location is filled from the host's
			// current bookmark.
			if (bookmark.location == null) {
				bookmark.location = doc.getHost().getBookmark();
			}
			// The cast applies to the position before one is added, so a position of 4 gives page
			// 5 and any fraction is cut off first.
			int pageNumber = (int) doc.getHost().getLocationFromBookmark(bookmark.location).getPagePosition() + 1;
			
			// The date is formatted with the pattern in string resource jv, then put into the bH
			// format string with the page number.
			CharSequence formattedDateTime = DateFormat.format(getString(R.string.jv), bookmark.date);
			String aMessage = String.format(App.loadString(R.string.bH), "" + formattedDateTime, pageNumber);
			// The callback is stored before show so doPositiveClick and doNegativeClick can find
			// it.
			mBookmarkEditCallback = new BookmarkNoteInputCallback(this, bookmark, isNew, handler);
			AlertDialogFragment dlgFragment = AlertDialogFragment.newInstance(aMessage, null /*message*/, getString(R.string.hG), getString(R.string.bR), DLG_EDIT_BOOKMARK, R.layout.P, ids, inputTypes, false);
			dlgFragment.setCancelable(false);
			dlgFragment.show(getSupportFragmentManager(), BOOKMARK_DIALOG);
			
			
			
			
			// Non-empty notes are shown in bW; null or empty notes hide that view.
			if (bookmark.notes != null && bookmark.notes.length() > 0) {
				dlgFragment.setCustomViewText(R.id.bW, bookmark.notes);
			} else {
				
				dlgFragment.setCustomViewVisibility(R.id.bW,  View.GONE);
			}
			// Any non-null note, even an empty one, prefills the input field dZ.
			if (bookmark.notes != null) {
				dlgFragment.setCustomViewText(R.id.dZ, bookmark.notes);
			}
			
			
			
		}
	}
	
	
	
	/**
	 * Shows an alert to get the login info from the user.
	 * The callback receives the entered values or the cancel.
	 * @param callback 
	 */
	
	public void getPasswordHash(final PassHashLoginCallback callback) {
		//remove previous dialog so it doesn't get used again
		
		FragmentManager fragmentManager  = getSupportFragmentManager();
		
		// A previous password dialog is removed so only one stays under PASS_DIALOG.
		Fragment alertfragment = fragmentManager.findFragmentByTag(PASS_DIALOG);
		
		if (alertfragment != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();

			ft.remove(alertfragment);
			ft.commitAllowingStateLoss();
		}
		
		// Replaces any earlier callback, so an earlier caller gets no result.
		mLoginCallback = callback;
		
		// Two text inputs; getPassHashClick expects at least two values back and casts the first
		// two to String.
		int[] ids = {R.id.ft, R.id.ej}  ;
		int[] inputTypes = {InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT};
		AlertDialogFragment dlgFragment = AlertDialogFragment.newInstance(getString(R.string.bs), getString(R.string.br), getString(R.string.hG), getString(R.string.bR), DLG_GET_PASSHASH, R.layout.aJ, ids, inputTypes, false);
		// Not cancelable, so only the dialog buttons end it.
		dlgFragment.setCancelable(false);
		dlgFragment.show(fragmentManager, PASS_DIALOG);
	}
	
	
	/**
	 * Shows a non-cancelable dialog with one text field; the callback is called on confirm and
	 * dropped on cancel.
	 */
	public void getSingleTextValue(String title, String message,  String okString, String labelForCancelButton, final SingleTextEntryCallback callback) {
		
		// A second call before the first dialog is answered replaces this callback.
		mSingleTextValueCallback = callback;
		
		int[] ids = {R.id.eZ}  ;
		int[] inputTypes = {InputType.TYPE_CLASS_TEXT};
		AlertDialogFragment dlgFragment = AlertDialogFragment.newInstance(title, message, okString, labelForCancelButton, DLG_SINGLE_TEXT_INPUT, R.layout.aU, ids, inputTypes, false);
		dlgFragment.setCancelable(false);
		dlgFragment.show(getSupportFragmentManager(), SIMPLE_TEXT_ENTRY_DIALOG);
	}
	
	
	

	/**
	 * Handle the credentials provided by the user's dialog. 
	 * Process the login info entered by the user
	 * @param extra
	 */
	
	 private void getPassHashClick(Object[] extra) {
		// Null or fewer than two values count as a cancel; a single value such as {"user"} calls
		// onPassHashCancel.
		if (extra != null && extra.length > 1) {
			String email = (String) extra[0];
			String password = (String) extra[1];
			mLoginCallback.onPassHashLogin(email, password);
		} else {
			mLoginCallback.onPassHashCancel();
		}
	 } 
	
	 
	 /**
	  * Removes the image zoom overlay with plain commit(), optionally with an exit animation.
	  */
	 protected void hideImageZoomFragment(boolean withAnim) {
		 FragmentManager fragmentManager = getSupportFragmentManager();
		 
		 ImageZoomFragment frag = (ImageZoomFragment) fragmentManager.findFragmentByTag(IMAGE_ZOOM_FRAGMENT);
		 FragmentTransaction ft = fragmentManager.beginTransaction();
			
		if (withAnim) {
			ft.setCustomAnimations(R.anim.c,  R.anim.y);
		}
		
		ft.remove(frag);
		ft.commit();
		
	 }
	 
	 /**
	  * Does nothing when no zoom fragment is showing.
	  */
	 protected void setImageZoomScale(float scale) {
		 FragmentManager fragmentManager = getSupportFragmentManager();
		 
		 ImageZoomFragment frag = (ImageZoomFragment) fragmentManager.findFragmentByTag(IMAGE_ZOOM_FRAGMENT);
		 
		 if (frag != null) {
			 frag.setZoomPercent(scale);
		 }
	 }
	 
	 
	 /**
	  * Adds a bookmark at the image's start mark through BookmarkEditor, with results going to a
	  * FragmentMessageHandler for this activity.
	  */
	 protected void addImageZoomNote() {
		 FragmentManager fragmentManager = getSupportFragmentManager();
		 
		 ImageZoomFragment frag = (ImageZoomFragment) fragmentManager.findFragmentByTag(IMAGE_ZOOM_FRAGMENT);
		 if (frag != null) {
			String startMark =  frag.getImageStartBookmark();
			new BookmarkEditor(this).addBookmark(startMark, new FragmentMessageHandler(this), this);
		 }
	 }
	 
	 
	 protected void addImageZoomToGallery() {
		 FragmentManager fragmentManager = getSupportFragmentManager();
		 
		 ImageZoomFragment frag = (ImageZoomFragment) fragmentManager.findFragmentByTag(IMAGE_ZOOM_FRAGMENT);
		 if (frag != null) {
			 frag.addImageToGallery();
			 // After the image is added to the gallery, enableCopy is called on the current
			 // document.
			 App.getLibrary().getDocument().enableCopy();
		 }
	 }
	 
	 protected void shareImageZoom() {
		 FragmentManager fragmentManager = getSupportFragmentManager();
		 
		 ImageZoomFragment frag = (ImageZoomFragment) fragmentManager.findFragmentByTag(IMAGE_ZOOM_FRAGMENT);
		 if (frag != null) {
			 // Same follow-up as adding to the gallery: the current document's enableCopy runs
			 // after sharing.
			 frag.shareImage2();
			 App.getLibrary().getDocument().enableCopy();
		 }
	 }
	 
	 
	 
	 /**
	  * Rotates the shown image; nothing happens when no zoom fragment is present.
	  */
	 protected void rotateImageZoom() {
		 FragmentManager fragmentManager = getSupportFragmentManager();
		 
		 ImageZoomFragment frag = (ImageZoomFragment) fragmentManager.findFragmentByTag(IMAGE_ZOOM_FRAGMENT);
		 if (frag != null) {
			 frag.rotateImage();
		 }
	 }
	 

	/**
	 * Show the image zoom layer fragment
	 * @param animate Animate the showing of the fragment
	 * @param bitmap
	 * @param startMark
	 */
	 
	 protected void showImageZoomFragment(boolean animate, Bitmap bitmap, String startMark) {
		 // Adds the zoom overlay to container ck with the bitmap and start mark; nothing happens
		 // when that container is missing.
		 Fragment frag = null;
		 Bundle args = new Bundle();

			View layout = findViewById(R.id.ck);
			if (layout != null) { //if the fragment layout is available
				
				FragmentManager fragmentManager = getSupportFragmentManager();
				
				frag = (ImageZoomFragment) fragmentManager.findFragmentByTag(IMAGE_ZOOM_FRAGMENT);

				if (frag == null) {
					frag = new ImageZoomFragment();
					((ImageZoomFragment)frag).setOnCancelAction(new ImageZoomDismissTask(this));
					frag.setArguments(args);
					

					((ImageZoomFragment)frag).setBitmapView(bitmap, startMark);
					
					
					
					FragmentTransaction ft = fragmentManager.beginTransaction();
					
					if (animate) {
						
						// Enter animation is used only when animate is true.
						ft.setCustomAnimations(R.anim.x,  R.anim.c);
					}
					
					
					ft.add(R.id.ck, frag, IMAGE_ZOOM_FRAGMENT);
					
					

					ft.commit();
					
				} else {
					// Reached when a zoom fragment already exists; the error is logged and that
					// fragment is left in place.
					Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
				}
			}
			
		 
	 }


	 /**
	  * Show the cloud enable fragment.
	  * This will explain to a user, what the cloud means and will also allow the user
	  * to activate the cloud.
	  * @param response
	  * @param showWelcome
	  * @param animate
	  */
	 
	 protected void showCloudLoginFragment(AuthenticationResponse response, boolean showWelcome, boolean animate) {
		 
		 // Adds EnableSyncFragment to container ck, with cancel, missing-activation and enabled
		 // actions that each hold the given response.
		 Fragment frag = null;
		 Bundle args = new Bundle();

			View layout = findViewById(R.id.ck);
			if (layout != null) { //if the fragment layout is available
				
				// The preference is written whenever the container exists, even if the fragment is
				// already showing and nothing new is added.
				Prefs.setString("applicaton_has_asked_to_activate_cloud", "true");
				
				FragmentManager fragmentManager = getSupportFragmentManager();
				
				frag = (EnableSyncFragment) fragmentManager.findFragmentByTag(CLOUD_ENABLE_DIALOG);

				if (frag == null) {
					frag = new EnableSyncFragment();
					((EnableSyncFragment)frag).setOnCancelAction(new CloudEnableShowTask(this, response));
					((EnableSyncFragment)frag).setRunWhenActivationMissing(new CloudEnableCheckTask(this, response));
					((EnableSyncFragment)frag).setOnEnabled(new CloudEnableAuthTask(this, response));
					((EnableSyncFragment)frag).setArguments(args);
					
					
					
					FragmentTransaction ft = fragmentManager.beginTransaction();
					
					if (animate) {
						ft.setCustomAnimations(R.anim.a,  R.anim.c);
					}
					
					
					ft.add(R.id.ck, frag, CLOUD_ENABLE_DIALOG);

					ft.commit();
					
				}
			} else {
				Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			}
			
		 
	 }



	 /**
	  * Shows an indeterminate, non-cancelable progress dialog with string F, or hides the progress
	  * dialog.
	  */
	 protected void setAuthProgressDialogVisibility(boolean showProgress) {
		 
		 if (showProgress) {
			 showProgressDialog(getString(R.string.F),null, true, false);
			 
		 } else {
			hideProgressDialog();
		 }
		 
	 }
	 
	 
	 /**
	  * Runs the web sign-in with a response whose callbacks do nothing and without delaying login.
	  */
	 public void executeWebviewSignin(String url) {
		 
		 executeWebviewSignin(url, new AuthenticationResponse() {

			@Override
			public void onCancel() {
				//no op.
			}

			@Override
			public void onActivationMissing() {
				//no op.
			}

			@Override
			public void onAuthenticated() {
				//no op.
			}

			@Override
			public void onAccountCreated() {
				//no op.
			}
			 }, false);
	 }
	 
	 /**
	  * Execute the webview signin using the passed in url.
	  * The authentication response contains the actions to be performed
	  * when the authentication process passes, fails or errors.
	  * 
	  * @param url
	  * @param response
	  * @param delayLogin
	  */
	 
	 protected void executeWebviewSignin(String url, AuthenticationResponse response, boolean delayLogin) {
		 // Parses the url into a LoginPair, stores those credentials as pending in App, then
		 // submits the url for authorization with a result handler holding the success, failure
		 // and cancel runnables and the pair.
		 mDelayLogin = delayLogin;
		 
		 	AuthSuccessRunnable2 urlCallback;
			 AuthFailureRunnable strCallback;
			 AuthCancelRunnable errorCallback;
			 
			 mBIsExpectingCallback = true;
			 
				//split the url into the various authentication parts. 
			 	LoginPair pair = AccountAuthTools.getLoginFromUrl(url);
			 	
			 	// Credentials are made pending before authorization finishes, whatever the result.
			 	App.setPending(pair.username, pair.password);

			 urlCallback = new AuthSuccessRunnable2(this, response);

				strCallback = new  AuthFailureRunnable(this, response);
				errorCallback = new AuthCancelRunnable(this, response);
			
			// Each runnable shares the same response, so the outcome the handler picks reaches one
			// of its methods.
			AuthResultHandler2 callback = new AuthResultHandler2(this, urlCallback, strCallback, errorCallback, pair);

			// take the url to authorize and submit the job to authorize
			AccountAuthTools.authorizeFromUrl(url,callback , this);
	 }
	 
	 
	 /**
	  * Show the token login fragment.
	  * @param welcomeResource Labels the screen.
	  * @param cancelResource Labels the cancel button
	  * @param authenticateResource Labels the authenticate button
	  * @param response
	  * @param delayLogin
	  * @param animate
	  */
	 
	 protected void showTokenLoginFragment(int welcomeResource, int cancelResource, int authenticateResource, AuthenticationResponse response, boolean delayLogin, boolean animate) {
		 // Adds the sign-in fragment with label resources in its arguments; the cancel action is
		 // CancelAuthFragmentRunnable and submit is SubmitCredentialsRunnable.
		 mDelayLogin = delayLogin;
		 Fragment frag = null;
		 Bundle args = new Bundle();

			View layout = findViewById(R.id.ck);
			if (layout != null) { //if the fragment layout is available
				
				
				args.putInt("BFR.key_authenticate_text", authenticateResource);
				args.putInt("BFR.key_cancel_text", cancelResource);
				args.putInt("BFR.key_welcome_text", welcomeResource);
				// Code login mode adds a flag to the arguments; other modes leave it out.
				if (AuthorizerTokenVendorId.getLoginMode(this) == AuthorizerTokenVendorId.LoginMode.CODE) {
					args.putBoolean("BFR.key_token_login_mode", true);
				}
				
				FragmentManager fragmentManager = getSupportFragmentManager();
				
				// The token and single sign-in screens share SINGLE_SIGNIN_DIALOG, so while either
				// is present this call adds nothing and keeps the action bar as it is.
				frag = (AuthenticationFragment) fragmentManager.findFragmentByTag(SINGLE_SIGNIN_DIALOG);

				if (frag == null) {
					frag = new AuthenticationFragment();
					((AuthenticationFragment)frag).setOnCancelAction(new CancelAuthFragmentRunnable(this, response));
					((AuthenticationFragment)frag).setOnAuthenticated(new SubmitCredentialsRunnable(this, response));
					((AuthenticationFragment)frag).setArguments(args);
					
					
					
					FragmentTransaction ft = fragmentManager.beginTransaction();
					
					if (animate) {
						
						ft.setCustomAnimations(R.anim.a,  R.anim.c);
					}
					
					
					ft.add(R.id.ck, frag, SINGLE_SIGNIN_DIALOG);
					
					

					ft.commit();
					// The action bar is hidden only when a fragment was added;
					// hideSingleSigninView shows it again.
					setActionBarVisibility(false);
				}
			} else {
				Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			}
			
		 
	 }	 

	 /**
	  * Show the confirmation screen
	  * @param welcomeResource
	  * @param cancelResource
	  * @param authenticateResource
	  * @param response
	  * @param delayLogin
	  * @param animate
	  */
	 
	 
	 protected void showSingleSigninFragment(int welcomeResource, int cancelResource, int authenticateResource, AuthenticationResponse response, boolean delayLogin, boolean animate) {
		 // Same setup as showTokenLoginFragment, but the fragment is given
		 // DismissAuthFragmentRunnable for cancel and SingleSigninDismissTask for authenticate.
		 mDelayLogin = delayLogin;
		 
		 Fragment frag = null;
		 Bundle args = new Bundle();

			View layout = findViewById(R.id.ck);
			if (layout != null) { //if the fragment layout is available
				
				
				args.putInt("BFR.key_authenticate_text", authenticateResource);
				args.putInt("BFR.key_cancel_text", cancelResource);
				args.putInt("BFR.key_welcome_text", welcomeResource);
				if (AuthorizerTokenVendorId.getLoginMode(this) == AuthorizerTokenVendorId.LoginMode.CODE) {
					args.putBoolean("BFR.key_token_login_mode", true);
				}
				
				FragmentManager fragmentManager = getSupportFragmentManager();
				
				frag = (AuthenticationFragment) fragmentManager.findFragmentByTag(SINGLE_SIGNIN_DIALOG);

				if (frag == null) {
					frag = new AuthenticationFragment();
					((AuthenticationFragment)frag).setOnCancelAction(new DismissAuthFragmentRunnable(this, response));
					((AuthenticationFragment)frag).setOnAuthenticated(new SingleSigninDismissTask(this, response));
					((AuthenticationFragment)frag).setArguments(args);
					
					
					
					FragmentTransaction ft = fragmentManager.beginTransaction();
					
					if (animate) {
						
						ft.setCustomAnimations(R.anim.a,  R.anim.c);
					}
					
					
					ft.add(R.id.ck, frag, SINGLE_SIGNIN_DIALOG);
					
					

					ft.commit();
					setActionBarVisibility(false);
				}
			} else {
				Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			}
	 }	 
	 
	 /**
	  * closeOnly is passed to the cancel action of the fragment.
	  * @param welcomeResource
	  * @param cancelResource
	  * @param authenticateResource
	  * @param response
	  * @param delayLogin
	  * @param animate
	  * @param closeOnly
	  */

	 protected void showSingleSigninFragment(int welcomeResource, int cancelResource, int authenticateResource, AuthenticationResponse response, boolean delayLogin, boolean animate, boolean closeOnly) {
		 // Same as the six-argument form, but cancel goes to AuthDialogDismissTask with closeOnly
		 // and authenticate to SingleSigninAccountDismissTask.
		 mDelayLogin = delayLogin;
		 
		 Fragment frag = null;
		 Bundle args = new Bundle();

			View layout = findViewById(R.id.ck);
			if (layout != null) { //if the fragment layout is available
				
				
				args.putInt("BFR.key_authenticate_text", authenticateResource);
				args.putInt("BFR.key_cancel_text", cancelResource);
				args.putInt("BFR.key_welcome_text", welcomeResource);
				if (AuthorizerTokenVendorId.getLoginMode(this) == AuthorizerTokenVendorId.LoginMode.CODE) {
					args.putBoolean("BFR.key_token_login_mode", true);
				}
				
				FragmentManager fragmentManager = getSupportFragmentManager();
				
				frag = (AuthenticationFragment) fragmentManager.findFragmentByTag(SINGLE_SIGNIN_DIALOG);

				if (frag == null) {
					frag = new AuthenticationFragment();
					((AuthenticationFragment)frag).setOnCancelAction(new AuthDialogDismissTask(this, response, closeOnly));
					((AuthenticationFragment)frag).setOnAuthenticated(new SingleSigninAccountDismissTask(this, response));
					((AuthenticationFragment)frag).setArguments(args);
					
					
					
					FragmentTransaction ft = fragmentManager.beginTransaction();
					
					if (animate) {
						
						ft.setCustomAnimations(R.anim.a,  R.anim.c);
					}
					
					
					ft.add(R.id.ck, frag, SINGLE_SIGNIN_DIALOG);
					
					

					ft.commit();
					setActionBarVisibility(false);
				}
			} else {
				Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			}
	 }	 
	 
	 /**
	  * 
	  * @param username
	  * @param password
	  * @param preferenceOnly If true, just store the credentials, don't start
	  * the sign in activity.
	  */

	 protected void doSingleSigninStep(String username, String password, boolean preferenceOnly) {
		 // Acts only when string resource jW equals "true", ignoring case; otherwise the
		 // credentials are dropped.
		 String singleSignin = this.getString(R.string.jW);
			
			if(singleSignin.equalsIgnoreCase("true")){
				// preferenceOnly stores the credentials as pending; otherwise they are sent as
				// extras to a sign-in activity started with action BFR.action_single_signin.
				if (preferenceOnly) {
					App.setPending(username, password);
				} else {
					String singleSignin2 = getString(R.string.jW);
					if (singleSignin2 != null && singleSignin2.equalsIgnoreCase("true")) {
				
						// Uses the activity class registered in App, or GetBooksActivity when none
						// is set.
						Class<?> c = App.getActivityClass();
						if (c == null) {
							c = GetBooksActivity.class;
						}
						Intent aIntent = new Intent(this, c);	
						aIntent.setAction("BFR.action_single_signin");
						aIntent.putExtra("BFR.key_username", username);
						aIntent.putExtra("BFR.key_password", password);
						startActivity(aIntent);	
					}
				} 
			}
	 }
	 
	 /**
	  * Execute the single sign in by starting the sign in activity,
	  * unless the login was delayed.
	  * @param parent
	  */
	 
	 protected void executeSingleSignin(Activity parent) {
		 // Starts the sign-in activity from parent, without extras, unless login was delayed or jW
		 // is not "true".
		 String singleSignin2 = getString(R.string.jW);
			
			if(!mDelayLogin && singleSignin2.equalsIgnoreCase("true")){
				Class<?> c = App.getActivityClass();
				if (c == null) {
					c = GetBooksActivity.class;
				}
				Intent intent = new Intent(parent, c);
				parent.startActivity(intent);
			}
			// Reset in every case, so after one delayed call the next call starts the activity.
			mDelayLogin = false;
	 }
	 
	 /**
	  * Stores the credentials as pending only when jW is "true".
	  */
	 protected void storePasswordForSingleSignin(String username, String password) {
		 String singleSignin = this.getString(R.string.jW);
			
			if(singleSignin.equalsIgnoreCase("true")){
				App.setPending(username, password);
			} 		 
	 }

	 
	 /**
	  * Show the end user agreement.
	  * @param animate
	  */
	 
	 public void showEulaView(boolean animate) {

		
		 // Adds a web view at container ck with title ey and the url in string ch; an EULA view
		 // already present is left alone.
		 Fragment frag = null;
		 Bundle args = new Bundle();

			View layout = findViewById(R.id.ck);
			if (layout != null) { //if the fragment layout is available
				

				args.putInt("bfr.key_titlebar_text", R.string.ey);
				
				FragmentManager fragmentManager = getSupportFragmentManager();
				
				frag = (WebViewFragment) fragmentManager.findFragmentByTag(EULA_DIALOG);

				if (frag == null) {
					frag = new WebViewFragment();
					frag.setArguments(args);
					
					((WebViewFragment)frag).setOnBackAction(new HideEulaViewTask(this));
					((WebViewFragment)frag).setStartingUrl(getString(R.string.ch));
					((WebViewFragment)frag).setArguments(args);
					
					
					FragmentTransaction ft = fragmentManager.beginTransaction();

					if (animate) {
						ft.setCustomAnimations(R.anim.a,  R.anim.c);
					}
					
					ft.add(R.id.ck, frag, EULA_DIALOG);
					
					ft.commit();
				}
			} else {
				Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			}
	 }

	 /**
	  * The runnable is registered before removal so it runs when the fragment detaches; the
	  * removal uses an exit animation and plain commit().
	  */
	 public void hideEulaView(Runnable runWhenDetached) {
		 
		 FragmentManager fragmentManager = getSupportFragmentManager();							
		 WebViewFragment frag = (WebViewFragment) fragmentManager.findFragmentByTag(EULA_DIALOG);
		 
		 if (runWhenDetached != null) {
			 ((WebViewFragment)frag).runOnDetach(runWhenDetached);
		 }
		 
		 FragmentTransaction ft = fragmentManager.beginTransaction();
		 ft.setCustomAnimations(R.anim.c,  R.anim.b);
		 ft.remove(frag);
		
		 ft.commit();

	}


	/**
	 * Display a simple webview, without the next or back buttons.
	 * The user should use the back button or close button to dismiss and
	 * remove the fragment.
	 * @param animate
	 * @param url
	 * @param rightButtonListener Attach a listener to the right hand side button. Leave null to not display the button
	 * @param closeButtonResID
	 * @param titleBarResID
	 * @param linkTriggers 
	 */
	 
	 public void showSimpleWebView(boolean animate, String url, View.OnClickListener rightButtonListener, int closeButtonResID, int titleBarResID, HashMap<String, WebViewFragment.LinkCallback> linkTriggers) {
		 // Adds a web view at container ck under SIMPLE_WEB_FRAGMENT, with back handled by
		 // HideSimpleWebViewTask and links checked against linkTriggers.
		 Fragment frag = null;
		 Bundle args = new Bundle();

			View layout = findViewById(R.id.ck);
			if (layout != null) { //if the fragment layout is available
				
				FragmentManager fragmentManager = getSupportFragmentManager();
				
				frag = (WebViewFragment) fragmentManager.findFragmentByTag(SIMPLE_WEB_FRAGMENT);

				if (frag == null) {
					frag = new WebViewFragment();
					// The close button label goes into the arguments only together with a right
					// button listener.
					if (rightButtonListener != null ) {
						((WebViewFragment)frag).setRightButtonListener(rightButtonListener);
						args.putInt("bfr.key_close_button_text" ,  closeButtonResID);
					}
					
					// Pass -1 or less to omit the title; 0 and above are stored.
					if (titleBarResID > -1) {
						args.putInt("bfr.key_titlebar_text", titleBarResID);
					}
					frag.setArguments(args);
					
					((WebViewFragment)frag).setOnBackAction(new HideSimpleWebViewTask(this));
					((WebViewFragment)frag).setLinkTriggers(linkTriggers);
					((WebViewFragment)frag).setStartingUrl(url);
					
					
					FragmentTransaction ft = fragmentManager.beginTransaction();

					if (animate) {
						ft.setCustomAnimations(R.anim.a,  R.anim.c);
					}
					
					ft.add(R.id.ck, frag, SIMPLE_WEB_FRAGMENT);
					
					
					ft.commit();
					
								

				}
			} else {
				Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			}
			
		  
	 }

	 /**
	  * Same steps as hideEulaView, applied to the simple web fragment.
	  */
	 public void hideSimpleWebView(Runnable runWhenDetached) {
		 
		 FragmentManager fragmentManager = getSupportFragmentManager();							
		 WebViewFragment frag = (WebViewFragment) fragmentManager.findFragmentByTag(SIMPLE_WEB_FRAGMENT);
		 
		 if (runWhenDetached != null) {
			 ((WebViewFragment)frag).runOnDetach(runWhenDetached);
		 }
		 
		 FragmentTransaction ft = fragmentManager.beginTransaction();
		 ft.setCustomAnimations(R.anim.c,  R.anim.b);
		 ft.remove(frag);
		
		 ft.commit();

	}

	 /**
	  * Show the account selection fragment.
	  * @param animate
	  * @param cloudEnabled
	  * @param selectionListener A listener to the list of accounts.
	  */
	 public void showAccountSelectView(boolean animate, boolean cloudEnabled, AccountSelectFragment.OnAccountSelectedListener selectionListener) {
		 
		 
		 // Adds the account list at container ck with the cloud flag and listener; an account list
		 // already present is left alone.
		 Fragment frag = null;
		 Bundle args = new Bundle();

			View layout = findViewById(R.id.ck);
			if (layout != null) { //if the fragment layout is available
				
				FragmentManager fragmentManager = getSupportFragmentManager();
				
				frag = (AccountSelectFragment) fragmentManager.findFragmentByTag(AUTH_ACCOUNT_SELECT_DIALOG);

				if (frag == null) {
					frag = new AccountSelectFragment();
					
					frag.setArguments(args);
					
					((AccountSelectFragment)frag).setOnBackAction(new HideAccountSelectViewTask(this));
					((AccountSelectFragment)frag).setCloudEnabled(cloudEnabled);
					((AccountSelectFragment)frag).setOnAccountSelectedListener(selectionListener);
					
					
					FragmentTransaction ft = fragmentManager.beginTransaction();

					if (animate) {
						ft.setCustomAnimations(R.anim.a,  R.anim.c);
					}
					
					ft.add(R.id.ck, frag, AUTH_ACCOUNT_SELECT_DIALOG);
					
					
					ft.commit();
					

				}
			} else {
				Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			}
	 }

	 /**
	  * Registers the detach runnable, then removes the account list with an exit animation.
	  */
	 public void hideAccountSelectView(Runnable runWhenDetached) {
		 
		 FragmentManager fragmentManager = getSupportFragmentManager();							
		 AccountSelectFragment frag = (AccountSelectFragment) fragmentManager.findFragmentByTag(AUTH_ACCOUNT_SELECT_DIALOG);
		 
		 if (runWhenDetached != null) {
			 ((AccountSelectFragment)frag).runOnDetach(runWhenDetached);
		 }
		 
		 FragmentTransaction ft = fragmentManager.beginTransaction();
		 ft.setCustomAnimations(R.anim.c,  R.anim.b);
		 ft.remove(frag);
		
		 ft.commit();

	}
	 
	 /**
	  * Registers the detach runnable, shows the action bar again, then removes the sign-in
	  * fragment.
	  */
	 public void hideSingleSigninView(Runnable runWhenDetached) {
		 
		 FragmentManager fragmentManager = getSupportFragmentManager();							
		 AuthenticationFragment frag = (AuthenticationFragment) fragmentManager.findFragmentByTag(SINGLE_SIGNIN_DIALOG);
		 
		 if (runWhenDetached != null) {
			 ((AuthenticationFragment)frag).runOnDetach(runWhenDetached);
		 }
		 setActionBarVisibility(true);
		 FragmentTransaction ft = fragmentManager.beginTransaction();
		 ft.setCustomAnimations(R.anim.c,  R.anim.b);
		 ft.remove(frag);
		
		 ft.commit();
		
		 

	}

	 
	 /**
	  * Checks that the token sent from the authorization server is a cloud response.
	  * @param token
	  * @return true if the token is a cloud response
	  */
	 
	private boolean handleCloudErrors(String token) {

		 
		 // Returns true only when Token.getTokenType gives 1; any other type, for example 2, logs
		 // the LoginErrorToken message and returns false.
		 boolean errorExists = true;

		 int tokenType = Token.getTokenType(token);
		 if (tokenType != 1) {
			 Log.error(TAG, "Error found in the downloaded token: " + new LoginErrorToken(token).getMessage());
			 errorExists = false;
		 }
		 return errorExists;
	 }
	 
	 
	 /**
	  * Shows or hides the spinner on the sign-in fragment; does nothing when it is absent.
	  */
	 public void setFragmentProgressVisibility(boolean showProgress) {
		 
		 FragmentManager fragmentManager = getSupportFragmentManager();	
		  
		 AuthenticationFragment fragment = (AuthenticationFragment) fragmentManager.findFragmentByTag(SINGLE_SIGNIN_DIALOG);
		 
		 if (fragment != null) {
			 if (showProgress) {
				 fragment.showSpinnerProgress();
			 } else {
				 fragment.hideSpinnerProgress();
			 }
		 }
		 
	 }
	
	 /**
	  * Cancels the topmost known fragment, or falls back to super.onBackPressed().
	  */
	 
	@Override
	public void onBackPressed() {
		// Checks in a fixed order: value list, account list, simple web view, EULA, cloud enable,
		// sign-in; with both EULA and sign-in present, only the EULA is cancelled.
		FragmentManager fragmentManager  = getSupportFragmentManager();
		if (fragmentManager.findFragmentByTag(SORT_METHOD_SELECT_LIST) != null) {
			((ValueSelectFragment)fragmentManager.findFragmentByTag(SORT_METHOD_SELECT_LIST)).cancelFragment();
		} else if (fragmentManager.findFragmentByTag(AUTH_ACCOUNT_SELECT_DIALOG) != null) {
			((AccountSelectFragment)fragmentManager.findFragmentByTag(AUTH_ACCOUNT_SELECT_DIALOG)).cancelFragment();
		} else if (fragmentManager.findFragmentByTag(SIMPLE_WEB_FRAGMENT) != null) {
			((WebViewFragment)fragmentManager.findFragmentByTag(SIMPLE_WEB_FRAGMENT)).cancelFragment();
		} else if (fragmentManager.findFragmentByTag(EULA_DIALOG) != null) {
			((WebViewFragment)fragmentManager.findFragmentByTag(EULA_DIALOG)).cancelFragment();
		} else if (fragmentManager.findFragmentByTag(CLOUD_ENABLE_DIALOG) != null) {
			((EnableSyncFragment)fragmentManager.findFragmentByTag(CLOUD_ENABLE_DIALOG)).cancelFragment();
		} else if (fragmentManager.findFragmentByTag(SINGLE_SIGNIN_DIALOG) != null) {
			((AuthenticationFragment)fragmentManager.findFragmentByTag(SINGLE_SIGNIN_DIALOG)).cancelFragment();
		} else {
		super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		
		// Seconds are whole, from integer division: 125,400 ms gives 125. If onPause runs with the
		// timestamp still 0, the gap is the full current time.
		long currentTime = System.currentTimeMillis();
		AnalyticUtils.sendEventToService(AnalyticFactory.createUserActiveEvent(currentTime, (int) ((currentTime - mActivityStartTimestamp) / 1000), new Date(currentTime)), this);
		mActivityStartTimestamp = 0;
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Recorded before super.onResume so the timestamp is set before the activity resumes.
		mActivityStartTimestamp = System.currentTimeMillis();
		super.onResume();
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// Any exception here is printed and not rethrown; any orientation other than landscape is
		// stored as portrait.
		try {
			//called when rotating the screen
			Log.debug(TAG, "onConfigurationChanged");
			
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){//landscape
				mOrientation = Configuration.ORIENTATION_LANDSCAPE;
			} else {
				mOrientation = Configuration.ORIENTATION_PORTRAIT;
			}
			super.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Result hooks of the bookmark note dialog: onConfirmed gets the extras from doPositiveClick
	 * and onCancelled is called from doNegativeClick.
	 */
	interface BookmarkEditCallback {
		void onCancelled();
		void onConfirmed(Object[] extra);
	}

	/**
	 * Returns the DisplayUtils value from onCreate until the first configuration change replaces
	 * it.
	 */
	public int getOrientation() {
		return mOrientation;
	}
}
