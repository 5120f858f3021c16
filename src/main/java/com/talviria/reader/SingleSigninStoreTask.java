/*
 * Detach callback for the sign-in dismissal that calls onCancel, stores the captured user name and
 * password for single sign-in, then shows the action bar.
 */
package com.talviria.reader;

class SingleSigninStoreTask implements Runnable {
    final SingleSigninDismissTask owner;
    final String username;
    final String password;

    SingleSigninStoreTask(SingleSigninDismissTask parent, String user, String pass) {
        owner = parent;
        username = user;
        password = pass;
    }

    public void run() {
        owner.response.onCancel();
        owner.activity.storePasswordForSingleSignin(username, password);
        owner.activity.setActionBarVisibility(true);
    }
}
