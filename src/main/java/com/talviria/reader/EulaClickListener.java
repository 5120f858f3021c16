/*
 * On click, shows the activity's EULA view by calling showEulaView with true.
 */
package com.talviria.reader;

import android.view.View;

class EulaClickListener implements View.OnClickListener {

	final GeneralInfoActivity activity;

	EulaClickListener(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		// launch the eula
		this.activity.showEulaView(true);
	}
}
