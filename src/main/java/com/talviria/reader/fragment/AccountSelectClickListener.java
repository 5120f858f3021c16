/*
 * Enable-sync click handler that opens the host's account-select view when the host is a
 * FragmentAlertActivity, passing an AccountSelectedListener that later hides that view.
 */
package com.talviria.reader.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talviria.reader.FragmentAlertActivity;

class AccountSelectClickListener implements View.OnClickListener {
	final EnableSyncFragment enableSyncFragment;
	
	AccountSelectClickListener(final EnableSyncFragment enableSyncFragment) {
    	this.enableSyncFragment = enableSyncFragment;
    }
	
	@Override
    public void onClick(View v) {
    	FragmentActivity activity = enableSyncFragment.getActivity();
    	// A null or different activity fails the instanceof test, so nothing opens.
    	if (activity instanceof FragmentAlertActivity) {
    		((FragmentAlertActivity) activity).showAccountSelectView(true, false, new AccountSelectedListener(this, activity));
    	}
    }
}
