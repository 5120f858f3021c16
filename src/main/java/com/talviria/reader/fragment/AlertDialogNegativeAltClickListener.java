/*
 * Dialog listener that reports a negative click to the host activity, tagged with the dialog's
 * mDialogId; the host must implement AlertDialogFragmentCallback or the cast throws.
 */
package com.talviria.reader.fragment;

import android.content.DialogInterface;

class AlertDialogNegativeAltClickListener implements DialogInterface.OnClickListener {
	final AlertDialogFragment alertDialogFragment;

	AlertDialogNegativeAltClickListener(final AlertDialogFragment alertDialogFragment) {
        this.alertDialogFragment = alertDialogFragment;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		((AlertDialogFragmentCallback) alertDialogFragment.getActivity()).doNegativeClick(alertDialogFragment.mDialogId);
	}
}
