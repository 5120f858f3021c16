/*
 * Click handler that turns a tap into an authorization request on the importer's listener, and
 * does nothing when no listener is set.
 */
package com.talviria.reader.sdimport;

import android.view.View;

class AuthorizationClickListener implements View.OnClickListener {
	final SdCardImporter importer;
	AuthorizationClickListener(SdCardImporter importer) {
		super();
		this.importer = importer;
	}

	@Override
	public void onClick(View v) {
		if(importer.listener!=null)
			importer.listener.onAuthorizationRequired();
	}
}
