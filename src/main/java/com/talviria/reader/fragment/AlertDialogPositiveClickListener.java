/*
 * Reports a positive button press to the host activity through AlertDialogFragmentCallback,
 * sending mDialogId, the which value Android supplies for the button and the array that
 * getReturnValues produces at click time.
 */
package com.talviria.reader.fragment;

import android.content.DialogInterface;

class AlertDialogPositiveClickListener implements DialogInterface.OnClickListener {
    final AlertDialogFragment alertDialogFragment;
    
    AlertDialogPositiveClickListener(final AlertDialogFragment alertDialogFragment) {
        this.alertDialogFragment = alertDialogFragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // build the return args
        final Object[] args = alertDialogFragment.getReturnValues();
        ((AlertDialogFragmentCallback) alertDialogFragment.getActivity()).doPositiveClick(alertDialogFragment.mDialogId, which, args);
    }
}
