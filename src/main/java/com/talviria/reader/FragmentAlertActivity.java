/*
 * Base activity that shows and removes fragment-based dialogs and overlay panels, finding each
 * again later by a fixed tag string. Alert, list, text-entry, bookmark and password dialogs report
 * their buttons through doPositiveClick and doNegativeClick, which route by dialog id to the
 * listener or callback stored in a field when that dialog was shown. When a dialog cannot be shown
 * because the fragment state is already saved, it is kept in a field and shown from
 * onResumeFragments; a pending hide of the progress dialog is deferred the same way. The overlay
 * panels (value list, image zoom, cloud enable, sign-in, EULA, web view, account select) are added
 * into views, and onBackPressed cancels the first one it finds in a fixed order. The activity also
 * reports time between resume and pause to analytics and keeps the current orientation.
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
import android.text.format.DateFormat;
import android.view.View;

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
import com.talviria.reader.helper.Log;
import com.talviria.reader.utils.DisplayUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * Each listener or callback field holds one value, so showing a second dialog of the same kind
 * before the first is answered replaces the first dialog's listener.
 */
public abstract class FragmentAlertActivity extends SherlockFragmentActivity implements AlertDialogFragmentCallback
{
	private static final String TAG = "FragmentAlertActivity";
	/**
	 * Dialog tags: a later call passes the same tag to findFragmentByTag to find the shown
	 * fragment again and remove or reuse it.
	 */
	private static final String ALERT_DIALOG = "alert_dialog";
	private static final String PASS_DIALOG = "password_dialog";
	private static final String PROGRESS_DIALOG = "progress_dialog";
	private static final String LIST_DIALOG = "list_dialog";
	private static final String BOOKMARK_DIALOG = "bookmark_dialog";
	private static final String SIMPLE_TEXT_ENTRY_DIALOG = "simple_text_entry_dialog";
	private static final String SIMPLE_WEB_FRAGMENT = "simple_web_fragment";
	private static final String IMAGE_ZOOM_FRAGMENT = "image_zoom_fragment";

	/**
	 * Tags for panels added into a view with FragmentTransaction.add rather than shown as dialogs;
	 * onBackPressed checks these.
	 */
	private static final String SORT_METHOD_SELECT_LIST = "sort_list_fragment";
	private static final String AUTH_ACCOUNT_SELECT_DIALOG = "auth_account_select_dialog";
	private static final String EULA_DIALOG = "eula_dialog";
	private static final String SINGLE_SIGNIN_DIALOG = "single_signin_dialog";
	private static final String CLOUD_ENABLE_DIALOG = "cloud_enable_dialog";
	private static final String REAUTH_DIALOG = "reauth_dialog";

	/**
	 * Set when a hide request could not find or remove the progress dialog; onResumeFragments runs
	 * the hide again and clears it, and showProgressDialog clears it so a new dialog is not hidden
	 * right after it appears.
	 */
	private boolean mHideProgress;

	/**
	 * Dialog ids are negative so they are kept apart from the ids callers pass to
	 * showListFragmentAlert; doPositiveClick tests ALERT_DIALOG_ID before the list listener.
	 */
	private static final int ALERT_DIALOG_ID = -1;
	/**
	 * Listeners for the current message dialog; each is cleared after it fires once.
	 */
	private View.OnClickListener onOkClick = null;
	private View.OnClickListener onCancelClick = null;
	private DialogInterface.OnClickListener mOnListClick = null;
	/**
	 * Id of the list dialog whose click mOnListClick answers; 0 once that listener has been used
	 * or cancelled.
	 */
	private int mOnListDialogId = 0;

	private static final int DLG_GET_PASSHASH = -2;
	private static final int DLG_EDIT_BOOKMARK = -3;
	private static final int DLG_SINGLE_TEXT_INPUT = -4;

	private PassHashLoginCallback mLoginCallback = null;
	private SingleTextEntryCallback mSingleTextValueCallback = null;
	private BookmarkEditCallback mBookmarkEditCallback = null;

	private static final Handler mHandler = new Handler();

   /**
    * Dialogs whose show() threw IllegalStateException, waiting to be shown from onResumeFragments.
    */
   private DialogFragment mSavedAlertFragment = null;
   private DialogFragment mSavedProgressedFragment = null;
   
	/**
	 * Cleared by hideFloatingFragmentList; no code in this class sets it to true.
	 */
	protected boolean mIsFloatingListShowing = false;
	/**
	 * Set in onResume and read in onPause to measure how long the activity stayed in front.
	 */
	private long mActivityStartTimestamp = 0;

	/**
	 * Set by the sign-in show methods and executeWebviewSignin; executeSingleSignin reads it once
	 * and resets it.
	 */
	private boolean mDelayLogin;

	boolean mBIsExpectingCallback = false;

	/**
	 * Starts from DisplayUtils in onCreate and is updated in onConfigurationChanged.
	 */
	private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

	// support-v4 r7 has no onResumeFragments hook: it is run from onPostResume.
	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		// Runs after super.onPostResume, when the fragment state is no longer saved and dialog
		// show() calls are allowed.
		onResumeFragments();
	}

	/**
	 * Removes stale list and bookmark dialogs, shows any dialogs queued while the state was saved,
	 * then runs a deferred progress hide.
	 */
	protected void onResumeFragments()
	{
		//Clean up our View elements.
      FragmentManager fm = getSupportFragmentManager();
      // The list and bookmark dialogs' handlers live in fields of this activity rather than in the
      // fragments, so any such dialog found on resume is removed.
      FragmentTransaction ft = fm.beginTransaction();
	  Fragment listFrag = fm.findFragmentByTag(LIST_DIALOG);
	  if(null != listFrag) {ft.remove(listFrag);}
	  Fragment bookFrag = fm.findFragmentByTag(BOOKMARK_DIALOG);
	  if(null != bookFrag) {ft.remove(bookFrag);}
	  // commitAllowingStateLoss does not throw if the state is already saved, where commit()
	  // would.
	  ft.commitAllowingStateLoss();
      
      
      // Show dialogs that could not be shown while the state was saved.
      if(null != mSavedAlertFragment)
      {
    	  mSavedAlertFragment.show(getSupportFragmentManager(), ALERT_DIALOG);
    	  // Cleared after showing so the same fragment is not shown again on the next resume.
    	  mSavedAlertFragment = null;
      }
      if(null != mSavedProgressedFragment)
      {
    	  mSavedProgressedFragment.show(getSupportFragmentManager(), PROGRESS_DIALOG);
    	  mSavedProgressedFragment = null;
      }
      // Runs after the saved progress dialog is re-shown; hideProgressDialog executes pending
      // transactions first, so a dialog just queued by show() is found under PROGRESS_DIALOG and
      // removed.
      if(mHideProgress)
      {
    	  mHideProgress = false;
    	  hideProgressDialog();
      }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
      super.onCreate(savedInstanceState);
      mOrientation = DisplayUtils.getOrientation();
	}
	
	/**
	 * Removes the fragment under theTag if there is one; a missing tag just commits an empty
	 * transaction.
	 */
	private void removeOldAlerts(String theTag)
   {
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      Fragment alertFrag = fm.findFragmentByTag(theTag);
      if(null != alertFrag) {ft.remove(alertFrag);}
      ft.commitAllowingStateLoss();
   }

	/**
	 * Shows a title and message from resource ids with ALERT_DIALOG_ID; no listeners are stored
	 * here and IllegalStateException from show() is not caught.
	 */
	public void showFragmentAlert(int theTitle, int theMsg)
	{
		AlertDialogFragment alertFrag = AlertDialogFragment.newInstance(theTitle, theMsg, ALERT_DIALOG_ID);
	    alertFrag.show(getSupportFragmentManager(), ALERT_DIALOG);
	} 

	public void showFragmentAlert(int theTitle, String theMsg)
	{
		AlertDialogFragment alertFrag = AlertDialogFragment.newInstance(theTitle, theMsg, ALERT_DIALOG_ID);
	    alertFrag.show(getSupportFragmentManager(), ALERT_DIALOG);
	} 
	
	/**
	 * Hides any earlier progress dialog first, so one at most is shown under PROGRESS_DIALOG; if
	 * show() throws IllegalStateException because the state is saved, the fragment waits in
	 * mSavedProgressedFragment until onResumeFragments.
	 */
	public void showProgressDialog(String title, String msg, boolean indeterminate, boolean cancelable)
	{
		hideProgressDialog();
		mHideProgress = false;
	    ProgressDialogFragment progressFrag = ProgressDialogFragment.newInstance(title, msg, indeterminate, cancelable);
	    // DialogFragment.setCancelable decides whether back or an outside touch dismisses the
	    // dialog; cancelable is also passed to newInstance.
	    progressFrag.setCancelable(cancelable);
	    try
	    {
	    	progressFrag.show(getSupportFragmentManager(), PROGRESS_DIALOG);
	    }
	    catch(IllegalStateException e)
	    {
	    	mSavedProgressedFragment = progressFrag;
	    }
	}

	/**
	 * Removes the progress dialog, drops a queued one, or records a deferred hide, so a hide that
	 * arrives before its show has landed still takes effect.
	 */
	public void hideProgressDialog()
	{
		FragmentManager fragMan = getSupportFragmentManager();
		try
		{
			// Running pending transactions first lets findFragmentByTag see a dialog whose show()
			// was just committed; a NullPointerException here defers the hide to
			// onResumeFragments.
			fragMan.executePendingTransactions();
		}
		catch(NullPointerException ex)
		{
			mHideProgress = true;
			return;
		}
	    FragmentTransaction ft = fragMan.beginTransaction();
	    Fragment progFrag = fragMan.findFragmentByTag(PROGRESS_DIALOG);
	    try
	    {
	    	if(null != progFrag)
	    	{
	    		ft.remove(progFrag);
			    ft.commitAllowingStateLoss();
	    	}
	    	else
	    	{
	    		// No dialog is attached yet but one is queued: dropping it means onResumeFragments
	    		// will not show it at all.
	    		if(null != mSavedProgressedFragment)
	    		{
	    			mSavedProgressedFragment = null;
	    		}
	    		else
	    		{
	    			// Neither shown nor queued, so the flag stays set and the next
	    			// onResumeFragments hides whatever is shown by then.
	    			mHideProgress = true;
	    		}
	    	}
	    }
	    catch(IllegalStateException ex)
	    {
	    	// remove and commit failed; the hide is deferred as above.
	    	mHideProgress = true;
	    }
   }
	
	/**
	 * Each shorter overload fills defaults and calls the next: this one passes no OK listener and
	 * useCancel true, the next passes no alternate option, and the next uses R.string.hG as the OK
	 * label. Each catches and logs any exception.
	 */
	public void showFragmentMessage(String title, String msg)
	{
		try
		{
			Log.debug(TAG, "showMessage 1 title=" + title + " msg=" + msg);
			showFragmentMessage(title, msg, null, true);
		}
		catch(Exception ex)
		{
			Log.errorWithException(TAG, "[showFragmentMessage] Failed to show message dialog", ex);
		}
	}	

	public void showFragmentMessage(String title, String msg, View.OnClickListener okListener, boolean useCancel)
	{
		try
		{
			showFragmentMessage(title, msg, okListener, null, null, useCancel);
		}
		catch(Exception ex)
		{
			Log.errorWithException(TAG, "[showFragmentMessage] Failed to show message dialog", ex);
		}
	}
	public void showFragmentMessage(String title, String msg, View.OnClickListener okListener, String altOption, View.OnClickListener altListener, boolean useCancel)
	{
		try
		{
			Log.debug(TAG, "showMessage 3 title=" + title + " msg=" + msg + " okListener=" + okListener + " altOption=" + altOption + " altListener=" + altListener);
			String ok = getString(R.string.hG);
			showFragmentMessage(title, msg, ok, okListener, altOption, altListener, useCancel);
		}
		catch(Exception ex)
		{
			Log.errorWithException(TAG, "[showFragmentMessage] Failed to show message dialog", ex);
		}
	}


	/**
	 * Stores okListener and altListener in fields before showing, so they stay attached if the
	 * dialog is queued and shown later; altListener fires from doNegativeClick.
	 */
	public void showFragmentMessage(String title, String msg, String okOption, View.OnClickListener okListener,  String altOption, View.OnClickListener altListener, boolean useCancel)
	{
		AlertDialogFragment alertFrag = AlertDialogFragment.newInstance(title, msg, okOption, altOption, useCancel, ALERT_DIALOG_ID);
	    this.onOkClick = okListener;
	    this.onCancelClick = altListener;
	    alertFrag.setCancelable(useCancel);
	    
	    try{
		// If the state is already saved, show() throws IllegalStateException; the fragment is then
		// kept in mSavedAlertFragment and onResumeFragments shows it.
		alertFrag.show(getSupportFragmentManager(), ALERT_DIALOG);
	    }
	    catch(IllegalStateException ex)
	    {
	       Log.errorWithException(TAG, "Failed to show fragment dialog!! Queing for reshowing after its safe to do so. MSG=", ex);
	       mSavedAlertFragment = alertFrag;
	       Log.errorWithException(TAG, "MSG=" + msg, ex);
	    }
	}
	
	/**
	 * Removes the alert, password, list, bookmark and text-entry dialogs in one transaction; the
	 * progress dialog and the overlay panels are left in place.
	 */
	public void removeVisibleAlerts()
	{
		//Clean up our View elements.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        Fragment alertFrag = fm.findFragmentByTag(ALERT_DIALOG);
        if(null != alertFrag) {ft.remove(alertFrag);}
        
        Fragment passFrag = fm.findFragmentByTag(PASS_DIALOG);
        if(null != passFrag){ft.remove(passFrag);}
        
        Fragment listFrag = fm.findFragmentByTag(LIST_DIALOG);
        if(null != listFrag) {ft.remove(listFrag);}
        
        Fragment bookFrag = fm.findFragmentByTag(BOOKMARK_DIALOG);
        if(null != bookFrag) {ft.remove(bookFrag);}
        
        Fragment singleTextFrag = fm.findFragmentByTag(SIMPLE_TEXT_ENTRY_DIALOG);
        if(null != singleTextFrag) {ft.remove(singleTextFrag);}
        
        ft.commitAllowingStateLoss();
	}

	
	/**
	 * dialogId links the click back to onClick in doPositiveClick and doNegativeClick, so it
	 * should be nonzero and differ from the negative ids used by this class.
	 */
	public void showListFragmentAlert(String title, String message, int dialogId, String[] set, boolean cancelable, DialogInterface.OnClickListener onClick)
	{
		ListAlertDialogFragment listFrag = ListAlertDialogFragment.newInstance(title, message, dialogId, set, cancelable);
		this.mOnListClick = onClick;
	    this.mOnListDialogId = dialogId;
	    listFrag.show(getSupportFragmentManager(), LIST_DIALOG);   
		
	}
	
	public void hideListFragmentAlert()
	{
		//Clean up our View elements.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment listFrag = fm.findFragmentByTag(LIST_DIALOG);
		if(null != listFrag) {ft.remove(listFrag);}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Needs the view R.id.db and two non-null arrays of equal, nonzero length; for example
	 * displayValues {"A","B"} with sortValues {"a"} only logs an error. If the list is already
	 * shown it is left as it is and the new onSort is not installed.
	 */
	public void showFloatingListFragment(ValueSelectFragment.OnValueSelectedListener onSort, String[] displayValues, String[] sortValues, boolean allowAnimation)
	{
		if(findViewById(R.id.db) == null)
		{
			Log.error(TAG, "[showFloatingListFragment] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			return;
		}
		if(null != displayValues && null != sortValues && sortValues.length == displayValues.length && displayValues.length > 0)
		{

			Bundle args = new Bundle();
			args.putStringArray("bfr.list_display_items", displayValues);
			args.putStringArray("bfr.list_value_items", sortValues);

			FragmentManager fm = getSupportFragmentManager();
			ValueSelectFragment listFrag = (ValueSelectFragment)fm.findFragmentByTag(SORT_METHOD_SELECT_LIST);
			if(null == listFrag)
			{
				listFrag = new ValueSelectFragment();
				listFrag.setArguments(args);
				// The back action and value listener are wrappers given this activity, so the
				// panel can call back into it.
				listFrag.setOnBackAction(new HideFloatingListRunnable(this));
				listFrag.setOnValueSelectedListener(new ValueSelectForwarder(this, onSort));
				FragmentTransaction ft = fm.beginTransaction();
				if(allowAnimation)
			   {
					ft.setCustomAnimations(R.anim.j, R.anim.c);
			   }
				ft.add(R.id.db, listFrag, SORT_METHOD_SELECT_LIST);
				// commit() throws IllegalStateException if called after the state is saved, unlike
				// the commitAllowingStateLoss used for removals.
				ft.commit();
			}
			
		}
		else
		{
			Log.error(TAG, "[showFloatingListFragment] List was empty or lists did not match!!");
		}
	}
	
	/**
	 * Clears the showing flag even when no list fragment is found.
	 */
	public void hideFloatingFragmentList()
	{
		mIsFloatingListShowing = false;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment listFrag = fm.findFragmentByTag(SORT_METHOD_SELECT_LIST);
		if(null != listFrag) {ft.remove(listFrag);}
		ft.commitAllowingStateLoss();

	}

	/**
	 * Checks, in order, the message listener, the list listener, the password dialog, text entry,
	 * then bookmark editing; the first match handles the click and returns. For example a message
	 * dialog (id -1) with a stored OK listener runs it once, clears it and removes the
	 * ALERT_DIALOG fragment.
	 */
	@Override
	public void doPositiveClick(int dialogId, int which, Object[] cacheValues)
	{
	      if(dialogId == ALERT_DIALOG_ID && null != onOkClick)
		  {
	    	  // The listener gets a null View, so OK listeners must not depend on their argument.
	    	  onOkClick.onClick(null);
	     	  onOkClick = null;
	    	  removeOldAlerts(ALERT_DIALOG);
	    	  return;
		  }
	      if(null != mOnListClick && mOnListDialogId == dialogId)
		  {
	    	  // which is the index of the chosen item; the listener is cleared after one use.
	    	  mOnListClick.onClick(null, which);
	     	  mOnListClick = null;
	     	  mOnListDialogId = 0;
	     	  return;
		  }
	      if(dialogId == DLG_GET_PASSHASH)
		  {
	    	  // mLoginCallback is kept after the click, unlike the message and list listeners.
	    	  getPassHashClick(cacheValues);
	    	  return;
		  }
	      if(dialogId == DLG_SINGLE_TEXT_INPUT && null != mSingleTextValueCallback)
		  {
	    	  mSingleTextValueCallback.onTextEntered(cacheValues);
	     	  mSingleTextValueCallback = null;
	     	  return;
		  }
	      if(dialogId == DLG_EDIT_BOOKMARK && null != mBookmarkEditCallback)
		  {
	    	  // The bookmark callback is not cleared, so it stays until editBookmark stores a new
	    	  // one.
	    	  mBookmarkEditCallback.onConfirm(cacheValues);
	     	  return;
		  }
	}

	/**
	 * Same routing as doPositiveClick; the password and bookmark branches rely on getPasswordHash
	 * or editBookmark having set their callback.
	 */
	@Override
	public void doNegativeClick(int dialogId)
	{
		  if(dialogId == ALERT_DIALOG_ID && null != onCancelClick)
		  {
	    	  onCancelClick.onClick(null);
	     	  onCancelClick = null;
	    	  removeOldAlerts(ALERT_DIALOG);
	    	  return;
		  }
		  if(dialogId == DLG_GET_PASSHASH)
		  {
			  mLoginCallback.onPassHashCancel();
		  }
		  else if(dialogId == DLG_EDIT_BOOKMARK)
		  {
			  mBookmarkEditCallback.onCancel();
		  }
		  else if(dialogId == DLG_SINGLE_TEXT_INPUT)
		  {
			  if(null != mSingleTextValueCallback)
			  {
				  // Cancelling text entry only drops the callback; its owner is not told.
				  mSingleTextValueCallback = null;  
			  }
		  }
		  else if(null != mOnListClick && mOnListDialogId == dialogId)
		  {
			  mOnListClick = null;
			  mOnListDialogId = 0;
		  }
	      
	}
	
	/**
	 * Builds the dialog title from the bookmark's date and page, then shows the edit dialog with
	 * the notes filled in.
	 */
	public void editBookmark(Bookmark theMark, boolean isNoteAdd, Handler messageForward)
	{
		if(null == theMark)
		{
			Log.error(TAG, "[editBookmark] null bookmark! It makes no sense to continue past this point.");
			// A null bookmark only sends an empty message with what=2 to messageForward, which
			// must then be non-null.
			messageForward.sendEmptyMessage(2);
			return;
		}
	    int[] viewIds = {R.id.dZ};
	    int[] viewTypes = {1};
	    Document theDoc = App.getLibrary().getDocument();
	    // A bookmark with no location gets the current location of the open document's host,
	    // written into the object itself.
	    if(null == theMark.location) {theMark.location = theDoc.getHost().getBookmark();}
		// The page position is cast to int and increased by one, so position 0 shows as page 1 and
		// 4.7 as page 5.
		int thePage = (int)theDoc.getHost().getLocationFromBookmark(theMark.location).getPagePosition() + 1;
		CharSequence niceDate = DateFormat.format(getString(R.string.jv), theMark.date);
		String theTitle = String.format(App.loadString(R.string.bH), "" + niceDate, thePage);
		// The callback receives the bookmark, isNoteAdd and messageForward; doPositiveClick and
		// doNegativeClick route to it by DLG_EDIT_BOOKMARK.
		this.mBookmarkEditCallback = new BookmarkNoteCallback(this, theMark, isNoteAdd, messageForward);
	    AlertDialogFragment bookmarkFrag = AlertDialogFragment.newInstance(theTitle, null, getString(R.string.hG), getString(R.string.bR), DLG_EDIT_BOOKMARK, R.layout.P, viewIds, viewTypes, false);
	    bookmarkFrag.setCancelable(false);
	    bookmarkFrag.show(getSupportFragmentManager(), BOOKMARK_DIALOG);
		// Text is set after show() returns; non-empty notes fill R.id.bW, otherwise R.id.bW is
		// hidden.
		if(theMark.notes != null && theMark.notes.length() > 0)
		{
			bookmarkFrag.setCustomViewText(R.id.bW, theMark.notes);
		}
		else
		{
			bookmarkFrag.setCustomViewVisibility(R.id.bW, View.GONE);
		}
		// Empty notes still fill R.id.dZ, the single id in viewIds; only null skips it.
		if(theMark.notes != null)
		{
			bookmarkFrag.setCustomViewText(R.id.dZ, theMark.notes);
		}
	}
	
	/**
	 * Removes any password dialog already shown, so one at most exists; the answer reaches
	 * callback through doPositiveClick and getPassHashClick, or onPassHashCancel.
	 */
	public void getPasswordHash(PassHashLoginCallback callback)
	{
		FragmentManager fm = getSupportFragmentManager();
		Fragment passFrag = fm.findFragmentByTag(PASS_DIALOG);
	    if(null != passFrag)
	    {
		     FragmentTransaction ft = fm.beginTransaction();
	    	 ft.remove(passFrag);
	     	 ft.commitAllowingStateLoss();
	    }
	    this.mLoginCallback = callback;
	    // Two entry views in this order; getPassHashClick reads the first value as the username
	    // and the second as the password hash.
	    int[] viewIds = {R.id.ft, R.id.ej};
	    int[] viewTypes = {1, 1};
	    AlertDialogFragment frag = AlertDialogFragment.newInstance(getString(R.string.bs), getString(R.string.br),getString(R.string.hG), getString(R.string.bR), DLG_GET_PASSHASH, R.layout.aJ, viewIds, viewTypes, false);
	    frag.setCancelable(false);
	    frag.show(fm, PASS_DIALOG);	
	}
	
	/**
	 * The entered values reach valueCallback.onTextEntered through doPositiveClick; a negative
	 * click drops the callback without calling it.
	 */
	public void getSingleTextValue(String title, String message, String okButton, String altButton, SingleTextEntryCallback valueCallback)
	{
		this.mSingleTextValueCallback = valueCallback;
	    int[] viewIds = {R.id.eZ};
	    int[] viewTypes = {1};
	    AlertDialogFragment frag = AlertDialogFragment.newInstance(title, message, okButton, altButton, DLG_SINGLE_TEXT_INPUT, R.layout.aU, viewIds, viewTypes, false);
	    frag.setCancelable(false);
	    frag.show(getSupportFragmentManager(), SIMPLE_TEXT_ENTRY_DIALOG);
	}
	
	/**
	 * Needs at least two values, else the login is treated as cancelled; for example an array of
	 * length 1 calls onPassHashCancel. Values are cast to String, so other types would throw
	 * ClassCastException.
	 */
	private void getPassHashClick(Object[] retrievedValues)
	{
		boolean gotValue = (null != retrievedValues && retrievedValues.length > 1);
		if(!gotValue)
		{
			this.mLoginCallback.onPassHashCancel();
		}
		else
		{
			String username = (String)retrievedValues[0];
			String passHash = (String)retrievedValues[1];
			this.mLoginCallback.onPassHashLogin(username, passHash);
		}
	}
	
	/**
	 * Only adds the zoom panel when the view R.id.ck exists and no IMAGE_ZOOM_FRAGMENT is already
	 * there; when one is, it stays and only an error is logged.
	 */
	protected void showImageZoomFragment(boolean animate, Bitmap theImage, String theTitle)
	{
		Bundle args = new Bundle();
		if(findViewById(R.id.ck) != null)
		{
			FragmentManager fm = getSupportFragmentManager();
			ImageZoomFragment imageFrag = (ImageZoomFragment)fm.findFragmentByTag(IMAGE_ZOOM_FRAGMENT);
			if(null == imageFrag)
			{
				imageFrag = new ImageZoomFragment();
				// The cancel action and bitmap are set on the fragment object before it is added.
				imageFrag.setOnCancelAction(new CloseImageZoomRunnable(this));
				imageFrag.setArguments(args);
				imageFrag.setBitmapView(theImage, theTitle);
				FragmentTransaction ft = fm.beginTransaction();
				
				if(animate)
				{
					ft.setCustomAnimations(R.anim.a, R.anim.c);
				}
				ft.add(R.id.ck, imageFrag, IMAGE_ZOOM_FRAGMENT);
				ft.commit();
			}
			else
			{
				Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			}
		}
	}	
	
	/**
	 * Adds the cloud enable panel once; a second call while it is shown returns without rewiring
	 * its actions.
	 */
	protected void showCloudLoginFragment(AuthenticationResponse authSuccessAction,  boolean delayLogin, boolean animated)
	{
		if(findViewById(R.id.ck) != null)
		{
			// This preference is written whenever R.id.ck exists, before the check for an existing
			// panel.
			Prefs.setString("applicaton_has_asked_to_activate_cloud", "true");
			Bundle args = new Bundle();
			FragmentManager fm = getSupportFragmentManager();
			EnableSyncFragment cloudFrag = (EnableSyncFragment)fm.findFragmentByTag(CLOUD_ENABLE_DIALOG);
			if(null == cloudFrag)
			{
				cloudFrag = new EnableSyncFragment();
			}
			else
			{
				return;
			}
			
			// Three runnables, each holding this activity and authSuccessAction, handle cancel,
			// missing activation and a successful enable.
			cloudFrag.setOnCancelAction(new EnableSyncRunnable(this, authSuccessAction));
			cloudFrag.setRunWhenActivationMissing(new EnableSyncCancelRunnable(this, authSuccessAction));
			cloudFrag.setOnEnabled(new CloudEnableDialogRemover(this, authSuccessAction));
			cloudFrag.setArguments(args);
			FragmentTransaction ft = fm.beginTransaction();
			
			if(animated)
			{
				ft.setCustomAnimations(R.anim.a, R.anim.c);
			}
			ft.add(R.id.ck, cloudFrag, CLOUD_ENABLE_DIALOG);
			ft.commit();
		}
		else
		{
			Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
		}		
	}	
	
	/**
	 * Shows a non-cancelable, indeterminate progress dialog titled R.string.F, or hides it.
	 */
	protected void setAuthProgressDialogVisibility(boolean showDialog)
	{
		if(showDialog)
		{
			showProgressDialog(getString(R.string.F), null, true, false);
		}
		else
		{
			hideProgressDialog();
		}
	}
	
	/**
	 * Uses a FragmentAuthResponse for this activity as the success handler and does not delay the
	 * login.
	 */
	public void executeWebviewSignin(String url)
   {
		executeWebviewSignin(url, new FragmentAuthResponse(this), false);
   }
	
	protected void executeWebviewSignin(String url, AuthenticationResponse sucessHandler, boolean delayLogin)
	{
		this.mDelayLogin = delayLogin;
		// The login parsed from url and three outcome runnables, each built with this activity and
		// sucessHandler, go into one AuthResultHandler that authorizeFromUrl receives.
		LoginPair theField = AccountAuthTools.getLoginFromUrl(url);
		AuthSuccessRunnable onSuccess = new AuthSuccessRunnable(this, sucessHandler);
		ActivationMissingRunnable onConnectionError = new ActivationMissingRunnable(this, sucessHandler);
		AccountCreatedRunnable onAuthDenied = new AccountCreatedRunnable(this, sucessHandler);
		AuthResultHandler sourceProcess = new AuthResultHandler(this, onSuccess, onConnectionError, onAuthDenied, theField);
		AccountAuthTools.authorizeFromUrl(url, sourceProcess, this);
	}

	// -----------
	// SINGLE URL SIGNIN
	// -----------
	
	protected void showTokenLoginFragment(int welcomeMessageId, int cancelMessageId, int sendMessageId, AuthenticationResponse successAction, boolean delayAuthentication, boolean animated)
	{
		// mDelayLogin is set before the view check, so it changes even when no panel is shown;
		// executeSingleSignin reads it later.
		this.mDelayLogin = delayAuthentication;
		if(findViewById(R.id.ck) == null)
		{
			Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			return;
		}

		Bundle args = new Bundle();
		args.putInt("BFR.key_authenticate_text", sendMessageId);
		args.putInt("BFR.key_cancel_text", cancelMessageId);
		args.putInt("BFR.key_welcome_text", welcomeMessageId);
		
		// In CODE login mode the fragment gets an extra boolean argument; otherwise the key is
		// absent.
		if(AuthorizerTokenVendorId.getLoginMode(this) == AuthorizerTokenVendorId.LoginMode.CODE)
		{
			args.putBoolean("BFR.key_token_login_mode", true);
		}
		
		FragmentManager fm = getSupportFragmentManager();
		AuthenticationFragment signinFrag = (AuthenticationFragment)fm.findFragmentByTag(SINGLE_SIGNIN_DIALOG);
		// A panel already under SINGLE_SIGNIN_DIALOG is left as it is, with its earlier actions
		// and arguments.
		if(null == signinFrag)
		{
			signinFrag = new AuthenticationFragment();
		}
		else
		{
			return;
		}
		
		
		signinFrag.setOnCancelAction(new RemoveSigninDialogRunnable(this, successAction));
		signinFrag.setOnAuthenticated(new SigninFragmentSubmitRunnable(this, successAction));
		signinFrag.setArguments(args);


		FragmentTransaction ft = fm.beginTransaction();
		
		if(animated)
		{
			ft.setCustomAnimations(R.anim.a, R.anim.c);
		}
		ft.add(R.id.ck, signinFrag, SINGLE_SIGNIN_DIALOG);
		ft.commit();
	}
	
	/**
	 * Same arguments and checks as showTokenLoginFragment, but with a different cancel runnable,
	 * which also receives dismissOnCancel, and a different submit runnable.
	 */
	protected void showSingleSigninFragment(int welcomeMessageId, int cancelMessageId, int sendMessageId, AuthenticationResponse successAction, boolean delayAuthentication, boolean animated, boolean dismissOnCancel)
	{
		this.mDelayLogin = delayAuthentication;
		if(findViewById(R.id.ck) == null)
		{
			Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			return;
		}

		Bundle args = new Bundle();
		args.putInt("BFR.key_authenticate_text", sendMessageId);
		args.putInt("BFR.key_cancel_text", cancelMessageId);
		args.putInt("BFR.key_welcome_text", welcomeMessageId);
		
		if(AuthorizerTokenVendorId.getLoginMode(this) == AuthorizerTokenVendorId.LoginMode.CODE)
		{
			args.putBoolean("BFR.key_token_login_mode", true);
		}
		
		FragmentManager fm = getSupportFragmentManager();
		AuthenticationFragment signinFrag = (AuthenticationFragment)fm.findFragmentByTag(SINGLE_SIGNIN_DIALOG);
		if(null == signinFrag)
		{
			signinFrag = new AuthenticationFragment();
		}
		else
		{
			return;
		}
		
		
		signinFrag.setOnCancelAction(new DismissSigninRunnable(this, successAction, dismissOnCancel));
		signinFrag.setOnAuthenticated(new SigninFragmentSubmitAltRunnable(this, successAction));
		signinFrag.setArguments(args);


		FragmentTransaction ft = fm.beginTransaction();
		
		if(animated)
		{
			ft.setCustomAnimations(R.anim.a, R.anim.c);
		}
		ft.add(R.id.ck, signinFrag, SINGLE_SIGNIN_DIALOG);
		ft.commit();
	}
	
	/**
	 * Only acts when R.string.jW reads "true", ignoring case; the first step stores the
	 * credentials as pending, and a later step starts GetBooksActivity with the single sign-in
	 * action and the credentials as extras.
	 */
	protected void doSingleSigninStep(String username, String password, boolean firstStep)
	{
		String autoLoginEnabled = getString(R.string.jW);
		if(autoLoginEnabled.equalsIgnoreCase("true"))
		{
			if(!firstStep)
			{
				String runAutologin = getString(R.string.jW);
				if(null != runAutologin && runAutologin.equalsIgnoreCase("true"))
				{
					Intent startNewgetBooksActivity = new Intent(this, GetBooksActivity.class);
					startNewgetBooksActivity.setAction("BFR.action_single_signin");
					startNewgetBooksActivity.putExtra("BFR.key_username", username);
					startNewgetBooksActivity.putExtra("BFR.key_password", password);
					startActivity(startNewgetBooksActivity);
				}
			}
			else
			{
				App.setPending(username, password);
			}
		}
	}
	
	/**
	 * A single delayed call skips starting GetBooksActivity: with mDelayLogin true nothing starts,
	 * and the flag is then reset, so the next call starts it if R.string.jW reads "true".
	 */
	protected void executeSingleSignin(Activity theActivity)
	{
		String autoLoginEnabled = getString(R.string.jW);
		if(!this.mDelayLogin)
		{
			if(autoLoginEnabled.equalsIgnoreCase("true"))
			{
				theActivity.startActivity(new Intent(theActivity, GetBooksActivity.class));
			}
		}
		mDelayLogin = false;
	}
	
	/**
	 * Stores the credentials as pending only when R.string.jW reads "true"; otherwise they are not
	 * kept.
	 */
	protected void storePasswordForSingleSignin(String username, String password)
	{
		String autoLoginEnabled = getString(R.string.jW);
		if(autoLoginEnabled.equalsIgnoreCase("true"))
		{
			App.setPending(username, password);
		}
	}

	// -------------
	// BEGIN/EULA
	// ------------
	
	public void showEulaView(boolean animated)
   {
		// Adds the EULA panel with title R.string.ey, opening the address from R.string.ch;
		// nothing changes if one is already shown.
		if(findViewById(R.id.ck) == null)
		{
			Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			return;
		}
		
		Bundle args = new Bundle();
		int titleTextId = R.string.ey;
		args.putInt("bfr.key_titlebar_text", titleTextId);

		FragmentManager fm = getSupportFragmentManager();
		WebViewFragment slideFrag = (WebViewFragment) fm.findFragmentByTag(EULA_DIALOG);
		if(null == slideFrag)
		{
			slideFrag = new WebViewFragment();
			slideFrag.setArguments(args);
			slideFrag.setOnBackAction(new HideEulaRunnable(this));
			slideFrag.setStartingUrl(getString(R.string.ch));
			
			slideFrag.setArguments(args);
			FragmentTransaction ft = fm.beginTransaction();
			
			if(animated)
			{
				ft.setCustomAnimations(R.anim.a, R.anim.c);
			}
			ft.add(R.id.ck, slideFrag, EULA_DIALOG);
			ft.commit();
		}
   }
	
	/**
	 * Expects the EULA panel to be present; finishRunnable runs when the fragment detaches, after
	 * the exit animation.
	 */
	public void hideEulaView(Runnable finishRunnable)
	{
		//Clean up our View elements.
		FragmentManager fm = getSupportFragmentManager();
		WebViewFragment eulaFrag = (WebViewFragment)fm.findFragmentByTag(EULA_DIALOG);
		if(null != finishRunnable)
		{
			eulaFrag.runOnDetach(finishRunnable);
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.c, R.anim.b);
		ft.remove(eulaFrag);
		ft.commit();
	}
	
	/**
	 * The right button listener and label are set only when onRightClick is non-null, and the
	 * title only when titleTextId is above -1, so -1 means no title.
	 */
	public void showSimpleWebView(boolean animated, String url, View.OnClickListener onRightClick, int rightButtonText, int titleTextId, HashMap<String, WebViewFragment.LinkCallback> callbacks)
	{
		if(findViewById(R.id.ck) == null)
		{
			Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			return;
		}
		
		Bundle args = new Bundle();
				
		FragmentManager fm = getSupportFragmentManager();
		WebViewFragment slideFrag = (WebViewFragment)fm.findFragmentByTag(SIMPLE_WEB_FRAGMENT);
		if(null == slideFrag)
		{
			slideFrag = new WebViewFragment();
			if(onRightClick != null)
			{
				slideFrag.setRightButtonListener(onRightClick);
				args.putInt("bfr.key_close_button_text", rightButtonText);
			}
			if(titleTextId > -1)
			{
				args.putInt("bfr.key_titlebar_text", titleTextId);
			}
			slideFrag.setArguments(args);
			slideFrag.setOnBackAction(new HideWebViewRunnable(this));
			// Links found in callbacks go to the LinkCallback stored for them.
			slideFrag.setLinkTriggers(callbacks);
			slideFrag.setStartingUrl(url);
			FragmentTransaction ft = fm.beginTransaction();
			if(animated)
			{
				ft.setCustomAnimations(R.anim.a, R.anim.c);
			}
			ft.add(R.id.ck, slideFrag, SIMPLE_WEB_FRAGMENT);
			ft.commit();
		}
	}
	
	/**
	 * Expects the simple web panel to be present; finishRunnable runs when that fragment detaches.
	 */
	public void hideSimpleWebView(Runnable finishRunnable)
	{
		FragmentManager fm = getSupportFragmentManager();
		WebViewFragment eulaFrag = (WebViewFragment)fm.findFragmentByTag(SIMPLE_WEB_FRAGMENT);
		if(null != finishRunnable)
		{
			eulaFrag.runOnDetach(finishRunnable);
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.c, R.anim.b);
		ft.remove(eulaFrag);
		ft.commit();
		
	}
	
	/**
	 * Adds the account select panel once; a second call while it is shown returns without
	 * installing the new onSelect.
	 */
	public void showAccountSelectView(boolean animated, boolean isCloudEnabled, AccountSelectFragment.OnAccountSelectedListener onSelect)
	{
		if(findViewById(R.id.ck) == null)
		{
			Log.error(TAG, "[showLoginFragmentFirstStartup] FRAGMENT CONTAINER COULD NOT BE FOUND!!!!!");
			return;
		}
		
		Bundle args = new Bundle();
				
		FragmentManager fm = getSupportFragmentManager();
		AccountSelectFragment accountFrag = (AccountSelectFragment)fm.findFragmentByTag(AUTH_ACCOUNT_SELECT_DIALOG);
		if(null == accountFrag)
		{
			accountFrag = new AccountSelectFragment();
		}
		else
		{
			return;
		}

		accountFrag.setArguments(args);
		accountFrag.setOnBackAction(new HideAccountSelectRunnable(this));
		accountFrag.setCloudEnabled(isCloudEnabled);
		accountFrag.setOnAccountSelectedListener(onSelect);
		FragmentTransaction ft = fm.beginTransaction();
		if(animated)
		{
			ft.setCustomAnimations(R.anim.a, R.anim.c);
		}

		ft.add(R.id.ck, accountFrag, AUTH_ACCOUNT_SELECT_DIALOG);
		ft.commit();
	}
	
	/**
	 * Expects the account select panel to be present; finishRunnable runs when the fragment
	 * detaches.
	 */
	public void hideAccountSelectView(Runnable finishRunnable)
	{
		//Clean up our View elements.
		FragmentManager fm = getSupportFragmentManager();
		AccountSelectFragment acctFrag = (AccountSelectFragment)fm.findFragmentByTag(AUTH_ACCOUNT_SELECT_DIALOG);
		if(null != finishRunnable)
		{
			acctFrag.runOnDetach(finishRunnable);
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.c, R.anim.b);
		ft.remove(acctFrag);
		ft.commit();
		
	}
	
	/**
	 * Expects a sign-in panel to be present; it is removed with the exit animation and
	 * finishRunnable runs on detach.
	 */
	protected void hideSingleSigninView(Runnable finishRunnable)
	{
		//Clean up our View elements.
		FragmentManager fm = getSupportFragmentManager();
		AuthenticationFragment authFrag = (AuthenticationFragment)fm.findFragmentByTag(SINGLE_SIGNIN_DIALOG);
		if(null != finishRunnable)
		{
			authFrag.runOnDetach(finishRunnable);
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.c, R.anim.b);
		ft.remove(authFrag);
		ft.commit();
	}

	private boolean handleCloudErrors(String token_in)
	{
		boolean ok=true;
		if(Token.getTokenType(token_in) != 1)
		{
			LoginErrorToken et = new LoginErrorToken(token_in);
			Log.error(TAG, "Error found in the downloaded token: " + et.getMessage());
			ok=false;
		}
		return ok;
	}
	
	/**
	 * Bookmark edit result: onConfirm gets the values gathered by the dialog, onCancel the
	 * negative button.
	 */
	static interface BookmarkEditCallback
	{
		public void onConfirm(Object[] retrievedValues);
		public void onCancel();
	}
	
	/**
	 * Gets the values from the text entry dialog when its positive button is pressed.
	 */
	public static interface SingleTextEntryCallback
	{
		public void onTextEntered(Object[] retrievedValues);
	}
	
	/**
	 * Shows or hides the spinner on the sign-in panel; does nothing when no sign-in panel is
	 * shown.
	 */
	public void setFragmentProgressVisibility(boolean showProgress)
	{
		FragmentManager fm = getSupportFragmentManager();
		AuthenticationFragment authFrag = (AuthenticationFragment)fm.findFragmentByTag(SINGLE_SIGNIN_DIALOG);
		if(authFrag != null)
		{
			if(showProgress)
			{
				authFrag.showSpinnerProgress();
			}
			else
			{
				authFrag.hideSpinnerProgress();				
			}
		}
		
	}


	/**
	 * Back cancels only the first panel found, in this order: value list, account select, simple
	 * web, EULA, cloud enable, sign-in; only when none is shown does the activity handle back
	 * itself.
	 */
	@Override
	public void onBackPressed()
	{
		FragmentManager fm = getSupportFragmentManager();

		if(null != fm.findFragmentByTag(SORT_METHOD_SELECT_LIST)){((ValueSelectFragment)fm.findFragmentByTag(SORT_METHOD_SELECT_LIST)).cancelFragment();}
		else
		if(null != fm.findFragmentByTag(AUTH_ACCOUNT_SELECT_DIALOG)){((AccountSelectFragment)fm.findFragmentByTag(AUTH_ACCOUNT_SELECT_DIALOG)).cancelFragment();}
		else
		if(null != fm.findFragmentByTag(SIMPLE_WEB_FRAGMENT)){((WebViewFragment)fm.findFragmentByTag(SIMPLE_WEB_FRAGMENT)).cancelFragment();}
		else
		if(null != fm.findFragmentByTag(EULA_DIALOG)){((WebViewFragment)fm.findFragmentByTag(EULA_DIALOG)).cancelFragment();}
		else
		if(null != fm.findFragmentByTag(CLOUD_ENABLE_DIALOG)){((EnableSyncFragment)fm.findFragmentByTag(CLOUD_ENABLE_DIALOG)).cancelFragment();}
		else
		if(null != fm.findFragmentByTag(SINGLE_SIGNIN_DIALOG)){((AuthenticationFragment)fm.findFragmentByTag(SINGLE_SIGNIN_DIALOG)).cancelFragment();}
		else
		{
			super.onBackPressed();
		}
	}
		
	
	@Override
	protected void onPause()
	{
		// Active time is sent in whole seconds: resumed at 10000 ms and paused at 75500 ms gives
		// 65500 / 1000 = 65.
		long now = System.currentTimeMillis();
		AnalyticUtils.sendEventToService(AnalyticFactory.createUserActiveEvent(now, (int) ((now - mActivityStartTimestamp) / 1000), new Date(now)), this);
		// Reset so the next onResume starts a new measurement.
		mActivityStartTimestamp = 0;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		mActivityStartTimestamp = System.currentTimeMillis();
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		try{
			Log.debug(TAG, "onConfigurationChanged");
			// Any orientation other than landscape, including undefined or square, is stored as
			// portrait.
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				mOrientation = Configuration.ORIENTATION_LANDSCAPE;
			}
			else
			{
				mOrientation = Configuration.ORIENTATION_PORTRAIT;
			}
			// The super call is inside the try, so an exception from it is only printed.
			super.onConfigurationChanged(newConfig);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * Last orientation recorded by onCreate or onConfigurationChanged, not read again from the
	 * system.
	 */
	public int getOrientation()
	{
		return mOrientation;
	}
}
