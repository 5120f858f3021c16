/*
 * Account-selected callback used by the enable-sync account picker; it ignores the activation it
 * receives and only has the stored activity hide its account-select view.
 */
package com.talviria.reader.fragment;

import android.app.Activity;

import com.zalbelor.rmservices.RMActivation;
import com.talviria.reader.FragmentAlertActivity;

class AccountSelectedListener implements AccountSelectFragment.OnAccountSelectedListener {
	/**
	 * The creator shown here passes this only after an instanceof FragmentAlertActivity check, so
	 * the cast in onAccountSelected holds for it.
	 */
	final Activity activity;
	final AccountSelectClickListener accountSelectClickListener;
	
	AccountSelectedListener(final AccountSelectClickListener accountSelectClickListener, final Activity activity) {
    	this.accountSelectClickListener = accountSelectClickListener;
    	this.activity = activity;
    }
	
	@Override
	public void onAccountSelected(RMActivation activation) {
		((FragmentAlertActivity) activity).hideAccountSelectView(null);
	}
}
