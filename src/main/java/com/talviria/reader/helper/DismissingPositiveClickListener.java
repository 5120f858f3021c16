/*
 * Forwards a positive click to the hosting activity's callback with the fragment's dialog id and
 * the pressed button, then dismisses the dialog.
 */
package com.talviria.reader.helper;

import android.content.DialogInterface;

import com.talviria.reader.fragment.AlertDialogFragmentCallback;

class DismissingPositiveClickListener implements DialogInterface.OnClickListener{


	final AlertDialogFragment dialogFragment;

	DismissingPositiveClickListener( AlertDialogFragment fragment ){
		this.dialogFragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// A null or non-callback activity fails this check, so only the dismiss runs.
		if( dialogFragment.getActivity() instanceof AlertDialogFragmentCallback ) {
			AlertDialogFragmentCallback callback = (AlertDialogFragmentCallback) dialogFragment.getActivity();
			callback.doPositiveClick(dialogFragment.mDialogId, which, null);
		}

		dialog.dismiss();
	}	
}
