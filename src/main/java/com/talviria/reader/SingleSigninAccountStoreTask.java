/*
 * Detach callback for the account sign-in dismissal: it calls onCancel on the response, stores the
 * captured user name and password for single sign-in, then shows the action bar.
 */
package com.talviria.reader;

class SingleSigninAccountStoreTask implements Runnable {
    final SingleSigninAccountDismissTask owner;
    final String username;
    final String password;

    SingleSigninAccountStoreTask(SingleSigninAccountDismissTask parent, String user, String pass) {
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
