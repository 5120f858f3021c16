/*
 * Opens the contents screen from the control panel, first storing 1 under "book_detail_origin",
 * the same value the bookmarks and info buttons store.
 */
package com.talviria.reader.bookactivity;

import android.content.Intent;
import android.view.View;

import com.talviria.reader.data.Prefs;
import com.talviria.reader.detail.ContentsActivity;

class ContentsOnClick implements View.OnClickListener
{
	final ControlPanel cp;
	
	ContentsOnClick( final ControlPanel cpin)
	{
		cp = cpin;
	}
	
	@Override
	public void onClick(View v)
	{
		Prefs.setInt("book_detail_origin", 1);
		cp.bookActivity.startActivity(new Intent(cp.context, ContentsActivity.class));
	}
}
