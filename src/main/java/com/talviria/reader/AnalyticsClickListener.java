/*
 * Seals the activity's pending analytics files on click; the clicked view is not used.
 */
package com.talviria.reader;

import android.view.View;

import com.talviria.reader.analytics.AnalyticUtils;

class AnalyticsClickListener implements View.OnClickListener {

	final GeneralInfoActivity activity;

	AnalyticsClickListener(final GeneralInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		AnalyticUtils.sealPendingFiles(this.activity);
	}
}
