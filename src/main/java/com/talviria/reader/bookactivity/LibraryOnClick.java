/*
 * Returns to the library by starting its screen and then finishing the book activity, so it leaves
 * the back stack.
 */
package com.talviria.reader.bookactivity;

import android.content.Intent;
import android.view.View;

import com.talviria.reader.LibraryActivity;

class LibraryOnClick implements View.OnClickListener
{
	final ControlPanel cp;
	
	LibraryOnClick( final ControlPanel cpin )
	{
		this.cp = cpin;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(cp.context, LibraryActivity.class);
		cp.bookActivity.startActivity(intent);
		cp.bookActivity.finish();
	}
}
