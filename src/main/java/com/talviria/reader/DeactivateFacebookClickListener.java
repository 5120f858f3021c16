/*
 * On click, passes control to the activity's deactivateFacebookAccount; the clicked view is not
 * used.
 */
package com.talviria.reader;

import android.view.View;

class DeactivateFacebookClickListener implements View.OnClickListener {

	final GeneralInfoActivity activity;

	DeactivateFacebookClickListener(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// channel to facebook
		this.activity.deactivateFacebookAccount();
	}
}
