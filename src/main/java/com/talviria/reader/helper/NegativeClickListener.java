/*
 * Forwards a negative click to the hosting activity as doNegativeClick with the fragment's dialog
 * id; the dialog is not dismissed here.
 */
package com.talviria.reader.helper;

import android.content.DialogInterface;

import com.talviria.reader.fragment.AlertDialogFragmentCallback;

class NegativeClickListener implements DialogInterface.OnClickListener {

	final AlertDialogFragment dialogFragment;
	
	NegativeClickListener( AlertDialogFragment fragment ){
		this.dialogFragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
       // The host activity must implement AlertDialogFragmentCallback for this cast.
       AlertDialogFragmentCallback callback = (AlertDialogFragmentCallback)dialogFragment.getActivity();
       callback.doNegativeClick(dialogFragment.mDialogId);
	}

}
