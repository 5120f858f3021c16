/*
 * Click handler that restarts the importer's loop by posting its shared import runnable to the UI
 * thread with delay 1.
 */
package com.talviria.reader.sdimport;

import android.view.View;

import com.talviria.reader.App;

class RetryClickListener implements View.OnClickListener {
	final SdCardImporter importer;
	RetryClickListener(SdCardImporter importer) {
		super();
		this.importer = importer;
	}

	@Override
	public void onClick(View v) {
		App.runOnUiThread(importer.importRunnable, 1);	
	}
}
