/*
 * Second positive-button listener with the same effect as the other positive listeners: at click
 * time it reads getReturnValues and calls doPositiveClick on the host activity with the dialog id,
 * which and those values.
 */
package com.talviria.reader.fragment;

import android.content.DialogInterface;

class AlertDialogPositiveSecondClickListener implements DialogInterface.OnClickListener {
	final AlertDialogFragment alertDialogFragment;

	AlertDialogPositiveSecondClickListener(final AlertDialogFragment alertDialogFragment) {
        this.alertDialogFragment = alertDialogFragment;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// build the return args
        final Object[] args = alertDialogFragment.getReturnValues();
        ((AlertDialogFragmentCallback) alertDialogFragment.getActivity()).doPositiveClick(alertDialogFragment.mDialogId, which, args);
	}
}
