/*
 * Library content listener: on any content change it refreshes both the grid and the list adapter
 * and sets the empty-list indicator from the size of mData.
 */
package com.talviria.reader;

import android.widget.TextView;

import com.zalbelor.rmservices.RMContentRecord;
import com.talviria.reader.helper.listeners.ChangeListener;

class LibraryChangeListener extends ChangeListener
{

    LibraryChangeListener(LibraryActivity librarymain, boolean flag)
    {
        super(flag);
        activity = librarymain;
    }

    @Override
    public void onContentChanged(RMContentRecord rmcontentrecord)
    {
        try {
            activity.mGridAdapter.notifyDataSetChanged();
            activity.mListAdapter.notifyDataSetChanged();
            // The record argument is not read; visibility depends only on mData. For example, 0
            // books makes the indicator VISIBLE, and 1 or more sets it to GONE.
            if(activity.mData.size() == 0)
                activity.mEmptyListIndicator.setVisibility(TextView.VISIBLE);
            else
                activity.mEmptyListIndicator.setVisibility(TextView.GONE);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    final LibraryActivity activity;
}
