/*
 * Forwards the dialog's negative button press to the host activity's AlertDialogFragmentCallback,
 * passing only the dialog id; a host without that interface makes the cast fail with
 * ClassCastException.
 */
package com.talviria.reader.fragment;

import android.content.DialogInterface;

class AlertDialogNegativeClickListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment alertDialogFragment;

    AlertDialogNegativeClickListener(final AlertDialogFragment alertDialogFragment) {
        this.alertDialogFragment = alertDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	((AlertDialogFragmentCallback) alertDialogFragment.getActivity()).doNegativeClick(alertDialogFragment.mDialogId);
    }
}
