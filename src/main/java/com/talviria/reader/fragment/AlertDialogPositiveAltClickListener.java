/*
 * Positive-button listener that collects the dialog's return values from getReturnValues and hands
 * them, with the dialog id and the pressed button's which value, to the host's doPositiveClick.
 */
package com.talviria.reader.fragment;

import android.content.DialogInterface;

class AlertDialogPositiveAltClickListener implements DialogInterface.OnClickListener {
	final AlertDialogFragment alertDialogFragment;

	AlertDialogPositiveAltClickListener(final AlertDialogFragment alertDialogFragment) {
        this.alertDialogFragment = alertDialogFragment;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// build the return args
        final Object[] args = alertDialogFragment.getReturnValues();
        ((AlertDialogFragmentCallback) alertDialogFragment.getActivity()).doPositiveClick(alertDialogFragment.mDialogId, which, args);
	}
}
