/*
 * Handles a choice in the account picker by saving the chosen activation, optionally
 * re-authenticating with the cloud, then reloading both panels and closing the picker. It reaches
 * the activity through the CloudAccountClickListener that created it.
 */
package com.talviria.reader;

import com.zalbelor.rmservices.RMActivation;
import com.talviria.reader.bluefirecloud.RentedexCloudTools;
import com.talviria.reader.fragment.AccountSelectFragment;
import com.talviria.reader.helper.RMUtils;

class AccountSelectedListener implements AccountSelectFragment.OnAccountSelectedListener {
	final CloudAccountClickListener listener;
	final boolean reloadOnSelect;

	AccountSelectedListener(final CloudAccountClickListener listener, final boolean reloadOnSelect) {
		this.listener = listener;
		this.reloadOnSelect = reloadOnSelect;
	}

	@Override
	public void onAccountSelected(final RMActivation activation) {
		// save the selected activation
		RMUtils.savePrimaryActivation(this.listener.activity, activation);

		// reload the view and authenticate again with selected account
		if (this.reloadOnSelect) {
			// Runs only when a login token existed at click time, as decided in
			// CloudAccountClickListener.
			RentedexCloudTools.authenticateWithCloud(this.listener.activity, false, this.listener.activity.mEnableCloudResponse, true);
		}
		// The panels are reloaded and the picker hidden whether or not re-authentication was
		// started.
		this.listener.activity.loadAuthPanel();
		this.listener.activity.loadCloudPanel();
		this.listener.activity.hideAccountSelectView(null);
	}
}
