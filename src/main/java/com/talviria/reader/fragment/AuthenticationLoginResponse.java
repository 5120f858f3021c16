/*
 * Maps the outcome of the post-login cloud authentication back onto the authentication fragment's
 * runnables, which it reaches through the handler and click listener that created it.
 * Authenticated and cancelled both clear the spinner and run mRunAfterAuthenticate. A missing
 * activation clears the spinner and runs mRunOnCancel. A created account runs
 * mRunWhenActivationMissing and leaves the spinner as it is. Each runnable is scheduled through
 * App.runOnUiThread only when it is non-null.
 */
package com.talviria.reader.fragment;

import com.talviria.reader.App;

class AuthenticationLoginResponse implements AuthenticationResponse {
    final AuthenticationLoginHandler loginHandler;

    AuthenticationLoginResponse(final AuthenticationLoginHandler loginHandler) {
        this.loginHandler = loginHandler;
    }

    @Override
    public void onAuthenticated() {
    	loginHandler.loginClickListener.authenticationFragment.hideSpinnerProgress();
		if (loginHandler.loginClickListener.authenticationFragment.mRunAfterAuthenticate != null) {
			App.runOnUiThread(loginHandler.loginClickListener.authenticationFragment.mRunAfterAuthenticate, 1);
		}
    }

    @Override
    public void onCancel() {
    	loginHandler.loginClickListener.authenticationFragment.hideSpinnerProgress();
		if (loginHandler.loginClickListener.authenticationFragment.mRunAfterAuthenticate != null) {
			App.runOnUiThread(loginHandler.loginClickListener.authenticationFragment.mRunAfterAuthenticate, 1);
		}
    }

    @Override
    public void onActivationMissing() {
    	loginHandler.loginClickListener.authenticationFragment.hideSpinnerProgress();
		if (loginHandler.loginClickListener.authenticationFragment.mRunOnCancel != null) {
			App.runOnUiThread(loginHandler.loginClickListener.authenticationFragment.mRunOnCancel, 1);
		}
    }

    @Override
    public void onAccountCreated() {
        if(loginHandler.loginClickListener.authenticationFragment.mRunWhenActivationMissing != null){
        	App.runOnUiThread(loginHandler.loginClickListener.authenticationFragment.mRunWhenActivationMissing, 1);
        }
    }
}
