/*
 * Handles a tap on an account row. It records the tapped position on the owning
 * AccountSelectFragment and looks up the matching activation. It then stores that activation as
 * the primary one and either starts cloud authentication or reports the choice straight to the
 * fragment's listener. The fragment's package-visible fields are the shared state read and written
 * here.
 */
package com.talviria.reader.fragment;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zalbelor.rmservices.RMActivation;
import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.helper.Log;
import com.talviria.reader.helper.RMUtils;

class AccountSelectItemClickListener implements AdapterView.OnItemClickListener {
    final AccountSelectFragment fragment;

    AccountSelectItemClickListener(AccountSelectFragment accountSelectFragment) {
        fragment = accountSelectFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        fragment.mSelectedItem = position;
        RMActivation selectedActivation = null;

        // The bounds check stops a tap past the end of the list, or on a list not yet loaded, from
        // throwing. In those cases nothing happens beyond the log line.
        if (fragment.mActivations != null && fragment.mSelectedItem < fragment.mActivations.size()) {
            selectedActivation = fragment.mActivations.get(fragment.mSelectedItem);
        }

        Log.error("AccountSelectFragment", "[onItemClick] selectedActivation is " + (selectedActivation == null ? "NULL" : "NOT NULL"));
        if (selectedActivation != null) {
            fragment.showSpinnerProgress();

            Context mb = parent.getContext();
            RMUtils.savePrimaryActivation(mb, selectedActivation);
            
            if (fragment.mIsCloudEnabled) {    // are we sync'ed to a cloud?
				// On this path the spinner stays visible. The outcome goes to the
				// AccountSelectAuthResponse built from this listener and the chosen activation.
				RentedexCloudTools.authenticateWithCloud(fragment.getActivity(), false, new AccountSelectAuthResponse(AccountSelectItemClickListener.this, selectedActivation), true);
            } else {			// no
            	fragment.hideSpinnerProgress();
            	if (fragment.mOnAccountSelectedListener != null) {
            		fragment.mOnAccountSelectedListener.onAccountSelected(selectedActivation);
            	}
            }
        }
    }
}
