/*
 * Runnable whose only job is to call notifyDataSetChanged on the PDF search adapter.
 */
package com.talviria.reader.bookactivity;

class PdfNotifyRunnable implements Runnable
{
	final PDFBookTextSearchAdapter adapter;
	
	PdfNotifyRunnable( PDFBookTextSearchAdapter adapterin )
	{
		this.adapter = adapterin;
	}
	
	@Override
	public void run()
	{
		adapter.notifyDataSetChanged();
	}
}
