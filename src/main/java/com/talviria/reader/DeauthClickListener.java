/*
 * On click, shows a confirmation message whose title, text and button labels come from string
 * resources. The confirm button is wired to DeauthConfirmListener and cancel to
 * DeauthCancelListener, and both get this listener so they can reach the activity.
 */
package com.talviria.reader;

import android.view.View;

import com.talviria.reader.helper.Log;

class DeauthClickListener implements View.OnClickListener {

	final GeneralInfoActivity activity;

	DeauthClickListener(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		try {
			Log.debug("BFR.GeneralInfoActivity", "mDeauthClickListener onClick");

			activity.showFragmentMessage(
					activity.getString(R.string.deauthorize_title),
					activity.getString(R.string.deauthorize_message),
					activity.getString(R.string.deauthorize_confirm),
					new DeauthConfirmListener(this),
					activity.getString(R.string.deauthorize_cancel),
					new DeauthCancelListener(this),
					false
					);

		} catch (Exception e) {
			// Any exception while building the message is only printed, and the click then has no
			// visible effect.
			e.printStackTrace();
		}
	}
	// end setup Onclick mDeauthClickListener

}
