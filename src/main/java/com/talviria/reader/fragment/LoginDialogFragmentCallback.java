/*
 * Receives the login dialog's result: credentials with the chosen method and its index, or a
 * cancel.
 */
package com.talviria.reader.fragment;

import com.talviria.reader.data.AuthListItem;

public interface LoginDialogFragmentCallback {

    public void doLoginClick(String username, String password, AuthListItem authItem, int selectedIndex);
    public void doCancelClick();
}
