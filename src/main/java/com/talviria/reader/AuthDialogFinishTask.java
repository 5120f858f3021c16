/*
 * Runs after the sign-in dialog detaches: it reports authentication, then shows the action bar
 * again.
 */
package com.talviria.reader;

class AuthDialogFinishTask implements Runnable {
    final AuthDialogDismissTask owner;

    AuthDialogFinishTask(AuthDialogDismissTask parent) {
        owner = parent;
    }

    public void run() {
        owner.response.onAuthenticated();
        owner.activity.setActionBarVisibility(true);
    }
}
