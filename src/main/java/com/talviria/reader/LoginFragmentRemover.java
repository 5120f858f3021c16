/*
 * When run, removes the fragment tagged "BFR.login_fragment" with the enter and exit animations.
 */
package com.talviria.reader;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talviria.reader.fragment.AuthenticationFragment;

class LoginFragmentRemover implements Runnable {

    final GeneralInfoActivity activity;

    LoginFragmentRemover(final GeneralInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final FragmentManager fm = this.activity.getSupportFragmentManager();
        final AuthenticationFragment frag = (AuthenticationFragment) fm.findFragmentByTag("BFR.login_fragment");
        // If no fragment is found, nothing happens, so running this twice, or before the login
        // fragment is added, is harmless.
        if (frag != null) {
            final FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            ft.remove(frag);
            ft.commit();
        }
    }
}
