package com.talviria.reader.fragment;

import android.view.View;

/**
 * Click listener that absorbs clicks and does nothing.
 */
class EnableSyncNoOpClickListener implements View.OnClickListener {
	/**
	 * The fragment reference is stored but never used.
	 */
	final EnableSyncFragment fragment;

	EnableSyncNoOpClickListener(EnableSyncFragment enableSyncFragment) {
		fragment = enableSyncFragment;
	}

	@Override
	public void onClick(View v) {
	}
}
