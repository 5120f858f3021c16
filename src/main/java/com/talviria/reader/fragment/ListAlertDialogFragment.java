package com.talviria.reader.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

/**
 * List-style variant of AlertDialogFragment; the dialog id is set on the instance directly, not
 * stored in the arguments.
 */
public class ListAlertDialogFragment extends AlertDialogFragment
{
    private static final String TAG = "CustomFieldsAlertDialogFragment";

    protected static final String KEY_LIST_ITEMS = "bfr.key_list_items";
    protected static final String KEY_CAN_CANCEL = "bfr.key_can_cancel";


    public static ListAlertDialogFragment newInstance(String title, String noString, int dialogId, String[] items,
            boolean bCanCancel)
    {
        ListAlertDialogFragment fragment = new ListAlertDialogFragment();

        Bundle args = new Bundle();
        args.putString("bfr.str_title", title);
        args.putString("bfr.str_noString", noString);
        args.putStringArray(KEY_LIST_ITEMS, items);
        args.putBoolean(KEY_CAN_CANCEL, bCanCancel);
        fragment.setArguments(args);
        // mDialogId is a field and not an argument; AlertDialogFragment carries it over in the
        // saved instance state when the framework recreates the fragment.
        fragment.mDialogId = dialogId;
        return fragment;
    }

    @Override
    // Method called by Android framework to generate the dialog.
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle values = getArguments();
        String title = values.getString("bfr.str_title");
        String noString = values.getString("bfr.str_noString");
        boolean bCanCancel = values.getBoolean(KEY_CAN_CANCEL);

        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Dialog));
        
        // Null or empty title and no-button text are skipped, so the dialog shows no title bar or
        // no-button for them.
        if (title != null && title.length() > 0) {
            dialog.setTitle(title);
        }

        if (noString != null && noString.length() > 0) {
            dialog.setNegativeButton(noString, null);
        }

        // Whether back or an outside tap dismisses the dialog comes from the caller's bCanCancel
        // flag.
        dialog.setCancelable(bCanCancel);

        dialog.setItems(values.getStringArray(KEY_LIST_ITEMS), new ListAlertDialogClickListener(this));

        // Gives subclasses a chance to add layouts before the dialog is created.
        addCustomLayouts(dialog);

        // create and return the AlertDialog
        AlertDialog alert = dialog.create();
        return alert;
    }
}
