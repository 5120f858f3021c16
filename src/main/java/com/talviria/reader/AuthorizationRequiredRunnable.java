/*
 * Delays a call to the activity's onAuthorizationRequired until something runs this Runnable.
 */
package com.talviria.reader;

class AuthorizationRequiredRunnable implements Runnable {

    final GeneralInfoActivity activity;

    AuthorizationRequiredRunnable(final GeneralInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onAuthorizationRequired();
    }
}
