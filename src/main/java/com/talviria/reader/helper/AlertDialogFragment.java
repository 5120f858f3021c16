/*
 * Builds one of three alert dialogs from keys that the factories store in the arguments Bundle.
 * onCreateDialog reads every key, and absent ints come back as 0. It picks two buttons when a no
 * label exists, otherwise a literal message when a non-empty string is present, and otherwise a
 * resource message. The buttons call listener classes that hold this fragment.
 */
package com.talviria.reader.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

public class AlertDialogFragment extends DialogFragment
{
	private static String TAG = "AlertDialogFragment";
	int mDialogId;

	/**
	 * The framework recreates the fragment through this public no-argument constructor; the
	 * factories set the rest of the state.
	 */
	public AlertDialogFragment()
	{
	}

	/**
	 * Two-button dialog; noString must be non-zero to reach that branch, and a zero yesString
	 * becomes the platform OK label.
	 */
	public static AlertDialogFragment newInstance( int title, int yesString, int noString, int dialogId )
	{
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt( "title", title );
		args.putInt( "yesString", yesString );
		args.putInt( "noString", noString );
		frag.setArguments( args );
		frag.mDialogId = dialogId;
		return frag;
	}

	/**
	 * No noString or str_message is stored, so onCreateDialog takes its last branch and shows this
	 * resource message.
	 */
	public static AlertDialogFragment newInstance( int title, int message, int dialogId )
	{
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt( "title", title );
		args.putInt( "message", message );
		frag.setArguments( args );
		frag.mDialogId = dialogId;
		return frag;
	}

	/**
	 * A one-button dialog with a literal message; null or empty falls back to the resource
	 * message, which is then 0, and the dialog shows no message.
	 */
	public static AlertDialogFragment newInstance( int title, String message, int dialogId )
	{
		AlertDialogFragment frag = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putInt( "title", title );
		args.putString( "str_message", message );
		frag.setArguments( args );
		frag.mDialogId = dialogId;
		return frag;
	}

	@Override
	public void show(FragmentManager manager, String tag)
	{
		// showing after the state was saved throws, so the failure is only logged
		try
		{
			super.show( manager, tag );
		}
		catch ( IllegalStateException e )
		{
			Log.errorWithException( TAG, "[show] we failed to show the dialog properly ", e );
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		int title = getArguments().getInt( "title" );
		int yesString = getArguments().getInt( "yesString" );
		int noString = getArguments().getInt( "noString" );
		int message = getArguments().getInt( "message" );
		String strMessage = getArguments().getString( "str_message" );

		// Example: newInstance(title, message, id) stores no yesString, so getInt returns 0 and
		// the button shows android.R.string.ok.
		if ( yesString == 0 )
		{
			yesString = android.R.string.ok;
		}

		// A non-zero no label takes priority over any message, and this branch sets no message
		// text.
		if ( noString != 0 )
		{
			return new AlertDialog.Builder( getActivity() )
					.setTitle( title )
					.setPositiveButton( yesString, new PositiveClickListener( this ) )
					.setNegativeButton( noString, new NegativeClickListener( this ) )
					.create();
		}
		else if ( strMessage != null && strMessage.length() > 0 )
		{
			return new AlertDialog.Builder( getActivity() )
					.setTitle( title )
					.setMessage( strMessage )
					.setPositiveButton( yesString, new DismissingPositiveClickListener( this ) )
					.create();
		}
		else
		{
			// getText would find no resource for id 0, so a zero message becomes null, leaving
			// only the title and one button.
			return new AlertDialog.Builder( getActivity() )
					.setTitle( title )
					.setMessage( message != 0 ? getText( message ) : null )
					.setPositiveButton( yesString, new PositiveClickDismissListener( this ) )
					.create();
		}
	}
}
