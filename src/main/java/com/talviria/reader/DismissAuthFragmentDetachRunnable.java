/*
 * Follow-up step for DismissAuthFragmentRunnable: it reports onAuthenticated to the parent's
 * response and then shows the action bar again on the parent's activity.
 */
package com.talviria.reader;

class DismissAuthFragmentDetachRunnable
        implements Runnable
{

    DismissAuthFragmentDetachRunnable(DismissAuthFragmentRunnable dismissauthfragmentrunnable)
    {
        parent = dismissauthfragmentrunnable;
    }

    @Override
    public void run()
    {
        parent.response.onAuthenticated();
        parent.activity.setActionBarVisibility(true);
    }

    final DismissAuthFragmentRunnable parent;
}
