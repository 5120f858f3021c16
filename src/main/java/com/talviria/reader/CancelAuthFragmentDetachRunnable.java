/*
 * Follow-up step for CancelAuthFragmentRunnable: it reports onAuthenticated to the parent's
 * response and then shows the action bar again on the parent's activity.
 */
package com.talviria.reader;

class CancelAuthFragmentDetachRunnable
        implements Runnable
{

    CancelAuthFragmentDetachRunnable(CancelAuthFragmentRunnable cancelauthfragmentrunnable)
    {
        parent = cancelauthfragmentrunnable;
    }

    @Override
    public void run()
    {
        parent.response.onAuthenticated();
        parent.activity.setActionBarVisibility(true);
    }

    final CancelAuthFragmentRunnable parent;
}
