/*
 * Click handler that closes the book activity, whichever view was clicked.
 */
package com.talviria.reader;

import android.view.View;

class BookFinishClickListener implements View.OnClickListener {
    final BookActivity activity;

    BookFinishClickListener(BookActivity bookActivity) {
        activity = bookActivity;
    }

    public void onClick(View view) {
        activity.finish();
    }
}
