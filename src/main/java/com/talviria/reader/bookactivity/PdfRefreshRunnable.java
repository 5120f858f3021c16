/*
 * Runnable that only calls notifyDataSetChanged on the PDF search adapter, like PdfNotifyRunnable.
 */
package com.talviria.reader.bookactivity;

class PdfRefreshRunnable implements Runnable
{
	final PDFBookTextSearchAdapter adapter;
	
	PdfRefreshRunnable( PDFBookTextSearchAdapter adapterin )
	{
		this.adapter = adapterin;
	}

	@Override
	public void run()
	{
		adapter.notifyDataSetChanged();
	}
}
