/*
 * Posted when a book search finishes. If the adapter reports that no search is still running, it
 * hides the spinner, and when there are no results it shows the dS text view with the iu message.
 */
package com.talviria.reader;

import android.widget.TextView;

class EmptyResultsRunnable
        implements Runnable
{

    EmptyResultsRunnable(SearchUpdateNotifier searchupdatenotifier)
    {
        listener = searchupdatenotifier;
    }

    @Override
    public void run()
    {
        if(!listener.activity.mAdapter.isSearchRunning())
        {
            listener.activity.showProgressSpinner(false);
            // A count below 1 means zero results. With one or more results, the message view keeps
            // its current visibility and text.
            if(listener.activity.mAdapter.getCount() < 1)
            {
                TextView textview = (TextView)listener.activity.findViewById(R.id.dS);
                textview.setText(listener.activity.getString(R.string.iu));
                textview.setVisibility(TextView.VISIBLE);
            }
        }
    }

    final SearchUpdateNotifier listener;
}
