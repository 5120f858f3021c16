/*
 * Follow-up step for SubmitCredentialsRunnable: it reports onCancel to the parent's response,
 * restores the action bar, and then passes the captured username and password to
 * storePasswordForSingleSignin.
 */
package com.talviria.reader;

class StorePasswordRunnable2
        implements Runnable
{

    StorePasswordRunnable2(SubmitCredentialsRunnable submitcredentialsrunnable, String s, String s1)
    {
        parent = submitcredentialsrunnable;
        username = s;
        password = s1;
    }

    @Override
    public void run()
    {
        parent.response.onCancel();
        parent.activity.setActionBarVisibility(true);
        parent.activity.storePasswordForSingleSignin(username, password);
    }

    final SubmitCredentialsRunnable parent;
    final String username;
    final String password;
}
