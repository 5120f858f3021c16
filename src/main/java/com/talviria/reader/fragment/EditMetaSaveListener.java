/*
 * Handles the positive button of the metadata edit dialog. Each edited field is copied into the
 * book's custom metadata only when its text differs from the current display value, so untouched
 * fields keep their stored state. The click is then passed to the activity with this dialog's id.
 */
package com.talviria.reader.fragment;

import android.app.Activity;
import android.content.DialogInterface;

class EditMetaSaveListener implements DialogInterface.OnClickListener
{
	final EditMetaDialogFragment fragment;
	/**
	 * Must implement AlertDialogFragmentCallback, because onClick casts it and would throw
	 * ClassCastException otherwise.
	 */
	final Activity activity;
	final int dialogId;

	EditMetaSaveListener( EditMetaDialogFragment fragment, Activity activity, int dialogId )
	{
		this.fragment = fragment;
		this.activity = activity;
		this.dialogId = dialogId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if ( fragment.mEtTitle.getText() != null && !fragment.mEtTitle.getText().toString().equals( fragment.mBook.getDisplayTitle() ) )
		{
			fragment.mBook.setMetaTitle( fragment.mEtTitle.getText().toString() );
		}
		if ( fragment.mEtAuthor.getText() != null && !fragment.mEtAuthor.getText().toString().equals( fragment.mBook.getDisplayAuthor() ) )
		{
			fragment.mBook.setMetaAuthor( fragment.mEtAuthor.getText().toString() );
		}
		if ( fragment.mEtPublisher.getText() != null && !fragment.mEtPublisher.getText().toString().equals( fragment.mBook.getDisplayPublisher() ) )
		{
			fragment.mBook.setMetaPublisher( fragment.mEtPublisher.getText().toString() );
		}

		( (AlertDialogFragmentCallback) activity ).doPositiveClick( dialogId, which, null );
	}
}
