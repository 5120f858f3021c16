/*
 * Starts the library with the import_from_sd extra set to true and finishes this activity, so back
 * navigation does not return here.
 */
package com.talviria.reader;

import android.content.Intent;
import android.view.View;

class ImportSdClickListener implements View.OnClickListener {

	final GeneralInfoActivity activity;

	ImportSdClickListener(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final Intent i = new Intent(this.activity, LibraryActivity.class);
		i.putExtra("import_from_sd", true);
		this.activity.startActivity(i);
		this.activity.finish();
	}
}
