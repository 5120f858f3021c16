/*
 * Outcome handler for the cloud authentication that the enable-sync button starts; it reaches
 * EnableSyncFragment through that click listener. Success and cancel both clear the spinner and
 * schedule onRunEnabledClick. A missing activation clears the spinner and schedules mRunOnCancel.
 * An account-created result schedules mRunWhenActivationMissing without touching the spinner. A
 * null runnable is skipped in each case.
 */
package com.talviria.reader.fragment;

import com.talviria.reader.App;

class EnableSyncAuthResponse implements AuthenticationResponse{
    final EnableSyncClickListener enableSyncListener;

    EnableSyncAuthResponse(final EnableSyncClickListener enableSyncClickListener) {
        this.enableSyncListener = enableSyncClickListener;
    }

    @Override
    public void onAuthenticated() {
    	enableSyncListener.enableSyncFragment.hideSpinnerProgress();
    	if (enableSyncListener.enableSyncFragment.onRunEnabledClick != null) {
    		App.runOnUiThread(enableSyncListener.enableSyncFragment.onRunEnabledClick, 1);
    	}
    }

    @Override
    public void onCancel() {
    	enableSyncListener.enableSyncFragment.hideSpinnerProgress();
    	if (enableSyncListener.enableSyncFragment.onRunEnabledClick != null) {
    		App.runOnUiThread(enableSyncListener.enableSyncFragment.onRunEnabledClick, 1);
    	}
    }

    @Override
    public void onActivationMissing() {
    	enableSyncListener.enableSyncFragment.hideSpinnerProgress();
    	if (enableSyncListener.enableSyncFragment.mRunOnCancel != null) {
    		App.runOnUiThread(enableSyncListener.enableSyncFragment.mRunOnCancel, 1);
    	}
    }

    @Override
    public void onAccountCreated() {
        if(enableSyncListener.enableSyncFragment.mRunWhenActivationMissing != null){
        	App.runOnUiThread(enableSyncListener.enableSyncFragment.mRunWhenActivationMissing, 1);
        }
    }
}
