/*
 * Result handler for the account-select flow's cloud authentication. It reaches the fragment
 * through its owner listener, clears that fragment's spinner, and forwards the activation it was
 * built with to the fragment's account-selected listener.
 */
package com.talviria.reader.fragment;

import com.zalbelor.rmservices.RMActivation;
import com.talviria.reader.helper.Log;

class AccountSelectAuthResponse implements AuthenticationResponse {
    final AccountSelectItemClickListener owner;
    final RMActivation activation;

    AccountSelectAuthResponse(final AccountSelectItemClickListener owner, final RMActivation activation) {
        this.owner = owner;
        this.activation = activation;
    }

    @Override
    public void onAuthenticated() {
    	// Authenticated, cancelled and missing-activation outcomes all take the same path: the
    	// spinner is hidden, then the stored activation is passed on if a listener is registered.
    	owner.fragment.hideSpinnerProgress();
		if (owner.fragment.mOnAccountSelectedListener != null) {
			owner.fragment.mOnAccountSelectedListener.onAccountSelected(activation);
		}
    }

    @Override
    public void onCancel() {
    	owner.fragment.hideSpinnerProgress();
		if (owner.fragment.mOnAccountSelectedListener != null) {
			owner.fragment.mOnAccountSelectedListener.onAccountSelected(activation);
		}
    }

    @Override
    public void onActivationMissing() {
    	owner.fragment.hideSpinnerProgress();
		if (owner.fragment.mOnAccountSelectedListener != null) {
			owner.fragment.mOnAccountSelectedListener.onAccountSelected(activation);
		}
    }

    @Override
    public void onAccountCreated() {
    	Log.error("AccountSelectFragment", "Not authorized from account select? This should never happen!");
    }
}
