/*
 * On click, opens the help_url resource with an ACTION_VIEW intent. When
 * AuthorizerLibriDe.isLibriDe is true, the URL is first rewritten by buildUrlWithDeviceInfo. Only
 * a missing resource is caught.
 */
package com.talviria.reader;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.talviria.reader.data.AuthorizerLibriDe;
import com.talviria.reader.helper.Log;

class HelpClickListener implements View.OnClickListener {

	final GeneralInfoActivity activity;

	HelpClickListener(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View arg0) {
		try {
			Log.debug("BFR.GeneralInfoActivity",
					"mHelpClickListener");

			final Resources res = this.activity.getResources();

			String strURL = res.getString(R.string.help_url);
			// The rewrite happens before parsing, so the intent carries the rewritten URL.
			if (AuthorizerLibriDe.isLibriDe()) {
				strURL = AuthorizerLibriDe.buildUrlWithDeviceInfo(strURL);
			}

			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
			this.activity.startActivity(intent);

		} catch (final Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	// end setup mHelpClickListener
}
