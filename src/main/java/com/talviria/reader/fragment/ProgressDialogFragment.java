/*
 * Wraps a ProgressDialog in a DialogFragment. newInstance packs the title, the message and the two
 * flags into the arguments Bundle. onCreateDialog unpacks them each time the dialog is built, so
 * the settings survive when the fragment is recreated.
 */
package com.talviria.reader.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    private static final String KEY_TITLE = "bfr.key_title";
    private static final String KEY_MESSAGE = "bfr.key_message";
    private static final String KEY_INDETERMINATE = "bfr.key_indeterminate";
    private static final String KEY_CANCELABLE = "bfr.key_cancelable";

    public static ProgressDialogFragment newInstance(String title, String message, boolean indeterminate, boolean cancelable) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();

        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        args.putBoolean(KEY_INDETERMINATE, indeterminate);
        args.putBoolean(KEY_CANCELABLE, cancelable);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString(KEY_TITLE);
        String message = args.getString(KEY_MESSAGE);
        boolean isIndeterminate = args.getBoolean(KEY_INDETERMINATE);
        boolean isCancelable = args.getBoolean(KEY_CANCELABLE);
        // The fragment's own flag is what it sets on the dialog once the dialog is made.
        setCancelable(isCancelable);

        // ProgressDialog.show builds the dialog and also displays it. The same cancelable flag
        // goes to both the dialog and the fragment, so back presses behave the same at both
        // levels.
        return ProgressDialog.show(getActivity(), title, message, isIndeterminate, isCancelable);
    }
}
