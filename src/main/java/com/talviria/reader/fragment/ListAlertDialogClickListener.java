/*
 * Listener for ListAlertDialogFragment clicks that reports every click as positive: it passes the
 * dialog id, Android's which value and the fragment's getReturnValues array to the host's
 * doPositiveClick.
 */
package com.talviria.reader.fragment;

import android.content.DialogInterface;

class ListAlertDialogClickListener implements DialogInterface.OnClickListener {
    final ListAlertDialogFragment listAlertDialogFragment;

    ListAlertDialogClickListener(final ListAlertDialogFragment listAlertDialogFragment) {
        this.listAlertDialogFragment = listAlertDialogFragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // build the return args
        final Object[] args = listAlertDialogFragment.getReturnValues();
        ((AlertDialogFragmentCallback) listAlertDialogFragment.getActivity()).doPositiveClick(listAlertDialogFragment.mDialogId, which, args);
    }
}
