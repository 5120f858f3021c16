/*
 * Opens the info screen from the control panel after storing 1 under "book_detail_origin", as the
 * bookmarks and contents buttons do.
 */
package com.talviria.reader.bookactivity;

import android.content.Intent;
import android.view.View;

import com.talviria.reader.data.Prefs;
import com.talviria.reader.detail.InfoActivity;

class InfoOnClick implements View.OnClickListener
{
	final ControlPanel cp;
	
	InfoOnClick( final ControlPanel cpin )
	{
		this.cp = cpin;
	}
	
	@Override
	public void onClick(View v)
	{
		Prefs.setInt("book_detail_origin", 1);
		cp.bookActivity.startActivity(new Intent(cp.context, InfoActivity.class));
	}
}
