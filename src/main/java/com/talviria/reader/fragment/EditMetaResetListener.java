/*
 * Resets the metadata edit dialog: clears the book's custom title, author and publisher, then
 * refills the three fields from the display values, which are read only after the clearing.
 */
package com.talviria.reader.fragment;

import android.view.View;

class EditMetaResetListener implements View.OnClickListener
{
	final EditMetaDialogFragment fragment;

	EditMetaResetListener( EditMetaDialogFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		//Reset to original
		fragment.mBook.setMetaTitle( null );
		fragment.mBook.setMetaAuthor( null );
		fragment.mBook.setMetaPublisher( null );

		fragment.mEtTitle.setText( fragment.mBook.getDisplayTitle() );
		fragment.mEtAuthor.setText( fragment.mBook.getDisplayAuthor() );
		fragment.mEtPublisher.setText( fragment.mBook.getDisplayPublisher() );
	}
}
