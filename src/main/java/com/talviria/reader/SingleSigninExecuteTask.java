/*
 * Runnable that calls executeSingleSignin on the handler's activity, passing that same activity as
 * the argument.
 */
package com.talviria.reader;

class SingleSigninExecuteTask implements Runnable {
    final AuthenticationResponseHandler owner;

    SingleSigninExecuteTask(AuthenticationResponseHandler parent) {
        owner = parent;
    }

    public void run() {
        owner.activity.executeSingleSignin(owner.activity);
    }
}
