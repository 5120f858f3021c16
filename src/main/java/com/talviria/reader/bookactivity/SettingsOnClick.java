/*
 * Opens the settings screen that matches the current book's format: format 0, or no current book,
 * opens EPUB settings with a tab selection extra, and any other format opens PDF settings.
 */
package com.talviria.reader.bookactivity;

import android.content.Intent;
import android.view.View;

import com.talviria.reader.App;
import com.talviria.reader.data.Book;
import com.talviria.reader.settings.EPUBSettingsActivity;
import com.talviria.reader.settings.PDFSettingsActivity;

class SettingsOnClick implements View.OnClickListener
{
	final ControlPanel cp;
	
	SettingsOnClick( final ControlPanel cpin )
	{
		this.cp = cpin;
	}
	
	@Override
	public void onClick(View v)
	{
			Book book = App.getLibrary().getCurrentBook();
			// Stays 0 when the library has no current book, so EPUB settings open by default.
			int docType = 0;
			if (book != null)
			{
				docType = book.getFormat();
			}			
			Intent intent;
			if (docType == 0)
			{
				// EPUB settings need to specify which tab
				intent = new Intent(cp.context, EPUBSettingsActivity.class );
				intent.putExtra( "tab_selection", 0 );
			}
			else
			{
				intent = new Intent(cp.context, PDFSettingsActivity.class );
			}
			cp.bookActivity.startActivity(intent);
	}
}
