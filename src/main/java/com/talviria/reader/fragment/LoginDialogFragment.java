/*
 * Builds a login dialog that cannot be cancelled, with user and password fields, a label and a
 * spinner of authentication methods. The title, label, button texts and method list travel in the
 * arguments Bundle that newInstance fills, and onCreateDialog reads them back. Entered values come
 * either from the state saved in onSaveInstanceState or from values pushed earlier through
 * setFormData. The fragment keeps references to its views so that setFormData can update a dialog
 * already on screen. Button presses go to LoginConfirmClickListener and LoginCancelClickListener.
 */
package com.talviria.reader.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talviria.reader.R;
import com.talviria.reader.data.AuthListItem;

import java.util.ArrayList;

/**
 * User/password dialog with a spinner for choosing the authentication method.
 */
public class LoginDialogFragment extends DialogFragment {

    private static final String TAG = "LoginDialogFragment";
    private final static String KEY_TITLE = "key_title";
    private final static String KEY_AUTH_LIST = "key_auth_list";
    private final static String KEY_OK_BUTTON = "key_ok_button";
    private final static String KEY_CANCEL_BUTTON = "key_cancel_button";
    private final static String KEY_SELECTION_LIST = "key_selection_list";
    private final static String KEY_USERNAME = "key_username";
    private final static String KEY_PASSWORD = "key_password";
    private EditText mEtUser;
    private EditText mEtPass;
    private Spinner mSpMethod;
    private String mUserName;
    private String mPassword;
    /**
     * -1 means no method has been chosen; onCreateDialog applies a selection only when the index
     * is above -1.
     */
    private int mSelectedIndex = -1;

    /**
     * title, ok and cancel are resource ids given to the dialog builder, while authListName is
     * shown as-is in the label.
     */
    public static LoginDialogFragment newInstance(int title, String authListName, int ok, int cancel, ArrayList<AuthListItem> authList) {
        LoginDialogFragment frag = new LoginDialogFragment();
        Bundle args = new Bundle();

        args.putInt(KEY_TITLE, title);
        args.putString(KEY_AUTH_LIST, authListName);
        args.putInt(KEY_OK_BUTTON, ok);
        args.putInt(KEY_CANCEL_BUTTON, cancel);
        args.putParcelableArrayList(KEY_SELECTION_LIST, authList);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keep the entered values so they survive configuration changes.
        EditText user = (EditText)getDialog().findViewById(R.id.bV);
        // Reads the fields from the live dialog, so getDialog() must be non-null when state is
        // saved.
        EditText pass = (EditText)getDialog().findViewById(R.id.bU);

        outState.putString(KEY_USERNAME, user.getText().toString());
        outState.putString(KEY_PASSWORD, pass.getText().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mUserName, mPassword and mSelectedIndex across
        // configuration changes, and the fallback in onCreateDialog reads them.
        setRetainInstance(true);
    }

    /**
     * Stores the values for the next onCreateDialog and writes them in at once if the dialog's
     * views already exist.
     */
    public void setFormData(String userName, String password, int methodIndex) {
        mUserName = userName;
        mPassword = password;
        mSelectedIndex = methodIndex;

        if (mEtUser != null) {
            mEtUser.setText(mUserName);
        }

        if (mEtPass != null) {
            mEtPass.setText(mPassword);
        }

        if (mSpMethod != null) {
            mSpMethod.setSelection(mSelectedIndex);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt(KEY_TITLE);
        String authList = getArguments().getString(KEY_AUTH_LIST);
        int ok = getArguments().getInt(KEY_OK_BUTTON);
        int cancel = getArguments().getInt(KEY_CANCEL_BUTTON);
        ArrayList<AuthListItem> selectionList = getArguments().getParcelableArrayList(KEY_SELECTION_LIST);
        String userName = null;
        String password = null;
        int methodIndex = -1;

        if (savedInstanceState != null) {
            userName = savedInstanceState.getString(KEY_USERNAME);
            password = savedInstanceState.getString(KEY_PASSWORD);
        }

        // Saved state is used only when both strings came back; otherwise all three values fall
        // back to the fields, so the spinner index is restored only on this path. Example: after a
        // rotation that saved "ann" and "pw", methodIndex stays -1 and no selection is applied.
        if (userName == null || password == null) {
            userName = mUserName;
            password = mPassword;
            methodIndex = mSelectedIndex;
        }

        FragmentActivity activity = getActivity();
        // Inflating through a Theme_Dialog wrapper styles the form views with the dialog theme
        // rather than the activity's theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Dialog);
        View view = View.inflate(ctw, R.layout.B, null);
        TextView authLevelText = (TextView) view.findViewById(R.id.fo);

        authLevelText.setText(authList);

        Spinner spinnerMethod = (Spinner) view.findViewById(R.id.eR);
        AuthListSpinnerAdapter adapter = new AuthListSpinnerAdapter(this, selectionList, activity);

        spinnerMethod.setAdapter(adapter);

        final EditText etUser = (EditText) view.findViewById(R.id.bV);
        final EditText etPass = (EditText) view.findViewById(R.id.bU);

        mEtUser = etUser;
        mEtPass = etPass;
        // Looks up the same spinner view as spinnerMethod.
        mSpMethod = (Spinner) view.findViewById(R.id.eR);

        if (userName != null) {
            etUser.setText(userName);
        }

        if (password != null) {
            etPass.setText(password);
        }

        if (methodIndex > -1) {
            mSpMethod.setSelection(methodIndex);
        }

        ContextThemeWrapper ctw2 = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Dialog);
        AlertDialog.Builder d = new AlertDialog.Builder(ctw2);

        // Cancelable is turned off both here and on the fragment, because DialogFragment applies
        // its own flag to the dialog it shows.
        d.setTitle(title)
                .setView(view)
                .setPositiveButton(ok, new LoginConfirmClickListener(this, activity, etUser, etPass, spinnerMethod))
                .setNegativeButton(cancel, new LoginCancelClickListener(this, activity))
                .setCancelable(false);

        // This dialog must not be cancelled
        setCancelable(false);
        return d.create();
    }
}
