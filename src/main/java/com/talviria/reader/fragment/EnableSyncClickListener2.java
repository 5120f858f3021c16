/*
 * A click listener for the sync-enable fragment whose onClick does nothing.
 */
package com.talviria.reader.fragment;

import android.view.View;

class EnableSyncClickListener2 implements View.OnClickListener
{
	final EnableSyncFragment fragment;

	EnableSyncClickListener2( EnableSyncFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		// no action
	}
}
