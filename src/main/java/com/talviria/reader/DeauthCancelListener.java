/*
 * Cancel action for the deauthorize confirmation built in DeauthClickListener; its onClick does
 * nothing.
 */
package com.talviria.reader;

import android.view.View;

class DeauthCancelListener implements View.OnClickListener {

	final DeauthClickListener deauthListener;

	DeauthCancelListener(final DeauthClickListener deauthListener) {
		this.deauthListener = deauthListener;
	}

	@Override
	public void onClick(View v) {
		// no op
	}
}
