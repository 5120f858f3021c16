package com.talviria.reader;

import android.view.View;

/**
 * Resets state and notifies the authentication callback on click.
 */
class LoginSuccessClickListener implements View.OnClickListener {

    /** Parent activity. */
    final AccountAddSupportActivity activity;

    /**
     * Creates new listener.
     * @param activity Parent activity.
     */
    LoginSuccessClickListener(AccountAddSupportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // State is reset before the callback so a follow-up sign-in starts fresh.
        activity.resetStateVariables();
        if (activity.mOnAuthenticate != null) {
            // The callback gets onCancel, not onAuthenticated.
            activity.mOnAuthenticate.onCancel();
        }
    }
}
