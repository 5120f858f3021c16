/*
 * On click, opens the help_url string resource with an ACTION_VIEW intent. Only a missing resource
 * is caught; other exceptions from startActivity, such as no app handling the intent, propagate to
 * the caller.
 */
package com.talviria.reader;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.talviria.reader.helper.Log;

class DropboxClickListener implements View.OnClickListener {

	final GeneralInfoActivity activity;

	DropboxClickListener(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		try {
			Log.debug("BFR.GeneralInfoActivity",
					"mDropboxClickListener");

			final Resources res = this.activity.getResources();

			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(res
					.getString(R.string.help_url)));
			this.activity.startActivity(intent);

		} catch (final Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}
	// end setup mDropboxClickListener
}
