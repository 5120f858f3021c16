/*
 * Asks the fragment's host activity to show the EULA view, but only when that activity is a
 * FragmentAlertActivity; a null or different host makes the click do nothing.
 */
package com.talviria.reader.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talviria.reader.FragmentAlertActivity;

class EnableSyncEulaClickListener implements View.OnClickListener
{
	final EnableSyncFragment fragment;

	EnableSyncEulaClickListener( EnableSyncFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		FragmentActivity act = fragment.getActivity();

		if ( act instanceof FragmentAlertActivity )
		{
			( (FragmentAlertActivity) act ).showEulaView( true );
		}
	}
}
