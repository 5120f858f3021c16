/*
 * Runs after login. It takes the username and password from the login fragment and removes the
 * fragment, optionally opens GetBooksActivity with the single sign-in action and those
 * credentials, and always reloads both panels.
 */
package com.talviria.reader;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.fragment.AuthenticationFragment;

class SingleSignInLauncher implements Runnable {

    final GeneralInfoActivity activity;

    SingleSignInLauncher(final GeneralInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        final AuthenticationFragment frag = (AuthenticationFragment) this.activity.getSupportFragmentManager()
                .findFragmentByTag("BFR.login_fragment");

        // The credentials are read before the removal below. Without a fragment both are null and
        // are still put into the intent.
        String username = frag != null ? frag.getUsername() : null;
        final String password = frag != null ? frag.getPassword() : null;

        if (frag != null) {
            final FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            ft.remove(frag);
            ft.commit();
        }

        final String mode = this.activity.getString(R.string.single_signin_after_login);
        // Launches only when single_signin_after_login equals "true", ignoring case; any other
        // value launches nothing.
        if (mode != null && mode.equalsIgnoreCase("true")) {
            // setup
            final Intent intent = new Intent(this.activity, GetBooksActivity.class);
            intent.setAction("BFR.action_single_signin");
            intent.putExtra("BFR.key_username", username);
            intent.putExtra("BFR.key_password", password);
            this.activity.startActivity(intent);
        }

        // The panels are reloaded whether or not the launch happened.
        this.activity.loadAuthPanel();
        this.activity.loadCloudPanel();
    }
}
