package com.talviria.reader.bookactivity;

import android.widget.SeekBar;

import com.zalbelor.rmservices.RMDocumentHost;
import com.talviria.reader.App;
import com.talviria.reader.R;

/**
 * Maps the seek bar to pages, mirrored for right-to-left spines.
 */
class PageSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final ControlPanel cp;
	
	PageSeekBarListener( final ControlPanel cpin )
	{
		this.cp = cpin;
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar sb)
	{
		// Update the page to what the seekbar says
		// if we aren't in the middle of updating
		if( cp.updatingControls==false )
		{
			// Look up the interface to the document host
			RMDocumentHost dh = App.getLibrary().getDocument().getHost();
			int numPages = dh.getPageCount();
			if( dh.isSpineRTL() )
			{
				// Right-to-left: progress 0 maps to the last page; with 10 pages, progress 2 gives
				// page 7.
				cp.bookActivity.setPage(numPages-sb.getProgress()-1);
			}
			else
			{
				cp.bookActivity.setPage(sb.getProgress());
			}
			// Re-syncs the bar and labels with the page that was actually set.
			cp.updateControls();
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar sb)
	{
		// Nothing interesting
	}
	
	@Override
	public void onProgressChanged(SeekBar sb, int value, boolean fromUserInput)
	{
		// Only updates the label, and only while a reader with a document is active.
		try
		{
			if( App.getLibrary()!=null && App.getLibrary().getDocument()!=null )
			{
				// Look up the interface to the document host
				RMDocumentHost dh = App.getLibrary().getDocument().getHost();
				if( dh != null )
				{
					int numPages = dh.getPageCount();
					
					// Translate back depending on spine
					// LTR page number is sb value + 1
					// RTL page number is numpages - sb value
					if( dh != null && dh.isSpineRTL() )
					{		
						// Update the pagelabel with our value
						cp.pageLabel.setText(
							String.format( cp.bookActivity.getString(R.string.hQ), (numPages-value), numPages ));
					}
					else
					{
						// Left-to-right label is 1-based: progress 0 shows page 1.
						cp.pageLabel.setText( 
							String.format( cp.bookActivity.getString(R.string.hQ), (value+1), numPages ));
					}
				}
			}
		}
		catch(Exception e)
		{
			// Label failures are logged and ignored so dragging goes on.
			e.printStackTrace();
		}
	}
}
