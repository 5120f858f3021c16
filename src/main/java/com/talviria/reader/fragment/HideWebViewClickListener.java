/*
 * Closes the given activity's simple web view when clicked, passing null to hideSimpleWebView. The
 * AuthenticationNewIdClickListener it receives is kept as owner.
 */
package com.talviria.reader.fragment;

import android.view.View;

import com.talviria.reader.SherlockFragmentAlertActivity;

class HideWebViewClickListener implements View.OnClickListener
{
	final AuthenticationNewIdClickListener owner;
	final SherlockFragmentAlertActivity activity;

	HideWebViewClickListener( AuthenticationNewIdClickListener owner, SherlockFragmentAlertActivity activity )
	{
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.hideSimpleWebView(null);
	}
}
