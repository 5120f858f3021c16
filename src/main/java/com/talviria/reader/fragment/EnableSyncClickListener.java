/*
 * Enable-sync button handler that hides the keyboard, shows the spinner, then starts cloud
 * authentication with an EnableSyncAuthResponse. That response clears the spinner on the
 * authenticated, cancel and missing-activation paths.
 */
package com.talviria.reader.fragment;

import android.view.View;

import com.talviria.reader.bluefirecloud.RentedexCloudTools;

class EnableSyncClickListener implements View.OnClickListener {
    final EnableSyncFragment enableSyncFragment;

    EnableSyncClickListener(final EnableSyncFragment enableSyncFragment) {
        this.enableSyncFragment = enableSyncFragment;
    }
    
    @Override
    public void onClick(View v) {
    	enableSyncFragment.hideKeyboard();
    	enableSyncFragment.showSpinnerProgress();
    	RentedexCloudTools.authenticateWithCloud(enableSyncFragment.getActivity(), false, new EnableSyncAuthResponse(this), true);
    }
}
