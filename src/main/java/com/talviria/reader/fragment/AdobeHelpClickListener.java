/*
 * Opens a help page in an outside viewer when clicked. It takes the fragment's host activity,
 * builds the address from one string resource formatted with another, and starts an ACTION_VIEW
 * intent. This happens only when the host is a SherlockFragmentAlertActivity and the address is
 * non-empty. Any exception is printed and swallowed.
 */
package com.talviria.reader.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talviria.reader.R;
import com.talviria.reader.SherlockFragmentAlertActivity;
import com.talviria.reader.helper.Log;

class AdobeHelpClickListener implements View.OnClickListener
{
	final AuthenticationFragment fragment;

	AdobeHelpClickListener( AuthenticationFragment fragment )
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{

		try {
			Log.debug( "AuthenticationFragment", "mHelpAdobeClickListener" );

			SherlockFragmentAlertActivity activity = null;

			FragmentActivity act = fragment.getActivity();

			// instanceof is already false for null. Any other activity type leaves activity null,
			// so the click does nothing.
			if ( act != null && act instanceof SherlockFragmentAlertActivity )
			{
				activity = (SherlockFragmentAlertActivity) act;
			}

			if ( activity != null )
			{
				String url = null;
				String library_id = fragment.getString( R.string.L );
				if ( library_id != null )
				{
					url = fragment.getString( R.string.ai, library_id );
				}
				else
				{
					url = fragment.getString( R.string.ai );
				}

				if ( url != null && url.length() > 0 )
				{
					Intent i = new Intent( Intent.ACTION_VIEW );
					i.setData( Uri.parse( url ) );

					activity.startActivity( i );
				}
			}
		} catch ( Exception ee ) {
			ee.printStackTrace();
		}
	}
}
