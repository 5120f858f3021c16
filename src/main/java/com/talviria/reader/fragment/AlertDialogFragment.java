package com.talviria.reader.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * This is the base class for an AlertDialog built from its arguments
 * bundle. You CAN use this class directly to populate a
 * dialog, but it returns no values from custom views. In
 * order to do so, you need to implement
 * {@link #getReturnValues()} and {@link #addCustomLayouts(AlertDialog.Builder)}
 */
public class AlertDialogFragment extends DialogFragment
{
	/**
	 * The four string keys do not match their names (the message key holds "noString", for
	 * example), but each is written and read only through its constant, so they stay consistent.
	 */
	protected static final String TAG_TITLE_STR = "bfr.str_title";
	protected static final String TAG_MESSAGE_STR = "bfr.str_noString";
	protected static final String TAG_YES_BUTTON_STR = "bfr.str_message";
	protected static final String TAG_NO_BUTTON_STR = "bfr.str_yesString";
	protected static final String TAG_TITLE_INT = "bfr.title";
	protected static final String TAG_MESSAGE_INT = "bfr.message";
	protected static final String TAG_YES_BUTTON_INT = "bfr.yesString";
	protected static final String TAG_NO_BUTTON_INT = "bfr.noString";

	private static final String TAG_DIALOG_ID = "bfr.dialogId";

	/**
	 * Kept in the instance field, not in the arguments bundle; it is carried across recreation
	 * through the saved instance state.
	 */
	protected int mDialogId;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null && savedInstanceState.containsKey(TAG_DIALOG_ID))
			mDialogId = savedInstanceState.getInt(TAG_DIALOG_ID);
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(TAG_DIALOG_ID, mDialogId);
	}


	/**
	 * @param dialogId dialog ID constant
	 * @return the fragment that was created
	 */
	public static AlertDialogFragment newInstance(int titleTextId,
												  int yesTextId, int noTextId,
												  int dialogId)
	{
		AlertDialogFragment frag = new AlertDialogFragment();

		Bundle args = new Bundle();
		args.putInt(TAG_TITLE_INT, titleTextId);
		args.putInt(TAG_YES_BUTTON_INT, yesTextId);
		args.putInt(TAG_NO_BUTTON_INT, noTextId);
		frag.setArguments(args);

		frag.mDialogId = dialogId;

		return frag;
	}


	/**
	 * @param dialogId dialog ID constant
	 * @return the fragment that was created
	 */
	public static AlertDialogFragment newInstance(int titleTextId,
			int messageTextId, int dialogId)
	{
		AlertDialogFragment frag = new AlertDialogFragment();

		Bundle args = new Bundle();
		args.putInt(TAG_TITLE_INT, titleTextId);
		args.putInt(TAG_MESSAGE_INT, messageTextId);
		frag.setArguments(args);

		frag.mDialogId = dialogId;

		return frag;
	}


	/**
	 * @param dialogId dialog ID constant
	 * @return the fragment that was created
	 */
	public static AlertDialogFragment newInstance(int titleTextId,
			String message, int dialogId)
	{
		AlertDialogFragment frag = new AlertDialogFragment();

		Bundle args = new Bundle();
		args.putInt(TAG_TITLE_INT, titleTextId);
		args.putString(TAG_MESSAGE_STR, message);
		frag.setArguments(args);

		frag.mDialogId = dialogId;

		return frag;
	}


	/**
	 * @param dialogId dialog ID constant
	 * @return the fragment that was created
	 */
	public static AlertDialogFragment newInstance(String title,	String message,
			String yesText, String noText, boolean isCancelable, int dialogId)
	{
		AlertDialogFragment frag = new AlertDialogFragment();

		Bundle args = new Bundle();
		args.putString(TAG_TITLE_STR, title);
		args.putString(TAG_MESSAGE_STR, message);
		args.putString(TAG_YES_BUTTON_STR, yesText);
		args.putString(TAG_NO_BUTTON_STR, noText);
		frag.setArguments(args);

		frag.mDialogId = dialogId;

		// Only this string variant sets cancelable directly; the custom-layout variants pass the
		// flag through the bundle and apply it to the builder instead.
		frag.setCancelable(isCancelable);

		return frag;
	}


	/**
	 * @param dialogId dialog ID constant
	 * @return the fragment that was created
	 */
	public static AlertDialogFragment newInstance(String title, String message,
			String yesText, String noText, int dialogId, int layoutResId,
			int[] rViewIds, int[] viewTypes, boolean isCancelable)
	{
		// The custom field variants return the subclass, so getReturnValues and addCustomLayouts
		// have real behaviour.
		return CustomFieldsAlertDialogFragment.newInstance( title,
															message,
															yesText,
															noText,
															dialogId,
															layoutResId,
															rViewIds,
															viewTypes,
															isCancelable);
	}


	public static AlertDialogFragment newInstance(String title, String message,
			String yesText, String noText, int dialogId, int layoutResId,
			int[] rViewIds, int[] rStringIds, int[] viewTypes,
			int[] stringTypes, boolean isCancelable)
	{
		return CustomFieldsAlertDialogFragment.newInstance( title, message,
															yesText, noText,
															dialogId,
															layoutResId,
															rViewIds,
															rStringIds,
															viewTypes,
															stringTypes,
															isCancelable);
	}


	/**
	 * @return the array of values you need from the UI, based on the type of view
	 * you inputted, or null if you did not supply any custom views
	 */
	protected Object[] getReturnValues()
	{
		return null;
	}


	/**
	 * This method provides an alternative way of adding
	 * a sub-layout to the dialog
	 * builder
	 */
	protected void addCustomLayouts(AlertDialog.Builder builder) {}


	/**
	 * This method provides an way of modifying a
	 * text view in a custom layout
	 */
	public void setCustomViewText(int viewId, String text) {}


	/**
	 * This method provides an way of modifying the
	 * visibility of a view in a custom layout
	 */
	public void setCustomViewVisibility(int viewId, int visibility) {}


	/**
	 * For each part, a non-empty string argument wins over the resource ID; a missing ID reads as
	 * 0 and is skipped.
	 */
	@Override
	public Dialog onCreateDialog(Bundle bundle)
	{
		int titleTextId = getArguments().getInt(TAG_TITLE_INT);
		int yesTextId = getArguments().getInt(TAG_YES_BUTTON_INT);
		int noTextId = getArguments().getInt(TAG_NO_BUTTON_INT);
		int messageTextId = getArguments().getInt(TAG_MESSAGE_INT);

		String titleText = getArguments().getString(TAG_TITLE_STR);
		String messageText = getArguments().getString(TAG_MESSAGE_STR);
		String yesText = getArguments().getString(TAG_YES_BUTTON_STR);
		String noText = getArguments().getString(TAG_NO_BUTTON_STR);

		// build my dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if(titleText != null && titleText.length() >= 1)
			builder.setTitle(titleText);
		else if(titleTextId != 0)
			builder.setTitle(titleTextId);

		if(messageText != null && messageText.length() >= 1)
			builder.setMessage(messageText);
		else if( messageTextId != 0 )
			builder.setMessage(messageTextId);

		if(yesText != null && yesText.length() >= 1)
			builder.setPositiveButton(yesText, new AlertDialogPositiveSecondClickListener(this));
		else if(yesTextId != 0)
			builder.setPositiveButton(yesTextId, new AlertDialogPositiveClickListener(this));
		else
			// set ok button immediately
			builder.setPositiveButton(android.R.string.ok, new AlertDialogPositiveAltClickListener(this));

		if(noText != null && noText.length() >= 1)
			builder.setNegativeButton(noText, new AlertDialogNegativeAltClickListener(this));
		else if(noTextId != 0)
			builder.setNegativeButton(noTextId, new AlertDialogNegativeClickListener(this));

		// Runs last so a subclass can add its view and override cancelability after the standard
		// parts are set.
		addCustomLayouts(builder);

		return builder.create();
	}
}
